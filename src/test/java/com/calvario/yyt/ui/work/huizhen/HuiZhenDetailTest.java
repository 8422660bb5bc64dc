/*
 * Robolectric tests of the consultation detail screen, seen as the manager of group eg01. Each
 * test calls detail(), which applies for a new consultation, reviews it with the given states, and
 * opens it by tapping its row in the main screen's consultation tab. detail() also sets the ciid
 * field that later assertions compare against, so it must run first in every test. Screens started
 * by a click are checked through their Intents and then built with Hz.next. When a child screen
 * finishes, resume() cycles the detail, and the test waits until the status text changes to the
 * expected value.
 */
package com.calvario.yyt.ui.work.huizhen;

import static com.calvario.yyt.TestSupport.waitFor;
import static com.calvario.yyt.ui.work.huizhen.Hz.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A consultation's detail, its review and its report, as the expert group's manager. */
@RunWith(RobolectricTestRunner.class)
public class HuiZhenDetailTest {

    /** The consultation of the test. */
    private String ciid;

    /** Applies as a fresh doctor to eg01, logs in as its manager, reviews and opens the consultation's detail. */
    private ActivityController<HuiZhenDetailActivity> detail(String... checks) {
        // Hz.newCase and Hz.apply act as the logged-in doctor, so the applicant must be logged in
        // before them.
        TestSupport.login();
        // Hz.apply returns the ciid of the first row on page 1 of this doctor's applications, so
        // the new application has to be listed first.
        ciid = Hz.apply("eg01", Hz.newCase("李四", "13922223333"));
        // The reviews and every later screen run as eg01's manager, not as the applicant.
        TestSupport.loginAs(Hz.LUNG_MANAGER);
        // Each state becomes a separate review call, in the order given. With no states the
        // application stays unreviewed, which is why managerApprovesAnApplicationInReviewMode
        // expects "申请中".
        for (String state : checks) {
            Hz.check(ciid, state);
        }
        MainActivity main = Hz.consultationTab();
        // The row is found by its ciid rather than by position, and tapRow waits until the list
        // has loaded it.
        Hz.tapRow(Hz.fragment(main).getView().findViewById(R.id.swipe_listView), ciid);
        ActivityController<HuiZhenDetailActivity> d = Hz.next(main, HuiZhenDetailActivity.class);
        // The status text is filled in only after the detail finishes loading. Waiting for it
        // keeps every assertion from running against an empty screen.
        waitFor(() -> !text(d.get(), R.id.tv_huizhen_status).isEmpty());
        return d;
    }

