package com.calvario.yyt.ui.work.suifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.data.SuiFangProjectItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Screens, clicks and server calls shared by the follow-up tests. */
abstract class SuiFangTestBase {

    @Before
    public void login() {
        TestSupport.login();
    }

    static <T extends Activity> T start(Class<T> c, Object... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof java.io.Serializable && !(extras[k + 1] instanceof String)) {
                i.putExtra((String) extras[k], (java.io.Serializable) extras[k + 1]);
            } else {
                i.putExtra((String) extras[k], (String) extras[k + 1]);
            }
        }
        return open(c, i);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        i.setClassName("com.calvario.yyt", c.getName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /** The screen that {@code from} started last, which must be of class c, opened. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** Hands the result of a finished chooser back to the screen that asked for it. */
    static void result(Activity parent, Activity child) {
        assertEquals(true, child.isFinishing());
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the screens' delayed work (pull-to-refresh waits 3 s) run, then the HTTP calls it makes,
     * until no request is in flight and the main looper is idle.
     */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            idle();
            quiet = httpBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // a frame, so that lists lay out the rows of what arrived
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Whether a KJHttp worker is running a request. */
    private static boolean httpBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("org.kymjs.kjframe.KJHttp")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks row p of a list with the view its adapter builds for it. */
    static void clickRow(AbsListView lv, int p) {
        View row = lv.getAdapter().getView(p, null, lv);
        lv.performItemClick(row, p, lv.getAdapter().getItemId(p));
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs one manager call and returns what it handed to onSuccess. */
    static Object follow(Consumer<SuiFangManager.onSuiFangManagerListener> call) {
        AtomicReference<Object> done = new AtomicReference<>();
        call.accept(new SuiFangManager.onSuiFangManagerListener() {
            public void onSuccess(Object o) {
                done.set(o);
            }

            public void onFailure(String msg) {
                done.set(new AssertionError(msg));
            }
        });
        TestSupport.waitFor(() -> done.get() != null);
        if (done.get() instanceof AssertionError) {
            throw (AssertionError) done.get();
        }
        return done.get();
    }

    /** The doctor's topics with their groups, as the overview loads them. */
    @SuppressWarnings("unchecked")
    static List<SuiFangIssueItem> topics() {
        return (List<SuiFangIssueItem>) follow(l -> manager().getAllList(new SuiFangManager.onAllSuiFangManagerListener() {
            public void onSuccess(Object o) {
                l.onSuccess(o);
            }

            public void onFailure(String msg) {
                l.onFailure(msg);
            }
        }));
    }

    /** Ids of one enrolment: topic, group, plan (with one node per name given), case and furid. */
    static class Fixture {
        String futid, fugid, fupid, mrid, furid;
    }

    @SuppressWarnings("unchecked")
    static Fixture enrolled(String caseName, String treatDate, String... nodeContents) {
        Fixture f = new Fixture();
        SuiFangManager m = manager();
        follow(l -> m.taskAdd("肺癌术后随访", "肺癌", l));
        f.futid = topics().get(0).getFutid();
        follow(l -> m.groupAdd(f.futid, "术后一年", "一年组", l));
        f.fugid = topics().get(0).getList().get(0).getFugid();
        follow(l -> m.planAdd("术后复查方案", "复查方案", "复查方案", "0", l));
        f.fupid = ((List<SuiFangProjectItem>) follow(l -> m.planList("1", l))).get(0).getFupid();
        for (String fucid : nodeContents) {
            follow(l -> m.nodeAdd(f.fupid, "1", 30, fucid, l));
        }
        f.mrid = newCase(caseName, treatDate);
        follow(l -> m.suifangAdd(f.fugid, f.mrid + ",", f.fupid + ",", "2024-3-1", l));
        f.furid = ((List<SuiFangMrPlanItem>) follow(l -> m.mrPlanList(f.mrid, l))).get(0).getFurid();
        return f;
    }

    static SuiFangManager manager() {
        return new SuiFangManager(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** A case of the logged-in doctor, added through the app's case manager; its mrid. */
    static String newCase(String name, String treatDate) {
        MedicalRec m = new MedicalRec();
        m.setAttribut("mrname", name);
        m.setAttribut("mrsex", "1");
        m.setAttribut("mrage", "56");
        m.setAttribut("mrphone", "15900009001");   // 王芳 (p9001) of the patients' app
        if (treatDate != null) {
            m.setAttribut("mrtdate", treatDate);
        }
        return (String) follow(l -> new MedicalRecManager(org.robolectric.RuntimeEnvironment.getApplication())
                .addMedicalRec(m, new MedicalRecManager.onMedicalRecManagerListener() {
                    public void onSuccess(Object o) {
                        l.onSuccess(o);
                    }

                    public void onFailure(String msg) {
                        l.onFailure(msg);
                    }
                }));
    }
}
