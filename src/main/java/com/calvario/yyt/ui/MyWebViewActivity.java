/*
 * Hosts one web page in a WebView chosen by the "flag" extra. getPage maps the flag to a title and
 * an address, appending the stored access token and, through extra, any parameters the caller
 * supplied. Links inside the page load in the same WebView. Back steps through the page history
 * before it leaves the activity.
 */
package com.calvario.yyt.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.PreferenceUtils;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

/**
 * 网页界面：按"flag"打开对应页面，调用方放入的参数（cid、uid ...）随页面地址带上
 */
public class MyWebViewActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.webview)
    WebView webView;

    /**
     * Set in initData and never null after it; getPage reads it from initWidget.
     */
    String flag;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_web_view);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        flag = getIntent().getStringExtra("flag");
        if (flag == null) {
            // A switch on a null String throws NullPointerException, so an absent flag becomes
            // empty and falls through to the default page.
            flag = "";
        }
        // The back button's text is drawn with the bundled icon font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWidget() {
        super.initWidget();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }
        });
        // Index 0 is the title and index 1 the address.
        String[] page = getPage();
        titleTextView.setText(page[0]);
        webView.loadUrl(page[1]);
    }

    /**
     * @return 标题和页面地址
     */
    private String[] getPage() {
        // This starts the query string, so addresses with the token appended carry no query of
        // their own. For example, token abc and cid 12 give CASE_EDIT_URL +
        // "?access_token=abc&cid=12".
        String token = "?access_token=" + PreferenceUtils.getStringValue(AppConfig.ACCESS_TOKEN, "");
        switch (flag) {
            case "agree":
                // These three pages get neither the token nor extra parameters.
                return new String[]{"服务协议", AppConfig.AGREE_URL};
            case "us":
                return new String[]{"关于我们", AppConfig.US_URL};
            case "to_yyt":
                return new String[]{"医医通", AppConfig.SERVER_PATH};
            case "mine":
                return new String[]{"我的资料", AppConfig.MINE_URL + token};
            case "userinfo":
                // The same page as mine, with uid added.
                return new String[]{"详细资料", AppConfig.MINE_URL + token + extra("uid")};
            case "recognize":
                return new String[]{"医生认证", AppConfig.DOC_RECOGNIZE_URL + token};
            case "update":
                return new String[]{"编辑资料", AppConfig.UPDATE_MINE_URL + token};
            case "changeimg":
                return new String[]{"更换头像", AppConfig.CHAGE_IMG_URL + token};
            case "friend_news":
                return new String[]{"新朋友", AppConfig.FRIEND_NEWS_URL + token};
            case "friend_search":
                return new String[]{"搜索", AppConfig.FRIEND_SEARCH_URL + token};
            case "friend_add":
                return new String[]{"添加好友", AppConfig.FRIEND_ADD_URL + token + extra("uid")};
            case "friend_add_user":
                return new String[]{"添加好友", AppConfig.FRIEND_ADD_USER_URL + token + extra("uaccount")};
            case "case_add":
                return new String[]{"新建病历", AppConfig.CASE_ADD_URL + token};
            case "case_edit":
                return new String[]{"编辑病历", AppConfig.CASE_EDIT_URL + token + extra("cid")};
            case "case_detail":
            // Both flags open the same detail page.
            case "case_show":
                return new String[]{"病历详情", AppConfig.CASE_DETAIL_URL + token + extra("cid")};
            case "follow_node":
                return new String[]{"随访节点", AppConfig.FOLLOW_NODE_URL + token + extra("nodeId")};
            case "follow_exec":
                return new String[]{"随访记录", AppConfig.FOLLOW_EXEC_URL + token + extra("nodeId")};
            case "consultation_in":
                // Each of the four parameters is added only if the caller set it, always in this
                // order; with only mrid and egid set, the query ends "&mrid=…&egid=…".
                return new String[]{"会诊申请", AppConfig.WEB_CONSULTATION_IN + token + extra("mrid")
                        + extra("citype") + extra("ciolordertime") + extra("egid")};
            case "consultation_applyupdate":
                return new String[]{"修改会诊申请", AppConfig.WEB_CONSULTATION_APPLYUPDATE + token + extra("cid")};
            case "show_inreport":
                return new String[]{"会诊申请", AppConfig.WEB_CONSULTATION_APPLYSHOW + token + extra("cid")};
            case "consultation_reportwrite":
                return new String[]{"会诊报告", AppConfig.WEB_CONSULTATION_REPORTWRITE + token + extra("cid")};
            // Any other flag, including empty, uses the caller's full address with no token
            // appended.
            default:
                // to_medical、to_exec、to_menzhen：消息卡片里的链接
                return new String[]{"详情", getIntent().getStringExtra("to_medical_url")};
        }
    }

    /**
     * 调用方放入的参数，如 &cid=12；没有放入时为空
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // The value is URI-encoded, so "a b" becomes "&name=a%20b", while the name is written as
        // given.
        return value == null ? "" : "&" + name + "=" + Uri.encode(value);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                // The header back button behaves exactly like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages opened inside the WebView first; back closes the activity only
        // from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
