/*
 * Tests the follow-up chat with the seed patient p9001 and the screens around it. Each test starts
 * from a fixture of SuiFangTestBase built by enrolled, which provides mrid, furid, fupid and
 * fugid. Messages are sent through MessageManager with send. The chat is opened with chatIntent,
 * which carries the patient id, the case mrid and a MedicalRec, and rows are read back through
 * content. The tests cover paging the chat, keeping one page on return, sending from the keyboard
 * bar, the detail tab's plans and records, and opening the chat from a case in a group and from
 * the conversation list.
 */
package com.calvario.yyt.ui.work.suifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.data.SuiFangRecordItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.message.ChatSuiFangActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.ui.setting.MyMenZhenDetailActivity;
import com.jianjian.keyboard.custom.CustomKeyBoardO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The follow-up chat, plan detail and records, conversations. */
@RunWith(RobolectricTestRunner.class)
public class SuiFangChatTest extends SuiFangTestBase {

    /** A patient of the patients' app (server seed). */
    static final String PATIENT = "p9001";

    static MedicalRec rec(Fixture f, String name) {
        // Only the mrid, name and a fixed phone are set; no other field of the record is filled.
        MedicalRec m = new MedicalRec();
        m.setMrid(f.mrid);
        m.setMrname(name);
        m.setMrphone("13900000000");
        return m;
    }

    static Intent chatIntent(Fixture f) {
        Intent i = new Intent();
        // The chat reads the patient under "eauserid" and the case under "mrid" and "medicalRec".
        i.putExtra("eauserid", PATIENT);
        i.putExtra("mrid", f.mrid);
        i.putExtra("medicalRec", rec(f, "王芳"));
        return i;
    }

    static void send(Fixture f, String text) {
        // Both callbacks set done, so the wait ends on success or failure. The result itself is
        // not checked.
        AtomicReference<Object> done = new AtomicReference<>();
        new MessageManager(RuntimeEnvironment.getApplication()).sendPatientMsg(PATIENT, text, "1", "0", f.mrid,
                new MessageManager.onMessageChatsManagerListener() {
                    public void onSuccess(Object o) {
                        done.set(o);
                    }

                    public void onFailure(String msg) {
                        done.set(msg);
                    }
                });
        TestSupport.waitFor(() -> done.get() != null);
    }

    static ListView chatList(Activity a) {
        return a.findViewById(R.id.lv_chat);
    }

    static String content(ListView lv, int p) {
        // p is an adapter position, and 0 is the oldest message loaded.
        return ((PatientMsg) lv.getAdapter().getItem(p)).getMcontent();
    }

    @Test
    public void chatPagesMessagesSendsTextAndKeepsOnePageOnReturn() {
        Fixture f = enrolled("王芳病历", "2024-01-05");
        // Twenty-five messages fill one page of 20 and leave five older ones for the pull below.
        for (int i = 1; i <= 25; i++) {
            send(f, "随访消息" + i);
        }
        ActivityController<ChatSuiFangActivity> c = Robolectric.buildActivity(ChatSuiFangActivity.class,
                chatIntent(f).setClassName("com.calvario.yyt", ChatSuiFangActivity.class.getName())).setup();
        later();
        ListView lv = chatList(c.get());
        // The first page holds the newest 20 messages, so message 25 is at position 19.
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals("随访消息25", content(lv, 19));

        // pull: the older page goes above
        SuiFangTopicTest.pull(c.get().findViewById(R.id.swipeRefreshLayout));
        later();
        // The pull adds the five older messages above the page: 20 + 5 = 25, with message 1 at
        // position 0.
        assertEquals(25, lv.getAdapter().getCount());
        assertEquals("随访消息1", content(lv, 0));

        CustomKeyBoardO bar = c.get().findViewById(R.id.ek_bar);
        bar.getEtChat().setText("请下周来复查");
        bar.getBtnSend().performClick();
        later();
        // A sent message is appended at the end, giving 26 rows with the new text at position 25.
        assertEquals(26, lv.getAdapter().getCount());
        assertEquals("请下周来复查", content(lv, 25));

        // leaving the chat and coming back shows the newest page once
        c.pause().stop().restart().start().resume();
        later();
        // On return the list is reloaded to a single page of 20 ending with the sent text, rather
        // than keeping all 26 rows.
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals("请下周来复查", content(lv, 19));
    }

