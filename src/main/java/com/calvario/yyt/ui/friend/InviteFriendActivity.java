/*
 * Lets the signed-in user invite the person whose remark and number arrive in the launching
 * intent, either as a doctor or as a patient. initData reads those extras and builds the
 * invitation text from the current user's name and id; initWidget then shows remark and number.
 * Each invite button records an invite type and a landing address and opens a share popup. The
 * popup's rows send the invite by SMS through SessionManager or share it to QQ or WeChat through
 * the Umeng ShareAction, and the results are reported as toasts.
 */
package com.calvario.yyt.ui.friend;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * @Description: 邀请好友
 */
public class InviteFriendActivity extends BaseActivity {
    /**
     * These values are sent as useType to SessionManager.getMsg: "follow" for a patient invite,
     * "join" for a doctor invite.
     */
    private static final String PATIENT_TYPE = "follow";
    private static final String DOCOTER_TYPE = "join";
    String fremark;
    String number;
    String useType;
    String content;
    String url;
    String title="医医通邀请";
    /**
     * Logo image attached to the QQ and WeChat shares.
     */
    UMImage image = new UMImage(this, R.drawable.logo);
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.tv_invite_fremark)
    TextView tvFremark;
    @BindView(click = true, id = R.id.tv_invite_number)
    TextView tvNumber;
    @BindView(click = true, id = R.id.btn_invite_patient)
    Button btnPatient;
    @BindView(click = true, id = R.id.btn_invite_docotor)
    Button btnDocoter;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_invite_friend);
        int mStatusBarColor = this.getResources().getColor(R.color.buleColor);

        TranslucentStatusUtils.setColor(this, mStatusBarColor);


    }

    @Override
    public void initWidget() {
        super.initWidget();
        topButton.setVisibility(View.GONE);
        titleTextView.setText("邀请好友");
        // fremark and number are read from the intent in initData, so this display relies on
        // initData running before initWidget; otherwise both fields would still be null.
        tvFremark.setText(fremark);
        tvNumber.setText(number);

    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        fremark = getIntent().getStringExtra("fremark");
        number = getIntent().getStringExtra("number");
        // Example: with user name A and user id 42 the text reads A邀请你加入医医通,邀请码[42], the user id
        // serving as the invitation code.
        content=SessionManager.getCurrentUser().getUname()+"邀请你加入医医通"+","+"邀请码["+SessionManager.getCurrentUser().getUserid()+"]";

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_invite_docotor:
                // useType and url are set before the popup opens, so its SMS, QQ and WeChat rows
                // use the values of the most recently pressed invite button.
                useType = DOCOTER_TYPE;
                // Doctor invites link to the app page and patient invites to the wechat page, both
                // carrying the current user id as uid.
                url="http://www.app-host.example/app?uid="+SessionManager.getCurrentUser().getUserid();
                new PopupWindows(this,btnDocoter);

                break;
            case R.id.btn_invite_patient:
                useType = PATIENT_TYPE;
                url="http://www.app-host.example/wechat?uid="+SessionManager.getCurrentUser().getUserid();
                new PopupWindows(this,btnPatient);

                break;

        }

    }

    public void inviteByMsg(){
        // Passes the invitee's number and the chosen type to SessionManager.getMsg; the success
        // and failure messages are both shown unchanged as a toast.
        SessionManager.getInstance().getMsg(number,useType,new SessionManager.OnUpdateListener() {
            @Override
            public void onSuccess(String info) {
                ViewInject.toast(info);
            }

            @Override
            public void onFailure(String info) {
                ViewInject.toast(info);
            }
        });
    }

    public class PopupWindows extends PopupWindow {

        /**
         * Builds and shows the popup immediately in the constructor, so callers only need to
         * create it.
         */
        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.popupwindow_share, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));

            // Full-screen, focusable and outside-touchable, so touches outside the content and the
            // back key can dismiss it.
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of the pressed button's window; update() then applies the size
            // and focus settings made above.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

             RelativeLayout yytLayout= (RelativeLayout) view
                    .findViewById(R.id.rl_invite_yyt);
            RelativeLayout smsRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_msg);
            RelativeLayout qqRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_qq);
            RelativeLayout wechatRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_wechat);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindow_cancel);

            // The in-app invite row is hidden, leaving SMS, QQ, WeChat and cancel.
            yytLayout.setVisibility(View.GONE);

            smsRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    inviteByMsg();
                    dismiss();
                }
            });
            qqRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Shares content, url, title and the logo to QQ; the outcome is reported
                    // through umShareListener.
                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withText(content)
                            .withTargetUrl(url)
                            .withTitle(title)
                            .withMedia(image)
                            .setCallback(umShareListener).share();
                    dismiss();
                }
            });
            wechatRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withText(content)
                            .withTargetUrl(url)
                            .withTitle(title)
                            .withMedia(image)
                            .setCallback(umShareListener).share();
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dismiss();
                }
            });

        }
    }
    /**
     * Read only when a share row is clicked, long after construction, so declaring it below the
     * popup class does not matter; each callback toasts the platform name with a success, failure
     * or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener()  {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            Toast.makeText(InviteFriendActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InviteFriendActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // Logs the error message only when a throwable is supplied.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InviteFriendActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
