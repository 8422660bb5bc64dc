// Stand-in backend: colleagues and patients (/api/friend/**), in memory. A request from one doctor
// waits in the other's check list until accepted or refused; accepted doctors are each other's
// colleagues. Patients use the patients' app: every doctor has the ones in seed/patients.json,
// and may save some of them (common).
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApi {

    /** userid -> the colleagues' userids (both ways). */
    private static final Map<String, Set<String>> colleagues = new HashMap<>();
    /** userid -> the doctors whose requests wait for this one, with their message. */
    private static final Map<String, Map<String, String>> requests = new HashMap<>();
    /** doctor's userid -> the patients the doctor saved. */
    private static final Map<String, Set<String>> common = new HashMap<>();

    /** What a scan of the account's QR code hands to /api/friend/qr (the account's wxurl). */
    public static String wxurl(String userid) {
        return "http://www.server.example/qr?uid=" + userid;
    }

    /** Makes two doctors colleagues (also for tests). */
    public static synchronized void link(String a, String b) {
        colleagues.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        colleagues.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** A request from one doctor that waits in the other's check list (also for tests). */
    public static synchronized void request(Users.User from, String to) {
        requests.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from.userid, "我是" + from.json.get("uname"));
    }

    public static synchronized boolean areColleagues(String a, String b) {
        return colleagues.getOrDefault(a, Set.of()).contains(b);
    }

    /** A doctor as the app's FriendItem reads it. */
    private static Map<String, Object> item(Users.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.userid);
        m.put("uaccount", u.uaccount);
        m.put("uname", u.json.get("uname"));
        m.put("fremark", u.json.get("uname"));
        m.put("usex", u.json.get("usex"));
        m.put("uheadportrait", u.json.get("uheadportrait"));
        m.put("utype", "0");
        return m;
    }

    private static List<Map<String, Object>> patients() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : StubServer.seed("patients")) {
            Map<String, Object> m = new LinkedHashMap<>((JSONObject) o);
            m.put("fremark", m.get("uname"));
            m.put("utype", "1");
            list.add(m);
        }
        return list;
    }

    public static void register(StubServer s) {
        s.route("/api/friend", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            return StubServer.ok("list", items(colleaguesOf(me.userid)));
        });

        s.route("/api/friend/list", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            // type 2: the patients; otherwise the colleagues
            return StubServer.ok("list", "2".equals(r.param("type")) ? patients() : items(colleaguesOf(me.userid)));
        });

        s.route("/api/friend/relative", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            // doctors of the same hospital or department who are not colleagues yet
            List<Map<String, Object>> list = new ArrayList<>();
            for (Users.User u : Users.all()) {
                if (!u.userid.equals(me.userid) && !areColleagues(me.userid, u.userid)
                        && (same(u, me, "uregionid") || same(u, me, "udeptid")) && list.size() < 20) {
                    list.add(item(u));
                }
            }
            return StubServer.ok("list", list);
        });

        s.route("/api/friend/find", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            String name = r.param("name") == null ? "" : r.param("name");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Users.User u : Users.all()) {
                if (!u.userid.equals(me.userid) && !name.isEmpty()
                        && (u.uaccount.contains(name) || String.valueOf(u.json.get("uname")).contains(name))) {
                    list.add(item(u));
                }
            }
            return StubServer.ok("list", list);
        });

        s.route("/api/friend/legal", r -> {
            // the registered ones among the phones (comma separated)
            List<String> phones = Arrays.asList(String.valueOf(r.param("phones")).split(","));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Users.User u : Users.all()) {
                if (phones.contains(u.uaccount)) {
                    list.add(item(u));
                }
            }
            return StubServer.ok("list", list);
        });

        s.route("/api/friend/add", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            Users.User other = Users.byId(r.param("id"));
            String refused = refusal(me, other);
            if (refused != null) {
                return StubServer.fail(refused);
            }
            request(me, other.userid);
            return StubServer.ok("msg", "好友申请已发送");
        });

        s.route("/api/friend/checklist", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (FriendApi.class) {
                for (Map.Entry<String, String> e : requests.getOrDefault(me.userid, Map.of()).entrySet()) {
                    Users.User u = Users.byId(e.getKey());
                    if (u != null) {
                        Map<String, Object> m = item(u);
                        m.put("fmsg", e.getValue());
                        list.add(m);
                    }
                }
            }
            return StubServer.ok("list", list);
        });

        s.route("/api/friend/check", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            String from = r.param("id");
            synchronized (FriendApi.class) {
                Map<String, String> waiting = requests.getOrDefault(me.userid, new HashMap<>());
                if (from == null || waiting.remove(from) == null) {
                    return StubServer.fail("没有该好友申请");
                }
                if ("1".equals(r.param("agree"))) {
                    link(me.userid, from);
                    return StubServer.ok("msg", "已添加为同行");
                }
            }
            return StubServer.ok("msg", "已拒绝该申请");
        });

        s.route("/api/friend/delete", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            String id = r.param("id");
            synchronized (FriendApi.class) {
                if (id == null || !areColleagues(me.userid, id)) {
                    return StubServer.fail("不是同行");
                }
                colleagues.get(me.userid).remove(id);
                colleagues.get(id).remove(me.userid);
            }
            return StubServer.ok("msg", "删除成功");
        });

        s.route("/api/friend/relationship", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            // "1" colleagues, "2" not
            return StubServer.ok("fstatus", areColleagues(me.userid, r.param("id")) ? "1" : "2");
        });

        s.route("/api/friend/qr", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            Users.User other = null;
            for (Users.User u : Users.all()) {
                if (wxurl(u.userid).equals(r.param("wxurl"))) {
                    other = u;
                }
            }
            if (other == null) {
                return StubServer.fail("无效的二维码");
            }
            String refused = refusal(me, other);
            if (refused != null) {
                return StubServer.fail(refused);
            }
            link(me.userid, other.userid);
            return StubServer.ok("msg", "已添加为同行");
        });

        s.route("/api/friend/commonlist", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : patients()) {
                if (commonOf(me.userid).contains(p.get("userid"))) {
                    list.add(p);
                }
            }
            return StubServer.ok("list", list);
        });

        s.route("/api/friend/common", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            String patient = r.param("fuserid");
            if (patient == null) {
                return StubServer.fail("请选择患者");
            }
            synchronized (FriendApi.class) {
                if ("1".equals(r.param("common"))) {
                    common.computeIfAbsent(me.userid, k -> new LinkedHashSet<>()).add(patient);
                    return StubServer.ok("msg", "已保存到会话组");
                }
                commonOf(me.userid).remove(patient);
            }
            return StubServer.ok("msg", "已从会话组移除");
        });

        s.route("/api/friend/iscommon", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            return StubServer.ok("common", commonOf(me.userid).contains(r.param("fuserid")) ? "1" : "0");
        });
    }

    /** Why other can't be asked or added, or null. */
    private static String refusal(Users.User me, Users.User other) {
        if (other == null) {
            return "用户不存在";
        }
        if (other.userid.equals(me.userid)) {
            return "不能添加自己";
        }
        if (areColleagues(me.userid, other.userid)) {
            return "已经是同行";
        }
        return null;
    }

    private static boolean same(Users.User a, Users.User b, String field) {
        Object v = a.json.get(field);
        return v != null && !"".equals(v) && v.equals(b.json.get(field));
    }

    private static synchronized Set<String> colleaguesOf(String userid) {
        return new LinkedHashSet<>(colleagues.getOrDefault(userid, Set.of()));
    }

    private static synchronized Set<String> commonOf(String userid) {
        return common.computeIfAbsent(userid, k -> new LinkedHashSet<>());
    }

    private static List<Map<String, Object>> items(Set<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Users.User u = Users.byId(id);
            if (u != null) {
                list.add(item(u));
            }
        }
        return list;
    }
}
