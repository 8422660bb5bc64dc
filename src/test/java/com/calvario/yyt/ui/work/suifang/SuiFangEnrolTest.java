/*
 * These tests run the follow-up screens under Robolectric against whatever server SuiFangManager
 * reaches, after the login done in the base class. They cover enrolling cases into a group with
 * plans, changing one case's plan start date, tick state in a scrolled multi-select list, and
 * long-press menus. Each test first seeds data with manager calls wrapped in follow. Then it opens
 * screens with start or next, lets network work settle with later, and passes chooser results back
 * with result. Data must exist before a screen opens, because the checks read lists the screens
 * load.
 */
package com.calvario.yyt.ui.work.suifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.ui.message.ChooseMecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

/** Enrolling cases with plans, and a case's plans. */
@RunWith(RobolectricTestRunner.class)
public class SuiFangEnrolTest extends SuiFangTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void enrolsTickedCasesWithTickedPlansFromAGroup() {
        // The seed is one topic with one group, two plans and two cases; the returned mrids c1 and
        // c2 are kept so the plans each case ends up with can be checked at the end.
        SuiFangManager m = manager();
        follow(l -> m.taskAdd("肺癌术后随访", "肺癌", l));
        // The group is attached to the first topic that topics() returns.
        follow(l -> m.groupAdd(topics().get(0).getFutid(), "术后一年", "一年组", l));
        follow(l -> m.planAdd("血常规方案", "血常规", "血常规", "0", l));
        follow(l -> m.planAdd("影像方案", "影像", "影像", "0", l));
        String c1 = newCase("张三", "2024-01-05"), c2 = newCase("李四", "2024-01-06");

        UpdateSuiFangActivity add = start(UpdateSuiFangActivity.class, "suifangFlag", "create");
        click(add, R.id.rl_issue);
        // The group chooser loads its topics over the network, so later() must run before its list
        // can be clicked.
        ChooseSuiFangGroupActivity groups = next(add, ChooseSuiFangGroupActivity.class);
        later();
        ExpandableListView glv = groups.findViewById(R.id.lv_suifang);
        glv.expandGroup(0);
        // In an ExpandableListView the flat position counts the expanded children, so with topic 0
        // expanded, child (0,0) sits at flat position 1; this position comes from the packed child
        // position and is not the child index.
        glv.performItemClick(glv.getExpandableListAdapter().getChildView(0, 0, true, null, glv),
                glv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        idle();
        result(add, groups);
        // The label is built as topic short name, a double dash, then group short name.
        assertEquals("肺癌--一年组", text(add, R.id.tv_issue));

        click(add, R.id.rl_medical);
        ChooseMecMutlActivity cases = next(add, ChooseMecMutlActivity.class);
        later();
        clickRow(cases.findViewById(R.id.mec_listview), 0);
        clickRow(cases.findViewById(R.id.mec_listview), 1);
        click(cases, R.id.tv_choose);
        result(add, cases);
        // The label counts the ticked rows, so two clicks give two.
        assertEquals("已选择2个", text(add, R.id.tv_medical));

        click(add, R.id.rl_project);
        ChooseSuiFangProjectActivity plans = next(add, ChooseSuiFangProjectActivity.class);
        later();
        clickRow(plans.findViewById(R.id.lv_project), 0);
        clickRow(plans.findViewById(R.id.lv_project), 1);
        click(plans, R.id.tv_choose_project);
        result(add, plans);
        assertEquals("已选择2个", text(add, R.id.tv_project));

        // a missing start date is refused with the screen's own message
        click(add, R.id.btn_create);
        assertEquals("请完善所有信息！", toast());
        // A refused create must leave the editor open.
        assertFalse(add.isFinishing());

        // month0 is zero-based like DatePickerDialog, so index 2 shows as month 3 in tv_time,
        // without zero padding.
        pickDate(add, 2024, 2, 5);
        assertEquals("2024-3-5", text(add, R.id.tv_time));
        click(add, R.id.btn_create);
        later();
        assertEquals(true, add.isFinishing());
        // Each enrolled case should get both ticked plans, each starting on the picked date, which
        // the check formats with zero padding.
        for (String mrid : new String[]{c1, c2}) {
            List<SuiFangMrPlanItem> p = (List<SuiFangMrPlanItem>) follow(l -> m.mrPlanList(mrid, l));
            assertEquals(2, p.size());
            assertEquals("2024-03-05", new SimpleDateFormat("yyyy-MM-dd").format(p.get(0).getFurdate()));
        }

        // the group's row lists its cases
        ChooseMecActivity inGroup = start(ChooseMecActivity.class, "goFlag", "next_detail",
                "fugid", topics().get(0).getList().get(0).getFugid(), "issueGroup", "肺癌-一年组");
        later();
        // There is one row per enrolled case, which gives two.
        assertEquals(2, ((ListView) inGroup.findViewById(R.id.mec_listview)).getAdapter().getCount());
    }

