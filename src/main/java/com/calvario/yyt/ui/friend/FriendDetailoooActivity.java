package com.calvario.yyt.ui.friend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.CreateGroupActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class FriendDetailoooActivity extends BaseActivity{
    String access_token;
    private static final String TAG="FriendDetailoooActivity";


    @BindView(id = R.id.friend_webview)
    WebView webView;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    //右边文字button，控件View，button模式
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    //中间标题
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(id=R.id.fl_btn_container)
    FrameLayout fltbtnContainer;

    @BindView(id = R.id.tv_text_show)
    TextView tvTextShow;//字体图标，的显示

    String key;
    //关系
    String relationship;
    FriendItem friendItem;
    FriendManager friendManager;
    @BindView(id = R.id.progress_bar)
    private ProgressBar progressBar;

    @BindView(click = true, id = R.id.btn_friend_delete)
    Button  btnFreindDelete;

    @BindView(click = true, id = R.id.btn_friend_talk)
    Button  btnFriendTalk;

    @BindView(click = true, id = R.id.btn_friend_yz)
    Button  btnFriendyz;

    @BindView(click = true, id = R.id.btn_friend_refuse)
    Button btnFriendRefuse;

    @BindView(click = true, id = R.id.btn_friend_add)
    Button btnFriendAdd;

    //按钮布局
    @BindView(id=R.id.ll_delete_btn)
    LinearLayout llDeleteBtn;
    @BindView(id=R.id.ll_yz_btn)
    LinearLayout llyzBtn;


    DisplayImageOptions options;

    public FriendDetailoooActivity(){
        SessionManager.getInstance();
        access_token="?access_token="+ SessionManager.getCurrentUser().getAccess_token();
    }

    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_friend_detailooo);
        int colorResourceId = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, colorResourceId);
    }

    public void initData() {
        super.initData();

        key = getIntent().getStringExtra("KEY");
        relationship=getIntent().getStringExtra("relationship");

        friendItem = (FriendItem) getIntent().getSerializableExtra("friendItem");

        friendManager = new FriendManager(this);
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor) // 设置图片下载失败在ImageView中的显示
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(typeface);
        backButton.setTypeface(typeface);

    }

    public void initWidget() {
        super.initWidget();
        topButton.setVisibility(View.GONE);
        titleTextView.setText("详细资料");
        webView.loadUrl("http://www.calvario.net/webui/user/info" + access_token + "&uid="+friendItem.getUserid());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebViewClient(new MyWebViewClient());
        initWebView();

        initView();

    }

    public void initView() {
        if(relationship.equals("1")){
            llDeleteBtn.setVisibility(View.VISIBLE);
            btnFriendAdd.setVisibility(View.GONE);
        }else if(relationship.equals("2")){
            btnFriendAdd.setVisibility(View.VISIBLE);
            llDeleteBtn.setVisibility(View.GONE);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);

        ButtonClick buttonClick = new ButtonClick();
        webView.addJavascriptInterface(buttonClick, buttonClick.toString());
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_friend_delete:
                showDeleteDialog();
                break;
            case R.id.btn_friend_talk:
                Intent intent=new Intent(this,CreateGroupActivity.class);
                intent.putExtra("friendItem", friendItem);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_friend_add:
                Intent intentAdd = new Intent(this, MyWebViewActivity.class);
                intentAdd.putExtra("flag", "friend_add_user");
                intentAdd.putExtra("uaccount", friendItem.getUaccount());
                startActivity(intentAdd);
                break;
            case R.id.btn_friend_yz:
                checkFriend("1");
                break;
            case R.id.btn_friend_refuse:
                checkFriend("0");
                break;
            default:
                break;
        }

    }

    /**
     * 通过或拒绝好友申请
     *
     * @param agree "1"通过，"0"拒绝
     */
    private void checkFriend(String agree) {
        friendManager.checkFriend(friendItem.getUserid(), agree, new FriendManager.onFriendManagerListener() {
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
    private void showDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定删除？");
        builder.setTitle("删除");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFriend(friendItem.getUserid());
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                    }
                });

        builder.create().show();
    }
    /**
     * 删除好友
     *
     * @param userId
     */
    public void deleteFriend(String  userId) {
        friendManager.deleteFriend(userId,
                new FriendManager.onFriendDeleteManagerListener() {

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

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            fltbtnContainer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            for (int i = 0; i <100 ; i++) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
    class ButtonClick {
        @JavascriptInterface
        public void serviceclick(){
            // The dialog is shown on the main thread, not on the page's bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show("title", "");
                }
            });
        }
        @Override
        @JavascriptInterface
        public String toString() {
            return "test";
        }

        private void show(String title, String data){
            new AlertDialog.Builder(FriendDetailoooActivity.this.getWindow()
                    .getContext()).setTitle(title).setMessage(data).
                    setPositiveButton("确定", null)
                    .create().show();
        }
    }


}
