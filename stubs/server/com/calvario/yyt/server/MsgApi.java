// Stand-in backend: doctor-patient and follow-up messages (/api/msg/**), in memory. Patients write
// from another app: every doctor gets the conversations in seed/patient_msgs.json the first time
// he asks; what the doctor sends is stored into that chat.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgApi {

    private static final int PAGE_SIZE = 20;

    /** One message; "millis" orders them and is left out of the replies. */
    private static final List<Map<String, Object>> msgs = new ArrayList<>();
    private static final Set<String> seeded = new HashSet<>();
    private static long seq;

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Map<String, Object> msg(String doctor, String type, String fid, String patient, String from,
                                           String to, String mtype, String content, long millis) {
        Map<String, Object> m = new LinkedHashMap<>();
        Users.User sender = Users.byId(from);
        m.put("fid", fid);
        m.put("mfuserid", patient);
        m.put("mformuserid", from);
        m.put("mtouserid", to);
        m.put("mtype", mtype);
        m.put("mcontent", content);
        m.put("mtime", time(millis));
        m.put("funame", sender == null ? patientField(from, "uname") : sender.json.get("uname"));
        m.put("fuheadportrait", sender == null ? patientField(from, "uheadportrait") : sender.json.get("uheadportrait"));
        m.put("doctor", doctor);
        m.put("type", type);
        m.put("millis", millis);
        m.put("seq", seq++);
        return m;
    }

    private static Object patientField(String patient, String field) {
        for (Object o : StubServer.seed("patient_msgs")) {
            JSONObject p = (JSONObject) o;
            if (patient.equals(p.getString("userid"))) {
                return p.get(field);
            }
        }
        return null;
    }

    /** The seed patients' messages to this doctor, one minute apart, ending an hour ago. */
    private static void seedFor(String doctor) {
        if (!seeded.add(doctor)) {
            return;
        }
        long end = System.currentTimeMillis() - 3600_000L;
        for (Object o : StubServer.seed("patient_msgs")) {
            JSONObject p = (JSONObject) o;
            JSONArray texts = p.getJSONArray("msgs");
            for (int i = 0; i < texts.size(); i++) {
                long t = end - (texts.size() - 1 - i) * 60_000L;
                msgs.add(msg(doctor, "0", null, p.getString("userid"), p.getString("userid"), doctor, "0", texts.getString(i), t));
            }
        }
    }

    private static boolean sameChat(Map<String, Object> m, String doctor, String type, String patient, String fid) {
        return doctor.equals(m.get("doctor")) && type.equals(m.get("type")) && patient.equals(m.get("mfuserid"))
                && (!"1".equals(type) || String.valueOf(fid).equals(String.valueOf(m.get("fid"))));
    }

    private static Map<String, Object> out(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        o.remove("doctor");
        o.remove("type");
        o.remove("millis");
        o.remove("seq");
        return o;
    }

    private static final Comparator<Map<String, Object>> NEWEST_FIRST =
            Comparator.comparing((Map<String, Object> m) -> (Long) m.get("millis"))
                    .thenComparing(m -> (Long) m.get("seq")).reversed();

    private static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (Exception e) {
            return def;
        }
    }

    public static void register(StubServer s) {
        s.route("/api/msg/list", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            String type = r.param("type") == null ? "0" : r.param("type");
            synchronized (MsgApi.class) {
                seedFor(me.userid);
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> m : msgs) {
                    if (me.userid.equals(m.get("doctor")) && type.equals(m.get("type"))) {
                        mine.add(m);
                    }
                }
                mine.sort(NEWEST_FIRST);
                // the latest message of each chat, with the patient's name and portrait
                Map<String, Map<String, Object>> chats = new LinkedHashMap<>();
                for (Map<String, Object> m : mine) {
                    String key = m.get("mfuserid") + "/" + m.get("fid");
                    if (!chats.containsKey(key)) {
                        Map<String, Object> o = out(m);
                        String patient = (String) m.get("mfuserid");
                        Users.User u = Users.byId(patient);
                        o.put("funame", u == null ? patientField(patient, "uname") : u.json.get("uname"));
                        o.put("fuheadportrait", u == null ? patientField(patient, "uheadportrait") : u.json.get("uheadportrait"));
                        chats.put(key, o);
                    }
                }
                return StubServer.ok("list", new ArrayList<>(chats.values()), "total", chats.size());
            }
        });
        s.route("/api/msg/showpage", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            String type = r.param("type") == null ? "0" : r.param("type");
            String patient = r.param("mfuserid");
            if (patient == null) {
                return StubServer.fail("参数错误");
            }
            int page = Math.max(1, intParam(r, "page", 1));
            int size = Math.max(1, intParam(r, "size", PAGE_SIZE));
            synchronized (MsgApi.class) {
                seedFor(me.userid);
                List<Map<String, Object>> chat = new ArrayList<>();
                for (Map<String, Object> m : msgs) {
                    if (sameChat(m, me.userid, type, patient, r.param("mrid"))) {
                        chat.add(m);
                    }
                }
                chat.sort(NEWEST_FIRST);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(chat.size(), page * size); i++) {
                    list.add(out(chat.get(i)));
                }
                return StubServer.ok("list", list, "total", chat.size());
            }
        });
        s.route("/api/msg/send", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            String to = r.param("mtouserid");
            String content = r.param("mcontent");
            if (to == null || to.isEmpty()) {
                return StubServer.fail("参数错误");
            }
            if (content == null || content.isEmpty()) {
                return StubServer.fail("发送内容不能为空");
            }
            String type = r.param("type") == null ? "0" : r.param("type");
            String mtype = r.param("mtype") == null ? "0" : r.param("mtype");
            synchronized (MsgApi.class) {
                seedFor(me.userid);
                msgs.add(msg(me.userid, type, "1".equals(type) ? r.param("fid") : null, to, me.userid, to, mtype, content,
                        System.currentTimeMillis()));
            }
            return StubServer.ok("msg", "发送成功");
        });
    }
}
