// Stand-in backend: the lookup lists (hospital tree, departments, titles, /api/data by type) from
// the seed files, and the uploads (/api/upload on any host; the file is kept and served back).
package com.calvario.yyt.server;

import java.util.UUID;

public class DataApi {

    public static void register(StubServer s) {
        s.route("/api/data/dept", r -> StubServer.ok("list", StubServer.seed("dept")));
        s.route("/api/data/udept", r -> StubServer.ok("list", StubServer.seed("udept")));
        s.route("/api/data/utitle", r -> StubServer.ok("list", StubServer.seed("utitle")));
        // type 1: hospitals, 3: second departments, 6: diagnoses
        s.route("/api/data", r -> {
            String type = r.param("type");
            if ("1".equals(type)) {
                return StubServer.ok("list", StubServer.seed("hospitals"));
            } else if ("3".equals(type)) {
                return StubServer.ok("list", StubServer.seed("dept2nd"));
            } else if ("6".equals(type)) {
                return StubServer.ok("list", StubServer.seed("diagnoses"));
            }
            return StubServer.fail("未知的类型");
        });
        s.route("/api/upload", r -> {
            java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
            if (r.files.isEmpty()) {
                m.put("state", "ERROR");
                return m;
            }
            String field = r.files.keySet().iterator().next();
            String original = r.fileNames.get(field);
            int dot = original == null ? -1 : original.lastIndexOf('.');
            String name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : original.substring(dot));
            String url = "/upload/" + name;
            s.files.put(url, r.files.get(field));
            m.put("state", "SUCCESS");
            m.put("url", url);
            return m;
        });
    }
}
