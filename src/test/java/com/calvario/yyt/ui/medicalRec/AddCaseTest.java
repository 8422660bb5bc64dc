/*
 * Runs the native new-case form and its attachment flow end to end under Robolectric against the
 * test server, checking both the screens and the server's copy of the case. Child screens are
 * followed by hand. `started` pulls the matching request from the parent's queue of activities
 * started for a result, and `next` builds the child from that intent and records the request in
 * `asked`. `back` then returns the finished child's result to the parent with the original
 * request. The photo test also serves a fake album through a MediaStore provider whose rows come
 * from `Media.pictures`.
 */
package com.calvario.yyt.ui.medicalRec;

import static com.calvario.yyt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.server.CaseApi;
import com.calvario.yyt.ui.LoginRegisterMainTest;
import com.calvario.yyt.ui.medicalRec.activity.ImageBucketChooseActivity;
import com.calvario.yyt.ui.medicalRec.activity.ImageChooseActivity;
import com.calvario.yyt.ui.medicalRec.activity.ImageZoomActivity;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The native new-case form and an attachment with photos. */
@RunWith(RobolectricTestRunner.class)
public class AddCaseTest {

    /** Two pictures in the album "Camera" of MediaStore. */
    public static class Media extends LoginRegisterMainTest.MediaStoreScan {
        /**
         * This field is static because Robolectric builds the provider itself. The test fills both
         * entries before registering it.
         */
        static File[] pictures = new File[2];

        /**
         * Selection, arguments and order are ignored, so every query returns both pictures.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Columns are named after the caller's projection, and each row supplies three values:
            // an id, a file path and the bucket name. MatrixCursor rejects a row whose length
            // differs from the projection, so the query only works for three-column projections.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < pictures.length; i++) {
                // Ids start at 1, so the first picture is id 1 and the second id 2. Both share the
                // bucket "Camera", which gives the single album seen later.
                c.addRow(new Object[]{String.valueOf(i + 1), pictures[i].getPath(), "Camera"});
            }
            return c;
        }
    }

    /**
     * Each test starts logged in, with the global data loaded.
     */
    @Before
    public void setUp() {
        TestSupport.login();
        AtomicBoolean loaded = new AtomicBoolean();
        // `onFailure` leaves the flag false, so only a successful load ends the wait below.
        GlobelDataCenter.create(RuntimeEnvironment.getApplication()).load(new GlobelDataCenter.GlobelDataLoadCallback() {
            public void onFinish() { loaded.set(true); }
            public void onFailure(String s) { }
        });
        waitFor(loaded::get);
    }

    /**
     * Writes through TextView, so the same helper works for EditText fields and for text labels
     * such as the diagnosis date.
     */
    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Maps each child activity built by `next` to the request that started it. `back` needs the
     * original intent so the parent receives the result for the right request.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> asked = new HashMap<>();

