/*
 * Exercises the case list of the work tab on the main screen under Robolectric, with cases created
 * on the test server through the `Mr` helpers. `open` builds the main screen, finds the list
 * fragment and waits for the expected row count. `menu` taps a row's "more" button and then one
 * entry of the popup it shows. The tests cover paging and the empty view, search filtering, the
 * row actions that start other activities or a phone call, and delete. They also cover the share
 * entries and the list of discussion groups bound to a case. Rows are ordered newest first, which
 * decides which row each test targets.
 */
package com.calvario.yyt.ui.medicalRec;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.server.GroupApi;
import com.calvario.yyt.server.Users;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The case list of the work tab and its row menu. */
@RunWith(RobolectricTestRunner.class)
public class CaseListTest {

    /**
     * These fields are set by `open` and used by `menu` and the tests that follow it.
     */
    private MainActivity main;
    private MedicalRecoooFragment tab;
    private ListView lv;

    /** Opens the work tab and waits until its case list holds `count` rows. */
    private void open(int count) {
        // Each call builds a new main screen, so the fields always refer to the latest one.
        main = Mr.workTab();
        tab = Mr.fragment(main, MedicalRecoooFragment.class);
        lv = tab.getView().findViewById(R.id.swipe_listView);
        // The list container becomes visible only once the first load has finished. Waiting on
        // both conditions keeps an early zero count from satisfying `open(0)`.
        waitFor(() -> tab.getView().findViewById(R.id.fl_list_container).getVisibility() == View.VISIBLE
                && lv.getAdapter().getCount() == count);
    }

    /** Taps "more" on row p and then the menu entry `entry` of the row menu. */
    private void menu(int p, int entry) {
        // A fresh row view is built from the adapter each time, so the click reaches the adapter's
        // listeners for position p.
        View row = lv.getAdapter().getView(p, null, lv);
        row.findViewById(R.id.tv_medical_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // The idle lets the chosen entry's posted work, such as a dialog or a started activity,
        // run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTenAPageLoadsMoreRefreshesAndShowsEmpty() {
        TestSupport.login();
        // A new login has no cases, so the list opens empty with the empty view showing.
        open(0);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.myempty_view).getVisibility());

