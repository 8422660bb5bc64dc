// Stand-in backend: case records and their attachments (/api/case/**, /api/attach/**), in memory.
// A case belongs to the doctor who adds it; its patient (eauserid) is the patients' app user with
// the case's phone (mrphone); its detail carries its attachments (list, with imgs)
// and the imaging studies linked to it (pacs, from PacsApi). The discussion groups of a case are
// the groups of GroupApi whose dgmrecordid is the case's id.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CaseApi {

    static class Case {
        String owner;
        final Map<String, Object> json = new LinkedHashMap<>();
        final List<Map<String, Object>> attachments = new ArrayList<>();
    }

    private static StubServer server;
    /** mrid -> case, in adding order. */
    private static final Map<String, Case> cases = new LinkedHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(5000);

    /** Params that are not case fields. */
    private static final List<String> NOT_FIELDS = Arrays.asList("access_token", "mrid", "t", "eauserid",
            "mrrecordid", "mrrecordman", "mrdelflag");
    /** Case fields searched by /api/case/search. */
    private static final List<String> SEARCHED = Arrays.asList("mrname", "mrphone", "mrprimarydiag", "mrlabel",
            "mridnum", "mrdisease");
    private static final List<String> ATTACH_FIELDS = Arrays.asList("matype", "maabstract", "maurl", "marecordtime");

    /** A case as the list and detail give it (without attachments and studies), or null. */
    public static synchronized Map<String, Object> caseJson(String mrid) {
        Case c = mrid == null ? null : cases.get(mrid);
        return c == null ? null : new LinkedHashMap<>(c.json);
    }

    /** The owner's userid of a case, or null. */
    static synchronized String ownerOf(String mrid) {
        Case c = mrid == null ? null : cases.get(mrid);
        return c == null ? null : c.owner;
    }

    /** "2024-3-5" or "2024-03-05" as epoch millis; a number is taken as millis; null if neither. */
    static Long parseDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        if (s.trim().matches("\\d{9,}")) {
            return Long.parseLong(s.trim());
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    private static String uname(Users.User u) {
        Object n = u.json.get("uname");
        return n == null ? u.uaccount : String.valueOf(n);
    }

    /** The patients' app user (seed patients.json) whose phone is the case's mrphone; "" when none. */
    private static String patientOf(Object mrphone) {
        for (Object o : StubServer.seed("patients")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("uaccount").equals(mrphone)) {
                return p.getString("userid");
            }
        }
        return "";
    }

    /** Copies the case fields of a request into a case; the card number comes as mrcardno. */
    private static String setFields(Case c, Req r) {
        for (String k : r.paramNames()) {
            if (NOT_FIELDS.contains(k)) {
                continue;
            }
            String v = r.param(k);
            if ("mrtdate".equals(k)) {
                Long d = parseDate(v);
                if (d == null) {
                    return "就诊时间格式不正确";
                }
                c.json.put("mrtdate", d);
            } else if ("mrcardno".equals(k)) {
                c.json.put("mrcardnum", v);
            } else {
                c.json.put(k, v);
            }
        }
        return null;
    }

    private static List<Map<String, Object>> casesOf(String userid) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Case> all = new ArrayList<>(cases.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (userid.equals(all.get(i).owner)) {
                list.add(new LinkedHashMap<>(all.get(i).json));
            }
        }
        return list;
    }

    private static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (Exception e) {
            return def;
        }
    }

    /** The case of mrid if it is the user's own, else null. */
    private static Case own(Req r) {
        Users.User me = r.user();
        Case c = cases.get(r.param("mrid"));
        return me != null && c != null && me.userid.equals(c.owner) ? c : null;
    }

    private static Map<String, Object> findAttachment(String maid) {
        for (Case c : cases.values()) {
            for (Map<String, Object> a : c.attachments) {
                if (a.get("maid").equals(maid)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Copies the attachment fields of a request; maurl "a;b;" also gives imgs [a, b]. */
    private static String setAttachFields(Map<String, Object> a, Req r) {
        for (String k : ATTACH_FIELDS) {
            String v = r.param(k);
            if (v == null) {
                continue;
            }
            if ("marecordtime".equals(k)) {
                Long d = parseDate(v);
                if (d == null) {
                    return "记录时间格式不正确";
                }
                a.put(k, d);
            } else {
                a.put(k, v);
            }
            if ("maurl".equals(k)) {
                List<String> imgs = new ArrayList<>();
                for (String u : v.split(";")) {
                    if (!u.trim().isEmpty()) {
                        imgs.add(u.trim());
                    }
                }
                a.put("imgs", imgs);
            }
        }
        return null;
    }

    /** The groups of the user whose case is mrid, through GroupApi's own endpoint. */
    private static List<Object> groupsOf(String token, String mrid) throws Exception {
        URL url = new URL(server.base() + "/api/group/chats?access_token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
        List<Object> list = new ArrayList<>();
        try (InputStream in = c.getInputStream()) {
            JSONObject o = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray groups = o == null ? null : o.getJSONArray("list");
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    if (mrid.equals(groups.getJSONObject(i).getString("dgmrecordid"))) {
                        list.add(groups.get(i));
                    }
                }
            }
        }
        return list;
    }

    public static void register(StubServer s) {
        server = s;
        // size=100 lists all; otherwise pages of 10
        s.route("/api/case", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            synchronized (CaseApi.class) {
                List<Map<String, Object>> all = casesOf(me.userid);
                int size = intParam(r, "size", 10);
                int page = Math.max(1, intParam(r, "page", 1));
                int from = Math.min(all.size(), (page - 1) * size);
                int to = Math.min(all.size(), from + size);
                return StubServer.ok("total", all.size(), "list", new ArrayList<>(all.subList(from, to)));
            }
        });
        s.route("/api/case/search", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
            List<Map<String, Object>> hits = new ArrayList<>();
            synchronized (CaseApi.class) {
                for (Map<String, Object> c : casesOf(me.userid)) {
                    for (String k : SEARCHED) {
                        Object v = c.get(k);
                        if (!keyword.isEmpty() && v != null && String.valueOf(v).contains(keyword)) {
                            hits.add(c);
                            break;
                        }
                    }
                }
            }
            return hits.isEmpty() ? StubServer.fail("没有找到相关病案") : StubServer.ok("list", hits);
        });
        s.route("/api/case/add", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            if (r.param("mrname") == null || r.param("mrname").trim().isEmpty()) {
                return StubServer.fail("请填写患者姓名");
            }
            Case c = new Case();
            c.owner = me.userid;
            String mrid = String.valueOf(ids.incrementAndGet());
            c.json.put("mrid", mrid);
            c.json.put("mrsex", "0");
            String err = setFields(c, r);
            if (err != null) {
                return StubServer.fail(err);
            }
            c.json.put("eauserid", patientOf(c.json.get("mrphone")));
            c.json.put("mrrecordid", me.userid);
            c.json.put("mrrecordman", uname(me));
            c.json.put("mrdelflag", "0");
            synchronized (CaseApi.class) {
                cases.put(mrid, c);
            }
            return StubServer.ok("msg", "添加成功", "mrid", mrid);
        });
        s.route("/api/case/update", r -> {
            synchronized (CaseApi.class) {
                Case c = own(r);
                if (c == null) {
                    return StubServer.fail("病案不存在");
                }
                Case changed = new Case();
                changed.json.putAll(c.json);
                String err = setFields(changed, r);
                if (err != null) {
                    return StubServer.fail(err);
                }
                c.json.putAll(changed.json);
                c.json.put("eauserid", patientOf(c.json.get("mrphone")));
                return StubServer.ok("msg", "保存成功");
            }
        });
        s.route("/api/case/delete", r -> {
            synchronized (CaseApi.class) {
                Case c = own(r);
                if (c == null) {
                    return StubServer.fail("病案不存在");
                }
                cases.remove(r.param("mrid"));
                return StubServer.ok("msg", "删除成功");
            }
        });
        s.route("/api/case/detail", r -> {
            synchronized (CaseApi.class) {
                Case c = cases.get(r.param("mrid"));
                if (c == null) {
                    return StubServer.fail("病案不存在");
                }
                Map<String, Object> reply = StubServer.ok();
                reply.putAll(c.json);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> a : c.attachments) {
                    list.add(new LinkedHashMap<>(a));
                }
                reply.put("list", list);
                reply.put("pacs", PacsApi.linkedTo(r.param("mrid")));
                return reply;
            }
        });
        s.route("/api/case/share", r -> {
            synchronized (CaseApi.class) {
                Case c = own(r);
                if (c == null) {
                    return StubServer.fail("病案不存在");
                }
                if ("sm".equals(r.param("type"))) {
                    return StubServer.ok("msg", "已通过短信分享给患者" + c.json.get("mrname"));
                } else if ("sys".equals(r.param("type"))) {
                    return StubServer.ok("msg", "已分享给患者" + c.json.get("mrname") + "的应用账号");
                }
                return StubServer.fail("不支持的分享方式");
            }
        });
        s.route("/api/case/discussgroup", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            if (caseJson(r.param("mrid")) == null) {
                return StubServer.fail("病案不存在");
            }
            return StubServer.ok("list", groupsOf(me.token, r.param("mrid")));
        });
        s.route("/api/attach", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            synchronized (CaseApi.class) {
                Case c = own(r);
                if (c == null) {
                    return StubServer.fail("病案不存在");
                }
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("maid", String.valueOf(ids.incrementAndGet()));
                a.put("mrid", r.param("mrid"));
                a.put("imgs", new ArrayList<String>());
                a.put("marecordtime", System.currentTimeMillis());
                String err = setAttachFields(a, r);
                if (err != null) {
                    return StubServer.fail(err);
                }
                a.put("marecordid", me.userid);
                a.put("marecordman", uname(me));
                c.attachments.add(a);
                return StubServer.ok("msg", "添加成功", "maid", a.get("maid"));
            }
        });
        s.route("/api/attach/update", r -> {
            Users.User me = r.user();
            synchronized (CaseApi.class) {
                Map<String, Object> a = r.param("maid") == null ? null : findAttachment(r.param("maid"));
                if (me == null || a == null || !me.userid.equals(ownerOf((String) a.get("mrid")))) {
                    return StubServer.fail("附件不存在");
                }
                Map<String, Object> changed = new LinkedHashMap<>(a);
                String err = setAttachFields(changed, r);
                if (err != null) {
                    return StubServer.fail(err);
                }
                a.putAll(changed);
                return StubServer.ok("msg", "保存成功");
            }
        });
    }
}