    /** Waits until `from` has started an activity whose class or action is `what`; its request. */
    private static ShadowActivity.IntentForResult started(Activity from, String what) {
        // The queue is read inside the wait because the request may be posted asynchronously after
        // the click.
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<>();
        waitFor(() -> {
            ShadowActivity.IntentForResult f;
            // Entries that do not match are taken off the queue and dropped. The loop stops at the
            // first match, so later requests stay queued for the next call.
            while (found.get() == null && (f = shadowOf(from).getNextStartedActivityForResult()) != null) {
                Intent i = f.intent;
                // `&&` binds tighter than `||`: a match is either the intent's action or, when it
                // names a component, that component's class name. Implicit intents such as the
                // camera capture are matched by action.
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                    found.set(f);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for `from` to start `cls` for a result and starts it from that intent. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Matching by class name means the parent must have started `cls` for a result, not with a
        // plain startActivity.
        ShadowActivity.IntentForResult f = started(from, cls.getName());
        ActivityController<T> c = Robolectric.buildActivity(cls, f.intent).setup();
        asked.put(c.get(), f);
        return c;
    }

    /** Hands the result of the finished `child` back to `parent`. */
    private void back(Activity parent, Activity child) {
        // The child's result code and result intent are final only once it has called finish.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(asked.get(child).intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Gender position 2 is stored as mrsex "2" on the server. The date is typed as "2024-6-18" and
     * comes back as "2024-06-18" in the diagnosis screen.
     */
    private static void fillForm(Activity add) {
        set(add, R.id.et_medical_name, "吴青");
        set(add, R.id.et_medical_age, "52");
        set(add, R.id.et_medical_phone, "13855556666");
        set(add, R.id.tv_diagnose_time, "2024-6-18");
        set(add, R.id.et_diagnose_main, "结肠癌");
        ((Spinner) add.findViewById(R.id.sp_medical_gender)).setSelection(2);
    }

    @Test
    public void nativeFormSavesTheCaseAndThePatientAndDiagnosisScreensUpdateIt() {
        // Both the first failed save and the later successful ones go through the same top button.
        AddMedicalRecActivity add = Robolectric.buildActivity(AddMedicalRecActivity.class).setup().get();
        // an age past an int's range is refused with a toast, not a crash
        fillForm(add);
        set(add, R.id.et_medical_age, "99999999999");
        // 99999999999 is larger than the int maximum of 2147483647, so the age parse fails and the
        // form shows the age toast instead.
        add.findViewById(R.id.ll_top_btn).performClick();
        assertEquals("请输入正确年龄！", ShadowToast.getTextOfLatestToast());
        // Refilling restores the age to 52 before the case is saved.
        fillForm(add);
        // Opening the patient screen saves the case first: the record passed to it already carries
        // an mrid that the server knows.
        add.findViewById(R.id.rl_patient_message).performClick();
        EditPatientMessageActivity patient = next(add, EditPatientMessageActivity.class).get();
        MedicalRec rec = (MedicalRec) patient.getIntent().getSerializableExtra("medicalRec");
        Map<String, Object> onServer = CaseApi.caseJson(rec.getMrid());
        assertEquals("吴青", onServer.get("mrname"));
        assertEquals("2", onServer.get("mrsex"));
        // The gender selection is carried over from the form to the patient screen.
        assertEquals(2, ((Spinner) patient.findViewById(R.id.sp_patient_gender)).getSelectedItemPosition());
        assertEquals("13855556666", text(patient, R.id.et_patient_phone));

        set(patient, R.id.et_patient_tel_1, "13855557777");
        set(patient, R.id.et_patient_id_card, "110101197201010011");
        // Saving the patient screen writes straight to the server. The result handed back to the
        // form is followed by reads of the server copy.
        patient.findViewById(R.id.ll_top_btn).performClick();
        back(add, patient);
        assertEquals("13855557777", onServer(rec).get("mrphone1"));
        assertEquals("110101197201010011", onServer(rec).get("mridnum"));

        add.findViewById(R.id.rl_diagnose_message).performClick();
        EditDiagnoseMessageActivity diagnose = next(add, EditDiagnoseMessageActivity.class).get();
        // The date typed without zero padding arrives in the diagnosis screen normalised to
        // two-digit month and day.
        assertEquals("2024-06-18", text(diagnose, R.id.tv_diagnose_time));
        ((Spinner) diagnose.findViewById(R.id.sp_diagnose_type)).setSelection(1);
        set(diagnose, R.id.et_diagnose_number, "MZ20240618");
        set(diagnose, R.id.et_diagnose_main, "结肠腺癌");
        diagnose.findViewById(R.id.ll_top_btn).performClick();
        back(add, diagnose);
        // The diagnosis returned by the child screen replaces the text in the form's own field.
        assertEquals("结肠腺癌", text(add, R.id.et_diagnose_main));
        assertEquals("1", onServer(rec).get("mrnumbertype"));
        assertEquals("MZ20240618", onServer(rec).get("mrnumber"));

        // a later save updates the same case
        set(add, R.id.et_medical_age, "53");
        // This save updates the case with the mrid already on the server, not a new one. It keeps
        // the diagnosis that came back from the diagnosis screen and finishes the form.
        add.findViewById(R.id.ll_top_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals("53", onServer(rec).get("mrage"));
        assertEquals("结肠腺癌", onServer(rec).get("mrprimarydiag"));

        // the read-only screens show the case with their fields locked
        Intent show = new Intent().putExtra("medicalRec", diagnoseReturn(diagnose));
        ShowPatientMessageActivity sp = Robolectric.buildActivity(ShowPatientMessageActivity.class, show).setup().get();
        assertEquals("13855557777", text(sp, R.id.et_patient_tel_1));
        assertEquals(2, ((Spinner) sp.findViewById(R.id.sp_patient_gender)).getSelectedItemPosition());
        assertFalse(sp.findViewById(R.id.et_patient_name).isEnabled());
        ShowDiagnoseMessageActivity sd = Robolectric.buildActivity(ShowDiagnoseMessageActivity.class, show).setup().get();
        assertEquals("MZ20240618", text(sd, R.id.et_diagnose_number));
        assertEquals(1, ((Spinner) sd.findViewById(R.id.sp_diagnose_type)).getSelectedItemPosition());
        assertFalse(sd.findViewById(R.id.sp_diagnose_type).isEnabled());
    }

    /**
     * The result intent of a finished activity is still readable through its shadow.
     */
    private static MedicalRec diagnoseReturn(Activity diagnose) {
        return (MedicalRec) shadowOf(diagnose).getResultIntent().getSerializableExtra("medicalRecReturn");
    }

    /**
     * Each call fetches the case again, so each assertion sees the server state at that moment.
     */
    private static Map<String, Object> onServer(MedicalRec rec) {
        return CaseApi.caseJson(rec.getMrid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attachmentWithPickedAndTakenPhotosIsUploadedListedAndEdited() throws Exception {
        // Two small files are written to a temporary album directory. Each starts with the PNG
        // signature bytes and ends with its index, so the two contents differ.
        File dir = Files.createTempDirectory("album").toFile();
        for (int i = 0; i < 2; i++) {
            Media.pictures[i] = new File(dir, "p" + i + ".png");
            Files.write(Media.pictures[i].toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
        }
        // Registered under the MediaStore authority, so the album and picture screens query
        // `Media` instead of the device's media store.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        ActivityController<AddMedicalRecActivity> addCtl = Robolectric.buildActivity(AddMedicalRecActivity.class).setup();
        AddMedicalRecActivity add = addCtl.get();
        fillForm(add);
        // The add button opens the attachment screen for the case just saved. Its mrid extra is
        // used at the end to read the case detail from the server.
        add.findViewById(R.id.btn_medical_add).performClick();
        ActivityController<AddAttachmentActivity> attCtl = next(add, AddAttachmentActivity.class);
        AddAttachmentActivity att = attCtl.get();
        // Spinner position 2 is the type later shown as "化验单" in the attachment row.
        String mrid = att.getIntent().getStringExtra("mrid");
        ((Spinner) att.findViewById(R.id.sp_type)).setSelection(2);
        set(att, R.id.et_add_book, "血常规");

        // the "+" cell → album → two pictures of the album
        GridView grid = att.findViewById(R.id.gd_add_photo);
        // With no pictures yet, the only cell at position 0 is the "+" cell, which opens a popup
        // offering album or camera.
        grid.performItemClick(null, 0, 0);
        PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The attachment screen is paused while a child screen is in front and resumed afterwards.
        // The grid is only checked after resume.
        attCtl.pause();
        Intent toBuckets = started(att, ImageBucketChooseActivity.class.getName()).intent;
        // An empty attachment asks the album screens for at most 9 pictures.
        assertEquals(9, toBuckets.getIntExtra("can_add_image_size", 0));
        Activity buckets = Robolectric.buildActivity(ImageBucketChooseActivity.class, toBuckets).setup().get();
        ListView albums = buckets.findViewById(R.id.bucket_listview);
        // Both fake pictures share the bucket "Camera", giving exactly one album.
        assertEquals(1, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        // Picking an album starts the picture screen for a result and closes the album list.
        assertTrue(buckets.isFinishing());
        Activity choose = Robolectric.buildActivity(ImageChooseActivity.class,
                started(buckets, ImageChooseActivity.class.getName()).intent).setup().get();
        GridView pictures = choose.findViewById(R.id.gridview);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        // The finish label counts picked pictures against the limit: 2 picked of 9.
        assertEquals("完成(2/9)", text(choose, R.id.finish_btn));
        // No result is handed back here. After resume the grid holds the 2 pictures plus the "+"
        // cell, 3 cells in all.
        choose.findViewById(R.id.finish_btn).performClick();
        attCtl.resume();
        assertEquals(3, grid.getAdapter().getCount());

        // a picture opened in the zoom screen and removed there
        grid.performItemClick(null, 0, 0);
        attCtl.pause();
        ActivityController<ImageZoomActivity> zoomCtl = next(att, ImageZoomActivity.class);
        // The zoom title is the current index over the total: the first of 2 pictures. The top
        // button removes the current picture, leaving 1 of 1.
        assertEquals("1/2", text(zoomCtl.get(), R.id.ll_top_title));
        zoomCtl.get().findViewById(R.id.ll_top_btn).performClick();
        assertEquals("1/1", text(zoomCtl.get(), R.id.ll_top_title));
        zoomCtl.get().findViewById(R.id.ll_back_btn).performClick();
        back(att, zoomCtl.get());
        attCtl.resume();
        // One picture plus the "+" cell leaves 2 cells.
        assertEquals(2, grid.getAdapter().getCount());

        // one taken with the camera
        grid.performItemClick(null, 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        attCtl.pause();
        // The camera request is matched by action, because the capture intent names no component.
        ShadowActivity.IntentForResult camera = started(att, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing bytes to the EXTRA_OUTPUT path puts a file where a camera app would leave the
        // photo. The result is then sent with null data, since the photo is read from that path.
        Files.write(new File(out.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(att).receiveResult(camera.intent, Activity.RESULT_OK, null);
        attCtl.resume();
        // Two pictures plus the "+" cell make 3 cells.
        assertEquals(3, grid.getAdapter().getCount());

        att.findViewById(R.id.ll_top_btn).performClick();
        back(add, att);
        ListView rows = add.findViewById(R.id.lv_medical_recs);
        // The case list of the form now shows one attachment, labelled with the type chosen by
        // spinner position 2.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("化验单", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_attachment_type)).getText());
        List<Map<String, Object>> onServer = (List<Map<String, Object>>) caseDetail(mrid).get("list");
        assertEquals(1, onServer.size());
        assertEquals("血常规", onServer.get(0).get("maabstract"));
        // The server's copy has one attachment with its abstract and two images. The picture
        // removed in the zoom screen is not uploaded.
        assertEquals(2, ((List<?>) onServer.get(0).get("imgs")).size());

        // the row opens the edit screen, whose result replaces it
        rows.performItemClick(null, 0, 0);
        EditAttachmentActivity edit = next(add, EditAttachmentActivity.class).get();
        assertEquals("血常规", text(edit, R.id.et_add_book));
        set(edit, R.id.et_add_book, "血常规复查");
        // The edit screen fills in the attachment's maid after it opens, and saving waits until
        // that id is there.
        waitFor(() -> edit.item.getMaid() != null);
        edit.findViewById(R.id.ll_top_btn).performClick();
        back(add, edit);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The returned attachment replaces the list row in place. The server's detail shows the
        // new abstract as well.
        assertEquals("血常规复查", ((AttachmentItem) rows.getAdapter().getItem(0)).getMaabstract());
        assertEquals("血常规复查", ((List<Map<String, Object>>) caseDetail(mrid).get("list")).get(0).get("maabstract"));
    }

    /**
     * Reads the case detail straight from the test server's HTTP endpoint rather than through the
     * app. NO_PROXY keeps any system proxy out of the request. The body is decoded as UTF-8 and
     * parsed by fastjson into a map. The mrid is appended to the query without URL encoding.
     */
    private static Map<String, Object> caseDetail(String mrid) throws Exception {
        java.net.URL u = new java.net.URL(TestSupport.server().base() + "/api/case/detail?mrid=" + mrid);
        try (java.io.InputStream in = u.openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
