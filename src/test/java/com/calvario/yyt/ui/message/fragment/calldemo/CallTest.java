/*
 * Robolectric tests of the call flow across MainActivity's incoming-call handling,
 * AcceptCallActivity, CallActivity, ContactoooActivity and InviteContactActivity, driven through
 * ILVCallManager. ILiveLoginManager.iLiveLogin switches which user is signed in, so one process
 * plays caller and callee. Calls carry userInfo as JSON holding the group's dgid and dggroupid.
 * resolve follows each started screen the way the system would, and incoming builds notifications
 * through their constructor so the age check can be tried directly.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.server.GroupApi;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.MainActivity;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming calls, the call screen, calling and inviting group members. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Robolectric's application, used for intents and for resolving implicit intents.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The screen that handles an intent, as the system resolves it from the manifest. */
    Activity resolve(Activity from) {
        Intent i;
        // Drains permission requests from the queue until another intent, or none, is found.
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        // Fails when no screen other than a permission request was started.
        assertNotNull(i);
        // An explicit intent names its class; an implicit one is matched against the manifest by
        // the package manager.
        String cls = i.getComponent() != null ? i.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
        try {
            // Builds and sets up the resolved class with the same intent, so its extras reach the
            // new screen.
            return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static ILVIncomingNotification incoming(String sender, List<String> targets, long timeStamp, String userInfo) throws Exception {
        // getDeclaredConstructor with setAccessible reaches the constructor even when it is not
        // public; the arguments are sender, targets, timestamp in seconds and userInfo.
        Constructor<ILVIncomingNotification> c = ILVIncomingNotification.class.getDeclaredConstructor(String.class, List.class, long.class, String.class);
        c.setAccessible(true);
        return c.newInstance(sender, targets, timeStamp, userInfo);
    }

    @Test
    public void incomingCallRingsUnlessOldAndIsAcceptedAndHungUpOnTheCallScreen() throws Exception {
        Users.User b = TestSupport.newDoctor();
        Users.User a = TestSupport.login();
        GroupApi.Group g = GroupApi.create(b.userid, "0", null, null, Collections.singletonMap(a.userid, "0"));
        // The userInfo JSON names the group the call belongs to.
        String info = "{\"dgid\":\"" + g.dgid() + "\",\"dggroupid\":\"" + g.json.get("dggroupid") + "\"}";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the screens MainActivity started on launch, so resolve below sees only call
        // screens.
        shadowOf(main).clearNextStartedActivities();

        // an invite into b's call, before any call rang here, rings with that call's id, targets and sender
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        // A notification of type "Invite" sent as b under call id 40 with a as target, which
        // reaches a's running MainActivity.
        ILVCallNotification invite = new ILVCallNotification();
        invite.setNotifDesc("Invite");
        invite.setTargets(Arrays.asList(a.userid));
        invite.setUserInfo(info);
        ILVCallManager.getInstance().postNotification(40, invite);
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        Activity invited = resolve(main);
        // The ringing screen receives the posted call id under "mCurIncomingId".
        assertEquals(40, invited.getIntent().getIntExtra("mCurIncomingId", 0));
        // The sender shown is b's user id.
        assertEquals(b.userid, ((TextView) invited.findViewById(R.id.tv_call_sender)).getText().toString());

        // a call hours old does not ring, one two minutes old does
        long now = System.currentTimeMillis() / 1000;
        // now - 10800 is three hours old: MainActivity starts nothing for it.
        main.onNewIncomingCall(41, 1, incoming(b.userid, Arrays.asList(a.userid), now - 3 * 3600, info));
        assertNull(shadowOf(main).getNextStartedActivity());
        // now - 120 is two minutes old: the ringing screen starts.
        main.onNewIncomingCall(42, 1, incoming(b.userid, Arrays.asList(a.userid), now - 120, info));
        assertEquals(AcceptCallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // b calls a through the call SDK
        ILiveLoginManager.getInstance().iLiveLogin(b.userid, "", null);
        // b places a call to a with the group JSON as custom parameter and call type 1; the SDK
        // returns its id.
        int callId = ILVCallManager.getInstance().makeMutiCall(new ArrayList<>(Arrays.asList(a.userid)),
                new ILVCallOption(b.userid).customParam(info).setCallType(1));
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        Activity ringing = resolve(main);
        assertTrue(ringing instanceof AcceptCallActivity);
        ringing.findViewById(R.id.btn_accept).performClick();
        // Accepting opens the call screen, whose "CallId" extra must equal the id the caller got.
        Activity call = resolve(ringing);
        assertTrue(call instanceof CallActivity);
        assertEquals(callId, call.getIntent().getIntExtra("CallId", 0));
        // The member grid holds caller and callee once the call is set up.
        waitFor(() -> ((android.widget.GridView) call.findViewById(R.id.gv_call_members)).getAdapter().getCount() == 2);
        call.findViewById(R.id.btn_end_call).performClick();
        // Ending the call closes the call screen.
        assertTrue(call.isFinishing());
    }

    @Test
    public void membersAreCalledFromTheGroupAndMoreAreInvitedIntoTheCall() {
        Users.User b = TestSupport.newDoctor();
        Users.User c = TestSupport.newDoctor();
        Users.User a = TestSupport.login();
        // Insertion order keeps b before c for the group's members.
        Map<String, String> others = new LinkedHashMap<>();
        others.put(b.userid, "0");
        others.put(c.userid, "0");
        GroupApi.Group g = GroupApi.create(a.userid, "0", null, null, others);
        final List<String> rang = new ArrayList<>();
        // Each listener is added while that user is logged in; rang records, in order, who was
        // rung.
        for (final Users.User u : Arrays.asList(b, c)) {
            ILiveLoginManager.getInstance().iLiveLogin(u.userid, "", null);
            ILVCallManager.getInstance().addIncomingListener(new ILVIncomingListener() {
                public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
                    rang.add(u.userid);
                }
            });
        }
        ILiveLoginManager.getInstance().iLiveLogin(a.userid, "", null);
        // The list passed in includes a, the logged-in caller.
        ArrayList<Member> members = new ArrayList<>();
        for (Users.User u : Arrays.asList(a, b, c)) {
            Member m = new Member();
            m.setUserid(u.userid);
            m.setUname(String.valueOf(u.json.get("uname")));
            members.add(m);
        }
        // The group's stored JSON is converted into the GroupItem the picker expects under
        // "chooseMsg".
        GroupItem item = JSON.toJavaObject(new JSONObject(g.json), GroupItem.class);
        Activity pick = Robolectric.buildActivity(ContactoooActivity.class, new Intent(app, ContactoooActivity.class)
                .putExtra("members", new ArrayList<>(members)).putExtra("chooseMsg", item)).setup().get();
        ListView lv = pick.findViewById(R.id.lv_members);
        // Three members are passed in, but the picker lists two; a is not among them.
        assertEquals(2, lv.getAdapter().getCount());
        // Ticks row 0, b.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_item_member).performClick();
        pick.findViewById(R.id.btn_make_call).performClick();
        Activity call = resolve(pick);
        // Only the ticked member is passed to the call screen under "CallNumbers".
        assertEquals(Arrays.asList(b.userid), call.getIntent().getStringArrayListExtra("CallNumbers"));
        // Only b is rung, so c is not called without being chosen.
        waitFor(() -> rang.equals(Arrays.asList(b.userid)));

        // invite: a row of someone in the call does nothing, even when it reuses another row
        waitFor(() -> ((android.widget.GridView) call.findViewById(R.id.gv_call_members)).getAdapter().getCount() == 2);
        // The call screen's top button is the invite button, shown by its label.
        assertEquals("邀请", ((TextView) call.findViewById(R.id.ll_top_btn)).getText().toString());
        call.findViewById(R.id.ll_top_btn).performClick();
        Activity invite = resolve(call);
        assertTrue(invite instanceof InviteContactActivity);
        BaseAdapter rows = (BaseAdapter) ((ListView) invite.findViewById(R.id.lv_members)).getAdapter();
        // Row 2 is rendered first so its view can be recycled for row 1 just below.
        View row = rows.getView(2, null, null);
        // Row 1, drawn into row 2's view, belongs to someone already in the call, so tapping it
        // ticks nothing.
        rows.getView(1, row, null).findViewById(R.id.ll_item_member).performClick();
        invite.findViewById(R.id.btn_make_call).performClick();
        // With nothing ticked, the call button leaves the invite screen open.
        assertTrue(!invite.isFinishing());
        // A fresh view of row 2 ticks a member not yet in the call.
        rows.getView(2, null, null).findViewById(R.id.ll_item_member).performClick();
        invite.findViewById(R.id.btn_make_call).performClick();
        assertTrue(invite.isFinishing());
        // The invited member is rung after b, and the invite screen closes.
        waitFor(() -> rang.equals(Arrays.asList(b.userid, c.userid)));
    }
}
