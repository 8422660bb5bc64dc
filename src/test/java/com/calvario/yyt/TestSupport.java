package com.calvario.yyt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.server.StubServer;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.utils.SHA;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, a logged-in doctor, waiting on the main looper. */
public final class TestSupport {

    /** Every account made here has this password. */
    public static final String PASSWORD = "test123";

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** Starts the server stand-in (idempotent) with the network setting. */
    public static StubServer server() {
        return StubServer.start();
    }

    /** A fresh doctor on the server only (unique phone, password PASSWORD); not logged in. */
    public static Users.User newDoctor() {
        server();
        String phone = "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("uname", "医生" + phone.substring(7));
        profile.put("uregionid", "h1101");
        profile.put("uregionname", "北京市第一医院");
        profile.put("udeptid", "d01");
        profile.put("udeptname", "内科");
        profile.put("utitleid", "t03");
        profile.put("utitle", "主治医师");
        return Users.add(phone, SHA.encryptToSHA(PASSWORD), profile);
    }

    /** A fresh doctor, logged in as loginAs does. */
    public static Users.User login() {
        return loginAs(newDoctor().uaccount);
    }

    /**
     * An account with the password PASSWORD (a fresh doctor or a seed one), logged in through the
     * app's own SessionManager.login and getuser, so the prefs hold access_token, userid and
     * usersig and SessionManager.getCurrentUser() is set.
     */
    public static Users.User loginAs(String uaccount) {
        server();
        Account a = new Account();
        a.setUaccount(uaccount);
        a.setNation("+86");
        a.setUpassword(PASSWORD);
        final AtomicReference<String> result = new AtomicReference<>();
        SessionManager.getInstance().login(a, new SessionManager.OnLoginListener() {
            public void onSuccess(Account account) {
                result.set("ok");
            }

            public void onFailure(String e) {
                result.set("login failed: " + e);
            }
        });
        waitFor(() -> result.get() != null);
        if (!"ok".equals(result.get())) {
            throw new AssertionError(result.get());
        }
        result.set(null);
        SessionManager.getInstance().getuser(new SessionManager.OnUserListener() {
            public void onSuccess(Account account) {
                result.set("ok");
            }

            public void onFailure(String e) {
                result.set("getuser failed: " + e);
            }
        });
        waitFor(() -> result.get() != null);
        if (!"ok".equals(result.get())) {
            throw new AssertionError(result.get());
        }
        return Users.byAccount(uaccount);
    }

    /** Makes a bridge call as a page does, on a thread of its own, then runs what it posted to the main looper. */
    public static void fromPage(Callable<?> call) {
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                call.call();
            } catch (Throwable e) {
                failed.set(e);
            }
        }, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (where KJHttp answers) until the condition holds; fails after ~10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
