package com.calvario.yyt.ui.work.huizhen;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the consultation tests: the seed experts, a case, an application, the next screen. */
@SuppressWarnings("unchecked")
final class Hz {
    /** Manager of eg01 (肺癌诊疗专家组) and eg03 in seed/expertgroups.json; password TestSupport.PASSWORD. */
    static final String LUNG_MANAGER = "13700000001";

    /** A case of the logged-in doctor, added through the app's MedicalRecManager; its mrid. */
    static String newCase(String name, String phone) {
        MedicalRec m = new MedicalRec();
        m.setAttribut("mrname", name);
        m.setAttribut("mrphone", phone);
        m.setAttribut("mrsex", "1");
        m.setAttribut("mrage", "56");
        m.setAttribut("mrprimarydiag", "肺癌");
        AtomicReference<Object> r = new AtomicReference<>();
        new MedicalRecManager(RuntimeEnvironment.getApplication()).addMedicalRec(m,
                new MedicalRecManager.onMedicalRecManagerListener() {
                    public void onSuccess(Object mrid) { r.set(mrid); }
                    public void onFailure(String e) { r.set(new AssertionError(e)); }
                });
        waitFor(() -> r.get() != null);
        if (r.get() instanceof AssertionError) {
            throw (AssertionError) r.get();
        }
        return (String) r.get();
    }

    /** Applies to an expert group through the app's ConsultationManager; the new consultation's ciid. */
    static String apply(String egid, String mrid) {
        AtomicReference<Object> r = new AtomicReference<>();
        ConsultationManager m = new ConsultationManager(RuntimeEnvironment.getApplication());
        m.inConsultation(egid, mrid, "咳嗽三月", "明确诊断", "0", null, listener(r));
        waitFor(() -> r.get() != null);
        assertEquals("申请成功", r.get());
        r.set(null);
        m.myApplyConsultation(1, new ConsultationManager.onConsultationAllManagerListener() {
            public void onSuccess(int total, Object items) { r.set(((List<HuiZhenItem>) items).get(0).getCiid()); }
            public void onFailure(String e) { r.set(e); }
        });
        waitFor(() -> r.get() != null);
        return (String) r.get();
    }

    /** Reviews the application (cistate) as the logged-in doctor, through the app's ConsultationManager; the msg. */
    static String check(String ciid, String cistate) {
        AtomicReference<Object> r = new AtomicReference<>();
        new ConsultationManager(RuntimeEnvironment.getApplication()).incheckConsultation(ciid, cistate, listener(r));
        waitFor(() -> r.get() != null);
        return String.valueOf(r.get());
    }

    /** Writes the report as the logged-in doctor, through the app's ConsultationManager; the msg. */
    static String report(String ciid, String cireport) {
        AtomicReference<Object> r = new AtomicReference<>();
        new ConsultationManager(RuntimeEnvironment.getApplication()).reportConsultation(ciid, cireport, listener(r));
        waitFor(() -> r.get() != null);
        return String.valueOf(r.get());
    }

    /** Asserts that `from` started `cls` (waiting for it) and starts it from that intent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Work tab → consultation tab of the app's main screen, for the logged-in doctor. */
    static MainActivity consultationTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_patient).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rb_show_huizhen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static HuiZhenFragment fragment(Activity a) {
        return fragment(a, HuiZhenFragment.class);
    }

    static <F extends Fragment> F fragment(Activity a, Class<F> cls) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Picks the case mrid in ChooseMecActivity, started for a result by `from`, and hands the result back. */
    static void chooseCase(Activity from, String mrid) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Activity mec = Robolectric.buildActivity(ChooseMecActivity.class, asked.intent).setup().get();
        ListView lv = mec.findViewById(R.id.mec_listview);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (mrid.equals(((MedicalRec) lv.getAdapter().getItem(i)).getMrid())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        assertTrue(mec.isFinishing());
        shadowOf(from).receiveResult(asked.intent, shadowOf(mec).getResultCode(), shadowOf(mec).getResultIntent());
    }

    /** Waits for the row of consultation ciid in a list of HuiZhenItems and taps it. */
    static void tapRow(ListView lv, String ciid) {
        waitFor(() -> position(lv, ciid) >= 0);
        int p = position(lv, ciid);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    private static int position(ListView lv, String ciid) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (ciid.equals(((HuiZhenItem) lv.getAdapter().getItem(i)).getCiid())) {
                return i;
            }
        }
        return -1;
    }

    /** The text of the first view with this id; null while there is none (e.g. a list row not loaded yet). */
    static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** Taps the positive button of the latest confirm dialog. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the msg (or "failed: msg") into r. */
    private static ConsultationManager.onConsultationManagerListener listener(final AtomicReference<Object> r) {
        return new ConsultationManager.onConsultationManagerListener() {
            public void onSuccess(Object msg) { r.set(msg); }
            public void onFailure(String e) { r.set("failed: " + e); }
        };
    }
}