        for (int i = 0; i < 12; i++) {
            // The phone suffix is zero-padded to four digits, so case 7 gets 13912340007.
            Mr.newCase("患者" + i, "1391234" + String.format("%04d", i), "诊断" + i);
        }
        // The new cases were added after the list loaded, so the refresh is what fetches them.
        // `afterDelay` runs its 3 s delay.
        tab.onRefresh();
        Mr.afterDelay();
        waitFor(() -> lv.getAdapter().getCount() == 10);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.myempty_view).getVisibility());
        // A page holds 10 rows, newest first, so the last case created (患者11) comes first.
        assertEquals("患者11", Mr.row(lv, 0).getMrname());

        tab.onLoad();
        Mr.afterDelay();
        // Load-more appends the remaining 2 cases, and the oldest (患者0) ends up last at position
        // 11.
        waitFor(() -> lv.getAdapter().getCount() == 12);
        assertEquals("患者0", Mr.row(lv, 11).getMrname());
        tab.onLoad();
        Mr.afterDelay();
        // A load past the end shows the all-loaded toast and leaves the 12 rows as they were.
        assertEquals("数据已加载完！", ShadowToast.getTextOfLatestToast());
        assertEquals(12, lv.getAdapter().getCount());
    }

    @Test
    public void searchListsHitsShowsNoneAndClearingRestoresTheList() {
        TestSupport.login();
        Mr.newCase("王小明", "13911110001", "肺癌");
        Mr.newCase("李大华", "13911110002", "慢性胃炎");
        open(2);
        EditText search = tab.getView().findViewById(R.id.et_search);

        // The search also matches the diagnosis: "胃炎" hits only 李大华's "慢性胃炎".
        search.setText("胃炎");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("李大华", Mr.row(lv, 0).getMrname());

        search.setText("没有这个人");
        // With no hits, the no-result text is shown and the list itself is hidden.
        waitFor(() -> tab.getView().findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());

        // Clearing restores the full list at once; these checks run without waiting.
        search.setText("");
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_none).getVisibility());
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void rowOpensTheCasePageEditOpensTheEditPageAndPhoneDialsWhenPermitted() {
        TestSupport.login();
        String mrid = Mr.newCase("赵敏", "13911113333", "乳腺癌");
        open(1);

        // A row tap opens the web page of the case with the "case_detail" flag and the mrid as
        // cid.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("case_detail", detail.getStringExtra("flag"));
        assertEquals(mrid, detail.getStringExtra("cid"));

        // This menu entry opens the same web screen with the "case_edit" flag.
        menu(0, R.id.layout_friend);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("case_edit", edit.getStringExtra("flag"));
        assertEquals(mrid, edit.getStringExtra("cid"));

        // Without CALL_PHONE the tel button starts nothing. Once the permission is granted, the
        // same tap starts ACTION_CALL with the row's phone number.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_medical_tel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_medical_tel).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911113333", call.getDataString());
    }

    @Test
    public void deleteAfterConfirmRemovesTheCaseFromServerListAndSearch() {
        TestSupport.login();
        String keep = Mr.newCase("钱一", "13911114441", "高血压");
        String gone = Mr.newCase("钱二", "13911114442", "高血压");
        open(2);

        // Rows are newest first, so row 0 is `gone`, the later of the two cases.
        menu(0, R.id.layout_medical);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button. The delete runs only after this confirmation.
        confirm.findViewById(android.R.id.button1).performClick();
        // The server copy is removed first, then the row leaves the list.
        waitFor(() -> !Mr.onServer(gone));
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(keep, Mr.row(lv, 0).getMrid());

        // the deleted case does not come back when a search is cleared
        EditText search = tab.getView().findViewById(R.id.et_search);
        // "钱" matches only the remaining case. After the search is cleared the list still has one
        // row, so the deleted case is also gone from the copy the full list is restored from.
        search.setText("钱");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        search.setText("");
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(Mr.onServer(keep));
    }

    @Test
    public void shareBySmsAndInAppGoesToTheServerAndQqThroughUmeng() {
        TestSupport.login();
        Mr.newCase("孙悦", "13911115555", "糖尿病");
        open(1);

        menu(0, R.id.layout_share);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.rl_invite_msg).performClick();
        // The SMS share reports success with a toast naming the patient and closes the share
        // popup.
        waitFor(() -> "已通过短信分享给患者孙悦".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isShowing());

        // The menu is reopened for each share entry, because each tap works on a newly shown
        // popup.
        menu(0, R.id.layout_share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_invite_yyt).performClick();
        waitFor(() -> "已分享给患者孙悦的应用账号".equals(ShadowToast.getTextOfLatestToast()));

        menu(0, R.id.layout_share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_invite_qq).performClick();
        // The QQ share completes on the main looper, so an idle is enough before checking its
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void talkListsTheGroupsOfTheCaseAndAGroupOpensItsChatWithMembers() {
        Users.User me = TestSupport.login();
        String mrid = Mr.newCase("周芷若", "13911116666", "肺结节");
        // This case is created last, so it takes row 0 and the case under test sits at row 1.
        Mr.newCase("其他病人", "13911116667", "感冒");
        // Only the first group is bound to the case's mrid. The second has none and must not
        // appear in the case's group list.
        GroupApi.Group bound = GroupApi.create(me.userid, "0", "肺结节讨论组", mrid, Collections.emptyMap());
        GroupApi.create(me.userid, "0", "闲聊", null, Collections.emptyMap());
        open(2);

        // The group entry of row 1 opens the group screen of 周芷若's case.
        menu(1, R.id.layout_group);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(TalkGroupActivity.class.getName(), i.getComponent().getClassName());
        TalkGroupActivity talk = Robolectric.buildActivity(TalkGroupActivity.class, i).setup().get();
        ListView groups = talk.findViewById(R.id.group_listview);
        // Exactly one group is listed: the one bound to this case.
        waitFor(() -> groups.getAdapter().getCount() == 1);

        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        waitFor(() -> shadowOf(talk).peekNextStartedActivity() != null);
        // The chat is opened for group id "dg" followed by the dgid, with flag "1". It carries the
        // group's member list, which has one entry here.
        Intent chat = shadowOf(talk).getNextStartedActivity();
        assertEquals(ChatooooActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("dg" + bound.dgid(), chat.getStringExtra("groupId"));
        assertEquals("1", chat.getStringExtra("flag"));
        List<Member> members = (List<Member>) chat.getSerializableExtra("members");
        assertEquals(1, members.size());
    }
}
