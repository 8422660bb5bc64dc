// Stand-in backend: discussion and consultation groups (/api/group/**), in memory. A group lists
// its members with their role ("2" manager, "1" applicant, "0" member) and optionally a case
// (dgmrecordid); each member sees it in /api/group/chats and may save it (common).
package com.calvario.yyt.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupApi {

    public static class Group {
        public final Map<String, Object> json = new LinkedHashMap<>();
        /** userid -> role type, in joining order. */
        public final Map<String, String> members = new LinkedHashMap<>();
        /** Members who saved the group (common). */
        public final Set<String> common = new HashSet<>();

        public String dgid() {
            return (String) json.get("dgid");
        }

        Map<String, Object> toJson(String forUser) {
            Map<String, Object> m = new LinkedHashMap<>(json);
            m.put("dgmembernum", members.size());
            m.put("common", forUser != null && common.contains(forUser) ? 1 : 0);
            return m;
        }
    }

    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(100);
    /** Fields /api/group/update takes; the others of a group are kept by the server. */
    private static final List<String> EDITABLE = Arrays.asList("dgname", "dgmrecordid", "dgdescription",
            "dgnotification", "dgportrait", "dglastmsg", "dglastmsgname", "dgkey");
    private static final List<String> READ_ONLY = Arrays.asList("access_token", "dgid", "dgtype", "dgrecordtime",
            "dgrecordid", "dgrecordman", "dggroupid", "dgcloudtype", "dgmembernum", "dglastmsgtime");

    /**
     * Makes a group. creator becomes its manager ("2"); others maps userid -> role. For other
     * areas' endpoints too (consultations, live rooms).
     */
    public static synchronized Group create(String creator, String dgtype, String dgname, String dgmrecordid,
                                            Map<String, String> others) {
        Group g = new Group();
        String dgid = String.valueOf(ids.incrementAndGet());
        g.members.put(creator, "2");
        for (Map.Entry<String, String> e : others.entrySet()) {
            if (Users.byId(e.getKey()) != null) {
                g.members.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        String creatorName = name(creator);
        if (dgname == null || dgname.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : g.members.keySet()) {
                names.add(name(id));
            }
            dgname = String.join("、", names);
        }
        long now = System.currentTimeMillis();
        g.json.put("dgid", dgid);
        g.json.put("dgtype", dgtype);
        g.json.put("dgname", dgname);
        g.json.put("dgportrait", null);
        g.json.put("dgmrecordid", dgmrecordid);
        g.json.put("dgrecordtime", now);
        g.json.put("dgrecordid", creator);
        g.json.put("dgrecordman", creatorName);
        g.json.put("dggroupid", "dg" + dgid);
        g.json.put("dgcloudtype", "0");
        g.json.put("dglastmsg", creatorName + "发起了群聊");
        g.json.put("dglastmsgname", creatorName);
        g.json.put("dglastmsgtime", now);
        groups.put(dgid, g);
        return g;
    }

    public static synchronized Group byId(String dgid) {
        return dgid == null ? null : groups.get(dgid);
    }

    private static String name(String userid) {
        Users.User u = Users.byId(userid);
        Object n = u == null ? null : u.json.get("uname");
        return n == null ? (u == null ? userid : u.uaccount) : String.valueOf(n);
    }

    /** A member as the app's Member reads it. */
    static Map<String, Object> member(String userid, String type) {
        Users.User u = Users.byId(userid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", userid);
        m.put("uaccount", u == null ? null : u.uaccount);
        m.put("uname", name(userid));
        m.put("udremark", name(userid));
        m.put("uheadportrait", u == null ? null : u.json.get("uheadportrait"));
        m.put("udrole", type);
        m.put("type", type);
        return m;
    }

    /** users[] as the app sends it: "a,b," */
    private static List<String> ids(String users) {
        List<String> list = new ArrayList<>();
        if (users != null) {
            for (String id : users.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /** The caller's groups (onlyCommon: those he saved), the latest message first. */
    private static synchronized Object chats(Req r, boolean onlyCommon) {
        Users.User me = r.user();
        if (me == null) {
            return StubServer.fail("请重新登录");
        }
        String userid = me.userid;
        List<Group> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(userid) && (!onlyCommon || g.common.contains(userid))) {
                mine.add(g);
            }
        }
        mine.sort(Comparator.comparing((Group g) -> (Long) g.json.get("dglastmsgtime")).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : mine) {
            list.add(g.toJson(userid));
        }
        return StubServer.ok("list", list);
    }

    /** The case of a discussion group, as CaseApi keeps it. */
    private static Object caseOf(Group g) {
        return "0".equals(g.json.get("dgtype")) ? CaseApi.caseJson((String) g.json.get("dgmrecordid")) : null;
    }

    public static void register(StubServer s) {
        s.route("/api/group/chats", r -> chats(r, false));
        s.route("/api/group/commonchats", r -> chats(r, true));
        s.route("/api/group/create", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            Map<String, String> others = new LinkedHashMap<>();
            for (String id : ids(r.param("users[]"))) {
                others.put(id, "0");
            }
            if (others.isEmpty()) {
                return StubServer.fail("请选择至少一个群成员");
            }
            String type = r.param("dgtype") == null ? "0" : r.param("dgtype");
            Group g = create(me.userid, type, r.param("dgname"), r.param("dgmrecordid"), others);
            synchronized (GroupApi.class) {
                return StubServer.ok("msg", "创建成功", "discussgroup", g.toJson(me.userid));
            }
        });
        s.route("/api/group", r -> {
            Group g = byId(r.param("dgid"));
            if (g == null) {
                return StubServer.fail("群不存在");
            }
            Users.User me = r.user();
            Object mrecord = caseOf(g);
            synchronized (GroupApi.class) {
                Map<String, Object> reply = StubServer.ok();
                reply.putAll(g.toJson(me == null ? null : me.userid));
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map.Entry<String, String> e : g.members.entrySet()) {
                    users.add(member(e.getKey(), e.getValue()));
                }
                reply.put("users", users);
                if (mrecord != null) {
                    reply.put("mrecord", mrecord);
                }
                return reply;
            }
        });
        s.route("/api/group/update", r -> {
            Users.User me = r.user();
            synchronized (GroupApi.class) {
                Group g = byId(r.param("dgid"));
                if (g == null || me == null || !g.members.containsKey(me.userid)) {
                    return StubServer.fail("群不存在");
                }
                for (String k : r.paramNames()) {
                    if (!EDITABLE.contains(k) && !READ_ONLY.contains(k)) {
                        return StubServer.fail("未知字段：" + k);
                    }
                }
                for (String k : EDITABLE) {
                    if (r.param(k) != null) {
                        g.json.put(k, r.param(k));
                    }
                }
                return StubServer.ok("msg", "修改成功");
            }
        });
        s.route("/api/group/addmembers", r -> {
            Users.User me = r.user();
            synchronized (GroupApi.class) {
                Group g = byId(r.param("dgid"));
                if (g == null || me == null || !g.members.containsKey(me.userid)) {
                    return StubServer.fail("群不存在");
                }
                List<String> add = ids(r.param("users[]"));
                if (add.isEmpty()) {
                    return StubServer.fail("请选择成员");
                }
                for (String id : add) {
                    if (Users.byId(id) != null) {
                        g.members.putIfAbsent(id, "0");
                    }
                }
                return StubServer.ok("msg", "添加成功", "discussgroup", g.toJson(me.userid));
            }
        });
        s.route("/api/group/deletemembers", r -> {
            Users.User me = r.user();
            synchronized (GroupApi.class) {
                Group g = byId(r.param("dgid"));
                if (g == null || me == null || !g.members.containsKey(me.userid)) {
                    return StubServer.fail("群不存在");
                }
                List<String> del = ids(r.param("users[]"));
                boolean manager = "2".equals(g.members.get(me.userid));
                for (String id : del) {
                    if (!manager && !id.equals(me.userid)) {
                        return StubServer.fail("只有管理者可以删除成员");
                    }
                }
                for (String id : del) {
                    g.members.remove(id);
                    g.common.remove(id);
                }
                return StubServer.ok("msg", del.contains(me.userid) ? "已退出" : "删除成功");
            }
        });
        s.route("/api/group/common", r -> {
            Users.User me = r.user();
            synchronized (GroupApi.class) {
                Group g = byId(r.param("dgid"));
                if (g == null || me == null || !g.members.containsKey(me.userid)) {
                    return StubServer.fail("群不存在");
                }
                if ("1".equals(r.param("common"))) {
                    g.common.add(me.userid);
                    return StubServer.ok("msg", "已保存到通讯录");
                }
                g.common.remove(me.userid);
                return StubServer.ok("msg", "已从通讯录移除");
            }
        });
    }
}
