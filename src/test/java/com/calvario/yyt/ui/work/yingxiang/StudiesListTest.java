/*
 * Drives the imaging tab of MainActivity under Robolectric, for a logged-in user with one new
 * case, through paging, delete, link, unlink and opening a study. Each step acts on an
 * adapter-built row view or a dialog and idles the main looper. It then polls with waitFor until a
 * toast or the adapter count shows the asynchronous answer, calling Mr.afterDelay before the list
 * is checked again. The steps share one test method because each relies on the list the one before
 * left: after the delete, pacs002 heads the list and is then linked, unlinked and opened.
 */
package com.calvario.yyt.ui.work.yingxiang;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.medicalRec.Mr;
import com.calvario.yyt.ui.message.ChooseMecActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The imaging tab's studies with load more, refresh, delete, link and unlink. */
@RunWith(RobolectricTestRunner.class)
public class StudiesListTest {

    /**
     * The cast is needed because getItem returns Object; every row is taken to be a YingXiangItem.
     */
    private static YingXiangItem row(ListView lv, int p) {
        return (YingXiangItem) lv.getAdapter().getItem(p);
    }

    /** Taps a row's text button `id` and confirms the dialog when there is one. */
    private static void tap(ListView lv, int p, int id, boolean confirm) {
        // Builds a fresh view for position p instead of finding a laid-out child, so it works for
        // any row; the click reaches whatever listener getView attached to that button.
        lv.getAdapter().getView(p, null, lv).findViewById(id).performClick();
        // Runs posted main-thread work, so a dialog opened by the click exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        if (confirm) {
            // The latest dialog shown is taken to be this one, so confirm should be true only for
            // buttons that open a dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<YingXiangItem> pacsOfCase(String mrid) {
        // Holds either the list or the failure text; waitFor stops at the first non-null value, so
        // a failure makes the cast below throw ClassCastException instead of hanging.
        AtomicReference<Object> r = new AtomicReference<>();
        new MedicalRecManager(RuntimeEnvironment.getApplication()).detailPacs(mrid,
                new MedicalRecManager.onMedicalRecManagerListener() {
                    public void onSuccess(Object items) { r.set(items); }
                    public void onFailure(String e) { r.set(e); }
                });
        waitFor(() -> r.get() != null);
        return (List<YingXiangItem>) r.get();
    }

    @Test
    public void listsStudiesDeletesLinksAndUnlinks() {
        TestSupport.login();
        String mrid = Mr.newCase("郑秀", "13877778888", "肺癌");

        MainActivity main = Mr.workTab();
        main.findViewById(R.id.rb_show_yingxiang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        YingXiangFragment yx = Mr.fragment(main, YingXiangFragment.class);
        ListView lv = yx.getView().findViewById(R.id.swipe_listView);
        // The first page has 10 rows and the next load brings it to 13; a third load adds nothing
        // and shows the all-loaded toast.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        yx.onLoad();
        Mr.afterDelay();
        waitFor(() -> lv.getAdapter().getCount() == 13);
        yx.onLoad();
        Mr.afterDelay();
        assertEquals("数据已加载完！", ShadowToast.getTextOfLatestToast());

        // delete the first study
        tap(lv, 0, R.id.tv_yingxiang_delete, true);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Mr.afterDelay();
        // After the delete the list reloads to a first page of 10 rows, with pacs002 now at the
        // top.
        waitFor(() -> lv.getAdapter().getCount() == 10 && "pacs002".equals(row(lv, 0).getMaid()));

        // link the (new) first study to the case picked in ChooseMecActivity
        tap(lv, 0, R.id.tv_yingxiang_bind, false);
        // Robolectric records the started-for-result intent without running it, so the test builds
        // ChooseMecActivity itself from that same intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseMecActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity mec = Robolectric.buildActivity(ChooseMecActivity.class, asked.intent).setup().get();
        ListView cases = mec.findViewById(R.id.mec_listview);
        // The case made by Mr.newCase is expected to be the only one offered.
        waitFor(() -> cases.getAdapter().getCount() == 1);
        cases.performItemClick(null, 0, 0);
        // Delivers the picker's result code and intent back to main, as a running app would on
        // return.
        shadowOf(main).receiveResult(asked.intent, shadowOf(mec).getResultCode(), shadowOf(mec).getResultIntent());
        waitFor(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        Mr.afterDelay();
        waitFor(() -> lv.getAdapter().getCount() == 10 && mrid.equals(row(lv, 0).getMrid()));
        View linked = lv.getAdapter().getView(0, null, lv);
        // A linked row's bind button reads 取消关联, so the same button unlinks; the confirmed tap
        // below relies on that.
        assertEquals("取消关联", ((TextView) linked.findViewById(R.id.tv_yingxiang_bind)).getText());
        // Checks the link from the case's side as well, through a separate MedicalRecManager
        // query.
        assertEquals("pacs002", pacsOfCase(mrid).get(0).getMaid());

        // unlink it again
        tap(lv, 0, R.id.tv_yingxiang_bind, true);
        waitFor(() -> "已取消关联".equals(ShadowToast.getTextOfLatestToast()));
        Mr.afterDelay();
        // Unlinking clears the row's mrid, and the case then lists no studies.
        waitFor(() -> lv.getAdapter().getCount() == 10 && row(lv, 0).getMrid() == null);
        assertEquals(0, pacsOfCase(mrid).size());

        // a row opens the viewer on its study
        lv.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyYingXiangDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row's study id reaches the viewer as the extra pid.
        assertEquals("pacs002", open.getStringExtra("pid"));

        // MyYingXiangListActivity lists the same studies
        Activity mine = Robolectric.buildActivity(MyYingXiangListActivity.class).setup().get();
        ListView all = mine.findViewById(R.id.lv_yingxiang);
        // Built without a result intent, it must show the same first page, with pacs002 first and
        // unlinked.
        waitFor(() -> all.getAdapter().getCount() == 10);
        assertEquals("pacs002", ((YingXiangItem) all.getAdapter().getItem(0)).getMaid());
        assertNull(((YingXiangItem) all.getAdapter().getItem(0)).getMrid());
    }
}
