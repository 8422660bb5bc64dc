/*
 * Shows one consultation's summary fields and an embedded web page, either the case record or the
 * audit view depending on the showFlag extra. It also lets the reviewer approve, or through a
 * bottom popup request more material or refuse. Each choice writes a state code into cistateStr
 * and submits it with incheckConsultation, and a successful submit closes the screen. The
 * constructor builds the access-token query from the current session user. initData must run
 * before initWidget, which reads huiZhenItem, showFlag, mrid and cid.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.text.SimpleDateFormat;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class HuiZhenMedicalActivity extends BaseActivity {
    private static final String TAG = "HuiZhenMedicalActivity";

    HuiZhenItem huiZhenItem;
    @BindView(click = false, id = R.id.tv_huizhen_team_name)
    TextView tvTeamName;
    @BindView(click = false, id = R.id.tv_huizhen_patient_name)
    TextView tvPatientName;
    @BindView(click = false, id = R.id.tv_huizhen_status)
    TextView tvStatus;
    @BindView(click = true, id = R.id.tv_report_ok)
    TextView tvReportOK;
    @BindView(click = true, id = R.id.tv_report_back)
    TextView tvReportBack;
    @BindView(click = false, id = R.id.tv_huizhen_phone)
    TextView tvPhone;
    @BindView(click = false, id = R.id.ll_report)
    LinearLayout llReport;

    @BindView(click = false, id = R.id.tv_huizhen_time)
    TextView tvTime;
    String mrid;
    String cid;

    @BindView(click = false, id = R.id.webview_medical)
    WebView webView;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_title)
    TextView titleTv;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    /**
     * Holds "?access_token=" plus the token, so it starts the query string and the id parameter
     * follows with "&".
     */
    String access_token ;
    String showFlag;
    ConsultationManager consultationManager;//会诊接口管理类

    /**
     * Indexed by the numeric state code: "0" through "6" map in order, e.g. "4" shows 会诊中; the
     * submitted codes 3, 2 and 1 correspond to 申请通过, 完善资料 and 申请未通过.
     */
    String[] cistates = {"申请中", "申请未通过", "完善资料", "申请通过", "会诊中", "报告审核中", "会诊结束"};//会诊状态
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set immediately before each incheckConsultation call and read by it as the state to submit.
     */
    String cistateStr;//会诊选择状态

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_medical);
        //设置状态栏颜色
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    //初始化组件
    @Override
    public void initWidget() {
        super.initWidget();

        //字体
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.GONE);
        backButton.setText(R.string.back_icon);
        tvTeamName.setText(huiZhenItem.getEgname());//小组身份
        tvPatientName.setText(huiZhenItem.getCiapplyman());//申请人
        // getCistate must hold a number from 0 to 6 for the lookup to succeed.
        tvStatus.setText(cistates[Integer.parseInt(huiZhenItem.getCistate())]);//会诊状态
        tvPhone.setText(huiZhenItem.getMrphone());
        // A null apply time shows as empty text; otherwise only the date part is shown in
        // yyyy-MM-dd form.
        String dateFormat = huiZhenItem.getCiapplytime() == null ? "" : sdf.format(huiZhenItem.getCiapplytime());
        tvTime.setText(dateFormat);
        // showFlag must be non-null here; any value other than the two handled leaves the title
        // unset, no page loaded and the report bar visible.
        if (showFlag.equals("onlyMedical")) {
            titleTv.setText("病历详情");
            llReport.setVisibility(View.GONE);
            // The case view passes mrid as its cid parameter, while the audit view below passes
            // the cid extra.
            initWebView("http://www.consult-portal.example/webui/case/casedetail" + access_token + "&cid=" + mrid);

        } else if (showFlag.equals("reportIncheck")) {
            titleTv.setText("会诊审核");
            llReport.setVisibility(View.GONE);
            initWebView("http://www.consult-portal.example/web/consultation/applyshow" + access_token + "&cid=" + cid);
        }

    }


    //初始化数据
    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
        huiZhenItem = (HuiZhenItem) getIntent().getSerializableExtra("huizhenItem");

        mrid = getIntent().getStringExtra("mrid");
        cid = getIntent().getStringExtra("cid");

//跳转过来的页面标识
        showFlag = getIntent().getStringExtra("showFlag");

    }

    /**
     * android端直接添加webView;
     */

    private void initWebView(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Runs before any lifecycle method, so a logged-in user must already be available from
     * SessionManager when the activity is created.
     */
    public HuiZhenMedicalActivity() {
        SessionManager.getInstance();
        access_token = "?access_token=" + SessionManager.getCurrentUser().getAccess_token();
    }


    //事件集合
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_report_ok:
                showDialog();
                break;
            case R.id.tv_report_back:
                // Constructing the popup is enough to display it, since its constructor calls
                // showAtLocation.
                new PopupWindows(HuiZhenMedicalActivity.this, tvReportBack);
                break;
        }
    }

    //弹出对话框
    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(HuiZhenMedicalActivity.this);
        builder.setMessage("确定通过审核？");
        builder.setTitle("申请审核通过");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Code 3 is 申请通过 in cistates, i.e. approval.
                cistateStr = "3";
                incheckConsultation();//请求报告审核接口
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //提交会诊审核结果
    public void incheckConsultation() {
        // Sends the consultation's ciid and the chosen code. On success it toasts the returned
        // object's text and closes the screen. On failure it only toasts, so the reviewer stays
        // here and can retry.
        consultationManager.incheckConsultation(huiZhenItem.getCiid(),cistateStr,new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }
            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }


    /**
     * 弹出对话框，更多、拒绝、取消
     */
    public class PopupWindows extends PopupWindow {
        /**
         * Fills the whole screen, fades the content in and slides the inner panel up from the
         * bottom.
         */
        public PopupWindows(Context mContext, View parent) {
            View view = View
                    .inflate(mContext, R.layout.popupwindows_incheck, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button moreButton = (Button) view
                    .findViewById(R.id.item_popupwindows_more);
            Button refuseButton = (Button) view
                    .findViewById(R.id.item_popupwindows_refuse);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            /**
             * 更多
             */
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 2 is 完善资料, sending the application back for more material.
                    cistateStr = "2";
                    incheckConsultation();//请求报告审核接口
                    // The popup closes right after the request is issued; the outcome arrives
                    // later through the callback.
                    dismiss();
                }
            });
            /**
             * 拒绝
             */
            refuseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 1 is 申请未通过, refusing the application.
                    cistateStr = "1";
                    incheckConsultation();//请求报告审核接口
                    dismiss();
                }
            });
            /**
             * 取消
             */
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
