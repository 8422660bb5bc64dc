/*
 * Robolectric tests of two WebView-based study viewers, MyYingXiangDetailActivity and
 * ImageViewerActivity. Toolbar buttons and seek bars are checked by the javascript: URL they load
 * into the page, read from the WebView shadow's last loaded URL. Data comes the other way through
 * the bridge registered as "interaction", whose setters fill the structure and isodose lists. open
 * keeps the screen and its WebView in fields that tap and shown rely on, so each test calls open
 * first.
 */
package com.calvario.yyt.ui.message.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.TestSupport;
import com.calvario.yyt.bean.StructureInfo;
import com.calvario.yyt.ui.work.yingxiang.MyYingXiangDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The study viewer and the image workstation with their bars and lists. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Two structures, s1 and s2, each with volume, dose statistics and an RGB color, in the JSON
     * shape setStructuresData takes.
     */
    static final String STRUCTURES = "[{\"structureId\":\"s1\",\"structureName\":\"GTV\",\"volume\":12.5,\"max\":60,"
            + "\"min\":50,\"mean\":55,\"color\":[255,0,0]},{\"structureId\":\"s2\",\"structureName\":\"CTV\",\"volume\":30,"
            + "\"max\":58,\"min\":40,\"mean\":50,\"color\":[0,0,255]}]";
    /**
     * Two isodose levels, 95 and 50, each with a display name and an RGB color.
     */
    static final String DOSES = "[{\"isoDoseLevel\":95,\"isoDoseLevelName\":\"95%\",\"color\":[0,255,0]},"
            + "{\"isoDoseLevel\":50,\"isoDoseLevelName\":\"50%\",\"color\":[0,128,255]}]";

    /**
     * Set by open; tap and shown look up views on this screen.
     */
    private Activity a;
    /**
     * The page WebView of the screen held in a.
     */
    private WebView web;

    private <T extends Activity> T open(Class<T> cls, Intent i) {
        T t = Robolectric.buildActivity(cls, i).setup().get();
        a = t;
        // The WebView is taken as child 0 of the wb_msg_content container, not found by an id of
        // its own.
        web = (WebView) ((ViewGroup) a.findViewById(R.id.wb_msg_content)).getChildAt(0);
        return t;
    }

    /** Taps the view `id` of the screen and returns what the page was asked to run. */
    private String tap(int id) {
        a.findViewById(id).performClick();
        // Runs posted work, so a load triggered through a handler is recorded before the URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the tap loads nothing, this is an earlier step's URL; tests ignore the result of such
        // taps.
        return shadowOf(web).getLastLoadedUrl();
    }

    private int shown(int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void studyViewerLoadsTheStudyFillsItsListsAndItsTwoBarsCallThePage() {
        // The viewer needs a logged-in session.
        TestSupport.login();
        MyYingXiangDetailActivity viewer = open(MyYingXiangDetailActivity.class, new Intent().putExtra("pid", "pacs003"));
        // The "pid" extra becomes the aid query parameter of the viewer URL.
        assertEquals("http://www.imaging-viewer.example/dicom?aid=pacs003", shadowOf(web).getLastLoadedUrl());
        MyYingXiangDetailActivity.WNativeInteraction page =
                (MyYingXiangDetailActivity.WNativeInteraction) shadowOf(web).getJavascriptInterface("interaction");
        // Calls the bridge as the page would, with the two lists and the DICOM attributes.
        page.setStructuresData(STRUCTURES);
        page.setISODosesData(DOSES);
        page.setDicomAttributs("{\"patientName\":\"ZHANG^SAN\",\"patientID\":\"P003\",\"planLabel\":\"Plan1\","
                + "\"planDate\":\"20240303\",\"planTime\":\"0830\"}");
        // Lets the posted list and attribute updates run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // main bar
        assertEquals("javascript:reset()", tap(R.id.btn_reset));
        assertEquals("javascript:lookup()", tap(R.id.btn_lookover));
        assertEquals("javascript:move()", tap(R.id.btn_move));
        assertEquals("javascript:dicomInfoShow(true)", tap(R.id.btn_show_dicominfo));
        // Asking the page to show DICOM info also makes the native info panel visible.
        assertEquals(View.VISIBLE, shown(R.id.fl_dicom_info));

        // ticking a structure sends the checked ones by id and name; a reused row keeps the other's state
        ListView structures = a.findViewById(R.id.lv_structures);
        assertEquals(2, structures.getAdapter().getCount());
        View row = structures.getAdapter().getView(0, null, structures);
        // Ticking row 0 sends the ticked structures as an escaped JSON string in a
        // structuresSelectChanged call, starting with s1 and its name.
        row.findViewById(R.id.rl_select).performClick();
        String sent = shadowOf(web).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("javascript:structuresSelectChanged(\"[{\\\"structureId\\\":\\\"s1\\\""));
        assertTrue(sent, sent.contains("\\\"structureName\\\":\\\"GTV\\\""));
        // Row 1 drawn into row 0's view: the tick stays on item 0 and item 1 stays clear, so
        // selection lives in the items, not the views.
        structures.getAdapter().getView(1, row, structures);
        assertTrue(((StructureInfo) structures.getAdapter().getItem(0)).isState());
        assertFalse(((StructureInfo) structures.getAdapter().getItem(1)).isState());

        // Switches the side list to the isodose tab.
        a.findViewById(R.id.rb_show_iosdoses).performClick();
        ListView doses = a.findViewById(R.id.lv_isodose);
        // Ticking row 1, level 50, sends a list that starts with that level.
        doses.getAdapter().getView(1, null, doses).findViewById(R.id.rl_select).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:isodosesSelectChanged(\"[{\\\"isoDoseLevel\\\":50"));

        // play and speed
        tap(R.id.btn_show_playbar);
        // Opening the play bar shows the second bar with the play controls.
        assertEquals(View.VISIBLE, shown(R.id.fl_editbar_two));
        assertEquals(View.VISIBLE, shown(R.id.rl_play_bar));
        assertEquals("javascript:autoplay(true)", tap(R.id.btn_play));
        ((SeekBar) a.findViewById(R.id.sb_play_speed)).setProgress(20);
        assertEquals("javascript:setPlaySpeed(20)", shadowOf(web).getLastLoadedUrl());

        // second bar
        tap(R.id.btn_adjust_window);
        assertEquals(View.VISIBLE, shown(R.id.rl_window_bar));
        // The window bar replaces the play bar inside the second bar.
        assertEquals(View.GONE, shown(R.id.rl_play_bar));
        // Lung, bone and default presets send fixed center and width values, or null for the
        // default.
        assertEquals("javascript:setWindowing({wc: -400,ww:1500})", tap(R.id.btn_lung));
        assertEquals("javascript:setWindowing({wc: 400,ww:1800})", tap(R.id.btn_bone));
        assertEquals("javascript:setWindowing(null)", tap(R.id.btn_window_default));
        tap(R.id.btn_rotate);
        assertEquals("javascript:rotate(-90)", tap(R.id.btn_rotate_left));
        tap(R.id.btn_adjust_sharpen);
        assertEquals("javascript:sharpen({amount: 150,radius: 1,threshold: 3})", tap(R.id.btn_sharpen1));
        tap(R.id.btn_adjust_brightness);
        ((SeekBar) a.findViewById(R.id.sb_contrast)).setProgress(57);
        assertEquals("javascript:changeContrast(5)", shadowOf(web).getLastLoadedUrl());
        tap(R.id.btn_draw);
        assertEquals("javascript:drawLine()", tap(R.id.btn_draw_line));
        // Turning back stops playback and hides the second bar.
        assertEquals("javascript:autoplay(false)", tap(R.id.btn_turn_back));
        assertEquals(View.GONE, shown(R.id.fl_editbar_two));

        // the DICOM attributes dialog shows what the page gave
        viewer.showDicomAttributs();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("dicomattributs");
        assertEquals("ZHANG^SAN", ((TextView) dialog.getDialog().findViewById(R.id.tv_patient_name)).getText());
        assertEquals("Plan1", ((TextView) dialog.getDialog().findViewById(R.id.tv_plan_label)).getText());

        // turning the device re-creates both viewers with their bars
        Robolectric.buildActivity(MyYingXiangDetailActivity.class, new Intent().putExtra("pid", "pacs003")).setup().recreate();
        Robolectric.buildActivity(ImageViewerActivity.class, new Intent()
                .putExtra(ImageViewerActivity.FLAG_IMAGESTATION_URL, "http://www.imaging-viewer.example/dicom/web?aid=pacs004")).setup().recreate();
    }

    @Test
    public void workstationLoadsItsUrlServesTheScriptsAndRunsTheFullBarWithItsBridge() throws Exception {
        String nurl = "http://www.imaging-viewer.example/dicom/web?aid=pacs004";
        open(ImageViewerActivity.class, new Intent().putExtra(ImageViewerActivity.FLAG_IMAGESTATION_URL, nurl));
        assertEquals(nurl, shadowOf(web).getLastLoadedUrl());

        // The client answers viewer-tools.js itself, even with a query string; the body must
        // mention that file.
        WebResourceResponse js = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "http://www.imaging-viewer.example/static/viewer-tools.js?v=2");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = js.getData()) {
            // InputStream.transferTo copies the whole body before it is decoded as UTF-8.
            in.transferTo(body);
        }
        assertTrue(body.toString("UTF-8").contains("viewer-tools.js"));
        // Other scripts return null, so the WebView loads them as usual.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://www.imaging-viewer.example/app.js"));

        ImageViewerActivity.WNativeInteraction page =
                (ImageViewerActivity.WNativeInteraction) shadowOf(web).getJavascriptInterface("interaction");
        // The workstation registers the same bridge name as the study viewer.
        assertNotNull(page);
        page.setStructuresData(STRUCTURES);
        page.setISODosesData(DOSES);
        // Lets the posted list updates run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView structures = a.findViewById(R.id.lv_structures);
        assertEquals(2, structures.getAdapter().getCount());
        // Opens the isodose tab to check its list of two.
        a.findViewById(R.id.rb_show_iosdoses).performClick();
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_isodose)).getAdapter().getCount());

        tap(R.id.btn_zoom);
        // The zoom bar takes the place of the main toolbar.
        assertEquals(View.VISIBLE, shown(R.id.rl_pic_zoom_bar));
        assertEquals(View.GONE, shown(R.id.rl_main_toolbar));
        assertEquals("javascript:zoomImageIn()", tap(R.id.btn_pic_zoom_in));
        // Turning back sends autoplay(false) and brings the main toolbar back.
        assertEquals("javascript:autoplay(false)", tap(R.id.btn_turn_back));
        assertEquals(View.VISIBLE, shown(R.id.rl_main_toolbar));
        tap(R.id.btn_adjust_window);
        // The workstation's window bar has a head preset; bone and default send the same values as
        // in the study viewer.
        assertEquals("javascript:setWindowing({wc: 90,ww:350})", tap(R.id.btn_head));
        assertEquals("javascript:setWindowing({wc: 400,ww:1800})", tap(R.id.btn_bone));
        assertEquals("javascript:setWindowing(null)", tap(R.id.btn_window_default));
        assertEquals("javascript:dicomInfoShow(true)", tap(R.id.btn_show_dicominfo));
        assertEquals(View.VISIBLE, shown(R.id.fl_dicom_info));
        // A second tap of the same button hides the info again and tells the page false.
        assertEquals("javascript:dicomInfoShow(false)", tap(R.id.btn_show_dicominfo));
        assertEquals(View.GONE, shown(R.id.fl_dicom_info));

        // the title bar: its view menu switches the page's view, its DICOM button shows the attributes
        a.findViewById(R.id.btn_change_view).performClick();
        // The view menu is a popup whose content is itself a ListView.
        ListView views = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(views).performItemClick(1);
        // Item 1 sends changeView(1) and hides the main toolbar.
        assertEquals("javascript:changeView(1)", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, shown(R.id.rl_main_toolbar));
        tap(R.id.btn_show_attributs);
        // The title bar's attributes button adds the dialog fragment tagged "dicomattributs".
        assertTrue(a.getFragmentManager().findFragmentByTag("dicomattributs").isAdded());
    }
}
