// Stand-in backend: the doctors' imaging studies (/api/pacs/**). The studies come from the PACS,
// an outside system, so each doctor starts with a copy of seed/pacs.json; deleting (flag) and
// linking a study to one of the doctor's cases are kept in memory per doctor.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PacsApi {

    /** userid -> (maid -> study), each doctor's own copy of the seed. */
    private static final Map<String, Map<String, Map<String, Object>>> studies = new LinkedHashMap<>();

    private static Map<String, Map<String, Object>> studiesOf(String userid) {
        Map<String, Map<String, Object>> mine = studies.get(userid);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            JSONArray seed = StubServer.seed("pacs");
            for (int i = 0; i < seed.size(); i++) {
                Map<String, Object> s = new LinkedHashMap<>(seed.getJSONObject(i));
                mine.put((String) s.get("maid"), s);
            }
            studies.put(userid, mine);
        }
        return mine;
    }

    /** The studies linked to a case, for the case detail's pacs. */
    static synchronized List<Map<String, Object>> linkedTo(String mrid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Map<String, Object>> mine : studies.values()) {
            for (Map<String, Object> s : mine.values()) {
                if (mrid != null && mrid.equals(s.get("mrid"))) {
                    list.add(new LinkedHashMap<>(s));
                }
            }
        }
        return list;
    }

    private static int page(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.param("page")));
        } catch (Exception e) {
            return 1;
        }
    }

    public static void register(StubServer s) {
        s.route("/api/pacs", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            synchronized (PacsApi.class) {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> st : studiesOf(me.userid).values()) {
                    all.add(new LinkedHashMap<>(st));
                }
                int from = Math.min(all.size(), (page(r) - 1) * 10);
                int to = Math.min(all.size(), from + 10);
                return StubServer.ok("total", all.size(), "list", new ArrayList<>(all.subList(from, to)));
            }
        });
        s.route("/api/pacs/flag", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            synchronized (PacsApi.class) {
                if (!"1".equals(r.param("flag")) || studiesOf(me.userid).remove(r.param("aid")) == null) {
                    return StubServer.fail("影像不存在");
                }
                return StubServer.ok("msg", "删除成功");
            }
        });
        s.route("/api/pacs/link", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            if (!me.userid.equals(CaseApi.ownerOf(r.param("mid")))) {
                return StubServer.fail("病案不存在");
            }
            synchronized (PacsApi.class) {
                Map<String, Object> st = studiesOf(me.userid).get(r.param("aid"));
                if (st == null) {
                    return StubServer.fail("影像不存在");
                }
                st.put("mrid", r.param("mid"));
                return StubServer.ok("msg", "关联成功");
            }
        });
        s.route("/api/pacs/unlink", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请重新登录");
            }
            synchronized (PacsApi.class) {
                Map<String, Object> st = studiesOf(me.userid).get(r.param("aid"));
                if (st == null || st.remove("mrid") == null) {
                    return StubServer.fail("该影像未关联病案");
                }
                return StubServer.ok("msg", "已取消关联");
            }
        });
    }
}