    @Test
    public void ticksFollowTheCasesNotTheRecycledRows() {
        // Fourteen cases give more rows than one screen holds, so the scroll below reuses row
        // views.
        for (int i = 0; i < 14; i++) {
            newCase("病人" + i, "2024-01-05");
        }
        ChooseMecMutlActivity cases = start(ChooseMecMutlActivity.class);
        later();
        ListView lv = cases.findViewById(R.id.mec_listview);
        // getChildAt(0) only works because later() ends with a frame that lays out the rows.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.scrollListBy(lv.getHeight());
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            boolean ticked = ((CheckBox) lv.getChildAt(i).findViewById(R.id.item_cb)).isChecked();
            // Only absolute position 0 may be ticked; any other visible row, even one drawn in a
            // recycled view, must be unticked.
            assertEquals("row " + (lv.getFirstVisiblePosition() + i), lv.getFirstVisiblePosition() + i == 0, ticked);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCasesPlansChangeTheirStartDate() {
        // a case without a treatment date opens its plans too
        Fixture f = enrolled("王五", null);
        ChooseMecActivity inGroup = start(ChooseMecActivity.class, "goFlag", "next_detail",
                "fugid", f.fugid, "issueGroup", "肺癌-一年组");
        later();
        ListView lv = inGroup.findViewById(R.id.mec_listview);
        // The long-click listener is called directly with a null view; the group screen responds
        // by starting the case detail screen.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        UpdateDetailSuiFangActivity detail = next(inGroup, UpdateDetailSuiFangActivity.class);
        later();
        assertEquals("王五", text(detail, R.id.tv_suifang_patient_name));
        ListView plans = detail.findViewById(R.id.lv_suifang_project);
        assertEquals(1, plans.getAdapter().getCount());

        clickRow(plans, 0);
        UpdateSuiFangActivity update = next(detail, UpdateSuiFangActivity.class);
        assertEquals("更新随访", text(update, R.id.ll_top_title));
        // The editor opens with the case's current start, zero padded here, as the fixture's
        // enrolment date.
        assertEquals("2024-03-01", text(update, R.id.tv_time));
        // Month index 5 is the sixth month, which the stored start date is checked against below.
        pickDate(update, 2024, 5, 20);
        click(update, R.id.btn_create);
        later();
        List<SuiFangMrPlanItem> p = (List<SuiFangMrPlanItem>) follow(l -> manager().mrPlanList(f.mrid, l));
        assertEquals("2024-06-20", new SimpleDateFormat("yyyy-MM-dd").format(p.get(0).getFurdate()));
    }

    @Test
    public void longPressOnAPlanOrNodeOpensOnlyItsMenu() {
        // The fixture plan gets one node, with content id c11, so the node list has a row to
        // press.
        Fixture f = enrolled("钱七", "2024-01-05", "c11");
        MySuiFangPlanActivity plans = start(MySuiFangPlanActivity.class);
        later();
        // A real touch sequence is used instead of calling the listener, so the test also catches
        // a press that opens a screen as well as the two-item menu.
        longPress(plans.findViewById(R.id.lv_suifang_plan));
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertNull(shadowOf(plans).getNextStartedActivity());

        SuiFangProjectNodeActivity nodes = start(SuiFangProjectNodeActivity.class, "nodeFlag", "node_detail", "fupid", f.fupid);
        later();
        longPress(nodes.findViewById(R.id.lv_nodes));
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertNull(shadowOf(nodes).getNextStartedActivity());
    }

    /**
     * The date is set on the dialog opened from rl_time and confirmed with the positive button.
     * idle() then runs the date callback so the screen's text is updated.
     */
    static void pickDate(android.app.Activity a, int y, int month0, int d) {
        click(a, R.id.rl_time);
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(y, month0, d);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger held on the first row of a list past the long-press time, then lifted. */
    static void longPress(ListView lv) {
        android.view.View row = lv.getChildAt(0);
        // The touch point is the centre of the first row, in the list's coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock by one second passes the long-press timeout while the
        // finger is still down.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The UP event reuses the DOWN time t so that both events belong to one gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
