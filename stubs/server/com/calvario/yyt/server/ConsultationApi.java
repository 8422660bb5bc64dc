// Stand-in backend: consultations (/api/consultation/**) that core/ConsultationManager calls.
// Expert groups (kind "0" expert, "1" multidisciplinary, "2" ordinary) and their doctors come from
// seed/expertgroups.json (the doctors become accounts, password as in the seed; role "2" is the
// group's manager). An application (/in) makes a consultation in state "0"; the manager reviews it
// (/incheck: "3" approve, which makes its chat group in GroupApi, "2" return for completion, "1"
// refuse); a returned one is sent again (/rein); the group's doctors write the report (/report)
// and send it for review (/inreport, state "5"); the manager passes it ("6") or returns it ("4")
// (/reportcheck). States: 0 申请中 1 申请未通过 2 完善资料 3 申请通过 4 会诊中 5 报告审核中 6 会诊结束.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.utils.SHA;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ConsultationApi {

    /** An expert group: its fields as Expertgroup reads them, its kind and its doctors (userid -> role). */
    static class ExpertGroup {
        final Map<String, Object> json = new LinkedHashMap<>();
        String type;
        final Map<String, String> members = new LinkedHashMap<>();

        String manager() {
            for (Map.Entry<String, String> e : members.entrySet()) {
                if ("2".equals(e.getValue())) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    /** A consultation: its fields as HuiZhenItem reads them, its case and its chat group. */
    static class Consultation {
        final Map<String, Object> json = new LinkedHashMap<>();
        ExpertGroup group;
        Map<String, Object> mrecord;
        String dgid;
        final List<String> log = new ArrayList<>();

        String state() {
            return (String) json.get("cistate");
        }
    }

    private static final Map<String, ExpertGroup> groups = new LinkedHashMap<>();
    private static final Map<String, Consultation> consultations = new LinkedHashMap<>();
    private static int ids = 5000;

    public static void register(StubServer s) {
        seedGroups();
        s.route("/api/consultation", r -> authed(r, u -> page(r, 10, c -> involves(c, u.userid), u)));
        s.route("/api/consultation/myapply", r -> authed(r, u -> page(r, 10, c -> u.userid.equals(c.json.get("ciapplyid")), u)));
        s.route("/api/consultation/show", r -> authed(r, u -> show(r.param("cid"), u)));
        s.route("/api/consultation/group", r -> authed(r, u -> myGroups(u)));
        s.route("/api/consultation/grouplist", r -> authed(r, u -> groupList(r)));
        s.route("/api/consultation/groupshow", r -> authed(r, u -> groupShow(r.param("egid"))));
        s.route("/api/consultation/searchuser", r -> authed(r, u -> searchUser(r)));
        s.route("/api/consultation/in", r -> authed(r, u -> apply(r, u)));
        s.route("/api/consultation/rein", r -> authed(r, u -> reapply(r, u)));
        s.route("/api/consultation/incheck", r -> authed(r, u -> incheck(r, u)));
        s.route("/api/consultation/report", r -> authed(r, u -> report(r, u)));
        s.route("/api/consultation/inreport", r -> authed(r, u -> inreport(r, u)));
        s.route("/api/consultation/reportcheck", r -> authed(r, u -> reportcheck(r, u)));
        s.route("/api/consultation/updatedate", r -> authed(r, u -> updateDate(r, u)));
        s.route("/api/consultation/notice", r -> authed(r, u -> notice(r, u)));
    }

    private interface Action {
        Object run(Users.User u) throws Exception;
    }

    private static Object authed(Req r, Action a) throws Exception {
        Users.User u = r.user();
        if (u == null) {
            return StubServer.fail("请重新登录");
        }
        synchronized (ConsultationApi.class) {
            return a.run(u);
        }
    }

    // ---- expert groups ----

    private static void seedGroups() {
        synchronized (ConsultationApi.class) {
            if (!groups.isEmpty()) {
                return;
            }
            for (Object o : StubServer.seed("expertgroups")) {
                JSONObject g = (JSONObject) o;
                ExpertGroup eg = new ExpertGroup();
                for (String k : new String[]{"egid", "egname", "egsimplename", "egdiagnosiscode", "egdiagnosis",
                        "egintroduction", "egiconurl"}) {
                    eg.json.put(k, g.getString(k));
                }
                eg.type = g.getString("type");
                for (Object m : g.getJSONArray("members")) {
                    JSONObject d = (JSONObject) m;
                    Users.User u = Users.byAccount(d.getString("uaccount"));
                    if (u == null) {
                        Map<String, Object> profile = new LinkedHashMap<>(d);
                        profile.remove("uaccount");
                        profile.remove("password");
                        profile.remove("role");
                        u = Users.add(d.getString("uaccount"), SHA.encryptToSHA(d.getString("password")), profile);
                    }
                    eg.members.put(u.userid, d.getString("role"));
                }
                groups.put(g.getString("egid"), eg);
            }
        }
    }

    /** A doctor as CUser (and Member) reads one. */
    private static Map<String, Object> doctor(String userid, String role) {
        Users.User u = Users.byId(userid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", userid);
        m.put("uaccount", u.uaccount);
        m.put("uname", u.json.get("uname"));
        m.put("uheadportrait", u.json.get("uheadportrait"));
        m.put("udremark", u.json.get("uname"));
        if (role != null) {
            m.put("udrole", role);
            m.put("type", role);
        }
        return m;
    }

    private static Object myGroups(Users.User u) {
        List<Object> list = new ArrayList<>();
        for (ExpertGroup g : groups.values()) {
            if (g.members.containsKey(u.userid)) {
                list.add(g.json);
            }
        }
        return StubServer.ok("list", list);
    }

    private static Object groupList(Req r) {
        List<Object> list = new ArrayList<>();
        for (ExpertGroup g : groups.values()) {
            if (r.param("type") == null || r.param("type").equals(g.type)) {
                list.add(g.json);
            }
        }
        return paged(r, 10, list);
    }

    private static Object groupShow(String egid) {
        ExpertGroup g = egid == null ? null : groups.get(egid);
        if (g == null) {
            return StubServer.fail("会诊组不存在");
        }
        Map<String, Object> reply = StubServer.ok();
        reply.putAll(g.json);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : g.members.entrySet()) {
            list.add(doctor(e.getKey(), e.getValue()));
        }
        reply.put("list", list);
        return reply;
    }

    /** Doctors by hospital (uregionid), department (udeptid) and a keyword in name, account or hospital. */
    private static Object searchUser(Req r) {
        String region = r.param("uregionid");
        String dept = r.param("udeptid");
        String keyword = r.param("keyword");
        List<Object> list = new ArrayList<>();
        for (Users.User u : Users.all()) {
            if (region != null && !region.equals(u.json.get("uregionid"))
                    || dept != null && !dept.equals(u.json.get("udeptid"))) {
                continue;
            }
            if (keyword != null && !keyword.isEmpty() && !u.uaccount.contains(keyword)
                    && !String.valueOf(u.json.get("uname")).contains(keyword)
                    && !String.valueOf(u.json.get("uregionname")).contains(keyword)) {
                continue;
            }
            list.add(doctor(u.userid, null));
        }
        list.sort((a, b) -> Integer.compare(Integer.parseInt((String) ((Map<?, ?>) a).get("userid")),
                Integer.parseInt((String) ((Map<?, ?>) b).get("userid"))));
        return StubServer.ok("list", list);
    }

    // ---- consultations ----

    private static boolean involves(Consultation c, String userid) {
        GroupApi.Group chat = GroupApi.byId(c.dgid);
        return userid.equals(c.json.get("ciapplyid")) || c.group.members.containsKey(userid)
                || chat != null && chat.members.containsKey(userid);
    }

    /** The consultation as HuiZhenItem reads it, with the actions open to this doctor (1 = shown). */
    private static Map<String, Object> item(Consultation c, Users.User u) {
        Map<String, Object> m = new LinkedHashMap<>(c.json);
        String state = c.state();
        boolean manager = u.userid.equals(c.group.manager());
        boolean expert = c.group.members.containsKey(u.userid);
        GroupApi.Group chat = GroupApi.byId(c.dgid);
        m.put("ciprocesslogging", String.join("\n", c.log));
        m.put("inchecktype", manager && "0".equals(state) ? 1 : 0);
        m.put("chattype", chat != null && chat.members.containsKey(u.userid) ? 1 : 0);
        m.put("reporttype", expert && ("3".equals(state) || "4".equals(state)) ? 1 : 0);
        m.put("rchecktype", manager && "5".equals(state) ? 1 : 0);
        m.put("rintype", u.userid.equals(c.json.get("ciapplyid")) && "2".equals(state) ? 1 : 0);
        return m;
    }

    private static Object page(Req r, int defaultSize, Predicate<Consultation> which, Users.User u) {
        List<Object> list = new ArrayList<>();
        List<Consultation> all = new ArrayList<>(consultations.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (which.test(all.get(i))) {
                list.add(item(all.get(i), u));
            }
        }
        return paged(r, defaultSize, list);
    }

    /** {"list": the page (1-based `page`, `size` or defaultSize a page), "total": all of them}. */
    private static Object paged(Req r, int defaultSize, List<Object> all) {
        int page = r.param("page") == null ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
        int size = r.param("size") == null ? defaultSize : Integer.parseInt(r.param("size"));
        int from = Math.min(all.size(), (page - 1) * size);
        return StubServer.ok("total", all.size(), "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private static Object show(String cid, Users.User u) {
        Consultation c = cid == null ? null : consultations.get(cid);
        if (c == null || !involves(c, u.userid)) {
            return StubServer.fail("会诊不存在");
        }
        Map<String, Object> reply = StubServer.ok();
        reply.putAll(item(c, u));
        reply.put("expertgroup", c.group.json);
        reply.put("mrecord", c.mrecord);
        GroupApi.Group chat = GroupApi.byId(c.dgid);
        reply.put("discussgroup", chat == null ? new LinkedHashMap<>() : chat.toJson(u.userid));
        return reply;
    }

    private static Object apply(Req r, Users.User u) {
        ExpertGroup g = r.param("egid") == null ? null : groups.get(r.param("egid"));
        if (g == null) {
            return StubServer.fail("请选择会诊组");
        }
        Map<String, Object> mrecord = CaseApi.caseJson(r.param("mrid"));
        if (mrecord == null) {
            return StubServer.fail("病历不存在");
        }
        Consultation c = new Consultation();
        c.group = g;
        c.mrecord = mrecord;
        String ciid = String.valueOf(++ids);
        long now = System.currentTimeMillis();
        c.json.put("ciid", ciid);
        c.json.put("cistate", "0");
        c.json.put("egid", g.json.get("egid"));
        c.json.put("egname", g.json.get("egname"));
        c.json.put("egdiagnosis", g.json.get("egdiagnosis"));
        c.json.put("grouptype", g.type);
        c.json.put("ciapplyid", u.userid);
        c.json.put("ciapplyman", u.json.get("uname"));
        c.json.put("ciapplytime", now);
        c.json.put("cdate", now);
        c.json.put("mrid", mrecord.get("mrid"));
        c.json.put("mrname", mrecord.get("mrname"));
        c.json.put("mrphone", mrecord.get("mrphone"));
        c.json.put("mrprimarydiag", mrecord.get("mrprimarydiag"));
        c.json.put("mrlabel", mrecord.get("mrlabel"));
        fill(c, r);
        log(c, u, "提交会诊申请");
        consultations.put(ciid, c);
        return StubServer.ok("msg", "申请成功", "ciid", ciid);
    }

    /** The fields the applicant writes: complaints, aim, type ("0" async, "1" live), ciolordertime. */
    private static void fill(Consultation c, Req r) {
        c.json.put("complaints", r.param("complaints"));
        c.json.put("aim", r.param("aim"));
        c.json.put("citype", "1".equals(r.param("type")) ? "1" : "0");
        Date time = parseTime(r.param("ciolordertime"));
        c.json.put("ciolordertime", time == null ? null : time.getTime());
    }

    /** "2017-3-5 9:07:00" as the app's pickers write it; null for a missing or partial time. */
    private static Date parseTime(String s) {
        if (s == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:s");
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(s.trim(), pos);
        return pos.getIndex() == s.trim().length() ? d : null;
    }

    private static void log(Consultation c, Users.User u, String what) {
        c.log.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " " + u.json.get("uname") + " " + what);
    }

    private static Consultation find(Req r, String key) {
        String cid = r.param(key);
        return cid == null ? null : consultations.get(cid);
    }

    private static Object reapply(Req r, Users.User u) {
        Consultation c = find(r, "cid");
        if (c == null || !u.userid.equals(c.json.get("ciapplyid"))) {
            return StubServer.fail("会诊不存在");
        }
        if (!"2".equals(c.state())) {
            return StubServer.fail("该申请无需完善资料");
        }
        fill(c, r);
        c.json.put("cistate", "0");
        log(c, u, "完善资料并重新提交");
        return StubServer.ok("msg", "提交成功");
    }

    private static Object incheck(Req r, Users.User u) {
        Consultation c = find(r, "cid");
        if (c == null) {
            return StubServer.fail("会诊不存在");
        }
        if (!u.userid.equals(c.group.manager())) {
            return StubServer.fail("您没有审核权限");
        }
        if (!"0".equals(c.state())) {
            return StubServer.fail("该申请已审核");
        }
        String to = r.param("cistate");
        if ("3".equals(to)) {
            Map<String, String> others = new LinkedHashMap<>();
            others.put((String) c.json.get("ciapplyid"), "1");
            for (String id : c.group.members.keySet()) {
                others.putIfAbsent(id, "0");
            }
            GroupApi.Group chat = GroupApi.create(u.userid, "1", c.json.get("egname") + "·" + c.json.get("mrname"),
                    (String) c.json.get("ciid"), others);
            c.dgid = chat.dgid();
            log(c, u, "审核通过");
            c.json.put("cistate", "3");
            return StubServer.ok("msg", "审核通过");
        } else if ("2".equals(to)) {
            log(c, u, "退回完善资料");
            c.json.put("cistate", "2");
            return StubServer.ok("msg", "已退回完善资料");
        } else if ("1".equals(to)) {
            log(c, u, "拒绝申请");
            c.json.put("cistate", "1");
            return StubServer.ok("msg", "已拒绝该申请");
        }
        return StubServer.fail("审核状态错误");
    }

    /** A consultation whose report this doctor (one of the group's) may write now, or a failure. */
    private static Object writable(Consultation c, Users.User u) {
        if (c == null) {
            return StubServer.fail("会诊不存在");
        }
        if (!c.group.members.containsKey(u.userid)) {
            return StubServer.fail("只有会诊组专家可以填写报告");
        }
        if (!"3".equals(c.state()) && !"4".equals(c.state())) {
            return StubServer.fail("当前状态不能填写报告");
        }
        return c;
    }

    private static Object report(Req r, Users.User u) {
        Object c = writable(find(r, "cid"), u);
        if (!(c instanceof Consultation)) {
            return c;
        }
        Consultation k = (Consultation) c;
        k.json.put("cireport", r.param("cireport"));
        k.json.put("cistate", "4");
        log(k, u, "填写会诊报告");
        return StubServer.ok("msg", "保存成功");
    }

    private static Object inreport(Req r, Users.User u) {
        Object c = writable(find(r, "cid"), u);
        if (!(c instanceof Consultation)) {
            return c;
        }
        Consultation k = (Consultation) c;
        k.json.put("cistate", "5");
        k.json.put("cirstate", "1");
        k.json.put("cirapplyid", u.userid);
        k.json.put("cirapplyman", u.json.get("uname"));
        log(k, u, "提交报告审核");
        return StubServer.ok("msg", "已提交审核");
    }

    private static Object reportcheck(Req r, Users.User u) {
        Consultation c = find(r, "cid");
        if (c == null) {
            return StubServer.fail("会诊不存在");
        }
        if (!u.userid.equals(c.group.manager())) {
            return StubServer.fail("您没有审核权限");
        }
        if (!"5".equals(c.state())) {
            return StubServer.fail("报告不在审核中");
        }
        String to = r.param("cirstate");
        if (!"2".equals(to) && !"3".equals(to)) {
            return StubServer.fail("审核状态错误");
        }
        c.json.put("cirstate", to);
        c.json.put("circheckid", u.userid);
        c.json.put("circheckman", u.json.get("uname"));
        c.json.put("cistate", "3".equals(to) ? "6" : "4");
        log(c, u, "3".equals(to) ? "报告审核通过" : "报告审核退回");
        return StubServer.ok("msg", "3".equals(to) ? "报告审核通过" : "报告已退回");
    }

    private static Object updateDate(Req r, Users.User u) {
        Consultation c = find(r, "ciid");
        GroupApi.Group chat = c == null ? null : GroupApi.byId(c.dgid);
        if (chat == null) {
            return StubServer.fail("会诊不存在");
        }
        if (!"2".equals(chat.members.get(u.userid))) {
            return StubServer.fail("只有管理者可以修改会诊时间");
        }
        Date time = parseTime(r.param("ciolordertime"));
        if (time == null) {
            return StubServer.fail("时间格式错误");
        }
        c.json.put("ciolordertime", time.getTime());
        log(c, u, "修改会诊时间");
        return StubServer.ok("msg", "修改成功");
    }

    private static Object notice(Req r, Users.User u) {
        GroupApi.Group chat = GroupApi.byId(r.param("dgid"));
        if (chat == null || !chat.members.containsKey(u.userid)) {
            return StubServer.fail("群不存在");
        }
        if (Users.byId(r.param("applyid")) == null) {
            return StubServer.fail("用户不存在");
        }
        return StubServer.ok("msg", "通知成功");
    }
}
