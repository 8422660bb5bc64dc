/*
 * Covers the colleagues features end to end: the colleagues tab, a colleague's detail page, adding
 * colleagues by QR code and from the phone's contacts, saved group chats and patients, and
 * invitations by SMS or share. The server state is arranged directly through FriendApi, GroupApi
 * and Users, then the screens are driven and checked through the helpers shared from
 * LoginRegisterMainTest. item and detail build the intents a detail screen expects, and result and
 * list turn a FriendManager callback into a value that a test can assert on. Contacts serves
 * made-up contact rows through a content provider, and qrPicture writes a real QR code image for
 * the scanner to decode.
 */
package com.calvario.yyt.ui.friend;

import static com.calvario.yyt.TestSupport.waitFor;
import static com.calvario.yyt.ui.LoginRegisterMainTest.app;
import static com.calvario.yyt.ui.LoginRegisterMainTest.clickPopup;
import static com.calvario.yyt.ui.LoginRegisterMainTest.nextStarted;
import static com.calvario.yyt.ui.LoginRegisterMainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.server.FriendApi;
import com.calvario.yyt.server.GroupApi;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.LoginRegisterMainTest;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.ui.message.CreateGroupActivity;
import com.calvario.yyt.ui.work.myhz.ApplyHuiZhenActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Colleagues, their detail, adding one, conversation groups, invitations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest {

    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Copies the id, account and name of a server user into the FriendItem the detail screen reads
     * from its extras.
     */
    static FriendItem item(Users.User u) {
        FriendItem f = new FriendItem();
        f.setUserid(u.userid);
        f.setUaccount(u.uaccount);
        f.setUname((String) u.json.get("uname"));
        return f;
    }

    /**
     * In these tests "1" is passed for an already-linked colleague and "3" for someone who has
     * sent a request.
     */
    static Intent detail(Users.User u, String relationship) {
        return new Intent(app(), FriendDetailoooActivity.class).putExtra("KEY", "detail")
                .putExtra("relationship", relationship).putExtra("friendItem", item(u));
    }

    @Test
    public void colleaguesTabListsColleaguesAndPatientsMarksRequestsAndOpensTheirScreens() {
        Users.User me = TestSupport.login();
        Users.User colleague = TestSupport.newDoctor();
        // One linked colleague and one pending request from another doctor, so the tab should list
        // one colleague and show the new-request badge.
        FriendApi.link(me.userid, colleague.userid);
        FriendApi.request(TestSupport.newDoctor(), me.userid);
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.ll_friend).performClick();
        waitFor(() -> main.friendFragment != null && main.friendFragment.getView() != null);
        View tab = main.friendFragment.getView();
        ExpandableListView lv = tab.findViewById(R.id.lv_myfirend);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Waits until the colleague group has 1 entry, the patient group has 3 and the badge has a
        // background, all of which come back asynchronously.
        waitFor(() -> a.getChildrenCount(0) == 1 && a.getChildrenCount(1) == 3
                && tab.findViewById(R.id.tv_new_friend).getBackground() != null);
        assertEquals(colleague.userid, ((FriendItem) a.getChild(0, 0)).getUserid());
        assertEquals("王芳", ((FriendItem) a.getChild(1, 0)).getUname());

        lv.expandGroup(0);
        lv.expandGroup(1);
        // With both groups expanded, flat position 0 is the colleague header and 1 is its only
        // child, then 2 is the patient header and 3 its first child.
        lv.performItemClick(null, 1, 0);
        Intent detail = nextStarted();
        assertStarted(FriendDetailoooActivity.class, detail);
        assertEquals(colleague.userid, ((FriendItem) detail.getSerializableExtra("friendItem")).getUserid());
        lv.performItemClick(null, 3, 0);
        Intent chat = nextStarted();
        assertStarted(ChatPatientActivity.class, chat);
        assertEquals("p9001", chat.getStringExtra("mfuserid"));
        tab.findViewById(R.id.ll_group).performClick();
        assertStarted(GroupListActivity.class, nextStarted());
        tab.findViewById(R.id.ll_friend).performClick();
        assertEquals("friend_news", nextStarted().getStringExtra("flag"));

        // Each top-menu popup item at index i must open the screen at the same index in screens;
        // the popup is reopened before every click.
        int[] items = {R.id.layout_group, R.id.layout_friend, R.id.layout_suifang, R.id.layout_medical};
        Class<?>[] screens = {CreateGroupActivity.class, AddFriendoooActivity.class, ApplyHuiZhenActivity.class,
                MyWebViewActivity.class};
        for (int i = 0; i < items.length; i++) {
            tab.findViewById(R.id.ll_top_btn).performClick();
            clickPopup(items[i]);
            assertStarted(screens[i], nextStarted());
        }
    }

    @Test
    public void colleagueDetailShowsTheProfileTalksDeletesAndAnswersRequests() {
        Users.User me = TestSupport.login();
        Users.User colleague = TestSupport.newDoctor();
        FriendApi.link(me.userid, colleague.userid);
        FriendDetailoooActivity d = start(FriendDetailoooActivity.class, detail(colleague, "1"));
        WebView web = d.findViewById(R.id.friend_webview);
        // The page URL carries the current user's token and the colleague's id as query
        // parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webui/user/info?access_token=" + me.token + "&uid=" + colleague.userid));
        FriendDetailoooActivity.ButtonClick page = (FriendDetailoooActivity.ButtonClick) shadowOf(web).getJavascriptInterface("test");
        // The bridge method is run through TestSupport.fromPage, and the alert it opens must be
        // showing afterwards.
        TestSupport.fromPage(() -> {
            page.serviceclick();
            return null;
        });
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        d.findViewById(R.id.btn_friend_talk).performClick();
        Intent talk = nextStarted();
        assertStarted(CreateGroupActivity.class, talk);
        assertEquals(colleague.userid, ((FriendItem) talk.getSerializableExtra("friendItem")).getUserid());

        // A new detail screen is built because the talk button has already started another screen
        // from the first one.
        d = start(FriendDetailoooActivity.class, detail(colleague, "1"));
        d.findViewById(R.id.btn_friend_delete).performClick();
        // button1 is the dialog's positive button, confirming the delete; the server unlinks them
        // and the screen closes.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> !FriendApi.areColleagues(me.userid, colleague.userid));
        assertTrue(d.isFinishing());

        Users.User asks = TestSupport.newDoctor();
        Users.User refused = TestSupport.newDoctor();
        FriendApi.request(asks, me.userid);
        FriendApi.request(refused, me.userid);
        // btn_friend_yz accepts the request and makes the sender a colleague; btn_friend_refuse
        // declines it and leaves them unlinked.
        start(FriendDetailoooActivity.class, detail(asks, "3")).findViewById(R.id.btn_friend_yz).performClick();
        waitFor(() -> FriendApi.areColleagues(me.userid, asks.userid));
        start(FriendDetailoooActivity.class, detail(refused, "3")).findViewById(R.id.btn_friend_refuse).performClick();
        waitFor(() -> "已拒绝该申请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FriendApi.areColleagues(me.userid, refused.userid));
        // Both requests have been answered, so the list of pending requests comes back empty.
        assertEquals(0, list(m -> new FriendManager(app()).checkListFriend(m)).size());
    }

    /** A list that a FriendManager call hands back. */
    @SuppressWarnings("unchecked")
    static List<FriendItem> list(java.util.function.Consumer<FriendManager.onFriendManagerListener> call) {
        return (List<FriendItem>) result(call);
    }

    /** What a FriendManager call hands back: its object or its failure text. */
    static Object result(java.util.function.Consumer<FriendManager.onFriendManagerListener> call) {
        // A success stores the object and a failure stores its text, so callers must tell the two
        // apart by type; the wait ends only once a non-null value arrives.
        AtomicReference<Object> r = new AtomicReference<>();
        call.accept(new FriendManager.onFriendManagerListener() {
            public void onSuccess(Object o) {
                r.set(o);
            }

            public void onFailure(String e) {
                r.set(e);
            }
        });
        waitFor(() -> r.get() != null);
        return r.get();
    }

    /** The phone's contacts: name and number rows (the other calls as the media store's stand-in). */
    public static class Contacts extends LoginRegisterMainTest.MediaStoreScan {
        /**
         * Static and shared by every provider instance, so a test clears it before adding rows;
         * each row must hold as many values as the projection has columns, or addRow throws.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // Builds the cursor with whatever columns the caller asked for and fills in every
            // stored row in order, ignoring the selection arguments.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) {
                c.addRow(row);
            }
            return c;
        }
    }

    /** A PNG picture of a QR code of the text. */
    static Uri qrPicture(String text) throws Exception {
        // Encodes the text as a 300 by 300 module matrix and paints each set module black and each
        // clear one white, giving a picture a decoder can read.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and the picture keeps its exact
        // pixels.
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png.toByteArray());
        }
        return Uri.fromFile(f);
    }

    @Test
    public void addAColleagueFromRelatedPeopleByScanningAQrCodeAndFromContacts() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        Users.User me = TestSupport.login();
        Users.User other = TestSupport.newDoctor();
        AddFriendoooActivity add = start(AddFriendoooActivity.class, new Intent(app(), AddFriendoooActivity.class));
        GridView gv = add.findViewById(R.id.gv_push_friend);
        // Waits until the suggested-people grid, filled from the server, includes the newly
        // registered doctor.
        waitFor(() -> {
            for (int i = 0; i < gv.getAdapter().getCount(); i++) {
                if (other.userid.equals(((FriendItem) gv.getAdapter().getItem(i)).getUserid())) {
                    return true;
                }
            }
            return false;
        });
        add.findViewById(R.id.search_title).performClick();
        assertEquals("friend_search", nextStarted().getStringExtra("flag"));

        add.findViewById(R.id.ll_add_code).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertStarted(MipcaActivityCapture.class, scan);
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan);
        // The album button fires a pick intent; the picked image comes back as the data Uri of the
        // result.
        capture.findViewById(R.id.btn_capture_album).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(FriendApi.wxurl(other.userid))));
        // The capture screen decodes the picture, finishes with RESULT_OK and puts the decoded
        // link in the "result" extra.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(FriendApi.wxurl(other.userid), shadowOf(capture).getResultIntent().getStringExtra("result"));
        // The capture result is handed back to the add screen by hand, and that screen then links
        // the two users on the server.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        waitFor(() -> FriendApi.areColleagues(me.userid, other.userid));

        Contacts.rows.clear();
        // The first contact's number adds a country prefix and a space to a registered account;
        // the second belongs to nobody registered.
        Contacts.rows.add(new String[]{"老同学", "+86 " + other.uaccount});
        Contacts.rows.add(new String[]{"王五", "138 0000-1111"});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        add.findViewById(R.id.ll_add_connection).performClick();
        AddFriendByContactActivity contacts = start(AddFriendByContactActivity.class, nextStarted());
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        // The registered check goes through the server, so the first row's state label is polled
        // until it reads as registered.
        waitFor(() -> "已注册".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_contact_state)).getText().toString()));
        assertEquals("邀请", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_contact_state)).getText().toString());
        shadowOf(lv).performItemClick(1);
        Intent invite = nextStarted();
        assertStarted(InviteFriendActivity.class, invite);
        assertEquals("王五", invite.getStringExtra("fremark"));
        // The invite screen gets the contact's name and the number with spaces and the dash
        // removed: "138 0000-1111" becomes "13800001111".
        assertEquals("13800001111", invite.getStringExtra("number"));
    }

    @Test
    public void groupListShowsSavedGroupChatsAndSavedPatientsAndOpensThem() {
        Users.User me = TestSupport.login();
        Users.User other = TestSupport.newDoctor();
        GroupApi.Group g = GroupApi.create(me.userid, "0", "病例讨论", null, Map.of(other.userid, "0"));
        // Adding the user to common saves the group to their list; the second group is not added,
        // so it must not appear.
        g.common.add(me.userid);
        GroupApi.create(me.userid, "0", "未保存的群", null, Map.of());
        result(l -> new FriendManager(app()).saveCommonPatient("p9002", "1", l));

        GroupListActivity groups = start(GroupListActivity.class, new Intent(app(), GroupListActivity.class));
        ExpandableListView lvGroups = groups.findViewById(R.id.lv_grouplist);
        ExpandableListView lvPatients = groups.findViewById(R.id.lv_consultationlist);
        // Only the saved group and the one saved patient should be listed.
        waitFor(() -> lvGroups.getExpandableListAdapter().getChildrenCount(0) == 1
                && lvPatients.getExpandableListAdapter().getChildrenCount(0) == 1);
        lvGroups.expandGroup(0);
        lvGroups.performItemClick(null, 1, 0);
        Intent chat = nextStarted();
        assertStarted(ChatooooActivity.class, chat);
        // The group id handed to the chat is "dg" followed by the group's dgid, and the members
        // are the creator plus the one invited colleague.
        assertEquals("dg" + g.dgid(), chat.getStringExtra("groupId"));
        assertEquals(2, ((List<?>) chat.getSerializableExtra("members")).size());
        lvPatients.expandGroup(0);
        lvPatients.performItemClick(null, 1, 0);
        Intent patient = nextStarted();
        assertStarted(ChatPatientActivity.class, patient);
        assertEquals("p9002", patient.getStringExtra("mfuserid"));
    }

    @Test
    public void inviteSendsSmsToADoctorAndAPatientAndSharesTheLink() {
        TestSupport.login();
        // The remainder of nanoTime modulo 100000000 is padded to eight digits after "138", giving
        // an eleven-digit number that changes on each run.
        String number = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        InviteFriendActivity invite = start(InviteFriendActivity.class, new Intent(app(), InviteFriendActivity.class)
                .putExtra("fremark", "王五").putExtra("number", number));
        assertEquals("王五", ((TextView) invite.findViewById(R.id.tv_invite_fremark)).getText().toString());
        for (int button : new int[]{R.id.btn_invite_docotor, R.id.btn_invite_patient}) {
            // Removing the number's code and resetting the toasts keeps the doctor invite's
            // results from satisfying the patient invite's checks.
            Users.codes.remove(number);
            ShadowToast.reset();
            invite.findViewById(button).performClick();
            clickPopup(R.id.rl_invite_msg);
            waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
            // A sent invitation SMS leaves an entry for the number in Users.codes, so each button
            // must produce one.
            assertTrue(Users.codes.containsKey(number));
        }
        invite.findViewById(R.id.btn_invite_patient).performClick();
        clickPopup(R.id.rl_invite_wechat);
        // String.valueOf turns a missing toast into "null", which lets the check run before any
        // toast has appeared.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("分享成功啦"));
    }
}
