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
import android.webkit.WebView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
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

/** Issue 6: the message tab, group chats, their case/imaging tabs, group info, the IM chat list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    Application app;
    Users.User a, b;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        b = TestSupport.newDoctor();
        a = TestSupport.login();
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
    }

    /** The logged-in doctor's group of this id, through the app's MessageManager. */
    GroupItem chat(String dgid) {
        AtomicReference<List<GroupItem>> r = new AtomicReference<>();
        new MessageManager(app).getMessageChats(new MessageManager.onMessageChatsManagerListener() {
            public void onSuccess(Object o) { r.set((List<GroupItem>) o); }
            public void onFailure(String m) { throw new AssertionError(m); }
        });
        waitFor(() -> r.get() != null);
        for (GroupItem g : r.get()) {
            if (g.getDgid().equals(dgid)) return g;
        }
        return null;
    }

    Intent chatIntent(GroupItem g) {
        return new Intent(app, ChatooooActivity.class).putExtra("chooseMsg", g).putExtra("groupId", g.getDggroupid())
                .putExtra("flag", "0").putExtra("dgtype", g.getDgtype());
    }

    static void layout(Activity act) {
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static ListView chatList(Activity act) {
        return act.findViewById(R.id.lv_chat);
    }

    static void send(Activity act, String text) {
        CustomKeyBoard kb = act.findViewById(R.id.ek_bar);
        kb.getEtChat().setText(text);
        kb.getBtnSend().performClick();
    }

    @Test
    public void messageTabOpensAGroupChatWhereMembersSeeEachOthersMessages() {
        GroupApi.Group g = GroupApi.create(a.userid, "0", "讨论组", null, Collections.singletonMap(b.userid, "0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView groups = main.findViewById(R.id.group_listview);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        layout(main);
        groups.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("0", open.getStringExtra("dgtype"));
        ChatooooActivity chatA = Robolectric.buildActivity(ChatooooActivity.class, open).setup().get();

        send(chatA, "请看一下这个病人");
        waitFor(() -> chatList(chatA).getAdapter().getCount() == 1);

        // the other member opens the same group and answers
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        ChatooooActivity chatB = Robolectric.buildActivity(ChatooooActivity.class, open).setup().get();
        waitFor(() -> chatList(chatB).getAdapter().getCount() == 1);
        assertEquals(0, chatList(chatB).getAdapter().getItemViewType(0));
        send(chatB, "好的");
        waitFor(() -> chatList(chatA).getAdapter().getCount() == 2 && chatList(chatB).getAdapter().getCount() == 2);

        // "+" menu: new group
        main.findViewById(R.id.ll_top_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_group).performClick();
        assertEquals(CreateGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createdGroupIsListedForEveryMemberAndItsChatOpens() {
        FriendItem friend = new FriendItem();
        friend.setUserid(b.userid);
        friend.setFremark("B");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(app, CreateGroupActivity.class).putExtra("friendItem", friend)).setup().get();
        ((EditText) create.findViewById(R.id.input_group_name)).setText("术前讨论");
        create.findViewById(R.id.ll_top_btn).performClick();
        waitFor(create::isFinishing);
        ChatooooActivity chat = next(create, ChatooooActivity.class);
        GroupItem item = (GroupItem) chat.getIntent().getSerializableExtra("chooseMsg");
        GroupApi.Group g = GroupApi.byId(item.getDgid());
        assertEquals("术前讨论", g.json.get("dgname"));
        assertTrue(g.members.containsKey(a.userid) && g.members.containsKey(b.userid));
        assertNotNull(chatList(chat));
    }

    @Test
    public void caseTabBindsAChosenCaseAndItsImagingLinkSwitchesTabs() {
        GroupApi.Group g = GroupApi.create(a.userid, "0", null, null, Collections.singletonMap(b.userid, "0"));
        ChatooooActivity chat = Robolectric.buildActivity(ChatooooActivity.class, chatIntent(chat(g.dgid()))).setup().get();
        RadioButton caseTab = chat.findViewById(R.id.rb_show_medical_huihua);
        caseTab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View add = chat.findViewById(R.id.btn_medical_add);
        WebView page = chat.findViewById(R.id.medical_webview);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(ChooseMecActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.patientFragment.onActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra("chooseMecId", "77"));
        waitFor(() -> "77".equals(g.json.get("dgmrecordid")) && page.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("cid=77"));

        Object js = shadowOf(page).getJavascriptInterface("interaction");
        invoke(js, "setPacs", "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) chat.findViewById(R.id.rb_show_yingxiang_huihua)).isChecked());
        assertTrue(chat.patientFragment.isHidden());
        assertFalse(chat.yingxiangFragment.isHidden());
        caseTab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(chat.patientFragment.isHidden());
    }

    static void invoke(Object target, String name, String arg) {
        try {
            Method m = target.getClass().getMethod(name, String.class);
            m.setAccessible(true);
            m.invoke(target, arg);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void groupInfoSavesRenamesAndAMemberLeaves() {
        GroupApi.Group g = GroupApi.create(b.userid, "0", "原名", null, Collections.singletonMap(a.userid, "0"));
        ChatooooActivity chat = Robolectric.buildActivity(ChatooooActivity.class, chatIntent(chat(g.dgid()))).setup().get();
        chat.findViewById(R.id.ll_top_btn).performClick();
        MessageDetailActivity info = next(chat, MessageDetailActivity.class);
        waitFor(() -> ((android.widget.GridView) info.findViewById(R.id.gv_members)).getAdapter().getCount() == 2);

        ((Switch) info.findViewById(R.id.switch_save)).setChecked(true);
        waitFor(() -> g.common.contains(a.userid));

        info.findViewById(R.id.ll_group_name).performClick();
        UpdateMsgDetailActivity rename = next(info, UpdateMsgDetailActivity.class);
        ((EditText) rename.findViewById(R.id.et_update)).setText("新名字");
        rename.findViewById(R.id.ll_top_btn).performClick();
        waitFor(rename::isFinishing);
        assertEquals("新名字", g.json.get("dgname"));

        info.findViewById(R.id.btn_delete_exit).performClick();
        waitFor(info::isFinishing);
        assertFalse(g.members.containsKey(a.userid));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void doctorChatListFollowsImMessagesAndNotifiesInTheBackground() {
        GroupApi.Group older = GroupApi.create(a.userid, "0", "一组", null, Collections.singletonMap(b.userid, "0"));
        GroupApi.Group newer = GroupApi.create(a.userid, "0", "二组", null, Collections.singletonMap(b.userid, "0"));
        TIMManager.getInstance().getConversation(TIMConversationType.Group, (String) older.json.get("dggroupid"))
                .sendMessage(new TextMessage("早").getMessage(), null);
        ActivityController<MyDoctorMsgActivity> ctl = Robolectric.buildActivity(MyDoctorMsgActivity.class).setup();
        MyDoctorMsgActivity list = ctl.get();
        ListView lv = list.findViewById(R.id.group_listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        // a new message while the screen is shown: no notification, the group goes on top
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, (String) newer.json.get("dggroupid"))
                .sendMessage(new TextMessage("晚").getMessage(), null);
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(newer.json.get("dggroupid"), ((Conversation) lv.getAdapter().getItem(0)).getIdentify());

        lv.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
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
        assertEquals(1, shown.size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
