/*
 * Robolectric test of ChatPatientActivity for patient "p9001" against the backend's stored
 * history. It checks the first page of twenty messages, a pull that adds older ones on top,
 * sending text, and that a stop/restart reloads the latest page without repeating rows. It also
 * checks that a clinic card result is sent as a type "3" message, and that the settings screen's
 * save switch changes the "common" extra the chat passes next time.
 */
package com.calvario.yyt.ui.message;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.data.PatientMsg;
import com.jianjian.keyboard.custom.CustomKeyBoard;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A patient's chat pages its messages and sends text and the clinic card. */
@RunWith(RobolectricTestRunner.class)
public class PatientChatTest {

    /**
     * Collects the text of every row into a set; repeated messages collapse, so a set smaller than
     * getCount shows a duplicate.
     */
    static Set<String> contents(ListAdapter a) {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < a.getCount(); i++) {
            set.add(((PatientMsg) a.getItem(i)).getMcontent());
        }
        return set;
    }

    @Test
    public void pagesOlderMessagesSendsTextAndCardAndDoesNotRepeatAPageOnReturn() throws Exception {
        TestSupport.login();
        ActivityController<ChatPatientActivity> ctl = Robolectric.buildActivity(ChatPatientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatPatientActivity.class).putExtra("mfuserid", "p9001")).setup();
        ChatPatientActivity chat = ctl.get();
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The first load shows one page of 20, newest last, so row 19 is the latest stored
        // message.
        waitFor(() -> lv.getAdapter().getCount() == 20);
        assertEquals("祝您工作顺利", ((PatientMsg) lv.getAdapter().getItem(19)).getMcontent());

        // pull: the two oldest messages come on top
        chat.onRefresh();
        // idleFor advances the main looper's clock by three seconds, so work posted with a delay
        // by the refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pull adds the two remaining older messages, 20 + 2 = 22, at the top.
        waitFor(() -> lv.getAdapter().getCount() == 22);
        assertEquals("医生您好，我是上周来复查的王芳", ((PatientMsg) lv.getAdapter().getItem(0)).getMcontent());

        CustomKeyBoard kb = chat.findViewById(R.id.ek_bar);
        kb.getEtChat().setText("下周二上午来");
        kb.getBtnSend().performClick();
        waitFor(() -> lv.getAdapter().getCount() == 23);
        // The message just sent is appended as row 22, with view type 1.
        assertEquals(1, lv.getAdapter().getItemViewType(22));

        // leaving and coming back shows the latest page once, with the sent message in it
        ctl.pause().stop().restart().resume();
        waitFor(() -> contents(lv.getAdapter()).contains("下周二上午来"));
        // The reload replaces the list instead of adding to it: 20 rows, 20 distinct texts, with
        // the sent message among them.
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals(20, contents(lv.getAdapter()).size());

        // the clinic timetable card chosen in MyMenZhenDetailActivity goes out as a type 3 card
        ctl.pause();
        chat.onActivityResult(ChatPatientActivity.CLEAR_MENZHEN, Activity.RESULT_OK,
                new Intent().putExtra("menzhenurl", "http://www.clinic.example/menzhen/1"));
        ctl.resume();
        waitFor(() -> {
            ListAdapter a = lv.getAdapter();
            // The last row's type is checked, so the wait ends once the card has been appended.
            return a.getCount() > 0 && "3".equals(((PatientMsg) a.getItem(a.getCount() - 1)).getMtype());
        });
        PatientMsg card = (PatientMsg) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
        // The card's content is JSON whose "url" field holds the chosen timetable URL.
        assertEquals("http://www.clinic.example/menzhen/1", new org.json.JSONObject(card.getMcontent()).getString("url"));

        // its settings save the chat
        chat.findViewById(R.id.ll_top_btn).performClick();
        // peek leaves the intent queued, so the next line still finds it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        // "common" is "0" before the chat is saved.
        assertEquals("0", settings.getStringExtra("common"));
        ChatPatientSettingActivity set = Robolectric.buildActivity(ChatPatientSettingActivity.class, settings).setup().get();
        ((Switch) set.findViewById(R.id.switch_save)).setChecked(true);
        // The toast confirms that saving finished before the chat's settings are opened again.
        waitFor(() -> "已保存到会话组".equals(ShadowToast.getTextOfLatestToast()));
        chat.findViewById(R.id.ll_top_btn).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // After saving, the settings intent carries "common" as "1".
        assertEquals("1", shadowOf(chat).getNextStartedActivity().getStringExtra("common"));
    }
}
