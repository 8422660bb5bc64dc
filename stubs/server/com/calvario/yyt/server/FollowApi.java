// Stand-in backend: the follow-up endpoints (/api/follow/**) that core/SuiFangManager calls.
// Topics, groups, plans, nodes, enrolments and execution records are built by the app's calls;
// node contents (questionnaires, check-ups, patient education) come from seed/follow_contents.json.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FollowApi {
    static final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> plans = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> enrolments = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> execs = new LinkedHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(100);

    /** funscore (days) -> the interval label the node editor offers. */
    private static final Map<Integer, String> INTERVALS = new LinkedHashMap<>();

    static {
        String[] labels = {"每天", "一周", "半个月", "一个月", "两个月", "三个月", "半年", "一年", "两年", "三年"};
        int[] days = {0, 7, 15, 30, 60, 90, 180, 365, 730, 1095};
        for (int i = 0; i < days.length; i++) {
            INTERVALS.put(days[i], labels[i]);
        }
    }

    public static void register(StubServer s) {
        s.route("/api/follow", r -> authed(r, u -> listTopics(u, true)));
        s.route("/api/follow/task", r -> authed(r, u -> listTopics(u, false)));
        s.route("/api/follow/group", r -> authed(r, u -> StubServer.ok("list", live(groups, "fugdelflag", "fugfutid", r.param("futid")))));
        s.route("/api/follow/taskadd", r -> authed(r, u -> taskAdd(r, u)));
        s.route("/api/follow/taskupdate", r -> authed(r, u -> update(r, topics, "futid", "futname", "futsname")));
        s.route("/api/follow/taskdelete", r -> authed(r, u -> delete(r, topics, "futid", "futdelflag")));
        s.route("/api/follow/groupadd", r -> authed(r, u -> groupAdd(r, u)));
        s.route("/api/follow/groupupdate", r -> authed(r, u -> update(r, groups, "fugid", "fugname", "fugsname")));
        s.route("/api/follow/groupdelete", r -> authed(r, u -> delete(r, groups, "fugid", "fugdelflag")));
        s.route("/api/follow/list", r -> authed(r, u -> casesOf(r.param("fugid"))));
        s.route("/api/follow/plan", r -> authed(r, u -> listPlans(u, "1".equals(r.param("my")))));
        s.route("/api/follow/planadd", r -> authed(r, u -> planAdd(r, u)));
        s.route("/api/follow/planupdate", r -> authed(r, u -> update(r, plans, "fupid", "fupname", "fupsname", "fuppublic")));
        s.route("/api/follow/plandelete", r -> authed(r, u -> delete(r, plans, "fupid", "fupdelflag")));
        s.route("/api/follow/node", r -> authed(r, u -> StubServer.ok("list", live(nodes, "fundelflag", "funfupid", r.param("fupid")))));
        s.route("/api/follow/nodeadd", r -> authed(r, u -> nodeAdd(r)));
        s.route("/api/follow/nodeupdate", r -> authed(r, u -> nodeUpdate(r)));
        s.route("/api/follow/nodedelete", r -> authed(r, u -> delete(r, nodes, "funid", "fundelflag")));
        s.route("/api/follow/content", r -> authed(r, u -> StubServer.ok("list", contentsOf(r.param("fuctype")))));
        s.route("/api/follow/add", r -> authed(r, u -> enrol(r, u)));
        s.route("/api/follow/update", r -> authed(r, u -> changeDate(r)));
        s.route("/api/follow/mrplan", r -> authed(r, u -> StubServer.ok("list", plansOfCase(r.param("mrid")))));
        s.route("/api/follow/exec", r -> authed(r, u -> StubServer.ok("list", live(execs, "fuedelflag", "fuefurid", r.param("furid")))));
        s.route("/api/follow/execadd", r -> authed(r, u -> execAdd(r)));
    }

    interface UserHandler {
        Object handle(Users.User u) throws Exception;
    }

    private static Object authed(Req r, UserHandler h) throws Exception {
        Users.User u = r.user();
        if (u == null) {
            return StubServer.fail("登录已过期，请重新登录");
        }
        synchronized (FollowApi.class) {
            return h.handle(u);
        }
    }

    private static String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static boolean live(Map<String, Object> m, String delflag) {
        return m != null && "0".equals(m.get(delflag));
    }

    /** The items of the store not deleted whose field key is value. */
    private static List<Map<String, Object>> live(Map<String, Map<String, Object>> store, String delflag, String key, Object value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : store.values()) {
            if (live(m, delflag) && m.get(key).equals(value)) {
                list.add(m);
            }
        }
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String uname(Users.User u) {
        Object n = u.json.get("uname");
        return n == null ? u.uaccount : String.valueOf(n);
    }

    // ---- topics and groups ----

    private static Object listTopics(Users.User u, boolean withGroups) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : topics.values()) {
            if (live(t, "futdelflag") && u.userid.equals(t.get("futuserid"))) {
                Map<String, Object> item = new LinkedHashMap<>(t);
                if (withGroups) {
                    item.put("list", live(groups, "fugdelflag", "fugfutid", t.get("futid")));
                }
                list.add(item);
            }
        }
        return StubServer.ok("list", list);
    }

    private static Object taskAdd(Req r, Users.User u) {
        if (empty(r.param("futname")) || empty(r.param("futsname"))) {
            return StubServer.fail("请填写课题名称和简称");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        String id = newId();
        t.put("futid", id);
        t.put("futname", r.param("futname"));
        t.put("futsname", r.param("futsname"));
        t.put("futdelflag", "0");
        t.put("futtime", System.currentTimeMillis());
        t.put("futpublic", r.param("futpublic") == null ? "0" : r.param("futpublic"));
        t.put("futuserid", u.userid);
        t.put("futusername", uname(u));
        topics.put(id, t);
        return StubServer.ok("msg", "创建课题成功", "futid", id);
    }

    private static Object groupAdd(Req r, Users.User u) {
        if (!live(topics.get(r.param("fugfutid")), "futdelflag")) {
            return StubServer.fail("课题不存在");
        }
        if (empty(r.param("fugname")) || empty(r.param("fugsname"))) {
            return StubServer.fail("请填写分组名称和简称");
        }
        Map<String, Object> g = new LinkedHashMap<>();
        String id = newId();
        g.put("fugid", id);
        g.put("fugfutid", r.param("fugfutid"));
        g.put("fugname", r.param("fugname"));
        g.put("fugsname", r.param("fugsname"));
        g.put("fugtime", System.currentTimeMillis());
        g.put("fuguserid", u.userid);
        g.put("fugusername", uname(u));
        g.put("fugdelflag", "0");
        groups.put(id, g);
        return StubServer.ok("msg", "创建分组成功", "fugid", id);
    }

    /** Replaces the named fields of the item whose id is the idKey param. */
    private static Object update(Req r, Map<String, Map<String, Object>> store, String idKey, String... fields) {
        Map<String, Object> item = store.get(r.param(idKey));
        if (item == null) {
            return StubServer.fail("数据不存在");
        }
        for (String f : fields) {
            if (r.param(f) != null) {
                item.put(f, r.param(f));
            }
        }
        if (store == plans) {
            item.put("fuptime", System.currentTimeMillis());
        }
        return StubServer.ok("msg", "修改成功");
    }

    private static Object delete(Req r, Map<String, Map<String, Object>> store, String idKey, String delflag) {
        Map<String, Object> item = store.get(r.param(idKey));
        if (!live(item, delflag)) {
            return StubServer.fail("数据不存在");
        }
        item.put(delflag, "1");
        return StubServer.ok("msg", "删除成功");
    }

    // ---- plans, nodes, contents ----

    /** my=1: the doctor's own plans; otherwise also the public plans of others. */
    private static Object listPlans(Users.User u, boolean mine) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : plans.values()) {
            boolean own = u.userid.equals(p.get("fupuserid"));
            if (live(p, "fupdelflag") && (own || (!mine && "1".equals(p.get("fuppublic"))))) {
                list.add(p);
            }
        }
        return StubServer.ok("list", list);
    }

    private static Object planAdd(Req r, Users.User u) {
        if (empty(r.param("fupname")) || empty(r.param("fupsname"))) {
            return StubServer.fail("请填写方案名称和简称");
        }
        Map<String, Object> p = new LinkedHashMap<>();
        String id = newId();
        long now = System.currentTimeMillis();
        p.put("fupid", id);
        p.put("fupname", r.param("fupname"));
        p.put("fupsname", r.param("fupsname"));
        p.put("fupsource", "0");
        p.put("fuplable", r.param("fuplable"));
        p.put("futtime", now);
        p.put("fuppublic", "1".equals(r.param("fuppublic")) ? "1" : "0");
        p.put("fupshare", "0");
        p.put("fupuserid", u.userid);
        p.put("fupusername", uname(u));
        p.put("fuptime", now);
        p.put("fupdelflag", "0");
        plans.put(id, p);
        return StubServer.ok("msg", "创建方案成功", "fupid", id);
    }

    static List<JSONObject> contentsOf(String fuctype) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : StubServer.seed("follow_contents")) {
            JSONObject c = (JSONObject) o;
            if (fuctype == null || fuctype.equals(c.getString("fuctype"))) {
                list.add(c);
            }
        }
        return list;
    }

    private static JSONObject content(String fucid) {
        for (JSONObject c : contentsOf(null)) {
            if (c.getString("fucid").equals(fucid)) {
                return c;
            }
        }
        return null;
    }

    private static Integer score(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Sets the node's interval and content (name included) from the params. */
    private static String fillNode(Map<String, Object> n, Req r) {
        Integer days = score(r.param("funscore"));
        JSONObject c = content(r.param("funfucid"));
        if (days == null || days < 0) {
            return "请选择执行时间间隔";
        }
        if (c == null) {
            return "请选择节点内容";
        }
        n.put("funscore", days);
        n.put("funinterval", INTERVALS.containsKey(days) ? INTERVALS.get(days) : days + "天");
        n.put("funfucid", c.getString("fucid"));
        n.put("fucname", c.getString("fucname"));
        return null;
    }

    private static Object nodeAdd(Req r) {
        if (!live(plans.get(r.param("funfupid")), "fupdelflag")) {
            return StubServer.fail("方案不存在");
        }
        if (score(r.param("funtype")) == null) {
            return StubServer.fail("请选择节点类型");
        }
        Map<String, Object> n = new LinkedHashMap<>();
        String err = fillNode(n, r);
        if (err != null) {
            return StubServer.fail(err);
        }
        String id = newId();
        n.put("funid", id);
        n.put("funfupid", r.param("funfupid"));
        n.put("funtype", r.param("funtype"));
        n.put("fundelflag", "0");
        nodes.put(id, n);
        return StubServer.ok("msg", "添加节点成功", "funid", id);
    }

    private static Object nodeUpdate(Req r) {
        Map<String, Object> n = nodes.get(r.param("funid"));
        if (!live(n, "fundelflag")) {
            return StubServer.fail("节点不存在");
        }
        Map<String, Object> changed = new LinkedHashMap<>(n);
        String err = fillNode(changed, r);
        if (err != null) {
            return StubServer.fail(err);
        }
        n.putAll(changed);
        return StubServer.ok("msg", "修改节点成功");
    }

    // ---- enrolments and execution records ----

    private static Object enrol(Req r, Users.User u) {
        String fugid = r.param("furfugid");
        String[] mrids = split(r.param("furmrid"));
        String[] fupids = split(r.param("furfupid"));
        if (!live(groups.get(fugid), "fugdelflag")) {
            return StubServer.fail("请选择随访分组");
        }
        if (mrids.length == 0) {
            return StubServer.fail("请选择患者病历");
        }
        if (fupids.length == 0) {
            return StubServer.fail("请选择随访方案");
        }
        Long date = parseDate(r.param("furdate"));
        if (date == null) {
            return StubServer.fail("请选择随访开始时间");
        }
        for (String mrid : mrids) {
            if (CaseApi.caseJson(mrid) == null) {
                return StubServer.fail("病历不存在");
            }
        }
        for (String fupid : fupids) {
            if (!live(plans.get(fupid), "fupdelflag")) {
                return StubServer.fail("方案不存在");
            }
        }
        for (String mrid : mrids) {
            for (String fupid : fupids) {
                Map<String, Object> e = new LinkedHashMap<>();
                String id = newId();
                e.put("furid", id);
                e.put("furfugid", fugid);
                e.put("furmrid", mrid);
                e.put("furfupid", fupid);
                e.put("furdate", date);
                e.put("furisvalid", "1");
                enrolments.put(id, e);
            }
        }
        return StubServer.ok("msg", "加入随访成功");
    }

    private static String[] split(String ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out.toArray(new String[0]);
    }

    /** The app sends "yyyy-M-d" from its date picker and "yyyy-MM-dd" when it edits a date. */
    private static Long parseDate(String s) {
        if (empty(s)) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        f.setLenient(false);
        try {
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static Object changeDate(Req r) {
        Map<String, Object> e = enrolments.get(r.param("furid"));
        Long date = parseDate(r.param("furdate"));
        if (e == null) {
            return StubServer.fail("随访计划不存在");
        }
        if (date == null) {
            return StubServer.fail("请选择随访开始时间");
        }
        e.put("furdate", date);
        return StubServer.ok("msg", "修改随访时间成功");
    }

    /** The distinct cases enrolled in a group, as the case endpoints give them. */
    private static Object casesOf(String fugid) {
        List<Object> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> e : enrolments.values()) {
            String mrid = (String) e.get("furmrid");
            if (e.get("furfugid").equals(fugid) && !seen.contains(mrid)) {
                seen.add(mrid);
                Object c = CaseApi.caseJson(mrid);
                if (c != null) {
                    list.add(c);
                }
            }
        }
        return StubServer.ok("list", list);
    }

    private static List<Map<String, Object>> plansOfCase(String mrid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : enrolments.values()) {
            Map<String, Object> g = groups.get(e.get("furfugid"));
            if (e.get("furmrid").equals(mrid) && live(g, "fugdelflag")) {
                Map<String, Object> item = new LinkedHashMap<>(e);
                item.put("fugsname", g.get("fugsname"));
                item.put("futsname", topics.get(g.get("fugfutid")).get("futsname"));
                item.put("fupsname", plans.get(e.get("furfupid")).get("fupsname"));
                list.add(item);
            }
        }
        return list;
    }

    /** A node sent to the patient of an enrolment: a new execution record of that node's content. */
    private static Object execAdd(Req r) {
        Map<String, Object> e = enrolments.get(r.param("furid"));
        Map<String, Object> n = nodes.get(r.param("funid"));
        if (e == null) {
            return StubServer.fail("随访计划不存在");
        }
        if (!live(n, "fundelflag") || !n.get("funfupid").equals(e.get("furfupid"))) {
            return StubServer.fail("节点不属于该随访方案");
        }
        JSONObject c = content((String) n.get("funfucid"));
        Map<String, Object> x = new LinkedHashMap<>();
        String id = newId();
        x.put("fueid", id);
        x.put("fuefurid", e.get("furid"));
        x.put("fucname", n.get("fucname"));
        x.put("fuctype", c.getString("fuctype"));
        x.put("fuedelflag", "0");
        x.put("fuetime", System.currentTimeMillis());
        execs.put(id, x);
        return StubServer.ok("msg", "发送成功", "fueid", id);
    }
}
