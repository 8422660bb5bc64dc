/*
 * Tests the consultation list of the main screen's consultation tab, using twelve applications
 * made by one doctor. The list shows ten rows at a time: onLoad appends the remaining two, a
 * further onLoad reports that nothing is left, and onRefresh goes back to the first ten. The last
 * part checks that a row's phone button starts a call only once CALL_PHONE is granted.
 */
package com.calvario.yyt.ui.work.huizhen;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The consultation tab of the work tab. */
@RunWith(RobolectricTestRunner.class)
public class HuiZhenFragmentTest {

    @Test
    public void listsTenAPageLoadsMoreRefreshesAndDialsWhenPermitted() {
        TestSupport.login();
        String mrid = Hz.newCase("张三", "13911112222");
        for (int i = 0; i < 12; i++) {
            // With twelve applications, the first page holds ten and the second holds two, so a
            // third page is empty.
            Hz.apply("eg01", mrid);
        }
        MainActivity main = Hz.consultationTab();
        HuiZhenFragment tab = Hz.fragment(main);
        ListView lv = tab.getView().findViewById(R.id.swipe_listView);
        waitFor(() -> lv.getAdapter().getCount() == 10);

        tab.onLoad();
        // Runs main-looper tasks posted with delays of up to three seconds before the count is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> lv.getAdapter().getCount() == 12);
        tab.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("数据已加载完！", ShadowToast.getTextOfLatestToast());
        // A refresh replaces the list instead of appending to it, so the count drops from 12 to
        // 10.
        tab.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> lv.getAdapter().getCount() == 10);

        // the phone button dials the patient only when the app may call
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_huizhen_tel).performClick();
        // Without the permission, no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_huizhen_tel).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the case's phone, since every row belongs to the same case.
        assertEquals("tel:13911112222", call.getDataString());
    }
}
