/*
 * Tests a doctor's own list of applications and the settings of a consultation's group chat. The
 * first test applies twice to eg01 and has the manager review one application. It then opens that
 * one from the "my applications" screen, checks its detail, and opens its chat. The second test
 * works as eg01's manager on an approved consultation. It opens the chat settings, invites a new
 * doctor through the filtered member search, removes a member with a long press, sets the time,
 * and leaves the group, which finishes both the settings and the chat. Users are switched with
 * TestSupport.loginAs.
 */
package com.calvario.yyt.ui.work.huizhen;

import static com.calvario.yyt.TestSupport.waitFor;
import static com.calvario.yyt.ui.work.huizhen.Hz.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.ui.work.myhz.AddHuiZhenMemberActivity;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenActivity;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenDetailActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My applications and the consultation chat's settings. */
@RunWith(RobolectricTestRunner.class)
public class MyApplyHuiZhenTest {

    @Test
    public void myApplicationsListThemAndADetailOpensItsChat() {
        // The returned user is kept so the test can log back in by its uaccount after the
        // manager's review.
        Users.User me = TestSupport.login();
        String mrid = Hz.newCase("吴九", "13977778888");
        Hz.apply("eg01", mrid);
        // Both applications use the same case, and only the second is reviewed. So the list has
        // two rows, and the row is picked by its ciid.
        String approved = Hz.apply("eg01", mrid);
        TestSupport.loginAs(Hz.LUNG_MANAGER);
        Hz.check(approved, "3");
        TestSupport.loginAs(me.uaccount);

        MainActivity main = Hz.consultationTab();
        Hz.fragment(main).getView().findViewById(R.id.rl_my_hz).performClick();
        MyApplyHuiZhenActivity mine = Hz.next(main, MyApplyHuiZhenActivity.class).get();
        ListView lv = mine.findViewById(R.id.swipe_listView);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        Hz.tapRow(lv, approved);
        MyApplyHuiZhenDetailActivity detail = Hz.next(mine, MyApplyHuiZhenDetailActivity.class).get();
        waitFor(() -> text(detail, R.id.tv_huizhen_status).equals("申请通过"));
        assertEquals("肺癌诊疗专家组", text(detail, R.id.tv_huizhen_team_name));
        detail.findViewById(R.id.rl_huizhen_medical).performClick();
        Intent caseShow = shadowOf(detail).getNextStartedActivity();
        // The case row passes the case's mrid under the "cid" key, with the flag "case_show".
        assertEquals("case_show", caseShow.getStringExtra("flag"));
        assertEquals(mrid, caseShow.getStringExtra("cid"));

        detail.findViewById(R.id.tv_chat).performClick();
        ChatooooActivity chat = Hz.next(detail, ChatooooActivity.class).get();
        // The chat receives the consultation item in its chat fragment's arguments.
        assertEquals(approved, ((HuiZhenItem) chat.chatFragment.getArguments().getSerializable("huiZhenItem")).getCiid());
    }

    /** Taps a filter of the member search and picks an entry of its list. */
    private static void pick(AddHuiZhenMemberActivity add, int id, String entry) {
        add.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is picked by its label rather than by position. Afterwards the filter view
        // must show that label.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
        assertEquals(entry, text(add, id));
    }

    @Test
    public void managerInvitesRemovesChangesTheTimeAndLeaves() {
        TestSupport.login();
        String ciid = Hz.apply("eg01", Hz.newCase("郑十", "13988889999"));
        Users.User invited = TestSupport.newDoctor();
        TestSupport.loginAs(Hz.LUNG_MANAGER);
        Hz.check(ciid, "3");
        MainActivity main = Hz.consultationTab();
        Hz.tapRow(Hz.fragment(main).getView().findViewById(R.id.swipe_listView), ciid);
        HuiZhenDetailActivity detail = Hz.next(main, HuiZhenDetailActivity.class).get();
        // The chat button becomes visible only once the detail has loaded the approved
        // consultation.
        waitFor(() -> detail.findViewById(R.id.tv_chattype).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_chattype).performClick();
        ChatooooActivity chat = Hz.next(detail, ChatooooActivity.class).get();
        // the settings get the expert group that the chat loads
        waitFor(() -> ((Expertgroup) ReflectionHelpers.getField(chat, "expertgroup")).getEgname() != null);
        // The top button of the chat opens its settings.
        chat.findViewById(R.id.ll_top_btn).performClick();
        MyApplyHuiZhenChatSettingActivity settings = Hz.next(chat, MyApplyHuiZhenChatSettingActivity.class).get();
        assertEquals("肺癌诊疗专家组", text(settings, R.id.tv_group_name));
        // The grid has five cells for four members. Cell 4, after the members, opens the member
        // search below.
        assertEquals("(4人)", text(settings, R.id.tv_group_number));
        assertEquals("暂未设置会诊时间", text(settings, R.id.tv_group_time));
        GridView grid = settings.findViewById(R.id.gv_members);
        assertEquals(5, grid.getAdapter().getCount());

        // invite: search by hospital, department and keyword, tick, add
        AtomicBoolean lists = new AtomicBoolean();
        // The global lists are loaded before the member search opens, and the test waits for
        // onFinish. The hospital and department filters pick entries from these lists.
        GlobelDataCenter.create(RuntimeEnvironment.getApplication()).load(new GlobelDataCenter.GlobelDataLoadCallback() {
            public void onFinish() { lists.set(true); }
            public void onFailure(String e) { }
        });
        waitFor(lists::get);
        grid.getAdapter().getView(4, null, grid).performClick();
        AddHuiZhenMemberActivity add = Hz.next(settings, AddHuiZhenMemberActivity.class).get();
        ListView found = add.findViewById(R.id.lv_members);
        // The unfiltered search lists more than one doctor. The two filters and the keyword narrow
        // it to exactly one, the invited doctor.
        waitFor(() -> found.getAdapter().getCount() > 1);
        pick(add, R.id.tv_hospital, "北京市第一医院");
        pick(add, R.id.tv_dept, "内科");
        ((EditText) add.findViewById(R.id.et_search)).setText(String.valueOf(invited.json.get("uname")));
        add.findViewById(R.id.ll_top_btn).performClick();
        waitFor(() -> found.getAdapter().getCount() == 1);
        // Ticking row 0 and then tv_choose_member adds the doctor, finishes the search screen, and
        // shows "添加成功".
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        add.findViewById(R.id.tv_choose_member).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // a long press removes a member (the applicant, second)
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // The positive button confirms the removal of the member at position 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "成员已退群！".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.tv_group_time_more).performClick();
        // The set button of the time dialog is clicked without changing anything. The shown time
        // must then end in ":00", and the toast must report "修改成功".
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.set).performClick();
        waitFor(() -> text(settings, R.id.tv_group_time).endsWith(":00"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Leaving the group finishes the settings screen and also the chat that opened it.
        settings.findViewById(R.id.btn_delete_exit).performClick();
        waitFor(settings::isFinishing);
        assertTrue(chat.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