    private static void resume(ActivityController<?> c) {
        // Pausing and resuming is what the tests rely on to make the detail reload. Idling the
        // main looper then runs the work that onResume posted, and the caller waits for the new
        // status.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsTheStateItsRowsAndOpensTheConsultationChat() {
        // After one review with state "3", the detail must show the status "申请通过", a visible
        // report row, no review button, and a report button.
        HuiZhenDetailActivity d = detail("3").get();
        assertEquals("申请通过", text(d, R.id.tv_huizhen_status));
        assertEquals("13922223333", text(d, R.id.tv_huizhen_phone));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_huizhen_report).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_inchecktype).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_reporttype).getVisibility());

        // This row opens the logging screen, whose WebView URL must end with this consultation's
        // cid.
        d.findViewById(R.id.rl_huizhen_record).performClick();
        HuiZhenLoggingActivity log = Hz.next(d, HuiZhenLoggingActivity.class).get();
        assertTrue(shadowOf((WebView) log.findViewById(R.id.webView_logging)).getLastLoadedUrl().endsWith("cid=" + ciid));
        d.findViewById(R.id.rl_huizhen_medical).performClick();
        HuiZhenMedicalActivity medical = Hz.next(d, HuiZhenMedicalActivity.class).get();
        assertEquals("病历详情", text(medical, R.id.ll_top_title));
        d.findViewById(R.id.rl_huizhen_inreport).performClick();
        // The target of the in-report row is not built. Only its Intent's flag and cid are
        // checked, and getNextStartedActivity consumes that Intent.
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals("show_inreport", page.getStringExtra("flag"));
        assertEquals(ciid, page.getStringExtra("cid"));

        d.findViewById(R.id.tv_chattype).performClick();
        ChatooooActivity chat = Hz.next(d, ChatooooActivity.class).get();
        // the chat hands the consultation it was given to its tabs
        HuiZhenItem given = (HuiZhenItem) chat.chatFragment.getArguments().getSerializable("huiZhenItem");
        assertEquals(ciid, given.getCiid());
        // The chat opened from a consultation must show its consultation tab bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rg_select_type_huizhen).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rb_show_huizhen).getVisibility());
    }

    @Test
    public void managerApprovesAnApplicationInReviewMode() {
        ActivityController<HuiZhenDetailActivity> c = detail();
        HuiZhenDetailActivity d = c.get();
        assertEquals("申请中", text(d, R.id.tv_huizhen_status));
        // Before review, the report row is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.rl_huizhen_report).getVisibility());
        d.findViewById(R.id.tv_inchecktype).performClick();
        HuiZhenMedicalActivity review = Hz.next(d, HuiZhenMedicalActivity.class).get();
        assertEquals("会诊审核", text(review, R.id.ll_top_title));
        // isShown is true only when the view and all of its ancestors are visible, so both review
        // buttons are really on screen.
        assertTrue(review.findViewById(R.id.tv_report_back).isShown());
        assertTrue(review.findViewById(R.id.tv_report_ok).isShown());

        // Confirming the review finishes the review screen. After the resume, the detail must show
        // "申请通过" and the chat button.
        review.findViewById(R.id.tv_report_ok).performClick();
        Hz.confirm();
        waitFor(review::isFinishing);
        resume(c);
        waitFor(() -> text(d, R.id.tv_huizhen_status).equals("申请通过"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_chattype).getVisibility());
    }

    /** The review popup returns an application; a reviewed one cannot be reviewed again and the screen stays. */
    @Test
    public void reviewPopupReturnsAndASecondReviewFails() {
        ActivityController<HuiZhenDetailActivity> c = detail();
        c.get().findViewById(R.id.tv_inchecktype).performClick();
        // The Intent is peeked, not consumed, before Hz.next takes it, so the same Intent can
        // build the second review screen below.
        Intent reviewIntent = shadowOf(c.get()).peekNextStartedActivity();
        HuiZhenMedicalActivity review = Hz.next(c.get(), HuiZhenMedicalActivity.class).get();
        review.findViewById(R.id.tv_report_back).performClick();
        // The popup was opened by tv_report_back. Its "more" item returns the application, so the
        // status becomes "完善资料" and the review button disappears.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_more).performClick();
        waitFor(review::isFinishing);
        resume(c);
        waitFor(() -> text(c.get(), R.id.tv_huizhen_status).equals("完善资料"));
        assertEquals(View.GONE, c.get().findViewById(R.id.tv_inchecktype).getVisibility());

        // A second review screen for the same, already reviewed application.
        HuiZhenMedicalActivity again = Robolectric.buildActivity(HuiZhenMedicalActivity.class, reviewIntent).setup().get();
        again.findViewById(R.id.tv_report_back).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_refuse).performClick();
        waitFor(() -> "该申请已审核".equals(ShadowToast.getTextOfLatestToast()));
        // When the server rejects the second review, the screen must stay open and show only the
        // toast.
        assertFalse(again.isFinishing());
    }

    @Test
    public void groupWritesTheReportSendsItForReviewAndTheManagerPassesIt() {
        ActivityController<HuiZhenDetailActivity> c = detail("3");
        HuiZhenDetailActivity d = c.get();
        // In write mode, the report screen loads the consultation's URL, shows the write bar and
        // hides the review bar.
        d.findViewById(R.id.tv_reporttype).performClick();
        HuiZhenReportshowActivity write = Hz.next(d, HuiZhenReportshowActivity.class).get();
        assertTrue(shadowOf((WebView) write.findViewById(R.id.webView_report_show)).getLastLoadedUrl().endsWith("cid=" + ciid));
        assertEquals(View.VISIBLE, write.findViewById(R.id.ll_report).getVisibility());
        assertEquals(View.GONE, write.findViewById(R.id.ll_inreport).getVisibility());
        write.findViewById(R.id.tv_report_write).performClick();
        Intent page = shadowOf(write).getNextStartedActivity();
        // Only the Intent of the editor page is checked, by its flag.
        assertEquals("consultation_reportwrite", page.getStringExtra("flag"));
        // Sending the report for review finishes the writer, and the status becomes "报告审核中".
        write.findViewById(R.id.tv_report_check).performClick();
        Hz.confirm();
        waitFor(write::isFinishing);
        resume(c);
        waitFor(() -> text(d, R.id.tv_huizhen_status).equals("报告审核中"));

        // The same report activity opens in review mode from tv_rchecktype, with the two bars
        // swapped. Passing the report here ends the consultation with "会诊结束".
        d.findViewById(R.id.tv_rchecktype).performClick();
        HuiZhenReportshowActivity check = Hz.next(d, HuiZhenReportshowActivity.class).get();
        assertEquals(View.GONE, check.findViewById(R.id.ll_report).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_inreport).getVisibility());
        check.findViewById(R.id.tv_inreport_ok).performClick();
        Hz.confirm();
        waitFor(check::isFinishing);
        resume(c);
        waitFor(() -> text(d, R.id.tv_huizhen_status).equals("会诊结束"));
    }

    /** The consultation tabs of the group chat: the report tab follows the state, the detail tab shows it. */
    @Test
    public void chatTabsSendTheReportForReviewAndReturnIt() {
        ActivityController<HuiZhenDetailActivity> c = detail("3");
        // Writing a report through ConsultationManager is enough to move the status to "会诊中" after
        // the resume.
        assertEquals("保存成功", Hz.report(ciid, "<p>诊断：肺腺癌</p>"));
        resume(c);
        waitFor(() -> text(c.get(), R.id.tv_huizhen_status).equals("会诊中"));
        c.get().findViewById(R.id.tv_chattype).performClick();
        ActivityController<ChatooooActivity> chatScreen = Hz.next(c.get(), ChatooooActivity.class);
        ChatooooActivity chat = chatScreen.get();
        // Each tab's fragment is read straight from the chat's fields. huizhenotherFragment is
        // null until its tab is chosen, so the wait checks that first.
        chat.findViewById(R.id.rb_show_huizhen_msg_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = chat.huizhenmyFragment.getView().findViewById(R.id.tv_huizhen_status);
        waitFor(() -> status.getText().toString().equals("会诊中"));
        assertEquals("李四", ((TextView) chat.huizhenmyFragment.getView().findViewById(R.id.tv_huizhen_patient_name)).getText().toString());
        chat.findViewById(R.id.rb_show_huizhen_msg_other).performClick();
        waitFor(() -> chat.huizhenotherFragment != null && ((TextView) chat.huizhenotherFragment.getView()
                .findViewById(R.id.tv_huizhen_patient_name)).getText().toString().equals("李四"));

        chat.findViewById(R.id.rb_show_huizhen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = chat.huizhenFragment.getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_report).getVisibility());
        // Sending for review from the report tab swaps the write bar for the review bar. Returning
        // the report swaps them back and shows "报告已退回".
        tab.findViewById(R.id.tv_report_check).performClick();
        Hz.confirm();
        waitFor(() -> tab.findViewById(R.id.ll_inreport).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_report).getVisibility());
        tab.findViewById(R.id.tv_inreport_back).performClick();
        Hz.confirm();
        waitFor(() -> tab.findViewById(R.id.ll_report).getVisibility() == View.VISIBLE);
        assertEquals("报告已退回", ShadowToast.getTextOfLatestToast());

        // the report editor's picture: a crop without one is ignored, an upload that ends after the chat is left is dropped
        chat.huizhenFragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        // With Runnable::run as the executor, an AsyncTask's background work runs at once on this
        // thread, while its completion is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        chat.huizhenFragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The chat is destroyed before the looper is idled, so the upload's posted completion
        // reaches a fragment that has already been torn down. The test passes as long as nothing
        // throws.
        chatScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