    @Test
    public void keyboardSendsAPlanNodeAndTheTimetableCard() {
        Fixture f = enrolled("王芳病历", "2024-01-05", "c11");
        ChatSuiFangActivity chat = open(ChatSuiFangActivity.class, chatIntent(f));
        later();
        ViewGroup bar = chat.findViewById(R.id.ek_bar);

        // image button: plan -> node of that plan -> an execution record for the patient
        bar.getChildAt(0).performClick();
        idle();
        SuiFangProjectSendActivity plans = next(chat, SuiFangProjectSendActivity.class);
        later();
        // Picking plan 0 and then node 0 finishes the node screen. The execution list for the
        // fixture's furid then holds that node, named "血常规复查", first.
        clickRow(plans.findViewById(R.id.lv_projects), 0);
        SuiFangProjectNodeActivity nodes = next(plans, SuiFangProjectNodeActivity.class);
        later();
        clickRow(nodes.findViewById(R.id.lv_nodes), 0);
        later();
        assertTrue(nodes.isFinishing());
        List<?> records = (List<?>) follow(l -> manager().execList(f.furid, l));
        assertEquals("血常规复查", ((SuiFangRecordItem) records.get(0)).getFucname());

        // gift button: the clinic timetable, sent back as a card that opens its page
        bar.getChildAt(1).performClick();
        idle();
        MyMenZhenDetailActivity timetable = next(chat, MyMenZhenDetailActivity.class);
        click(timetable, R.id.tv_send);
        result(chat, timetable);
        later();
        ListView lv = chatList(chat);
        // The card is the last row. Its fl_medical view opens MyWebViewActivity with the flag
        // "to_menzhen" and a URL containing "timetable".
        int last = lv.getAdapter().getCount() - 1;
        assertTrue(content(lv, last).contains("门诊信息"));
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.fl_medical).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("to_menzhen", page.getStringExtra("flag"));
        assertTrue(page.getStringExtra("to_medical_url").contains("timetable"));
    }

    @Test
    public void detailTabListsPlansAndTheirRecords() {
        Fixture f = enrolled("王芳病历", "2024-01-05", "c21");
        // One execution of the plan's first node is sent, so the detail tab shows one plan with
        // exactly one record.
        String funid = ((List<com.calvario.yyt.data.SuiFangNodeItem>) follow(l -> manager().nodeList(f.fupid, l))).get(0).getFunid();
        follow(l -> manager().sendExec(funid, f.furid, l));
        ChatSuiFangActivity chat = open(ChatSuiFangActivity.class, chatIntent(f));
        ((RadioButton) chat.findViewById(R.id.rb_show_detail_suifang)).performClick();
        later();
        ListView plans = chat.findViewById(R.id.lv_suifang_project);
        assertEquals(1, plans.getAdapter().getCount());
        clickRow(plans, 0);
        SuiFangDetailRecordActivity records = next(chat, SuiFangDetailRecordActivity.class);
        later();
        ListView lv = records.findViewById(R.id.lv_record);
        assertEquals(1, lv.getAdapter().getCount());
        clickRow(lv, 0);
        Intent page = shadowOf(records).getNextStartedActivity();
        assertEquals("follow_exec", page.getStringExtra("flag"));
        // The record's fueid is passed as "nodeId", under the flag "follow_exec".
        assertEquals(((SuiFangRecordItem) lv.getAdapter().getItem(0)).getFueid(), page.getStringExtra("nodeId"));
    }

    @Test
    public void aCaseInAFollowUpGroupOpensTheChatWithThePatientOfItsPhone() {
        Fixture f = enrolled("王芳病历", "2024-01-05");
        // With goFlag "next_detail" the chooser lists the cases of group fugid. Tapping one opens
        // the chat with the patient p9001.
        ChooseMecActivity inGroup = start(ChooseMecActivity.class, "goFlag", "next_detail",
                "fugid", f.fugid, "issueGroup", "肺癌-一年组");
        later();
        clickRow(inGroup.findViewById(R.id.mec_listview), 0);
        assertEquals(PATIENT, next(inGroup, ChatSuiFangActivity.class).getIntent().getStringExtra("eauserid"));
    }

    @Test
    public void conversationsListFollowUpChatsAndOpenThem() {
        Fixture f = enrolled("王芳病历", "2024-01-05");
        // One message gives exactly one conversation. Opening it passes the same mrid and patient,
        // and the chat shows that message first.
        send(f, "术后第一次随访");
        MySuiFangMsgActivity msgs = start(MySuiFangMsgActivity.class);
        later();
        ListView lv = msgs.findViewById(R.id.group_listview);
        assertEquals(1, lv.getAdapter().getCount());
        clickRow(lv, 0);
        later();
        ChatSuiFangActivity chat = next(msgs, ChatSuiFangActivity.class);
        assertEquals(f.mrid, chat.getIntent().getStringExtra("mrid"));
        assertEquals(PATIENT, chat.getIntent().getStringExtra("eauserid"));
        later();
        assertEquals("术后第一次随访", content(chatList(chat), 0));

        click(msgs, R.id.ll_top_btn);
        // The top button of the conversation list opens the follow-up editor in "create" mode.
        assertEquals("create", next(msgs, UpdateSuiFangActivity.class).getIntent().getStringExtra("suifangFlag"));
    }
}
