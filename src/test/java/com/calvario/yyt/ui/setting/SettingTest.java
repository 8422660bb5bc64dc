/*
 * Robolectric tests drive the Me tab of MainActivity and the screens it opens. Each screen is
 * checked by the Intent it starts, the URL its WebView last loaded, or account data read back
 * after a save. The Me page is a WebView whose JavaScript bridge is fetched from the shadow under
 * the name test. call invokes a bridge method by reflection, opened checks the target class of the
 * next started Intent, and refreshUser re-reads the account through SessionManager. Most tests
 * begin with TestSupport.login, so the screens have an account and token to work with.
 */
package com.calvario.yyt.ui.setting;

import static com.calvario.yyt.TestSupport.waitFor;
import static com.calvario.yyt.ui.LoginRegisterMainTest.app;
import static com.calvario.yyt.ui.LoginRegisterMainTest.clickPopup;
import static com.calvario.yyt.ui.LoginRegisterMainTest.nextStarted;
import static com.calvario.yyt.ui.LoginRegisterMainTest.shown;
import static com.calvario.yyt.ui.LoginRegisterMainTest.start;
import static com.calvario.yyt.ui.LoginRegisterMainTest.takePhoto;
import static com.calvario.yyt.ui.LoginRegisterMainTest.waitForLookups;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.server.FriendApi;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.LoginActivity;
import com.calvario.yyt.ui.LoginRegisterMainTest;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.friend.FriendoooFragment;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.ui.work.WorkFragment;
import com.calvario.yyt.utils.PreferenceUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Me page and its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

    /** Fetches /api/user again, as the Me tab does, so the current account has the server's fields. */
    static Account refreshUser() {
        // Holds the account handed to the callback; it stays null until onSuccess runs, which is
        // what the wait below polls for.
        AtomicReference<Account> a = new AtomicReference<>();
        SessionManager.getInstance().getuser(new SessionManager.OnUserListener() {
            public void onSuccess(Account u) {
                a.set(u);
            }

            // A failed fetch becomes an AssertionError carrying the failure text, rather than
            // leaving the reference null.
            public void onFailure(String e) {
                throw new AssertionError(e);
            }
        });
        // The wait ends only once onSuccess has stored a non-null account, so an onSuccess with
        // null would not end it.
        waitFor(() -> a.get() != null);
        return a.get();
    }

    /**
     * Matches on name alone, ignoring parameter types, so with overloads it takes whichever match
     * getDeclaredMethods lists first. setAccessible lets non-public bridge methods be reached, and
     * the invoke is wrapped by TestSupport.fromPage. If no method has the name, the test fails.
     */
    static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                TestSupport.fromPage(() -> m.invoke(bridge, args));
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /**
     * Takes the Intent from nextStarted and compares its component class name with cls, returning
     * it so callers can read its extras or start it.
     */
    static Intent opened(Class<?> cls) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void eachEntryOfTheMePageOpensItsScreenOrPageAndTheTabsKeepTheirSlots() throws Exception {
        Users.User u = TestSupport.login();
        // The Me tab is chosen by clicking ll_setting; the wait lets SettingoooFragment become the
        // shown fragment before its WebView is looked up.
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.ll_setting).performClick();
        waitFor(() -> shown(main) instanceof SettingoooFragment);
        WebView web = main.settingFragment.getView().findViewById(R.id.my_webview);
        // Every bridge call in this test goes through this object.
        Object bridge = shadowOf(web).getJavascriptInterface("test");

        // Each pair is a bridge method and the flag extra MyWebViewActivity must receive; for
        // example serviceclick must open it with flag agree.
        String[][] pages = {{"serviceclick", "agree"}, {"mineclick", "mine"}, {"updatemineclick", "update"},
                {"headchageclick", "changeimg"}, {"recognizeclick", "recognize"}};
        for (String[] p : pages) {
            call(bridge, p[0]);
            assertEquals(p[1], opened(MyWebViewActivity.class).getStringExtra("flag"));
        }
        // usclick takes one argument, which call forwards exactly as given.
        call(bridge, "usclick", "");
        assertEquals("us", opened(MyWebViewActivity.class).getStringExtra("flag"));
        call(bridge, "versionclick");
        opened(VersionActivity.class);
        call(bridge, "msgclick");
        opened(MyPatientMsgActivity.class);
        call(bridge, "myqrclick");
        opened(MyQRCodeActivity.class);
        call(bridge, "safeclick");
        opened(UpdatePwdActivity.class);
        call(bridge, "callclick");
        // callclick starts a phone-call Intent rather than one of the app's screens, so only its
        // action is checked.
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
        call(bridge, "showmsg");
        // showmsg must make the page call setValues with the user's uname first; only that prefix
        // is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setValues('" + u.json.get("uname") + "','"));

        // the cases entry shows the work tab in its own slot, with a visible label colour
        call(bridge, "medicalclick");
        // medicalclick must show WorkFragment, keep it in the patientFragment slot, and give the
        // tv_patient label the colour 0xFF56ABE4.
        waitFor(() -> shown(main) instanceof WorkFragment);
        assertTrue(main.patientFragment instanceof WorkFragment);
        assertEquals(0xFF56ABE4, ((TextView) main.findViewById(R.id.tv_patient)).getCurrentTextColor());
        // Returns to the Me tab so friendclick is called from the same page as the earlier bridge
        // calls.
        main.findViewById(R.id.ll_setting).performClick();
        call(bridge, "friendclick");
        waitFor(() -> shown(main) instanceof FriendoooFragment);
        assertEquals(0xFF56ABE4, ((TextView) main.findViewById(R.id.tv_friend)).getCurrentTextColor());
    }

    @Test
    public void theMeTabShownAgainReloadsWithTheProfileTheServerNowHas() throws Exception {
        Users.User u = TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.ll_setting).performClick();
        waitFor(() -> shown(main) instanceof SettingoooFragment);
        // The server's copy of the user is changed after the page has loaded, so only a fresh
        // fetch can show the new values.
        u.json.put("uname", "新名字");
        u.json.put("uregionname", "北京市肿瘤医院");
        // Leaving for the message tab and coming back must trigger the WebView reload that is
        // waited for below.
        main.findViewById(R.id.ll_message).performClick();
        main.findViewById(R.id.ll_setting).performClick();
        WebView web = main.settingFragment.getView().findViewById(R.id.my_webview);
        waitFor(() -> shadowOf(web).getReloadInvocations() > 0);
        // Robolectric's WebView does not run the page, so onPageFinished is called by hand with
        // the user page URL so that the client pushes showUser.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/user/user.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:showUser('新名字',"));
        call(shadowOf(web).getJavascriptInterface("test"), "showmsg");
        // The full setValues URL shows that uregionname was fetched again along with the name.
        assertEquals("javascript:setValues('新名字','北京市肿瘤医院')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void myQrCodeShowsTheAccountsWxurl() throws Exception {
        Users.User u = TestSupport.login();
        MyQRCodeActivity qr = start(MyQRCodeActivity.class, new Intent(app(), MyQRCodeActivity.class));
        // The QR image is read back as pixels and decoded with ZXing; PURE_BARCODE tells the
        // reader the bitmap holds only the code, with no surrounding scene.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text must equal FriendApi.wxurl for the logged-in user's id.
        assertEquals(FriendApi.wxurl(u.userid), text);
    }

    @Test
    public void patientMessagesListTheChatsAndThePlusOpensThePatientsList() {
        TestSupport.login();
        MyPatientMsgActivity msgs = start(MyPatientMsgActivity.class, new Intent(app(), MyPatientMsgActivity.class));
        ListView lv = msgs.findViewById(R.id.group_listview);
        // The chat list must settle at two rows; the wait covers the asynchronous load.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        PatientMsg first = (PatientMsg) lv.getAdapter().getItem(0);
        // Tapping row 0 must open ChatPatientActivity with that message's mfuserid.
        shadowOf(lv).performItemClick(0);
        assertEquals(first.getMfuserid(), opened(ChatPatientActivity.class).getStringExtra("mfuserid"));

        msgs.findViewById(R.id.ll_top_btn).performClick();
        // The Intent started by the plus button is launched so the patients screen can be driven;
        // its row at index 2 must open the chat for p9003.
        MyPatientsActivity patients = start(MyPatientsActivity.class, opened(MyPatientsActivity.class));
        ListView lvp = patients.findViewById(R.id.lv_patients);
        waitFor(() -> lvp.getAdapter().getCount() == 3);
        shadowOf(lvp).performItemClick(2);
        assertEquals("p9003", opened(ChatPatientActivity.class).getStringExtra("mfuserid"));
    }

    @Test
    public void changePasswordGoesToLoginAndTheNewOneLogsInAWrongOldOneIsRefused() {
        Users.User u = TestSupport.login();
        // The phone field on the password screen must show this stored mobile value, so it is set
        // before the screen starts.
        PreferenceUtils.setStringValue("mobile", u.uaccount);
        // MainActivity is started first so MainActivity.instance exists and can be seen finishing
        // after the change.
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        UpdatePwdActivity pwd = start(UpdatePwdActivity.class, new Intent(app(), UpdatePwdActivity.class));
        assertEquals(u.uaccount, ((TextView) pwd.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("wrong00");
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("newpass1");
        pwd.findViewById(R.id.btn_update).performClick();
        // A wrong old password must bring up the error toast and leave the screen open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText(TestSupport.PASSWORD);
        pwd.findViewById(R.id.btn_update).performClick();
        // With the right old password the app must open LoginActivity and finish both the password
        // screen and the main screen.
        Intent login = opened(LoginActivity.class);
        assertTrue(pwd.isFinishing() && MainActivity.instance.isFinishing());
        // Logging in with the new password must reach MainActivity, which shows the change was
        // stored.
        LoginRegisterMainTest.login(start(LoginActivity.class, login), u.uaccount, "newpass1");
        opened(MainActivity.class);
    }

    @Test
    public void versionShowsTheVersionNameAndOpensItsPages() {
        // CALL_PHONE is granted so that the tel row can start the call Intent.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        VersionActivity v = start(VersionActivity.class, new Intent(app(), VersionActivity.class));
        assertEquals("1.0", ((TextView) v.findViewById(R.id.tv_version_code)).getText().toString());
        // rows and flags are parallel arrays: the row at index i must open MyWebViewActivity with
        // flags[i].
        int[] rows = {R.id.rl_service, R.id.rl_us, R.id.tv_to_yyt};
        String[] flags = {"agree", "us", "to_yyt"};
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            assertEquals(flags[i], opened(MyWebViewActivity.class).getStringExtra("flag"));
        }
        v.findViewById(R.id.rl_tel).performClick();
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
    }

    @Test
    public void clinicTimetableShowsItsPageItsEditPageAndSendsItsLinkBack() {
        Users.User u = TestSupport.login();
        MyMenZhenDetailActivity mz = start(MyMenZhenDetailActivity.class, new Intent(app(), MyMenZhenDetailActivity.class));
        WebView web = mz.findViewById(R.id.webview_menzhen);
        // The timetable page is loaded with the session token as access_token, and the header
        // button swaps it for the edit page.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/user/timetable/?access_token=" + u.token));
        mz.findViewById(R.id.ll_top_btn).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/user/timetableupdate/?access_token=" + u.token));
        // Send must finish with RESULT_OK and hand back the view page URL, not the edit one, as
        // menzhenurl.
        mz.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mz).getResultCode());
        assertTrue(shadowOf(mz).getResultIntent().getStringExtra("menzhenurl").endsWith("/web/user/timetable/?access_token=" + u.token));
    }

    /**
     * The edit screen's spinners hold KeyValuePair items, so the selected item is cast and callers
     * compare its key.
     */
    static KeyValuePair selected(Activity a, int spinner) {
        return (KeyValuePair) ((Spinner) a.findViewById(spinner)).getSelectedItem();
    }

    /**
     * Overrides the class-wide native graphics mode with legacy mode for this test only.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void editProfileSavesPhonesSecondDepartmentAndKeepsOrReplacesThePhoto() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission and the MediaStoreScan provider registered under
        // MediaStore.AUTHORITY let takePhoto run the photo flow below.
        Robolectric.setupContentProvider(LoginRegisterMainTest.MediaStoreScan.class, MediaStore.AUTHORITY);
        Users.User u = TestSupport.login();
        // These server-side fields are set, then refreshUser is called, so the edit screen opens
        // with a work phone, diagnosis g02 and an existing photo path.
        u.json.put("uworkphone", u.uaccount);
        u.json.put("udiagnosiscode", "g02");
        u.json.put("udiagnosis", "乳腺癌");
        u.json.put("uheadportrait", "/upload/old.png");
        refreshUser();
        // Lets the spinners' option lists finish loading, so their preselected keys can be
        // checked.
        waitForLookups();

        MyMsgActivity edit = start(MyMsgActivity.class, new Intent(app(), MyMsgActivity.class));
        // h1101 and t03 come from the account as the server holds it, while g02 was set above.
        assertEquals("h1101", selected(edit, R.id.sp_uhospital).getKey());
        assertEquals("t03", selected(edit, R.id.sp_utitle).getKey());
        assertEquals("g02", selected(edit, R.id.sp_udiagnosis).getKey());
        ((EditText) edit.findViewById(R.id.et_uname)).setText("李医生");
        ((EditText) edit.findViewById(R.id.et_uphone1)).setText("13900001111");
        ((EditText) edit.findViewById(R.id.et_uphone2)).setText("13900002222");
        ((Spinner) edit.findViewById(R.id.sp_udept2nd)).setSelection(2);
        edit.findViewById(R.id.ll_top_btn).performClick();
        waitFor(edit::isFinishing);
        Account a = refreshUser();
        assertEquals("李医生", a.getUname());
        assertEquals("13900001111", a.getUphone1());
        assertEquals("13900002222", a.getUphone2());
        // Selecting index 2 of the second-department spinner must save the key s03.
        assertEquals("s03", a.getU2nddeptid());
        // No new photo was taken, so the old head portrait path must survive the save.
        assertEquals("/upload/old.png", a.getUheadportrait());

        edit = start(MyMsgActivity.class, new Intent(app(), MyMsgActivity.class));
        // Reopening the screen must preselect the saved second department.
        assertEquals("s03", selected(edit, R.id.sp_udept2nd).getKey());
        // the contact fields open with the stored values, so saving keeps them
        assertEquals("13900001111", ((EditText) edit.findViewById(R.id.et_uphone1)).getText().toString());
        edit.findViewById(R.id.rl_uimage).performClick();
        // The popup's camera item, followed by a taken photo, uploads a new image; the upload
        // toast must appear before saving.
        clickPopup(R.id.item_popupwindows_camera);
        takePhoto(edit);
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.ll_top_btn).performClick();
        waitFor(edit::isFinishing);
        String photo = refreshUser().getUheadportrait();
        // The saved path must still start with /upload/ but differ from the old path, which shows
        // the photo was replaced.
        assertTrue(photo, photo.startsWith("/upload/") && !photo.equals("/upload/old.png"));
    }

    @Test
    public void eachFlagOfTheWebScreenLoadsItsPageWithTheCallersExtras() {
        // The token is written straight to preferences, so no login is needed, and every expected
        // URL below that takes a token carries access_token=tok.
        PreferenceUtils.setStringValue("access_token", "tok");
        // Each case holds a flag, the expected URL and, optionally, one extra name and value; for
        // example, userinfo with uid 7 appends &uid=7 to the info URL.
        String[][] cases = {
                {"agree", "http://www.server.example/agreement"},
                {"mine", "http://www.server.example/webui/user/info?access_token=tok"},
                {"userinfo", "http://www.server.example/webui/user/info?access_token=tok&uid=7", "uid", "7"},
                {"to_menzhen", "http://www.clinic.example/t/1", "to_medical_url", "http://www.clinic.example/t/1"},
        };
        for (String[] c : cases) {
            Intent i = new Intent(app(), MyWebViewActivity.class).putExtra("flag", c[0]);
            // Only cases with more than two entries add an extra.
            if (c.length > 2) {
                i.putExtra(c[2], c[3]);
            }
            MyWebViewActivity w = start(MyWebViewActivity.class, i);
            assertEquals(c[1], shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // consultation_in appends mrid, citype, ciolordertime and egid in that order and
        // URL-encodes the time, so its space becomes %20 and its colon %3A.
        MyWebViewActivity in = start(MyWebViewActivity.class, new Intent(app(), MyWebViewActivity.class)
                .putExtra("flag", "consultation_in").putExtra("mrid", "3").putExtra("citype", "1")
                .putExtra("ciolordertime", "2024-05-01 09:00").putExtra("egid", "e1"));
        assertEquals("http://www.server.example/web/consultation/in?access_token=tok&mrid=3&citype=1"
                        + "&ciolordertime=2024-05-01%2009%3A00&egid=e1",
                shadowOf((WebView) in.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
