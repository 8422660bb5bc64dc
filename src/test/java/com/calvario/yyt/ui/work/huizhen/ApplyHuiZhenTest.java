/*
 * Robolectric tests walk the consultation application flows: choosing an expert group, opening its
 * detail screen, filling the step or single-page form, and checking the application in the
 * applicant's list. Hz supplies the shared steps: creating a case and returning its mrid, opening
 * the consultation tab, following the next started Intent into its activity, choosing a case on a
 * form and reading a view's text. list idles the main looper and waits for an expected row count.
 * The returned-application test switches accounts with TestSupport.loginAs, so another account and
 * the applicant act in turn on the same data.
 */
package com.calvario.yyt.ui.work.huizhen;

import static com.calvario.yyt.TestSupport.waitFor;
import static com.calvario.yyt.ui.work.huizhen.Hz.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.work.WorkFragment;
import com.calvario.yyt.ui.work.myhz.ApplyHuiZhenActivity;
import com.calvario.yyt.ui.work.myhz.ApplyNewHuiZhenActivity;
import com.calvario.yyt.ui.work.myhz.ApplyNewHuiZhenStep1Activity;
import com.calvario.yyt.ui.work.myhz.ApplyNewHuiZhenStep2Activity;
import com.calvario.yyt.ui.work.myhz.HuiZhenGroupDetailActivity;
import com.calvario.yyt.ui.work.myhz.HuiZhenGroupDetailOActivity;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to an expert group. */
@RunWith(RobolectricTestRunner.class)
public class ApplyHuiZhenTest {

    /**
     * Idles the main looper first so queued adapter updates run, then waits; the wait does not
     * return while the row count differs from count.
     */
    private static ListView list(ApplyHuiZhenActivity a, int id, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    @Test
    public void plusListsTheThreeKindsOpensAGroupAndAppliesWithTypeCaseAndTime() {
        TestSupport.login();
        // A new case is created so step 1 has one to choose; its mrid is checked in the final
        // Intent.
        String mrid = Hz.newCase("赵六", "13944445555");
        MainActivity main = Hz.consultationTab();
        Hz.fragment(main, WorkFragment.class).getView().findViewById(R.id.ll_top_btn).performClick();
        ApplyHuiZhenActivity apply = Hz.next(main, ApplyHuiZhenActivity.class).get();
        // The expert tab starts with two groups, and each radio button then shows its own list of
        // one group.
        list(apply, R.id.lv_zjhzz, 2);
        apply.findViewById(R.id.rb_show_dxkhz).performClick();
        assertEquals("肿瘤多学科会诊中心", ((Expertgroup) list(apply, R.id.lv_dxkhzz, 1).getAdapter().getItem(0)).getEgname());
        apply.findViewById(R.id.rb_show_pthz).performClick();
        assertEquals("心内科普通会诊组", ((Expertgroup) list(apply, R.id.lv_pthzz, 1).getAdapter().getItem(0)).getEgname());
        apply.findViewById(R.id.rb_show_zjhz).performClick();
        ListView experts = list(apply, R.id.lv_zjhzz, 2);
        // The item click is given a real row view from the adapter, so the item listener receives
        // a view just as it would from a tap.
        experts.performItemClick(experts.getAdapter().getView(0, null, experts), 0, 0);

        HuiZhenGroupDetailOActivity group = Hz.next(apply, HuiZhenGroupDetailOActivity.class).get();
        assertEquals("肺癌诊疗专家组", text(group, R.id.tv_egname));
        ListView members = group.findViewById(R.id.lv_egmember);
        waitFor(() -> members.getAdapter().getCount() == 3);
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        // Tapping the first member must open that member's page with Hz.LUNG_MANAGER as uaccount.
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals(Hz.LUNG_MANAGER, shadowOf(group).getNextStartedActivity().getStringExtra("uaccount"));

        group.findViewById(R.id.tv_apply_hz).performClick();
        ApplyNewHuiZhenStep1Activity step1 = Hz.next(group, ApplyNewHuiZhenStep1Activity.class).get();
        step1.findViewById(R.id.top_bar1).performClick();
        // Item 1 of the type dialog must set the type text and make top_bar3, the time row,
        // visible.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("实时会诊", text(step1, R.id.tv_citype));
        assertEquals(View.VISIBLE, step1.findViewById(R.id.top_bar3).getVisibility());
        step1.findViewById(R.id.top_bar2).performClick();
        Hz.chooseCase(step1, mrid);
        assertEquals("赵六", text(step1, R.id.tv_cimedical));
        step1.findViewById(R.id.top_bar3).performClick();
        // Confirming the time dialog with its set button fills in the time before the form is
        // submitted.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.set).performClick();
        step1.findViewById(R.id.tv_apply_hz).performClick();

        // The form must hand off to the web screen with flag consultation_in and the chosen group,
        // case, type 1 and time, and the time pattern requires seconds of 00.
        Intent page = shadowOf(step1).getNextStartedActivity();
        assertEquals("consultation_in", page.getStringExtra("flag"));
        assertEquals("eg01", page.getStringExtra("egid"));
        assertEquals(mrid, page.getStringExtra("mrid"));
        assertEquals("1", page.getStringExtra("citype"));
        assertTrue(page.getStringExtra("ciolordertime").matches("\\d{4}-\\d+-\\d+ \\d+:\\d+:00"));
    }

    /** The group screen's apply keeps the group it was opened with, even when its members fail to load. */
    @Test
    public void applyKeepsTheOpenedGroupWhenItsMembersFailToLoad() {
        TestSupport.login();
        // The group is built by hand and passed in, so the screen gets it from the Intent even
        // though its member list fails to load.
        Expertgroup gone = new Expertgroup();
        gone.setEgid("eg99");
        gone.setEgname("已撤销的专家组");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HuiZhenGroupDetailOActivity.class)
                .putExtra("expertgroup", gone).putExtra("egid", "eg99");
        HuiZhenGroupDetailOActivity group = Robolectric.buildActivity(HuiZhenGroupDetailOActivity.class, in).setup().get();
        // Idles the looper so the failed member request has finished before apply is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        group.findViewById(R.id.tv_apply_hz).performClick();
        assertEquals("eg99", shadowOf(group).getNextStartedActivity().getStringExtra("egid"));
    }

