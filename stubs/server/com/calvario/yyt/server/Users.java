// Stand-in backend: the accounts, their tokens and the SMS codes "sent" to phones, in memory.
package com.calvario.yyt.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Users {

    public static class User {
        public String userid;
        public String uaccount;
        public String token;
        /** The password as the app sends it (hashed by the app's utils.SHA). */
        public String password;
        /** The account's fields as the app's Account reads them (uname, udeptname, uheadportrait ...). */
        public Map<String, Object> json = new LinkedHashMap<>();

        /** The account's public fields: the profile plus userid and uaccount (no token). */
        public Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>(json);
            m.put("userid", userid);
            m.put("uaccount", uaccount);
            m.put("wxurl", FriendApi.wxurl(userid));
            return m;
        }

        /** The video-call/IM signature /api/user gives its owner. */
        public String sig() {
            return "sig-" + userid;
        }
    }

    private static final Map<String, User> byId = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    /** SMS codes: phone -> the code last "sent" to it (/api/send, /api/resetpwd/send). */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();

    public static User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : byId.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public static User byId(String userid) {
        return userid == null ? null : byId.get(userid);
    }

    public static User byAccount(String uaccount) {
        for (User u : byId.values()) {
            if (u.uaccount.equals(uaccount)) {
                return u;
            }
        }
        return null;
    }

    public static Collection<User> all() {
        return new ArrayList<>(byId.values());
    }

    /** Makes an account; password is the hash the app sends (utils.SHA of the plain one). */
    public static User add(String uaccount, String password, Map<String, ?> fields) {
        User u = new User();
        u.userid = String.valueOf(ids.incrementAndGet());
        u.uaccount = uaccount;
        u.password = password;
        if (fields != null) {
            u.json.putAll(fields);
        }
        byId.put(u.userid, u);
        return u;
    }

    /** A fresh token for a login. */
    static String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** "Sends" an SMS code: the code is the phone's last six digits (see README). */
    static String sendCode(String phone) {
        String digits = phone.replaceAll("\\D", "");
        String code = digits.length() >= 6 ? digits.substring(digits.length() - 6) : digits;
        codes.put(phone, code);
        return code;
    }
}
