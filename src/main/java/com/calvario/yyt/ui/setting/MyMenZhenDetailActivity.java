/*
 * Shows the signed-in user's clinic timetable in a WebView and lets the user open an edit page or
 * send the timetable link back to the calling screen. Both page addresses are built by appending
 * the current session's access token. initWidget and the edit button store the address in the url
 * field and then call initWebView. The send button puts the view-page address into the launching
 * intent under the key menzhenurl and finishes with RESULT_OK, so the caller only receives it if
 * it started this screen for a result.
 */
package com.calvario.yyt.ui.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

public class MyMenZhenDetailActivity extends BaseActivity {


    @BindView(id = R.id.ll_top_title, click = true)
    TextView titleTv;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    @BindView(id = R.id.webview_menzhen, click = false)
    WebView webView;

    @BindView(id = R.id.tv_send, click = true)
    TextView tvSend;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_men_zhen_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface face=Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        topButton.setTypeface(face);
        backButton.setTypeface(face);
        // The top button is relabelled as an edit button; tapping it reloads the WebView with the
        // update page.
        topButton.setText("编辑");
        topButton.setTextSize(16);
        backButton.setText(R.string.back_icon);
        titleTv.setText("门诊信息");
        ////获取我的门诊表拼接的url
        url="https://www.clinic-portal.example/web/user/timetable/?access_token="+SessionManager.getCurrentUser().getAccess_token();
        //加载webview
        initWebView();

    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;

            case R.id.ll_top_btn://编辑按钮
                ////获取编辑我的门诊表拼接的url
                url="https://www.clinic-portal.example/web/user/timetableupdate/?access_token="+SessionManager.getCurrentUser().getAccess_token();
                //加载webview
                initWebView();
                break;

            case R.id.tv_send:
                // Using getIntent as the result intent also sends back any extras the caller
                // passed in.
                Intent intent = getIntent();
                ////我的门诊表拼接的url
                String menzhenurl="https://www.clinic-portal.example/web/user/timetable/?access_token="+SessionManager.getCurrentUser().getAccess_token();
                // The view-page address is sent back, not the edit page, even if the user switched
                // to editing first.
                intent.putExtra("menzhenurl",menzhenurl);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    String menzhenFlag;
    String url;
    /**
     * initWebView reads the url field, so callers must set url first. Each call loads the new page
     * and installs a fresh client.
     */
    private void initWebView() {
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 点击新的链接或者刷新时在此webview加载此链接
                return true;    //返回false的时候系统才交给系统处理
            }
        });
        //启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);


    }

}
