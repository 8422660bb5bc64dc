package com.calvario.yyt.ui.medicalRec;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.server.CaseApi;
import com.calvario.yyt.ui.MainActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the case and imaging tests: a case added through the app's manager, the work tab, the list. */
public final class Mr {
    private Mr() {
    }

    /** A case of the logged-in doctor added through MedicalRecManager.addMedicalRec; its mrid. */
    public static String newCase(String name, String phone, String diag) {
        MedicalRec m = new MedicalRec();
        m.setAttribut("mrname", name);
        m.setAttribut("mrphone", phone);
        m.setAttribut("mrsex", "2");
        m.setAttribut("mrage", "40");
        m.setAttribut("mrtdate", "2024-5-6");
        m.setAttribut("mrprimarydiag", diag);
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

    /** The app's main screen on its work tab, which opens on the case list. */
    public static MainActivity workTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_patient).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static <F extends Fragment> F fragment(Activity a, Class<F> cls) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Runs the 3 s delay of the list's refresh or load-more. */
    public static void afterDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static MedicalRec row(ListView lv, int p) {
        return (MedicalRec) lv.getAdapter().getItem(p);
    }

    static boolean onServer(String mrid) {
        return CaseApi.caseJson(mrid) != null;
    }
}
