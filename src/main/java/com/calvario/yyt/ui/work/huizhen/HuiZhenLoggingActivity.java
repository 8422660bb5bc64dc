/*
 * Shows a consultation's process log as a web page inside a WebView, identified by the ciid intent
 * extra. initData reads the extras and initWidget then calls initWebView, which puts ciid into the
 * query. The extras therefore have to be read before initWidget runs.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

public class HuiZhenLoggingActivity extends BaseActivity {
    private static final String TAG = "HuiZhenLoggingActivity";
    String ciprocesslogging = "";
    String ciid;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_title)
    TextView titleTv;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.webView_logging)
    WebView webViewLogging;
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_logging);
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
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTv.setText("会诊记录");

        initWebView();

    }
    /**
     * android端直接添加webView;
     */

    public void initWebView() {
        // ciid is concatenated as-is, so a missing extra puts the text null into the cid
        // parameter.
        webViewLogging.loadUrl("http://www.consult-portal.example/web/consultation/process?cid=" + ciid);
        webViewLogging.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded in this same WebView; returning
                // true means the WebView does not hand the URL elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        // Enables JavaScript for the pages this WebView loads.
        webViewLogging.getSettings().setJavaScriptEnabled(true);
    }
    //初始化数据
    @Override
    public void initData() {
        super.initData();
        ciprocesslogging = getIntent().getStringExtra("ciprocesslogging");
        ciid = getIntent().getStringExtra("ciid");
    }


    //事件集合
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Only the back button reacts; the title and the hidden top button are bound for
            // clicks but fall through the switch.
            case R.id.ll_back_btn:
                finish();
                break;

        }
    }
}
