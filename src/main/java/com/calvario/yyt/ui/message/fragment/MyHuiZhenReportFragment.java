/*
 * Shows a consultation report in a WebView and lets the user write it, ask for it to be reviewed,
 * or pass or reject it under review. initData reads the consultation id, state flag and item from
 * the host activity's intent. initWidget needs those values to build the page URL and choose which
 * button bar to show. Each button opens a confirmation dialog, and confirming it calls
 * ConsultationManager; the success callback then switches the visible bar. A separate image path
 * runs from the gallery picker to the crop activity, saves the bitmap to external storage, uploads
 * it on an AsyncTask and inserts the returned image URL into the rich editor.
 */
package com.calvario.yyt.ui.message.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.FileImageUpload;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

public class MyHuiZhenReportFragment extends Fragment implements View.OnClickListener {


    /**
     * Request codes tell the two onActivityResult returns apart: the gallery pick comes first,
     * then the crop of the picked image.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int PHOTO_REQUEST_CUT = 2;

    View frgview;
    RelativeLayout rlReportShow, rlReportEdit;
    HorizontalScrollView scrollBars;
    LinearLayout llReport, llInReport;
    TextView tvReportWrite, tvReportCheck, tvInReportBack, tvInReportOK, tvTopBtn, tvChange;
    private RichEditor mEditor;
    /**
     * initTask rebuilds this before every upload, because a single AsyncTask instance can be
     * executed only once.
     */
    private AsyncTask asyncTask;
    WebView webViewLogging;
    ConsultationManager consultationManager;
    /**
     * cirstate is the review result sent by reportCheckConsultation ("2" rejects, "3" passes), and
     * the dialog sets it just before the call. ciid is the consultation id from the intent,
     * appended to every page URL and every manager call.
     */
    String cirstate, ciid;
    GroupItem groupItem;
    /**
     * Report HTML: seeded from huiZhenItem in initData, replaced on every editor text change, and
     * sent as-is by reportConsultation.
     */
    String mcireport = "";
    Uri uri;
    HuiZhenItem huiZhenItem;
    Expertgroup expertgroup;
    String showFlag;

    /**
     * Replaced in onCreateView by the list from the activity intent, then forwarded to the chat
     * settings screen.
     */
    List<Member> members = new ArrayList<>();

    /**
     * Absolute URL of the most recently uploaded image, built in the upload task's onPostExecute.
     */
    String headStr = "";


