/*
 * Shows the signed-in user's profile in a WebView that loads a bundled HTML page and talks to it
 * in both directions. Java pushes data into the page through javascript: URLs: showUser after each
 * page finish, and setValues when the page asks. The page calls back into the ButtonClick object,
 * registered as a JavaScript interface, to open screens, switch MainActivity tabs or log out. The
 * shared account field is set in initData and replaced each time the fragment becomes visible
 * again and a fresh fetch succeeds; that path reloads the page so the new data is pushed in.
 */
package com.calvario.yyt.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.LoginActivity;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.friend.FriendoooFragment;
import com.calvario.yyt.ui.work.WorkFragment;
import com.calvario.yyt.ui.message.MessageFragment;
import com.calvario.yyt.utils.PreferenceUtils;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的
 */
public class SettingoooFragment extends BaseFragment{
    String headStr = "";

    @BindView(id = R.id.my_webview, click = true)
    WebView myWebView;

    /**
     * Bottom tab bar views from the host activity's layout, looked up in onAttach; they stay null
     * when the host is not a MainActivity. Only the patient and friend ones are recoloured here.
     */
    TextView messageImageView, patientImageView, friendImageView, settingImageView;
    TextView messageTextView, patientTextView, friendTextView, settingTextView;

    /**
     * Profile read by showUserMessage and showmsg; taken from the session in initData, later
     * replaced by getUserMSG.
     */
    Account account;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_settingooo, viewGroup, false);
    }

    @Override
    protected void initData() {
        super.initData();
        account = SessionManager.getInstance().getCurrentUser();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        myWebView.loadUrl("file:///android_asset/user/user.html");
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // MyWebViewClient is the client in effect from here on, so every finished page load calls
        // showUserMessage.
        myWebView.setWebViewClient(new MyWebViewClient());

        initWebView();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.my_webview:

                break;
            default:
                break;
        }
    }

    /**
     * 转义后放入js单引号字符串
     */
    private static String escapeJs(String value) {
        // Backslashes are escaped first; doing it later would double the backslash just added
        // before each quote. Example: it's becomes it\'s, and a\b becomes a\\b. String.valueOf
        // turns null into the text null instead of throwing.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Calls the page's showUser with five quoted string arguments. Sex code "1" maps to 男, "2" to
     * 女, and anything else, null included, to 未知; age is always "-" and the type always 医生. Only
     * the name and image URL pass through escapeJs, because the other three are fixed strings
     * without quotes. The image URL is the server base with the account's head-portrait path
     * appended.
     */
    public void showUserMessage() {
        String name = account.getUname();
        String sex = account.getUsex();
        Log.i("TAG", sex + "sex");
        if (sex != null && sex.equals("1")) {
            sex = "男";
        } else if (sex != null && sex.equals("2")) {
            sex = "女";
        } else {
            sex = "未知";
        }
        String age = "-";
        String utype = "医生";
        String imgurl = "http://www.app-server.example" + account.getUheadportrait();
        myWebView.loadUrl("javascript:showUser('" + escapeJs(name) + "','" + sex + "','" + age + "','" + utype + "','" + escapeJs(imgurl) + "')");
    }

    /**
     * Only onPageFinished adds behaviour; the other overrides just call through to WebViewClient.
     * Because it runs for the first load and for every reload, the current account is re-sent each
     * time the page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写访问页面逻辑
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {//网页加载完成
            super.onPageFinished(view, url);
            showUserMessage();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {//网页开始加载
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//网页错误处理
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the change to visible triggers a refetch; being hidden does nothing.
        if (!hidden) { // 如果Fragment是显示状态，请求网络重新刷新界面。
            getUserMSG();
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserMSG() {
        // The fetched account replaces the field read by showUserMessage and showmsg, and the
        // reload's page finish shows it.
        SessionManager.getInstance().getuser(new SessionManager.OnUserListener() {
            @Override
            public void onSuccess(Account account) {
                // A response with a false status leaves the old account and page untouched, and no
                // message is shown.
                if (account.getStatus()) {
                    SettingoooFragment.this.account = account;
                    myWebView.setWebViewClient(new MyWebViewClient());
                    myWebView.reload();
                }
            }

            @Override
            public void onFailure(String info) {
                // A failed fetch turns off automatic login and shows the returned message, but the
                // current account and page stay as they were.
                PreferenceUtils.setAutoLogin(false);
                ViewInject.toast(info);
            }
        });
    }


    /**
     * Webview初始化
     * */
    @SuppressLint("JavascriptInterface")
    private void initWebView(){

        // 加载支持js
        myWebView.getSettings().setJavaScriptEnabled(true);
        // 设置js接口   参数1：接口对象   参数2：接口名
        ButtonClick buttonClick = new ButtonClick();
        // The bridge is registered under the name returned by ButtonClick.toString, "test", so
        // page scripts reach these methods as test.serviceclick() and so on. JavaScript is enabled
        // above so the page can run and make those calls.
        myWebView.addJavascriptInterface(buttonClick, buttonClick.toString());
    }


    /**
     * Methods the page calls through the bridge. They run on a WebView background thread, not the
     * main thread. Those that only start an activity call startActivity directly; those that touch
     * views post their work to mHandler. Several open MyWebViewActivity, each with a different
     * flag extra.
     */
    class ButtonClick {
        @JavascriptInterface
        public void serviceclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "agree");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void usclick(String data) {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "us");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void versionclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    VersionActivity.class);
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void callclick() {
            // ACTION_CALL places the call at once instead of opening the dialer, and it requires
            // the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
            startActivity(intent);
        }

        @JavascriptInterface
        public void msgclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyPatientMsgActivity.class);
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void medicalclick() {
            // The page calls this on its bridge thread, so the views change on the main thread.
            // 2 selects the medical record tab in toFragment. The tab label colours are then set
            // to match.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toFragment(2);

                    patientImageView.setTextColor(0xFF56ABE4);
                    patientTextView.setTextColor(0xFF56ABE4);
                }
            });
        }

        @JavascriptInterface
        public void friendclick() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 3 selects the friend tab, whose icon and label get the same opaque ARGB
                    // colour that medicalclick uses.
                    toFragment(3);
                    friendImageView.setTextColor(0xFF56ABE4);
                    friendTextView.setTextColor(0xFF56ABE4);
                }
            });
        }

        @JavascriptInterface
        public void exitclick() {
            // Logging out turns off auto-login and overwrites the stored pwd and access_token with
            // empty strings.
            PreferenceUtils.setAutoLogin(false);
            PreferenceUtils.getStringValue("mobile", "");
            String password = "";
            PreferenceUtils.setStringValue("pwd",password);
            String accessToken = "";
            PreferenceUtils.setStringValue("access_token", accessToken);

            // Message events are cleared before the switch to LoginActivity. The cast on the next
            // line requires the top activity on the stack to be a BaseActivity.
            MessageEvent.getInstance().clear();
            ((BaseActivity) KJActivityStack.create().topActivity()).skipActivity(getActivity(), LoginActivity.class);
        }

        @JavascriptInterface
        public void myqrclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyQRCodeActivity.class);
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void mineclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "mine");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void safeclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    UpdatePwdActivity.class);
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void recognizeclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "recognize");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void updatemineclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "update");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void headchageclick() {
            Intent mIntent = new Intent(SettingoooFragment.this.getActivity(),
                    MyWebViewActivity.class);
            mIntent.putExtra("flag", "changeimg");
            startActivity(mIntent);
        }

        @JavascriptInterface
        public void showmsg() {
            // The name and hospital are read here, on the bridge thread, and captured by the
            // posted task; a null value reaches the page as the text null through escapeJs.
            String name = account.getUname();
            String hospital = account.getUregionname();
            Log.i("TAG", name + "----------------" + hospital);
            // The WebView is called on the main thread, not on the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl("javascript:setValues('" + escapeJs(name) + "','" + escapeJs(hospital) + "')");
                }
            });
        }

        @Override
        @JavascriptInterface
        public String toString() {
            // This method is also annotated as a bridge method, so the page can call
            // test.toString() and get "test". The same text is the bridge name used in
            // initWebView, so changing it renames the object that the page calls.
            return "test";
        }

        private void show(String title, String data) {
            new AlertDialog.Builder(getActivity().getWindow().getContext())
                    .setTitle(title)
                    .setMessage(data)
                    .setPositiveButton("确定", null)
                    .create().show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            MainActivity parentActivity = (MainActivity) activity;
            messageImageView = (TextView) parentActivity.findViewById(R.id.iv_message);
            patientImageView = (TextView) parentActivity.findViewById(R.id.iv_patient);
            friendImageView = (TextView) parentActivity.findViewById(R.id.iv_friend);
            settingImageView = (TextView) parentActivity.findViewById(R.id.iv_setting);

            messageTextView = (TextView) parentActivity.findViewById(R.id.tv_message);
            patientTextView = (TextView) parentActivity.findViewById(R.id.tv_patient);
            friendTextView = (TextView) parentActivity.findViewById(R.id.tv_friend);
            settingTextView = (TextView) parentActivity.findViewById(R.id.tv_setting);
        }
    }

    /**
     * Switches MainActivity's content area from the settings fragment to another tab in one
     * transaction: 1 gives the message tab, 2 the WorkFragment kept as patientFragment, and 3 the
     * friend tab. Any other number commits an empty transaction. Each target is created once,
     * stored in the activity's field, and added to fragment_content only while not yet added. So a
     * second toFragment(2) just hides settings and shows the existing WorkFragment. The cast
     * requires a MainActivity host.
     */
    public void toFragment(int num) {
        MainActivity activity = (MainActivity)this.getActivity();
        FragmentManager mgr;
        FragmentTransaction trans;
        mgr = activity.getFragmentManager();
        trans = mgr.beginTransaction();
        switch (num) {
            case 1:
                if (activity.messageFragment == null) {
                    activity.messageFragment = new MessageFragment();
                }
                trans.hide(activity.settingFragment);
                if (!activity.messageFragment.isAdded()) {
                    trans.add(R.id.fragment_content, activity.messageFragment);
                }
                trans.show(activity.messageFragment);
                break;
            case 2:
                if (activity.patientFragment == null) {
                    activity.patientFragment = new WorkFragment();
                }
                trans.hide(activity.settingFragment);
                if (!activity.patientFragment.isAdded()) {
                    trans.add(R.id.fragment_content, activity.patientFragment);
                }
                trans.show(activity.patientFragment);
                break;
            case 3:
                if (activity.friendFragment == null) {
                    activity.friendFragment = new FriendoooFragment();
                }
                trans.hide(activity.settingFragment);
                if (!activity.friendFragment.isAdded()) {
                    trans.add(R.id.fragment_content, activity.friendFragment);
                }
                trans.show(activity.friendFragment);
                break;
        }
        // commit schedules the transaction; the fragments change when the main thread runs it, not
        // at this call.
        trans.commit();
    }
}
