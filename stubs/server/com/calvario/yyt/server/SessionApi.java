// Stand-in backend: accounts and sessions (register, log in, the profile, passwords, SMS codes,
// the version check).
package com.calvario.yyt.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SessionApi {

    /** Params of /api/reg and /api/user/update that are not profile fields. */
    private static final Set<String> NOT_PROFILE =
            Set.of("utype", "uaccount", "upassword", "password", "code", "icode", "access_token", "nation", "userid");

    public static void register(StubServer s) {
        s.route("/api/send", r -> {
            String phone = r.param("phone");
            String type = r.param("type");
            if (phone == null || phone.isEmpty()) {
                return StubServer.fail("请输入手机号");
            }
            // invitations are sent in a doctor's name
            if (("join".equals(type) || "follow".equals(type)) && r.user() == null) {
                return StubServer.fail("请先登录");
            }
            Users.sendCode(phone);
            return StubServer.ok("msg", "发送成功");
        });

        s.route("/api/reg", r -> {
            String account = r.param("uaccount");
            String code = r.param("code");
            if (account == null || account.isEmpty() || r.param("upassword") == null) {
                return StubServer.fail("账号或密码为空");
            }
            if (Users.byAccount(account) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (code == null || !code.equals(Users.codes.get(account))) {
                return StubServer.fail("验证码错误");
            }
            Users.codes.remove(account);
            Users.add(account, r.param("upassword"), profile(r));
            return StubServer.ok("msg", "注册成功");
        });

        s.route("/api/login", r -> {
            Users.User u = Users.byAccount(r.param("uaccount"));
            if (u == null || !u.password.equals(r.param("upassword"))) {
                return StubServer.fail("用户名或密码错误");
            }
            return StubServer.ok("msg", "登录成功", "access_token", Users.newToken(u));
        });

        s.route("/api/user", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            String other = r.param("userid");
            if (other == null || other.isEmpty() || other.equals(me.userid)) {
                Map<String, Object> m = me.toJson();
                m.put("status", true);
                m.put("access_token", me.token);
                m.put("sig", me.sig());
                return m;
            }
            Users.User u = Users.byId(other);
            if (u == null) {
                return StubServer.fail("用户不存在");
            }
            Map<String, Object> m = u.toJson();
            m.put("status", true);
            return m;
        });

        s.route("/api/user/update", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            me.json.putAll(profile(r));
            return StubServer.ok("msg", "更新成功");
        });

        s.route("/api/user/resetpwd", r -> {
            Users.User me = r.user();
            if (me == null) {
                return StubServer.fail("请先登录");
            }
            if (!me.password.equals(r.param("password"))) {
                return StubServer.fail("原密码错误");
            }
            me.password = r.param("upassword");
            return StubServer.ok("msg", "密码修改成功", "access_token", Users.newToken(me));
        });

        s.route("/api/resetpwd/send", r -> {
            String account = r.param("uaccount");
            if (Users.byAccount(account) == null) {
                return StubServer.fail("该手机号未注册");
            }
            Users.sendCode(account);
            return StubServer.ok("msg", "验证码已发送");
        });

        s.route("/api/resetpwd", r -> {
            Users.User u = Users.byAccount(r.param("uaccount"));
            if (u == null) {
                return StubServer.fail("该手机号未注册");
            }
            String code = r.param("code");
            if (code == null || !code.equals(Users.codes.get(u.uaccount))) {
                return StubServer.fail("验证码错误");
            }
            Users.codes.remove(u.uaccount);
            u.password = r.param("upassword");
            u.token = null;
            return StubServer.ok("msg", "密码已重置");
        });

        s.route("/api/version", r -> StubServer.ok());
    }

    /** The request's profile fields (uname, udeptname, uheadportrait ...). */
    private static Map<String, Object> profile(Req r) {
        Map<String, Object> m = new HashMap<>();
        for (String k : r.paramNames()) {
            if (!NOT_PROFILE.contains(k)) {
                m.put(k, r.param(k));
            }
        }
        return m;
    }
}