    /**
     * Shared form steps: pick the case, fill aim and complaints, then submit.
     */
    private static void fill(android.app.Activity form, String mrid) {
        form.findViewById(R.id.top_bar2).performClick();
        Hz.chooseCase(form, mrid);
        ((EditText) form.findViewById(R.id.et_aim)).setText("明确分期");
        ((EditText) form.findViewById(R.id.et_complaints)).setText("胸痛两周");
        form.findViewById(R.id.tv_apply_hz).performClick();
    }

    @Test
    public void oneFormCreatesForAGroupAndCompletesAReturnedApplication() {
        String applicant = TestSupport.login().uaccount;
        String mrid = Hz.newCase("孙七", "13955556666");
        // This group screen's apply opens the single-page ApplyNewHuiZhenActivity rather than the
        // step screens.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HuiZhenGroupDetailActivity.class).putExtra("egid", "eg02");
        HuiZhenGroupDetailActivity group = Robolectric.buildActivity(HuiZhenGroupDetailActivity.class, in).setup().get();
        group.findViewById(R.id.tv_apply_hz).performClick();
        ApplyNewHuiZhenActivity form = Hz.next(group, ApplyNewHuiZhenActivity.class).get();
        fill(form, mrid);
        MyApplyHuiZhenActivity mine = Hz.next(form, MyApplyHuiZhenActivity.class).get();
        ListView lv = mine.findViewById(R.id.swipe_listView);
        // After submit the form opens the applicant's list, where the new application must show
        // the group name and the complaints.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        HuiZhenItem item = (HuiZhenItem) lv.getAdapter().getItem(0);
        assertEquals("乳腺肿瘤专家组", item.getEgname());
        assertEquals("胸痛两周", item.getComplaints());

        // Another account acts on the application through Hz.check with code 2, which must leave
        // it returned for more details; then the applicant logs back in.
        TestSupport.loginAs("13700000004");
        assertEquals("已退回完善资料", Hz.check(item.getCiid(), "2"));
        TestSupport.loginAs(applicant);
        mine = Robolectric.buildActivity(MyApplyHuiZhenActivity.class).setup().get();
        ListView returned = mine.findViewById(R.id.swipe_listView);
        waitFor(() -> returned.getAdapter().getCount() == 1);
        // The returned item is reopened with huizhenFlag update, which must change the title and
        // prefill the case name.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), ApplyNewHuiZhenActivity.class)
                .putExtra("huizhenFlag", "update").putExtra("huiZhenItem", (HuiZhenItem) returned.getAdapter().getItem(0));
        form = Robolectric.buildActivity(ApplyNewHuiZhenActivity.class, update).setup().get();
        assertEquals("完善资料", text(form, R.id.ll_top_title));
        assertEquals("孙七", text(form, R.id.tv_cimedical));
        // an emptied aim is not sent
        ((EditText) form.findViewById(R.id.et_aim)).setText("");
        form.findViewById(R.id.tv_apply_hz).performClick();
        assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_aim)).setText("补充病理结果后明确分期");
        // Resubmitting with a new aim must put the application back into the applying status and
        // store the new aim.
        form.findViewById(R.id.tv_apply_hz).performClick();
        mine = Hz.next(form, MyApplyHuiZhenActivity.class).get();
        ListView again = mine.findViewById(R.id.swipe_listView);
        waitFor(() -> again.getAdapter().getCount() == 1);
        assertEquals("申请中", text(mine, R.id.tv_huizhen_status));
        assertEquals("补充病理结果后明确分期", ((HuiZhenItem) again.getAdapter().getItem(0)).getAim());
    }

    @Test
    public void stepTwoAppliesWithPatientDetailsAndTheGroupScreenListsItsMembers() {
        TestSupport.login();
        MedicalRec rec = new MedicalRec();
        rec.setMrid(Hz.newCase("周八", "13966667777"));
        rec.setMrname("周八");
        rec.setMrage("61");
        rec.setMrsex("2");
        // Step 2 gets the case, type and group through extras, plus the MedicalRec whose sex code
        // 2 must show as 女; top_bar1 must be hidden.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ApplyNewHuiZhenStep2Activity.class)
                .putExtra("mrid", rec.getMrid()).putExtra("cityp", "0").putExtra("egid", "eg04").putExtra("medical", rec);
        ApplyNewHuiZhenStep2Activity step2 = Robolectric.buildActivity(ApplyNewHuiZhenStep2Activity.class, in).setup().get();
        assertEquals("女", text(step2, R.id.tv_sex));
        assertEquals(View.GONE, step2.findViewById(R.id.top_bar1).getVisibility());
        ((EditText) step2.findViewById(R.id.et_aim)).setText("评估手术指征");
        ((EditText) step2.findViewById(R.id.et_complaints)).setText("胸闷");
        step2.findViewById(R.id.tv_apply_hz).performClick();
        MyApplyHuiZhenActivity mine = Hz.next(step2, MyApplyHuiZhenActivity.class).get();
        // The group name on the saved application shows that eg04 was sent; the wait covers the
        // list load.
        waitFor(() -> "心内科普通会诊组".equals(text(mine, R.id.tv_huizhen_team_name)));

        Expertgroup mdt = new Expertgroup();
        mdt.setEgname("肿瘤多学科会诊中心");
        // ConsultationActivity is given both egid and an Expertgroup, and its member list must
        // reach three rows.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ConsultationActivity.class)
                .putExtra("egid", "eg03").putExtra("expertgroup", mdt);
        ConsultationActivity group = Robolectric.buildActivity(ConsultationActivity.class, show).setup().get();
        ListView members = group.findViewById(R.id.lv_egmember);
        waitFor(() -> members.getAdapter().getCount() == 3);
    }
}
