/*
 * Robolectric tests that drive the doctor-side messaging screens against a backend reached through
 * TestSupport and GroupApi. Groups are made with GroupApi.create and opened through the message
 * tab, the create-group screen, or an intent built by chatIntent. Checks then read the group back
 * from GroupApi to see what the screens changed. One process plays both members: the tests call
 * ILiveLoginManager.iLiveLogin with the other user id between steps. The helpers chat, started and
 * next block in waitFor until asynchronous loads or screen starts arrive, so each assertion runs
 * after the app's callbacks. Every helper that uses a or b relies on setUp having filled those
 * fields.
 */
package com.calvario.yyt.ui.message;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.webkit.WebView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.server.GroupApi;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.fragment.txymsg.TextMessage;
import com.calvario.yyt.ui.message.txynewmsg.Conversation;
import com.jianjian.keyboard.custom.CustomKeyBoard;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The message tab, group chats, their case/imaging tabs, group info, the IM chat list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Robolectric's application, used as the Context for managers, intents and system services.
     */
    Application app;
    /**
     * a is the doctor whose screens are driven; b is a second doctor who serves as the other group
     * member.
     */
    Users.User a, b;

    @Before
    public void setUp() {
        // b is created before login, and the IM login below names a, so screens built afterwards
        // act as a until another iLiveLogin call.
        app = RuntimeEnvironment.getApplication();
        b = TestSupport.newDoctor();
        a = TestSupport.login();
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
    }

    /** The logged-in doctor's group of this id, through the app's MessageManager. */
    GroupItem chat(String dgid) {
        // The listener fills this from a callback, so the list is read only after waitFor sees it
        // set.
        AtomicReference<List<GroupItem>> r = new AtomicReference<>();
        new MessageManager(app).getMessageChats(new MessageManager.onMessageChatsManagerListener() {
            public void onSuccess(Object o) { r.set((List<GroupItem>) o); }
            // A failed load throws at once rather than leaving waitFor to poll until it gives up.
            public void onFailure(String m) { throw new AssertionError(m); }
        });
        waitFor(() -> r.get() != null);
        // Linear search by dgid; a group the doctor is not in gives null, and chatIntent would
        // then fail on it.
        for (GroupItem g : r.get()) {
            if (g.getDgid().equals(dgid)) return g;
        }
        return null;
    }

    Intent chatIntent(GroupItem g) {
        // Passes the GroupItem itself under "chooseMsg", its IM group id under "groupId", flag "0"
        // and the group's dgtype.
        return new Intent(app, ChatooooActivity.class).putExtra("chooseMsg", g).putExtra("groupId", g.getDggroupid())
                .putExtra("flag", "0").putExtra("dgtype", g.getDgtype());
    }

    /** The next screen started (by any activity: Robolectric keeps one list), less permission requests. */
    static Intent started(Activity a) {
        AtomicReference<Intent> r = new AtomicReference<>();
        // Each poll takes one intent off the shared queue, so intents without a component, such as
        // permission requests, are consumed and skipped; r keeps the one that ended the wait.
        waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            r.set(i);
            return i != null && i.getComponent() != null;
        });
        return r.get();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is reused as is, so the new screen receives exactly the extras its
        // caller put in.
        Intent i = started(from);
        // Fails fast when the caller opened some other screen.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static ListView chatList(Activity act) {
        return act.findViewById(R.id.lv_chat);
    }

    static void send(Activity act, String text) {
        // Goes through the custom keyboard's own input and send button, the same path a user's tap
        // takes.
        CustomKeyBoard kb = act.findViewById(R.id.ek_bar);
        kb.getEtChat().setText(text);
        kb.getBtnSend().performClick();
    }

    @Test
    public void messageTabOpensAGroupChatWhereMembersSeeEachOthersMessages() {
        // a creates the group with b as its single other member, whose map value is "0".
        GroupApi.create(a.userid, "0", "讨论组", null, Collections.singletonMap(b.userid, "0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView groups = main.findViewById(R.id.group_listview);
        // The tab loads its groups asynchronously; exactly one row shows that it found the new
        // group and nothing else.
        waitFor(() -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        // The tab's own intent is checked for dgtype and then reused to build a's chat.
        Intent open = started(main);
        assertEquals("0", open.getStringExtra("dgtype"));
        ChatooooActivity chatA = Robolectric.buildActivity(ChatooooActivity.class, open).setup().get();

        send(chatA, "请看一下这个病人");
        // a's own message shows once sending completes.
        waitFor(() -> chatList(chatA).getAdapter().getCount() == 1);

        // the other member opens the same group and answers
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        // Built from the same intent after switching to b, so this screen loads the history as b.
        ChatooooActivity chatB = Robolectric.buildActivity(ChatooooActivity.class, open).setup().get();
        waitFor(() -> chatList(chatB).getAdapter().getCount() == 1);
        // b sees a's message as a row of view type 0.
        assertEquals(0, chatList(chatB).getAdapter().getItemViewType(0));
        send(chatB, "好的");
        // Both screens must end with both messages, so each one picks up the other side's message.
        waitFor(() -> chatList(chatA).getAdapter().getCount() == 2 && chatList(chatB).getAdapter().getCount() == 2);
        // the tab passes no members: the chat loads them and names the sender
        View answer = chatList(chatA).getAdapter().getView(1, null, chatList(chatA));
        assertEquals(b.json.get("uname"), ((TextView) answer.findViewById(R.id.nickname)).getText().toString());

        // "+" menu: new group
        main.findViewById(R.id.ll_top_btn).performClick();
        // The "+" button shows a popup; the shadow application hands back the latest one so its
        // group entry can be tapped.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_group).performClick();
        assertEquals(CreateGroupActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void createdGroupIsListedForEveryMemberAndItsChatOpens() {
        // Preselects b as a member through the "friendItem" extra, as a friend's page would.
        FriendItem friend = new FriendItem();
        friend.setUserid(b.userid);
        friend.setFremark("B");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(app, CreateGroupActivity.class).putExtra("friendItem", friend)).setup().get();
        ((EditText) create.findViewById(R.id.input_group_name)).setText("术前讨论");
        // The top button submits; finishing means the group was created and the screen closed.
        create.findViewById(R.id.ll_top_btn).performClick();
        waitFor(create::isFinishing);
        ChatooooActivity chat = next(create, ChatooooActivity.class);
        // The chat started after creation carries the new group under "chooseMsg"; its dgid is
        // used to read the stored group back.
        GroupItem item = (GroupItem) chat.getIntent().getSerializableExtra("chooseMsg");
        GroupApi.Group g = GroupApi.byId(item.getDgid());
        assertEquals("术前讨论", g.json.get("dgname"));
        // Both the creator and the preselected friend must be stored members.
        assertTrue(g.members.containsKey(a.userid) && g.members.containsKey(b.userid));
        assertNotNull(chatList(chat));
    }

    @Test
    public void caseTabBindsAChosenCaseAndItsImagingLinkSwitchesTabs() throws Exception {
        // A case with a linked study is needed so that the imaging tab later has studies to load.
        String mrid = caseWithStudy();
        // The group has a null name; it is fetched through chat() so the intent holds the app's
        // own GroupItem.
        GroupApi.Group g = GroupApi.create(a.userid, "0", null, null, Collections.singletonMap(b.userid, "0"));
        ChatooooActivity chat = Robolectric.buildActivity(ChatooooActivity.class, chatIntent(chat(g.dgid()))).setup().get();
        RadioButton caseTab = chat.findViewById(R.id.rb_show_medical_huihua);
        caseTab.performClick();
        // Runs pending main-looper work, such as the fragment switch, before the tab's views are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View add = chat.findViewById(R.id.btn_medical_add);
        WebView page = chat.findViewById(R.id.medical_webview);
        // With no case bound yet, the case tab offers its add button.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(ChooseMecActivity.class.getName(), started(chat).getComponent().getClassName());

        // the group info opened from this tab binds a case; back on the tab its page shows
        ((RadioButton) chat.findViewById(R.id.rb_show_message_huihua)).performClick();
        caseTab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chat.findViewById(R.id.ll_top_btn).performClick();
        MessageDetailActivity info = next(chat, MessageDetailActivity.class);
        // Request code 998 with chooseMecId and chooseMecName stands for the case picker's result
        // reaching the group info screen.
        info.onActivityResult(998, Activity.RESULT_OK, new Intent().putExtra("chooseMecId", mrid).putExtra("chooseMecName", "病历"));
        // Binding is done once the stored group's dgmrecordid equals the case id.
        waitFor(() -> mrid.equals(g.json.get("dgmrecordid")));
        info.findViewById(R.id.ll_back_btn).performClick();
        // The info screen's result code and intent are handed to the case fragment as request
        // 9998, the way the framework would route them back.
        chat.patientFragment.onActivityResult(9998, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(View.VISIBLE, page.getVisibility());
        // The bound case's page is loaded with the case id as the cid parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("cid=" + mrid));

        // The page's bridge object is the JavaScript interface registered as "interaction";
        // setPacs("1") stands for the page's imaging link.
        Object js = shadowOf(page).getJavascriptInterface("interaction");
        invoke(js, "setPacs", "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) chat.findViewById(R.id.rb_show_yingxiang_huihua)).isChecked());
        // The switch shows the imaging fragment and hides the case fragment, along with checking
        // its radio button.
        assertTrue(chat.patientFragment.isHidden());
        assertFalse(chat.yingxiangFragment.isHidden());
        // the imaging tab, told of the new case, loads its studies
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_noPacs).getVisibility());
        // The imaging fragment gets the case id under "mrId" as request 9998; its study container
        // shows once the studies have loaded.
        chat.yingxiangFragment.onActivityResult(9998, Activity.RESULT_OK, new Intent().putExtra("mrId", mrid));
        waitFor(() -> chat.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        caseTab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(chat.patientFragment.isHidden());
    }

    /** A case of the logged-in doctor, added through the app, with the first seed study linked to it. */
    String caseWithStudy() throws Exception {
        MedicalRec rec = new MedicalRec();
        rec.setAttribut("mrname", "王芳");
        AtomicReference<Object> mrid = new AtomicReference<>();
        // The case is added through the app's MedicalRecManager, so it belongs to the logged-in
        // doctor; onSuccess delivers its id.
        new MedicalRecManager(app).addMedicalRec(rec, new MedicalRecManager.onMedicalRecManagerListener() {
            public void onSuccess(Object o) { mrid.set(o); }
            public void onFailure(String m) { throw new AssertionError(m); }
        });
        waitFor(() -> mrid.get() != null);
        // A GET to the test server's link endpoint, with the doctor's token, links study pacs001
        // to the new case; opening and closing the stream is enough to send it.
        new URL("http://www.medrec.example/api/pacs/link?aid=pacs001&mid=" + mrid.get() + "&access_token=" + a.token)
                .openStream().close();
        // The id arrives as Object; callers use it as a String.
        return (String) mrid.get();
    }

    static void invoke(Object target, String name, String arg) {
        try {
            // Finds a public method with one String parameter by name, so any bridge object whose
            // method has that shape will work.
            Method m = target.getClass().getMethod(name, String.class);
            m.setAccessible(true);
            // The reflective call runs through TestSupport.fromPage.
            TestSupport.fromPage(() -> m.invoke(target, arg));
        } catch (Exception e) {
            // Reflection failures and exceptions thrown by the method both become test failures.
            throw new AssertionError(e);
        }
    }

    @Test
    public void groupInfoSavesRenamesAndAMemberLeaves() {
        // b owns this group and a is the member, so a later leaves a group that a does not own.
        GroupApi.Group g = GroupApi.create(b.userid, "0", "原名", null, Collections.singletonMap(a.userid, "0"));
        ChatooooActivity chat = Robolectric.buildActivity(ChatooooActivity.class, chatIntent(chat(g.dgid()))).setup().get();
        chat.findViewById(R.id.ll_top_btn).performClick();
        MessageDetailActivity info = next(chat, MessageDetailActivity.class);
        // The member grid fills asynchronously; two cells means both members have loaded.
        waitFor(() -> ((android.widget.GridView) info.findViewById(R.id.gv_members)).getAdapter().getCount() == 2);

        ((Switch) info.findViewById(R.id.switch_save)).setChecked(true);
        // Saving is done once the stored group's common set contains a.
        waitFor(() -> g.common.contains(a.userid));

        // a member who is no colleague opens his profile page
        ((android.widget.GridView) info.findViewById(R.id.gv_members)).performItemClick(null, 0, 0);
        // Tapping cell 0 opens a profile screen whose intent carries flag "userinfo".
        assertEquals("userinfo", started(info).getStringExtra("flag"));

        info.findViewById(R.id.ll_group_name).performClick();
        // Tapping the name row opens the rename screen, which is then built from that same intent.
        UpdateMsgDetailActivity rename = next(info, UpdateMsgDetailActivity.class);
        ((EditText) rename.findViewById(R.id.et_update)).setText("新名字");
        rename.findViewById(R.id.ll_top_btn).performClick();
        waitFor(rename::isFinishing);
        // The new name must be stored on the group itself, not only shown on screen.
        assertEquals("新名字", g.json.get("dgname"));

        info.findViewById(R.id.btn_delete_exit).performClick();
        waitFor(info::isFinishing);
        // Leaving removes a from the stored members and closes the info screen.
        assertFalse(g.members.containsKey(a.userid));
        // The chat screen underneath is closed as well.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void doctorChatListFollowsImMessagesAndNotifiesInTheBackground() throws Exception {
        GroupApi.Group older = GroupApi.create(a.userid, "0", "一组", null, Collections.singletonMap(b.userid, "0"));
        GroupApi.Group newer = GroupApi.create(a.userid, "0", "二组", null, Collections.singletonMap(b.userid, "0"));
        // Sent as a before the list opens, so only the older group has a conversation when the
        // list first loads.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, (String) older.json.get("dggroupid"))
                .sendMessage(new TextMessage("早").getMessage(), null);
        ActivityController<MyDoctorMsgActivity> ctl = Robolectric.buildActivity(MyDoctorMsgActivity.class).setup();
        MyDoctorMsgActivity list = ctl.get();
        ListView lv = list.findViewById(R.id.group_listview);
        // The adapter may not exist until the conversations load, so it is null-checked first.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        // a new message while the screen is shown: no notification, the group goes on top
        Thread.sleep(1100);
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        // b sends into the newer group, and a logs back in before the list is checked.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, (String) newer.json.get("dggroupid"))
                .sendMessage(new TextMessage("晚").getMessage(), null);
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the list is in the foreground, a new message must not raise a notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The most recent conversation is at position 0.
        assertEquals(newer.json.get("dggroupid"), ((Conversation) lv.getAdapter().getItem(0)).getIdentify());

        // a message in a conversation that is no doctors' group leaves the list as it is
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        // A one-to-one message from b to a, which the list must ignore.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, a.userid)
                .sendMessage(new TextMessage("私信").getMessage(), null);
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        // Runs any pending delivery so that a change to the list would show before the count is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());

        lv.performItemClick(null, 0, 0);
        Intent open = started(list);
        // Tapping a row opens the chat with that conversation's IM group id under "groupId".
        assertEquals(newer.json.get("dggroupid"), open.getStringExtra("groupId"));

        // long press, delete
        list.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        });
        assertEquals(1, lv.getAdapter().getCount());

        // in the background a message from another member shows a notification that opens the main screen
        ctl.pause().stop();
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, (String) older.json.get("dggroupid"))
                .sendMessage(new TextMessage("在吗").getMessage(), null);
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is shown, and its content intent opens MainActivity.
        assertEquals(1, shown.size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
