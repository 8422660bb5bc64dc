/*
 * These tests cover the follow-up overview in the main screen's work tab and the editors for
 * topics and groups. The first test seeds topics and groups through SuiFangManager, then checks
 * the expandable overview. It covers its pull-to-refresh, the intent a group row starts, the "+"
 * popup and group deletion. The second test creates a topic, then a group under it through the
 * topic chooser, then renames both in update mode. It checks each change by reloading topics from
 * the server with topics().
 */
package com.calvario.yyt.ui.work.suifang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.ui.work.WorkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The overview tab, topics and groups. */
@RunWith(RobolectricTestRunner.class)
public class SuiFangTopicTest extends SuiFangTestBase {

    @Test
    public void overviewListsTopicsRefreshesAndDeletesAGroup() {
        // The seed is one topic with two groups, so the overview should show one group row with
        // two children.
        SuiFangManager m = manager();
        follow(l -> m.taskAdd("肺癌术后随访", "肺癌", l));
        String futid = topics().get(0).getFutid();
        follow(l -> m.groupAdd(futid, "术后一年", "一年组", l));
        follow(l -> m.groupAdd(futid, "术后两年", "两年组", l));

        MainActivity main = start(MainActivity.class);
        // The overview only appears after switching to the work tab and selecting the follow-up
        // radio button.
        click(main, R.id.ll_patient);
        ((RadioButton) main.findViewById(R.id.rb_show_suifang)).performClick();
        later();
        ExpandableListView lv = main.findViewById(R.id.lv_suifang);
        assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));

        // pull to refresh shows a topic added meanwhile
        follow(l -> m.taskAdd("乳腺癌随访", "乳腺癌", l));
        // The drag goes to the list's parent, the pull-to-refresh layout.
        pull((View) lv.getParent());
        // later() idles for 4 s, which covers the layout's 3 s refresh delay before it refetches.
        later();
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());

        // a group's row opens its cases; "+" offers a new topic, group or enrolment
        lv.expandGroup(0);
        idle();
        // With topic 0 expanded, topic 0 takes flat position 0 and its children take positions 1
        // and 2, so child (0,1) is at flat 2.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        lv.performItemClick(lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv), flat, 0);
        Intent cases = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseMecActivity.class.getName(), cases.getComponent().getClassName());
        assertEquals("next_detail", cases.getStringExtra("goFlag"));
        // This extra uses a single dash between topic and group short names, while the enrolment
        // screen's label uses a double dash.
        assertEquals("肺癌-两年组", cases.getStringExtra("issueGroup"));
        // The "+" button belongs to the work tab's fragment, so it is looked up among the
        // activity's fragments.
        for (Fragment fr : main.getFragmentManager().getFragments()) {
            if (fr instanceof WorkFragment) {
                fr.getView().findViewById(R.id.ll_top_btn).performClick();
            }
        }
        // The top button shows a popup window, and its layout_Issue entry starts the topic editor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_Issue).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateSuiFangIssueActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("create", add.getStringExtra("issueFlag"));

        // long press on the second group of the first topic: edit / delete, delete asks first
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, 0);
        // Item 1 of the group's menu deletes it, and the positive button confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
        // The deletion is checked twice: the adapter loses the row, and the server reports one
        // group left.
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, topics().get(0).getList().size());
    }

    @Test
    public void createsTopicAndGroupAndRenamesThem() {
        // The "create" flag opens the topic editor empty, in create mode.
        UpdateSuiFangIssueActivity issue = start(UpdateSuiFangIssueActivity.class, "issueFlag", "create");
        type(issue, R.id.et_futname, "肺癌术后随访");
        type(issue, R.id.et_futsname, "肺癌");
        click(issue, R.id.btn_create);
        later();
        assertEquals("肺癌", topics().get(0).getFutsname());

        // a group in a topic chosen in ChooseSuiFangIssueActivity
        UpdateSuiFangGroupActivity group = start(UpdateSuiFangGroupActivity.class, "groupFlag", "create");
        click(group, R.id.top_bar1);
        // top_bar1 opens the topic chooser, and its result fills tv_issue with the chosen topic's
        // short name.
        ChooseSuiFangIssueActivity chooser = next(group, ChooseSuiFangIssueActivity.class);
        later();
        clickRow(chooser.findViewById(R.id.lv_issue), 0);
        result(group, chooser);
        assertEquals("肺癌", text(group, R.id.tv_issue));
        type(group, R.id.et_fugname, "术后一年");
        type(group, R.id.et_fugsname, "一年组");
        click(group, R.id.btn_create);
        later();
        assertEquals("一年组", topics().get(0).getList().get(0).getFugsname());

        // edit: the editors open in update mode with the names and rename them
        issue = start(UpdateSuiFangIssueActivity.class, "issueFlag", "update", "futid", topics().get(0).getFutid(),
                "futname", "肺癌术后随访", "futsname", "肺癌");
        assertEquals("更新随访课题", text(issue, R.id.ll_top_title));
        assertEquals("更新课题", text(issue, R.id.btn_create));
        type(issue, R.id.et_futsname, "肺癌随访");
        click(issue, R.id.btn_create);
        later();
        group = start(UpdateSuiFangGroupActivity.class, "groupFlag", "update",
                "fugid", topics().get(0).getList().get(0).getFugid(), "fugname", "术后一年", "fugsname", "一年组");
        assertEquals("更新随访分组", text(group, R.id.ll_top_title));
        // In update mode the topic picker row is hidden, so a group cannot be moved to another
        // topic.
        assertEquals(View.GONE, group.findViewById(R.id.top_bar1).getVisibility());
        type(group, R.id.et_fugsname, "一年");
        click(group, R.id.btn_create);
        later();
        // Both renames are read back from the server rather than from the screens.
        assertEquals("肺癌随访", topics().get(0).getFutsname());
        assertEquals("一年", topics().get(0).getList().get(0).getFugsname());
    }

    /** A finger dragged down over the pull-to-refresh layout. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the top and drags down 495 px at x 50. It pauses at 500 so
        // that the last move and the lift happen at the same point.
        float[] ys = {5, 60, 500, 500};
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Every event shares the down time t and is 10 ms after the one before, so the layout
            // sees one gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, acts[i], 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            // The events come from MotionEvent's pool, so each is recycled after dispatch.
            e.recycle();
        }
    }
}
