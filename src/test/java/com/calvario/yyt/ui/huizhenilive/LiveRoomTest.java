/*
 * Drives the live consultation room under Robolectric against the test server. A logged-in doctor
 * creates a group that includes a second doctor and opens the room using the group's id. The test
 * then toggles the microphone, sharing, full screen and the medical-record tab, and opens a second
 * instance of the room with the same intent. Finally it leaves through the back button. After each
 * click the main looper is idled, so UI work posted by the activity has run before the assertions
 * read the views.
 */
package com.calvario.yyt.ui.huizhenilive;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.server.GroupApi;
import com.calvario.yyt.server.Users;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live consultation room. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Test
    public void managerOpensTheRoomTogglesTheControlsSharesAndLeaves() {
        // The second doctor is created before the login, so the user returned by login is the one
        // that owns the group and opens the room.
        Users.User b = TestSupport.newDoctor();
        Users.User a = TestSupport.login();
        // The group is created with the other doctor as its only member entry. Its dgid serves as
        // both the room id and the group id of the intent.
        GroupApi.Group g = GroupApi.create(a.userid, "1", "会诊室", "c1", Collections.singletonMap(b.userid, "1"));
        // The mrid extra reappears later as `cid=m1` in the URL of the medical-record web view.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HuiZhenILiveActivity.class)
                .putExtra("ysroomid", g.dgid()).putExtra("dgid", g.dgid()).putExtra("backGroundId", a.userid)
                .putExtra("cid", "c1").putExtra("mrid", "m1");
        HuiZhenILiveActivity room = Robolectric.buildActivity(HuiZhenILiveActivity.class, in).setup().get();
        // The share button gets its listener only once the room has finished its asynchronous
        // setup, so this wait gates every click below.
        waitFor(() -> room.findViewById(R.id.share_video_rl).hasOnClickListeners());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(room.isFinishing());

        // The microphone is toggled only to run its handler; nothing about it is asserted.
        room.findViewById(R.id.mic_controll_rl).performClick();
        room.findViewById(R.id.share_video_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting a share flips the label to its stop text and shows a popup window.
        assertEquals("停止分享", ((TextView) room.findViewById(R.id.share_video_tv)).getText().toString());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        room.findViewById(R.id.hide_video_rl).performClick();
        assertEquals("全屏", ((TextView) room.findViewById(R.id.hide_video_tv)).getText().toString());
        room.findViewById(R.id.rb_show_medical_ilive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The record tab loads its web view with the mrid from the intent as `cid`.
        assertTrue(shadowOf((WebView) room.findViewById(R.id.webview_medical)).getLastLoadedUrl().contains("cid=m1"));

        // the room exists now: opening it again joins it
        HuiZhenILiveActivity again = Robolectric.buildActivity(HuiZhenILiveActivity.class, in).setup().get();
        // The same intent now finds the room already created by the first instance, and this
        // second activity must also survive setup.
        waitFor(() -> again.findViewById(R.id.share_video_rl).hasOnClickListeners());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());

        // Leaving is checked on the first instance, which is still open.
        room.findViewById(R.id.ll_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
    }
}
