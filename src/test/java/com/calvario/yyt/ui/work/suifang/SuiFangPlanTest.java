/*
 * This test drives one plan through its whole life in the doctor's plan screens: create, rename,
 * add a node, change its interval, delete the node, then delete the plan. The plan list and the
 * node list are built with their own ActivityControllers, not with start(). That lets the test
 * call pause().resume() after each editor finishes, so the list picks up the change before the
 * adapter is checked. Edit and delete are reached through the long-press menu, where item 0 edits
 * and item 1 deletes, and a delete is confirmed with the positive button.
 */
package com.calvario.yyt.ui.work.suifang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangNodeItem;
import com.calvario.yyt.data.SuiFangProjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The doctor's plans and their nodes. */
@RunWith(RobolectricTestRunner.class)
public class SuiFangPlanTest extends SuiFangTestBase {

    @Test
    public void createsEditsAndDeletesPlansAndNodes() {
        // The controller is kept so that the plan list's lifecycle can be cycled after each edit.
        ActivityController<MySuiFangPlanActivity> c = Robolectric.buildActivity(MySuiFangPlanActivity.class).setup();
        MySuiFangPlanActivity plans = c.get();
        later();
        click(plans, R.id.ll_top_btn);
        UpdateSuiFangPlanActivity add = next(plans, UpdateSuiFangPlanActivity.class);
        type(add, R.id.et_fupname, "术后复查方案");
        type(add, R.id.et_fupsname, "复查方案");
        click(add, R.id.btn_create);
        later();
        // The editor saves over the network. The list only shows the new plan after a pause and
        // resume followed by another later().
        c.pause().resume();
        later();
        ListView lv = plans.findViewById(R.id.lv_suifang_plan);
        assertEquals(1, lv.getAdapter().getCount());

        // edit: the editor opens in update mode and renames the plan
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Item 0 of the long-press menu opens the editor in update mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UpdateSuiFangPlanActivity edit = next(plans, UpdateSuiFangPlanActivity.class);
        assertEquals("更新随访方案", text(edit, R.id.ll_top_title));
        assertEquals("更新方案", text(edit, R.id.btn_create));
        type(edit, R.id.et_fupname, "术后复查方案二");
        click(edit, R.id.btn_create);
        later();
        c.pause().resume();
        later();
        assertEquals("术后复查方案二", ((SuiFangProjectItem) lv.getAdapter().getItem(0)).getFupname());

        // a plan's nodes: add one with its type, content and interval
        clickRow(lv, 0);
        // The node screen is built from the intent the plan click started. The test keeps its
        // controller, nc, so the node list can be refreshed the same way.
        ActivityController<SuiFangProjectNodeActivity> nc = Robolectric.buildActivity(SuiFangProjectNodeActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup();
        SuiFangProjectNodeActivity nodes = nc.get();
        later();
        click(nodes, R.id.ll_top_btn);
        UpdateSuiFangNodeActivity node = next(nodes, UpdateSuiFangNodeActivity.class);
        assertEquals("创建方案节点", text(node, R.id.ll_top_title));
        click(node, R.id.top_bar1);
        // top_bar1 opens the node type dialog, and item 1 is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(node, R.id.top_bar2);
        SuiFangNodeContentActivity contents = next(node, SuiFangNodeContentActivity.class);
        later();
        ListView clv = contents.findViewById(R.id.lv_node_content);
        // The content chooser offers two entries; picking row 0 gives the content name checked
        // below.
        assertEquals(2, clv.getAdapter().getCount());
        clickRow(clv, 0);
        result(node, contents);
        click(node, R.id.top_bar3);
        // Item 3 of the interval dialog is the one later shown as the node's interval.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        click(node, R.id.btn_create);
        later();
        nc.pause().resume();
        later();
        ListView nlv = nodes.findViewById(R.id.lv_nodes);
        assertEquals(1, nlv.getAdapter().getCount());
        SuiFangNodeItem n = (SuiFangNodeItem) nlv.getAdapter().getItem(0);
        // The node keeps the content name from the chooser and the interval label from the dialog
        // item.
        assertEquals("血常规复查", n.getFucname());
        assertEquals("一个月", n.getFuninterval());

        // edit the node's interval, then delete it
        nlv.getOnItemLongClickListener().onItemLongClick(nlv, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        node = next(nodes, UpdateSuiFangNodeActivity.class);
        assertEquals("更新方案节点", text(node, R.id.ll_top_title));
        assertEquals("确认更新", text(node, R.id.btn_create));
        click(node, R.id.top_bar3);
        // Item 4, the entry after the first pick, becomes the new interval.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        click(node, R.id.btn_create);
        later();
        nc.pause().resume();
        later();
        assertEquals("两个月", ((SuiFangNodeItem) nlv.getAdapter().getItem(0)).getFuninterval());

        nlv.getOnItemLongClickListener().onItemLongClick(nlv, null, 0, 0);
        // Item 1 deletes, but only after the confirmation dialog's positive button is pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
        assertEquals(0, nlv.getAdapter().getCount());

        // delete the plan
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Plans use the same menu order as nodes: item 1 deletes and needs confirming.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
        // The count reaches zero once the deleted plan is gone from the list.
        assertEquals(0, lv.getAdapter().getCount());
    }
}
