/*
 * Robolectric tests of SessionManager and related calls against the stub server started by
 * TestSupport. Each test starts an asynchronous call with a listener that writes "ok" or a failure
 * text into an AtomicReference, then waits with TestSupport.waitFor, which idles the main looper
 * until the reply arrives. The reference is reset to null before each later call, so every wait is
 * for that call's own reply. The tests cover registration, login, getuser, SMS invites, the global
 * data load and file upload.
 */
package com.calvario.yyt.core;

import static org.junit.Assert.assertEquals;

import com.calvario.yyt.TestSupport;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.server.Network;
import com.calvario.yyt.server.StubServer;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the main Looper and SharedPreferences that SessionManager and
 * PreferenceUtils rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /** Registers through the app (SMS code, /api/reg), then logs in with the right and a wrong password. */
    @Test
    public void registeredAccountLogsInAndWrongPasswordIsRefused() {
        TestSupport.server();
        // nanoTime mod 10^8, padded to 8 digits, gives an 11-digit phone that is unlikely to
        // collide with an account from an earlier run.
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        final AtomicReference<String> r = new AtomicReference<>();
        // Requesting a "reg" code makes the stub record one for this phone in Users.codes, which
        // the registration below uses.
        SessionManager.getInstance().getMsg(phone, "reg", listener(r));
        TestSupport.waitFor(() -> r.get() != null);
        Account user = new Account();
        user.setUaccount(phone);
        user.setUpassword("secret1");
        user.setAttribut("uname", "王医生");
        user.setAttribut("code", Users.codes.get(phone));
        // The reference is cleared so the next waitFor waits for the register reply and not the
        // earlier getMsg one.
        r.set(null);
        SessionManager.getInstance().register(user, new SessionManager.OnRegisterListener() {
            public void onSuccess(Account account) { r.set("ok"); }
            public void onFailure(String e) { r.set("fail " + e); }
        });
        TestSupport.waitFor(() -> r.get() != null);
        assertEquals("ok", r.get());

        // The stored token is emptied first, so the check below proves that login wrote the
        // server's token.
        PreferenceUtils.setStringValue("access_token", "");
        assertEquals("ok", login(phone, "secret1"));
        assertEquals(Users.byAccount(phone).token, PreferenceUtils.getStringValue("access_token", ""));

        // A wrong password reaches onFailure, and the helper returns the server's message text.
        assertEquals("用户名或密码错误", login(phone, "secret2"));
    }

    @Test
    public void getuserStoresUseridSigAndToken() {
        // TestSupport.login creates a doctor, logs in and calls getuser, so all three preference
        // values should match that doctor.
        Users.User u = TestSupport.login();
        assertEquals(u.userid, PreferenceUtils.getStringValue("userid", ""));
        assertEquals(u.sig(), PreferenceUtils.getStringValue("usersig", ""));
        assertEquals(u.token, PreferenceUtils.getStringValue("access_token", ""));
        assertEquals(u.json.get("uname"), SessionManager.getCurrentUser().getUname());
    }

    /** A patient invitation ("follow") goes out in the logged-in doctor's name, as "join" does. */
    @Test
    public void followInvitationCarriesTheToken() {
        TestSupport.login();
        final AtomicReference<String> r = new AtomicReference<>();
        // "follow" is sent only after login; the call must succeed with the stored token in the
        // same way a "join" call does.
        SessionManager.getInstance().getMsg("13700000001", "follow", listener(r));
        TestSupport.waitFor(() -> r.get() != null);
        assertEquals("ok", r.get());
    }

    @Test
    public void globelDataCenterLoadFillsItsLists() {
        TestSupport.server();
        GlobelDataCenter data = GlobelDataCenter.create(RuntimeEnvironment.getApplication());
        // The data is cleared before load, so each list size comes from this load and not from an
        // earlier test.
        data.clear();
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads.
        final boolean[] done = new boolean[1];
        data.load(new GlobelDataCenter.GlobelDataLoadCallback() {
            public void onFinish() { done[0] = true; }
            public void onFailure(String s) { }
        });
        TestSupport.waitFor(() -> done[0]);
        assertEquals(StubServer.seed("udept").size(), data.getDeptList().size());
        assertEquals(StubServer.seed("utitle").size(), data.getUserTitleList().size());
        assertEquals(StubServer.seed("hospitals").size(), data.getHospitalList().size());
        assertEquals(StubServer.seed("dept2nd").size(), data.getDept2ndList().size());
        assertEquals("肺癌", data.getUserDiagnosisList().get(0).getValue());
        // The hospital tree gets one child for each seeded "dept" record.
        assertEquals(StubServer.seed("dept").size(), data.getmHospitalTreeList().getChildren().size());
        assertEquals(3, data.getSexList().size());
    }

    /** An upload answers its url and the file is served there; with nothing listening it gives "0". */
    @Test
    public void uploadReturnsUrlOrZero() throws Exception {
        TestSupport.server();
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        String reply = FileImageUpload.uploadFile(f, "http://www.app-server.example/api/upload?action=uploadimage");
        JSONObject json = new JSONObject(reply);
        assertEquals("SUCCESS", json.getString("state"));
        // The returned url is a path, so it is joined to the server base to check that all 4
        // written bytes come back.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example" + json.getString("url")).openConnection();
        assertEquals(4, c.getInputStream().readAllBytes().length);

        String port = System.getProperty(Network.PORT_PROPERTY);
        int closed;
        // Binding port 0 and closing the socket right away gives a local port with nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Network.PORT_PROPERTY is changed so the upload connects to the closed port, where
        // uploadFile gives "0". The finally block puts back the old port for later tests.
        System.setProperty(Network.PORT_PROPERTY, String.valueOf(closed));
        try {
            assertEquals("0", FileImageUpload.uploadFile(f, "http://www.app-server.example/api/upload?action=uploadimage"));
        } finally {
            System.setProperty(Network.PORT_PROPERTY, port);
        }
    }

    /**
     * Logs in with the given password and returns "ok" or the failure message from onFailure.
     */
    private static String login(String phone, String password) {
        Account a = new Account();
        a.setUaccount(phone);
        a.setNation("+86");
        a.setUpassword(password);
        final AtomicReference<String> r = new AtomicReference<>();
        SessionManager.getInstance().login(a, new SessionManager.OnLoginListener() {
            public void onSuccess(Account account) { r.set("ok"); }
            public void onFailure(String e) { r.set(e); }
        });
        TestSupport.waitFor(() -> r.get() != null);
        return r.get();
    }

    /**
     * Listener for getMsg: "ok" on success and "fail " followed by the message on failure.
     */
    private static SessionManager.OnUpdateListener listener(final AtomicReference<String> r) {
        return new SessionManager.OnUpdateListener() {
            public void onSuccess(String s) { r.set("ok"); }
            public void onFailure(String e) { r.set("fail " + e); }
        };
    }
}