    /**
     * File path of the saved cropped image. It must be set before the upload task runs, because
     * doInBackground reads it.
     */
    private String path = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_my_hui_zhen_report, container, false);
        members = (List<Member>) getActivity().getIntent().getSerializableExtra("members");
        // initData must run before initWidget, because initWidget reads ciid and showFlag.
        initData();
        initWidget();
        return frgview;
    }

    public void initWidget() {
        llReport = (LinearLayout) frgview.findViewById(R.id.ll_report);
        tvReportWrite = (TextView) frgview.findViewById(R.id.tv_report_write);
        tvReportCheck = (TextView) frgview.findViewById(R.id.tv_report_check);
        llInReport = (LinearLayout) frgview.findViewById(R.id.ll_inreport);
        tvInReportBack = (TextView) frgview.findViewById(R.id.tv_inreport_back);
        tvInReportOK = (TextView) frgview.findViewById(R.id.tv_inreport_ok);
        webViewLogging = (WebView) frgview.findViewById(R.id.webView_report_show);
        scrollBars = (HorizontalScrollView) frgview.findViewById(R.id.scroll_bar);
        mEditor = (RichEditor) frgview.findViewById(R.id.editor);

        rlReportShow = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_report_show);
        rlReportEdit = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_report_edit);
        // The page starts in display mode with the edit panel hidden.
        rlReportShow.setVisibility(View.VISIBLE);
        rlReportEdit.setVisibility(View.GONE);

        initWebView("http://www.consult-host.example/webui/consultation/report?cid=" + ciid);
        // A showFlag of "4" shows the write and request-review bar, and "5" shows the pass and
        // reject bar. Any other value hides both bars.
        if (showFlag.equals("4")) {
            llReport.setVisibility(View.VISIBLE);
            llInReport.setVisibility(View.GONE);
        } else if (showFlag.equals("5")) {
            llReport.setVisibility(View.GONE);
            llInReport.setVisibility(View.VISIBLE);
        } else {
            llReport.setVisibility(View.GONE);
            llInReport.setVisibility(View.GONE);
        }
        tvReportWrite.setOnClickListener(this);
        tvReportCheck.setOnClickListener(this);
        tvInReportBack.setOnClickListener(this);
        tvInReportOK.setOnClickListener(this);
        // Keeps mcireport in step with the editor, so the finish button submits the current HTML.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mcireport = text;
            }
        });
        frgview.findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeGallery();
            }
        });
        frgview.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportConsultation();
            }
        });

    }

    /**
     * Applies the editor style and loads the current mcireport into the editor.
     */
    public void initEditorView() {
        mEditor.setEditorFontSize(22);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setHtml(mcireport);
    }


    /**
     * Loads the URL and keeps link navigation inside this WebView with JavaScript enabled.
     */
    public void initWebView(String url) {
        webViewLogging.loadUrl(url);
        webViewLogging.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The client loads the link itself and returns true, so navigation stays in this
                // view instead of going to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webViewLogging.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * When the host shows this fragment again after hiding it, the activity's shared top-bar
     * buttons are re-bound so they act for this page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initFindViewById();
        }
    }

    public void initFindViewById() {
        // The change and top buttons belong to the host activity's layout, not to this fragment's
        // view.
        tvChange = (TextView) getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.INVISIBLE);
        tvTopBtn = (TextView) getActivity().findViewById(R.id.ll_top_btn);
        tvTopBtn.setVisibility(View.VISIBLE);
        tvTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At click time these are read from the fragment arguments, not the activity
                // intent. This replaces the huiZhenItem that initData loaded.
                expertgroup = (Expertgroup) getArguments().getSerializable("expertgroup");
                groupItem = (GroupItem) getArguments().getSerializable("groupItem");
                huiZhenItem = (HuiZhenItem) getArguments().getSerializable("huiZhenItem");

                Intent intent = new Intent(getActivity(), MyApplyHuiZhenChatSettingActivity.class);
                intent.putExtra("expertgroup", expertgroup);
                intent.putExtra("egid", expertgroup.getEgid());
                intent.putExtra("groupItem", groupItem);
                intent.putExtra("huiZhenItem", huiZhenItem);
                // The cast selects the Serializable overload of putExtra for the list.
                intent.putExtra("members", (Serializable) members);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the values that drive the page: ciid for URLs and requests, showFlag for the button
     * bar, and the item's saved report.
     */
    public void initData() {
        consultationManager = new ConsultationManager(getActivity());
        ciid = getActivity().getIntent().getStringExtra("huizhenciid");
        showFlag = getActivity().getIntent().getStringExtra("cistate");
        huiZhenItem = (HuiZhenItem) getActivity().getIntent().getSerializableExtra("huiZhenItem");
        // Seeding mcireport with the stored report means the editor and a submit start from the
        // saved text, not from an empty string.
        mcireport = huiZhenItem.getCireport();
        Log.i("TAGTAGS", ciid + " ciid, " + mcireport + " mcireport");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Writing happens in the web page. The WebView loads the write page with the user's
            // access token, and the write button hides itself.
            case R.id.tv_report_write:
                rlReportShow.setVisibility(View.VISIBLE);
                rlReportEdit.setVisibility(View.GONE);
                tvReportWrite.setVisibility(View.GONE);
                initWebView("http://www.consult-host.example/web/consultation/reportwrite?access_token=" + SessionManager.getCurrentUser().getAccess_token() + "&cid=" + ciid);
                break;
            // The review buttons only open a confirmation dialog, and the request runs from its
            // positive button.
            case R.id.tv_report_check:
                showDialog("report_apply");
                break;
            case R.id.tv_inreport_back:
                showDialog("refuse_inreport");
                break;
            case R.id.tv_inreport_ok:
                showDialog("pass_inreport");
                break;

            default:
                break;
        }
    }

    /**
     * Builds a confirmation dialog for the given type. An unrecognised type gets only the cancel
     * button, with no title or message.
     */
    private void showDialog(String type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        if (type.equals("refuse_inreport")) {
            builder.setMessage("确定拒绝通过审核？");
            builder.setTitle("报告审核拒绝");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cirstate must be set before the call, because both the request and its
                    // success handler read it.
                    cirstate = "2";
                    reportCheckConsultation();
                }
            });
        } else if (type.equals("pass_inreport")) {
            builder.setMessage("确定通过审核？");
            builder.setTitle("报告审核通过");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cirstate = "3";
                    reportCheckConsultation();
                }
            });
        } else if (type.equals("report_apply")) {
            builder.setMessage("确定申请审核？");
            builder.setTitle("申请审核");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    inreportConsultation();
                }
            });
        }
        // Cancel only dismisses the dialog, so no request is sent.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * Asks the server to put the consultation under review. On success the bar changes to the pass
     * and reject buttons, as for showFlag "5".
     */
    private void inreportConsultation() {
        consultationManager.inreportConsultation(ciid, new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                llReport.setVisibility(View.GONE);
                llInReport.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * On success, "3" (passed) hides both bars, and "2" (rejected) brings back the write bar, as
     * for showFlag "4".
     */
    private void reportCheckConsultation() {
        consultationManager.reportCheckConsultation(ciid, cirstate, new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                if (cirstate.equals("3")) {
                    llReport.setVisibility(View.GONE);
                    llInReport.setVisibility(View.GONE);
                } else if (cirstate.equals("2")) {
                    llReport.setVisibility(View.VISIBLE);
                    llInReport.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Submits mcireport. On success it returns to display mode and reloads the write page with the
     * access token.
     */
    private void reportConsultation() {
        consultationManager.reportConsultation(ciid, mcireport, new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                rlReportShow.setVisibility(View.VISIBLE);
                rlReportEdit.setVisibility(View.GONE);
                initWebView("http://www.consult-host.example/web/consultation/reportwrite?access_token=" + SessionManager.getCurrentUser().getAccess_token() + "&cid=" + ciid);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Opens an image picker. The chosen image comes back to onActivityResult with
     * PHOTO_REQUEST_GALLERY.
     */
    public void takeGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Asks for a 3:4 crop returned inline as a bitmap ("return-data") rather than as a file. The
     * result arrives as PHOTO_REQUEST_CUT with the bitmap in the "data" extra.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Writes the bitmap under a "myimage" folder in external storage, named after the current time
     * in milliseconds; for example, 12345 ms gives "12345.jpg". Write errors are only printed, and
     * the File is returned either way.
     */
    public static File saveFile(Bitmap bm) {
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        // A new name gets its parent folders created. A name already taken within the same
        // millisecond is deleted first so it is rewritten.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile(); //新建文件存储路径，如果不存在
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(vFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vFile;
    }

    /**
     * Builds a fresh upload task. doInBackground uploads the file at path and returns the server
     * response, and onPostExecute handles it on the UI thread.
     */
    private void initTask() {
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String response = FileImageUpload.uploadFile(new File(path), "http://www.consult-host.example/api/upload?action=uploadimage");
                return response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The screen may have been left while the upload ran.
                if (getActivity() == null) {
                    return;
                }
                // A response of "0" counts as failure. Any other response is reported as a success
                // and then parsed as JSON, and an image is inserted only when "state" is
                // "SUCCESS".
                if (o.toString().equals("0")) {
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        if (jsonObject.getString("state").equals("SUCCESS")) {
                            String imageurl = jsonObject.getString("url");
                            headStr = imageurl;
                            // The server returns a relative URL, so the site's host prefix is
                            // added in front. For example, "/upload/a.png" becomes that host
                            // followed by "/upload/a.png".
                            headStr = "http://www.consult-host.example" + headStr;
                            mEditor.insertImage(headStr, null);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                // 从相册返回的数据
                if (data != null) {
                    // The picked URI is kept in a field and cropped. Null data, such as from a
                    // cancelled pick, skips the crop.
                    uri = data.getData();
                    crop(uri);
                }

                break;
            case PHOTO_REQUEST_CUT:
                // 从剪切图片返回的数据
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped bitmap comes from the "data" extra. If it is null, nothing
                        // is saved or uploaded.
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap == null) {
                            break;
                        }
                        // 保存图片并上传
                        path = MyHuiZhenReportFragment.saveFile(bitmap).getPath();
                        Log.i("pathTAG", path + "");
                        // The file is saved and path set before the task is built and run, since
                        // the upload reads the file from path.
                        initTask();
                        // The single null parameter is ignored by doInBackground.
                        asyncTask.execute(new Object[]{null});
                    }
                }
                break;

        }
    }
}
