/*
 * Drives the login, three-step registration, main-screen and logout flows end to end under
 * Robolectric, with the screens talking over HTTP while each test clicks views and checks what
 * comes out. The public static helpers (start, nextStarted, login, takePhoto, clickPopup, shown,
 * prefs, MediaStoreScan) are also used by the friend tests. A test usually builds a screen with
 * start, acts on it, then uses nextStarted or waitFor to block until the asynchronous server
 * answer has shown a toast or started the next activity. Results of activities started for a
 * result are handed back by hand with receiveResult, because one screen's result does not reach
 * the other on its own.
 */
package com.calvario.yyt.ui;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.friend.FriendoooFragment;
import com.calvario.yyt.ui.message.MessageFragment;
import com.calvario.yyt.ui.setting.SettingoooFragment;
import com.calvario.yyt.ui.work.WorkFragment;
import com.calvario.yyt.utils.PreferenceUtils;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, the main screen, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRegisterMainTest {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity that any screen started, waiting for the HTTP answers. */
    public static Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            // getNextStartedActivity takes the intent off the queue, so compareAndSet keeps the
            // first one found and a later poll cannot replace it with null or a different intent.
            next.compareAndSet(null, shadowOf(app()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are ready to click when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static LoginActivity launcher() {
        // Checks that the manifest's launcher entry resolves to LoginActivity before the screen is
        // built from that same intent.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return start(LoginActivity.class, launch);
    }

    /**
     * Fills both fields and taps the button; the outcome arrives asynchronously, so callers wait
     * for a toast or a started activity afterwards.
     */
    public static void login(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Takes a "photo": writes a picture where the camera intent asked and hands the result back. */
    public static void takePhoto(Activity screen) {
        // The screen must already have fired the camera intent; an intent with any other action
        // fails here and is not replayed.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri is read as a plain file path, which only works for a file Uri such as the
        // ones MediaStoreScan returns.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a small real image that
        // the upload code can decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg.toByteArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The result carries no data intent because the picture already sits at the path the
        // screen chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void logInFromTheLauncherOpensTheMainScreenWithUserAndLookupsStored() {
        Users.User u = TestSupport.newDoctor();
        LoginActivity login = launcher();
        login(login, u.uaccount, TestSupport.PASSWORD);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session values the login stored must match the account; the signature is expected as
        // "sig-" followed by the user id.
        assertEquals(u.userid, PreferenceUtils.getStringValue("userid", ""));
        assertEquals("sig-" + u.userid, PreferenceUtils.getStringValue("usersig", ""));
        assertEquals(u.token, PreferenceUtils.getStringValue("access_token", ""));
        assertEquals(u.uaccount, PreferenceUtils.getStringValue("mobile", ""));
        assertEquals(TestSupport.PASSWORD, PreferenceUtils.getStringValue("pwd", ""));
        // isAutoLogin is read straight from the "yyt_config" file through prefs(), with a false
        // default so a missing key fails the check.
        assertTrue(prefs().getBoolean("isAutoLogin", false));
        // Logging in also loads the lookups: departments, titles and the hospital tree must all be
        // filled afterwards.
        GlobelDataCenter data = GlobelDataCenter.create(MyApplication.getContext());
        assertFalse(data.getDeptList().isEmpty());
        assertFalse(data.getUserTitleList().isEmpty());
        assertFalse(data.getmHospitalTreeList().getChildren().isEmpty());
    }

    public static android.content.SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("yyt_config", Context.MODE_PRIVATE);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        Users.User u = TestSupport.newDoctor();
        LoginActivity login = launcher();
        // An empty password is refused on the spot with a toast, so no wait is needed before the
        // assertion.
        login(login, u.uaccount, "");
        assertEquals("请输入手机号和密码！", ShadowToast.getTextOfLatestToast());
        login(login, u.uaccount, "wrong99");
        // The wrong password goes to the server, so the test waits for the server's own text to
        // show up as a toast.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started and the login screen stays open after the failure.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** The media store's scan that a camera intent with a file Uri asks for: the file's Uri back. */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Answers the scan call with a file Uri built from the path passed in arg; every other
         * operation does nothing.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void registerInThreeStepsThenLogInWithTheNewAccount() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaStoreScan under the media store authority so the scan a camera intent
        // asks for gets an answer.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        TestSupport.server();
        GlobelDataCenter data = GlobelDataCenter.create(MyApplication.getContext());
        // Clearing the shared lookups makes the login screen load them again; step 2's department
        // and title dialogs need them.
        data.clear();
        LoginActivity login = launcher();     // loads the lookups, as for a user on a fresh install
        waitFor(() -> !data.getDeptList().isEmpty() && !data.getUserTitleList().isEmpty());
        login.findViewById(R.id.tv_register).performClick();
        RegisterStep1Activity step1 = start(RegisterStep1Activity.class, shadowOf(login).getNextStartedActivity());
        // The remainder of nanoTime modulo 100000000 is padded to eight digits, so a value ending
        // in 00012345 gives "19900012345", eleven digits and a different number on each run.
        String phone = "199" + String.format("%08d", System.nanoTime() % 100000000L);   // a 19x number, refused by the old prefix list
        ((EditText) step1.findViewById(R.id.et_phone)).setText(phone);
        step1.findViewById(R.id.btn_send_code).performClick();
        // Sending the code records it in Users.codes under the phone number, and the test types it
        // back from there.
        waitFor(() -> Users.codes.containsKey(phone));
        ((EditText) step1.findViewById(R.id.et_verifycode)).setText(Users.codes.get(phone));
        step1.findViewById(R.id.btn_next).performClick();

        RegisterStep2Activity step2 = start(RegisterStep2Activity.class, shadowOf(step1).getNextStartedActivity());
        ((EditText) step2.findViewById(R.id.et_password)).setText("secret88");
        ((EditText) step2.findViewById(R.id.et_username)).setText("张医生");
        step2.findViewById(R.id.rl_hospital).performClick();
        Intent choose = shadowOf(step2).getNextStartedActivity();
        // The tree screen is built from the intent step 2 started for a result, so the chosen
        // hospital has to be carried back by hand.
        TreeChooseActivity tree = start(TreeChooseActivity.class, choose);
        ListView lv = tree.findViewById(R.id.lv_tree);
        shadowOf(lv).performItemClick(0);          // a region
        shadowOf(lv).performItemClick(1);          // its second hospital
        // Choosing a hospital closes the tree screen straight away.
        assertTrue(tree.isFinishing());
        // The tree screen's result code and intent are handed to step 2 as the answer to the
        // request it started.
        shadowOf(step2).receiveResult(choose, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        assertEquals("北京市肿瘤医院", ((TextView) step2.findViewById(R.id.tv_hospital)).getText().toString());
        step2.findViewById(R.id.rl_userdept).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        step2.findViewById(R.id.rl_usertitle).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        step2.findViewById(R.id.iv_userimage).performClick();
        clickPopup(R.id.item_popupwindows_camera);
        takePhoto(step2);
        // The portrait uploads in the background; the success toast shows it finished before
        // registering.
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        step2.findViewById(R.id.btn_register).performClick();

        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        RegisterStep3Activity step3 = start(RegisterStep3Activity.class, toStep3);
        step3.findViewById(R.id.iv_ucertificate).performClick();
        // Clears step 2's upload toast, or the wait below would pass before step 3's certificate
        // has uploaded.
        ShadowToast.reset();
        takePhoto(step3);
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        step3.findViewById(R.id.btn_register).performClick();
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Finishing registration closes all three step screens and returns to the login screen.
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());

        // The account stored on the server must hold the name, the chosen hospital's id, both
        // uploaded picture paths and a department.
        Users.User u = Users.byAccount(phone);
        assertEquals("张医生", u.json.get("uname"));
        assertEquals("h1102", u.json.get("uregionid"));
        assertTrue(String.valueOf(u.json.get("uheadportrait")).startsWith("/upload/"));
        assertTrue(String.valueOf(u.json.get("ucertificate")).startsWith("/upload/"));
        assertFalse(String.valueOf(u.json.get("udeptid")).isEmpty());

        // A fresh login screen built from the returned intent accepts the new phone number and
        // password.
        login(start(LoginActivity.class, back), phone, "secret88");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    public static void clickPopup(int id) {
        // Takes the most recent popup window the app showed and clicks the view with the given id
        // inside its content view.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    public static void waitForLookups() {
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // Loads the shared lookups and waits for the callback; onFailure leaves done false, so
        // only a finished load ends the wait.
        GlobelDataCenter.create(MyApplication.getContext()).load(new GlobelDataCenter.GlobelDataLoadCallback() {
            public void onFinish() {
                done.set(true);
            }

            public void onFailure(String s) {
            }
        });
        waitFor(done::get);
    }

    /**
     * Returns the one tab fragment that is added and not hidden, or null if none is; a second
     * visible fragment fails the assertion.
     */
    public static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : new Fragment[]{main.messageFragment, main.patientFragment, main.friendFragment, main.settingFragment}) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void theFourTabsSwitchThePushAndCallLoginsGetTheUserAndTwoBacksExit() {
        // The user comes from TestSupport.login, and the main screen starts without going through
        // the login screen.
        Users.User u = TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        assertTrue(shown(main) instanceof MessageFragment);
        // Starting the main screen logs the user into the live SDK under their own user id.
        assertEquals(u.userid, ILiveLoginManager.getInstance().getMyUserId());
        // Push registration reports through the "MainActivity" log tag, so the test waits for its
        // success line.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("Set tag and alias success")));
        main.findViewById(R.id.ll_patient).performClick();
        waitFor(() -> shown(main) instanceof WorkFragment);
        main.findViewById(R.id.ll_friend).performClick();
        waitFor(() -> shown(main) instanceof FriendoooFragment);
        main.findViewById(R.id.ll_setting).performClick();
        waitFor(() -> shown(main) instanceof SettingoooFragment);
        main.findViewById(R.id.ll_message).performClick();
        waitFor(() -> shown(main) instanceof MessageFragment);
        // After coming back to the message tab its label carries the pressed colour.
        assertEquals(main.getResources().getColor(R.color.frg_presssed),
                ((TextView) main.findViewById(R.id.tv_message)).getCurrentTextColor());

        // The first back only shows the press-again toast; the second one within the allowed time
        // exits the process.
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so restoring the old manager later still works, while
        // checkExit turns System.exit into an exception carrying the status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reached only if the second back returned without calling System.exit.
            throw new AssertionError("the second back did not exit");
        } catch (SecurityException e) {
            // The exit status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so other tests can
            // exit normally.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void logOutFromTheMePageGoesToLoginWithTokenAndAutoLoginCleared() throws Exception {
        TestSupport.login();
        // Auto-login is switched on first so the test can see logout turning it off.
        PreferenceUtils.setAutoLogin(true);
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.ll_setting).performClick();
        waitFor(() -> shown(main) instanceof SettingoooFragment);
        WebView web = main.settingFragment.getView().findViewById(R.id.my_webview);
        assertEquals("file:///android_asset/user/user.html", shadowOf(web).getLastLoadedUrl());
        // The "me" page's JavaScript bridge is registered under the name "test"; exitclick is the
        // method the page calls to log out.
        Object bridge = shadowOf(web).getJavascriptInterface("test");
        java.lang.reflect.Method exit = bridge.getClass().getMethod("exitclick");
        // setAccessible lets the reflective call reach the method even when the bridge's class is
        // not public.
        exit.setAccessible(true);
        exit.invoke(bridge);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The "x" default makes this fail if the key were absent, so the token must be stored as
        // an empty string; the same goes for the password.
        assertEquals("", PreferenceUtils.getStringValue("access_token", "x"));
        assertEquals("", PreferenceUtils.getStringValue("pwd", "x"));
        assertFalse(prefs().getBoolean("isAutoLogin", true));
    }
}
