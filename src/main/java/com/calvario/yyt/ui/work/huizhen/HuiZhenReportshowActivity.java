/*
 * Shows a consultation report in an embedded WebView and, depending on the showFlag passed in the
 * intent, offers one of two action bars: one for writing the report and applying for review, the
 * other for approving or rejecting it. initData reads ciid, showFlag and mcireport from the
 * intent, and initWidget uses them to load the report page and choose which bar is visible.
 * Writing the report opens another screen for a result, and onActivityResult reloads the page when
 * that screen returns. Approve, reject and apply each go through a confirmation dialog and then a
 * ConsultationManager call, and the screen closes once that call reports success.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 会诊报告展示页面
 */
public class HuiZhenReportshowActivity extends BaseActivity{

    @BindView(id = R.id.webView_report_show, click = true)
    WebView webViewLogging;
    @BindView(id = R.id.ll_top_title, click = true)
    TextView titleTv;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_inreport, click = true)
    LinearLayout llInReport;
    @BindView(id = R.id.ll_report, click = true)
    LinearLayout llReport;
    @BindView(id = R.id.tv_report_write, click = true)
    TextView tvReportWrite;
    @BindView(id = R.id.tv_report_check, click = true)
    TextView tvReportCheck;

    @BindView(id = R.id.tv_inreport_back, click = true)
    TextView tvInReportBack;
    @BindView(id = R.id.tv_inreport_ok, click = true)
    TextView tvInReportOK;

    /**
     * Request code for HuiZhenReportActivity; only a RESULT_OK answer is read, and its
     * backcireport extra replaces the local report text.
     */
    private static final int REQUEST_EDIT_REPORT = 9998;
    /**
     * Request code for the MyWebViewActivity writer screen.
     */
    private static final int REFRESH_WEBVIEW = 9999;

    /**
     * Consultation id from the intent; it goes into the report URL and into every server call made
     * here.
     */
    String ciid;
    String mcireport = "";
    /**
     * Review state set by the approve or reject dialog just before reportCheckConsultation reads
     * it: "2" for reject, "3" for pass.
     */
    String cirstate;
    /**
     * 0 hides both action bars, 1 shows llReport only, 2 shows llInReport only; a missing extra
     * defaults to 0.
     */
    int showFlag;

    ConsultationManager consultationManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_reportshow);

        int mStatusBarColor= getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        consultationManager = new ConsultationManager(this);

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTv.setText("会诊报告");


        // Depends on ciid having already been filled by initData before this runs.
        initWebView("http://www.report-host.example/webui/consultation/report?cid=" + ciid);


        // Any showFlag other than 0, 1 or 2 leaves both bars as the layout declares them.
        if(showFlag == 0){
            llReport.setVisibility(View.GONE);
            llInReport.setVisibility(View.GONE);
        }else if(showFlag == 1){
            llReport.setVisibility(View.VISIBLE);
            llInReport.setVisibility(View.GONE);
        }else if(showFlag == 2){
            llReport.setVisibility(View.GONE);
            llInReport.setVisibility(View.VISIBLE);
        }
    }

    public void initWebView(String url) {

        //初始化界面
        webViewLogging.loadUrl(url);
        // Loading the URL into the same view and returning true keeps followed links inside this
        // WebView instead of handing them to another app.
        webViewLogging.setWebViewClient(new WebViewClient() {
            //覆盖shouldOverrideUrlLoading 方法
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webViewLogging.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initData() {
        super.initData();

        // Absent extras come back as null, so mcireport can lose its empty-string default here.
        ciid = getIntent().getStringExtra("ciid");
        showFlag = getIntent().getIntExtra("showFlag", 0);
        mcireport = getIntent().getStringExtra("mcireport");

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only these five views react; other bound views with click enabled fall through to the
        // base handling.
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_report_write:
                huiZhenReportUpdate();
                break;
            case R.id.tv_report_check:
                showDialog("report_apply");
                break;
            case R.id.tv_inreport_back:
               showDialog("refuse_inreport");
                break;
            case R.id.tv_inreport_ok:
                showDialog("pass_inreport");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited report replaces mcireport so a later edit starts from it, and the page is
        // reloaded to show the server copy.
        if (requestCode == REQUEST_EDIT_REPORT && resultCode == RESULT_OK) {
            mcireport = data.getStringExtra("backcireport");
            initWebView("http://www.report-host.example/webui/consultation/report?cid=" + ciid);
        }else if(requestCode == REFRESH_WEBVIEW){
            initWebView("http://www.report-host.example/webui/consultation/report?cid=" + ciid);
        }
    }

    /**
     * Passes the current report text and id to the editor; the edited text comes back under
     * REQUEST_EDIT_REPORT.
     */
    public void huiZhenReportDetail(){
        Intent intent = new Intent(this, HuiZhenReportActivity.class);
        intent.putExtra("mcireport", mcireport);
        intent.putExtra("mcid", ciid);
        startActivityForResult(intent, REQUEST_EDIT_REPORT);
    }

    /**
     * Opens the shared web screen in its report-writing mode, chosen by the
     * consultation_reportwrite flag.
     */
    public void huiZhenReportUpdate(){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("cid", ciid);
        intent.putExtra("flag", "consultation_reportwrite");
        startActivityForResult(intent, REFRESH_WEBVIEW);
    }


    /**
     * 显示选择弹窗
     *
     * @param type
     */
    private void showDialog(String type) {
        // Each known type adds its own title, message and confirm action; an unrecognised type
        // still shows a dialog, with only the cancel button.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (type.equals("refuse_inreport")) {
            builder.setMessage("确定拒绝通过审核？");
            builder.setTitle("报告审核拒绝");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The state must be set before the call because
                            // reportCheckConsultation reads the field rather than taking it as an
                            // argument.
                            cirstate = "2";
                            reportCheckConsultation();
                        }
                    });
        } else if (type.equals("pass_inreport")) {
            builder.setMessage("确定通过审核？");
            builder.setTitle("报告审核通过");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cirstate = "3";
                            reportCheckConsultation();
                        }
                    });
        } else if (type.equals("report_apply")) {
            builder.setMessage("确定申请审核？");
            builder.setTitle("申请审核");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Applying for review sends only ciid; no state value is involved.
                            inreportConsultation();
                        }
                    });
        }

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void inreportConsultation(){
        // On success the server reply is toasted and the screen finishes; on failure only the
        // message is shown and the screen stays open so the action can be tried again.
        consultationManager.inreportConsultation(ciid, new ConsultationManager.onConsultationManagerListener(){

            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast( msg);
            }
        });

    }

    private void reportCheckConsultation(){

        // Sends ciid with the current cirstate; success and failure are handled the same way as in
        // inreportConsultation.
        consultationManager.reportCheckConsultation(ciid, cirstate, new ConsultationManager.onConsultationManagerListener(){

            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast( msg);
            }
        });

    }
}
