/*
 * Runs a video consultation screen on the Tencent iLive SDK: it reads a message-room id and a
 * numeric room id from the launching intent, fetches the member list, and then either creates the
 * live room as host or joins it as a guest. A floating video box is shown next to five tabbed
 * fragments that share one container, and a bottom bar toggles camera, microphone, speaker,
 * full-screen mode and stream sharing. Sharing pushes an HLS stream, keeps its channel id and
 * first URL in fields, and offers that URL through a QQ/WeChat popup. Order matters: setRootView
 * starts the asynchronous member load, and only its success path runs initViews, which the click
 * and tab handlers rely on.
 */
package com.calvario.yyt.ui.huizhenilive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.huizhenilive.fragment.InreportFragment;
import com.calvario.yyt.ui.huizhenilive.fragment.MaxFragment;
import com.calvario.yyt.ui.huizhenilive.fragment.MedicalFragment;
import com.calvario.yyt.ui.huizhenilive.fragment.ReportFragment;
import com.calvario.yyt.ui.huizhenilive.fragment.YingXiangHZFragment;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILivePushOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.data.ILivePushUrl;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Host activity whose room, stream and button state all live in instance fields shared by the SDK
 * callbacks and the click handlers.
 */
public class HuiZhenILiveActivity extends BaseActivity {

    private final static String TAG = "HuiZhenILiveActivity";

    @BindView(id = R.id.rg_select_type_ilive, click = false)
    private RadioGroup mRadGroup;

    @BindView(id = R.id.rb_show_medical_ilive, click = false)
    private RadioButton mMedicalRadButton;

    @BindView(id = R.id.rb_show_report_ilive, click = false)
    private RadioButton mReportRadButton;

    @BindView(id = R.id.rb_show_inreport_ilive, click = false)
    private RadioButton mInreportRadButton;

    @BindView(id = R.id.rb_show_max_ilive, click = false)
    private RadioButton mMaxRadButton;

    @BindView(id = R.id.rb_show_yingxiang_ilive, click = false)
    private RadioButton mYingXiangRadButton;

    /**
     * One lazily created instance per tab; a non-null field means the fragment was already added
     * to the container, so later switches only show or hide it.
     */
    private Fragment medicalFragment;
    private Fragment reportFragment;
    private Fragment inreportFragment;
    private Fragment maxFragment;
    private Fragment yingxiangFragment;
    /**
     * Numeric live-room id parsed from the "dgid" extra and passed to both createRoom and
     * joinRoom.
     */
    int room;

    int screenWidth;
    int screenHeight;

    private MessageManager messageManager;
    /**
     * Set to "joinRoom" or "createRoom" once the member list arrives; stays null until then.
     */
    private String RoomType;

    private String backGroundId;

    /**
     * Message-room id used only to fetch the member list; the live room itself uses room.
     */
    String ysroomid;

    /**
     * Filled from the member-detail response; cleared before each refill so a repeated success
     * callback does not duplicate entries.
     */
    List<Member> members = new ArrayList<Member>();
    /**
     * False until the first tap on the hide/full-screen control, then alternates: true means the
     * next tap restores the full-screen tab, false means the next tap minimises.
     */
    boolean maxFlag = false;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    private TextView BtnCtrlVideo;
    private TextView BtnCtrlMic;
    private TextView BtnCtrlVideoTV;
    private TextView BtnCtrlMicTV;
    private TextView BtnHideTV;
    private TextView BtnHide;
    private TextView BtnSpeak;
    private TextView BtnSpeakTV;
    private TextView BtnShare;
    private TextView BtnShareTV;

    private RelativeLayout RlCtrlVideo;
    private RelativeLayout RlCtrlMic;
    private RelativeLayout RlHide;
    private RelativeLayout RlShow;
    private RelativeLayout RlShare;
    private RelativeLayout RlSpeak;
    private RelativeLayout ScreenOff;
    private LinearLayout mVideoMemberCtrlView;

    /**
     * These flags record the state the UI last requested, not a value read back from the SDK;
     * camera and mic start true to match the guest option that turns both on automatically.
     */
    private boolean bCameraOn = true;
    private boolean bMicOn = true;
    private boolean bSpeakOn = false;
    /**
     * Flipped before the push request completes, then corrected by startPush or stopPush when they
     * fail, so it briefly runs ahead of the real stream state.
     */
    private boolean bShareOn = false;
    String dgid;

    /**
     * Channel id returned by a successful push and required to stop it; before any push succeeds
     * it holds 0.
     */
    private long streamChannelID;
    /**
     * First push URL from the last successful push; the share popup is only opened after it is
     * set.
     */
    String url;
    /**
     * Built once, when the activity object is created, so a current user must already exist at
     * that point or the field initialiser fails.
     */
    String content = SessionManager.getCurrentUser().getUname() + "给你分享了会诊会议";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_ilive);
        final int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
        // Display size in pixels, captured once here and handed to the float box through the
        // bundle in loadMsgMembers.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        messageManager = new MessageManager(this);
        // Both extras are required: a missing or non-numeric "dgid" makes Integer.parseInt throw a
        // NumberFormatException here and stops the activity before anything loads.
        ysroomid = getIntent().getStringExtra("ysroomid");
        dgid=getIntent().getStringExtra("dgid");
        room=Integer.parseInt(dgid);
        backGroundId=getIntent().getStringExtra("backGroundId");
        // Starts the asynchronous member fetch; room creation, joining and view lookup all wait
        // for its callback.
        loadMsgMembers();
        // Shows the InreportFragment first, the tab that index 0 pairs with in the radio listener.
        initFragment(0);
    }

    /**
     * Looks up the room's members, picks the host or guest path, and opens the float box; on
     * failure it shows the message and closes the screen.
     */
    private void loadMsgMembers() {
        messageManager.getMsgDetail(ysroomid, new MessageManager.onMessageDetailManagerListener() {

            @Override
            public void onSuccess(Object object, int common) {
                members.clear();
                // The response object is cast unchecked; the common argument is not read.
                List<Member> items = (List<Member>) object;

                members.addAll(items);
                // Guest is the default: the user becomes host only if some member has type "2" and
                // the same user id as the signed-in user. For example, members [(type 1, id A),
                // (type 2, id B)] with current user B give "createRoom"; with current user A they
                // give "joinRoom".
                RoomType = "joinRoom";
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getType().equals("2") && members.get(i).getUserid().equals(SessionManager.getCurrentUser().getUserid())) {

                        RoomType = "createRoom";
                        break;
                    }
                }
                // initViews runs right after the create or join request is sent, not after it
                // succeeds, so the controls exist while the SDK is still connecting.
                if (RoomType.equals("createRoom")) {
                    createRoom();
                    initViews();
                } else if (RoomType.equals("joinRoom")) {
                    joinRoom();
                    initViews();
                }
                // The float box is opened with the application context and gets the background id
                // plus the screen size measured in setRootView.
                Bundle bundle = new Bundle();
                bundle.putString("backGroundId", backGroundId);
                bundle.putInt("screenWidth", screenWidth);
                bundle.putInt("screenHeight", screenHeight);
                ViewFloatBoxView.showFloatBox(MyApplication.getContext(), bundle);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                finish();
            }
        });

    }



    @Override
    public void initWidget() {
        super.initWidget();

        // Loads the icon font from the app's assets; a missing "iconfont.ttf" makes
        // createFromAsset throw.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.INVISIBLE);

        // This listener touches RlShow and mVideoMemberCtrlView, which are only assigned in
        // initViews, so a tab change before the member load succeeds would hit null views.
        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // While the full-screen tab is visible, leaving for any other tab hides the float
                // box and the member controls; when that tab is hidden, every tab change re-shows
                // the float box.
                if (mMaxRadButton.getVisibility() == View.VISIBLE) {
                    ViewFloatBoxView.hideFloatBox();
                    RlShow.setVisibility(View.GONE);
                    mVideoMemberCtrlView.setVisibility(View.GONE);
                } else {
                    ViewFloatBoxView.showFloatBox();
                }
                // Tab-to-index map for initFragment: inreport 0, medical 1, yingxiang 2, report 3,
                // max 4.
                if (mInreportRadButton.getId() == checkedId) {
                    initFragment(0);

                } else if (mMedicalRadButton.getId() == checkedId) {
                    initFragment(1);

                } else if (mYingXiangRadButton.getId() == checkedId) {
                    initFragment(2);

                } else if (mReportRadButton.getId() == checkedId) {
                    initFragment(3);

                } else if (mMaxRadButton.getId() == checkedId) {
                    // Choosing the full-screen tab overrides the general branch above: the float
                    // box comes back and the member controls are made visible again before
                    // fragment 4 is shown.
                    if (mMaxRadButton.getVisibility() == View.VISIBLE) {
                        ViewFloatBoxView.showFloatBox();
                        RlShow.setVisibility(View.GONE);
                        mVideoMemberCtrlView.setVisibility(View.VISIBLE);
                    } else {
                        ViewFloatBoxView.hideFloatBox();
                    }
                    initFragment(4);

                }
            }
        });

    }

    /**
     * Shows exactly one fragment in R.id.fragment_content and sets the orientation that tab
     * allows; the commit is scheduled, not run at once.
     */
    private void initFragment(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有的Fragment
        hideFragment(transaction);
        // An index outside 0–4 matches no case, so the commit only hides every existing fragment
        // and leaves the container empty.
        switch (index) {
            case 0:
                if (inreportFragment == null) {
                    inreportFragment = new InreportFragment();
                    transaction.add(R.id.fragment_content, inreportFragment);
                } else {
                    transaction.show(inreportFragment);
                }
                // Every tab locks portrait except the yingxiang tab, which uses
                // SCREEN_ORIENTATION_UNSPECIFIED and lets the system choose.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                if (medicalFragment == null) {
                    medicalFragment = new MedicalFragment();
                    transaction.add(R.id.fragment_content, medicalFragment);
                } else {
                    transaction.show(medicalFragment);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 2:
                if (yingxiangFragment == null) {
                    yingxiangFragment = new YingXiangHZFragment();
                    transaction.add(R.id.fragment_content, yingxiangFragment);
                } else {
                    transaction.show(yingxiangFragment);
                }
                // The only tab allowed to rotate.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 3:
                if (reportFragment == null) {
                    reportFragment = new ReportFragment();
                    transaction.add(R.id.fragment_content, reportFragment);
                } else {
                    transaction.show(reportFragment);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 4:
                if (maxFragment == null) {
                    maxFragment = new MaxFragment();
                    transaction.add(R.id.fragment_content, maxFragment);
                } else {
                    transaction.show(maxFragment);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment，避免fragment的混乱
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Runs before each add or show in initFragment; without it, a newly shown fragment would
        // be drawn over those already added to the same container.
        if (inreportFragment != null) {
            transaction.hide(inreportFragment);
        }
        if (medicalFragment != null) {
            transaction.hide(medicalFragment);
        }
        if (yingxiangFragment != null) {
            transaction.hide(yingxiangFragment);
        }
        if (reportFragment != null) {
            transaction.hide(reportFragment);
        }
        if (maxFragment != null) {
            transaction.hide(maxFragment);
        }
    }

    /**
     * Looks up the bottom-bar views and makes this activity their click listener; it can run twice
     * when createRoom falls back to joinRoom, which only repeats the lookups and listener setup.
     */
    private void initViews() {
        //悬浮窗
        mVideoMemberCtrlView = (LinearLayout) findViewById(R.id.member_layout_bottom);
        //黑色主屏幕
        ScreenOff = (RelativeLayout) findViewById(R.id.screen_off);
        backButton = (TextView) findViewById(R.id.ll_back_btn);
        //视频通话摄像图标
        BtnCtrlVideo = (TextView) findViewById(R.id.camera_controll);
        //麦克风图标
        BtnCtrlMic = (TextView) findViewById(R.id.mic_controll);
        //最小化按钮
        BtnHide = (TextView) findViewById(R.id.hide_video);
        //分享按钮
        BtnShare = (TextView) findViewById(R.id.share_video);
        //扬声器按钮
        BtnSpeak = (TextView) findViewById(R.id.speaker_controll);

        //摄像头标题
        BtnCtrlVideoTV = (TextView) findViewById(R.id.camera_controll_tv);
        //麦克风标题
        BtnCtrlMicTV = (TextView) findViewById(R.id.mic_controll_tv);
        //隐藏标题
        BtnHideTV = (TextView) findViewById(R.id.hide_video_tv);
        //分享标题
        BtnShareTV = (TextView) findViewById(R.id.share_video_tv);
        //扬声器标题
        BtnSpeakTV = (TextView) findViewById(R.id.speaker_controll_tv);

        //摄像头按钮
        RlCtrlVideo = (RelativeLayout) findViewById(R.id.camera_controll_rl);
        //麦克风按钮
        RlCtrlMic = (RelativeLayout) findViewById(R.id.mic_controll_rl);
        //隐藏按钮
        RlHide = (RelativeLayout) findViewById(R.id.hide_video_rl);
        //悬浮窗库显示按钮
        RlShow = (RelativeLayout) findViewById(R.id.show_video_rl);
        //分享按钮
        RlShare = (RelativeLayout) findViewById(R.id.share_video_rl);
        //扬声器按钮
        RlSpeak = (RelativeLayout) findViewById(R.id.speaker_controll_rl);

        // Every control below routes to onClick, which dispatches on the view id.
        RlCtrlVideo.setOnClickListener(this);
        RlCtrlMic.setOnClickListener(this);
        RlHide.setOnClickListener(this);
        RlShow.setOnClickListener(this);
        RlShare.setOnClickListener(this);
        RlSpeak.setOnClickListener(this);
        // backButton is looked up again and given the listener here, so the back button works
        // through onClick whatever the @BindView click setting does.
        backButton.setOnClickListener(this);
    }

    /**
     * 通过构造createRoom进行创建房间（只有房间创建者有权限）
     */
    public void createRoom() {
        // Host options: master role, all authority bits set, camera 0 and receive mode 1; auto
        // camera and mic are not set here, unlike the guest options.
        ILVLiveRoomOption hostOption = new ILVLiveRoomOption(null)
                .controlRole("LiveMaster")
                .authBits(-1L)
                .cameraId(0)
                .videoRecvMode(1);

        // Nothing happens on success because the views were already set up by the caller; only
        // errors are handled.
        ILVLiveManager.getInstance().createRoom(room, hostOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                android.util.Log.i(TAG, module + "|create fail " + errMsg + " " + errCode);
                // 房间已存在时改为加入
                if (errCode == 10021){
                    // Falls back to the guest path and sets up the views again; any other error
                    // closes the float box and the screen.
                    joinRoom();
                    initViews();
                }else {
                    ViewFloatBoxView.closeFloatBox();
                    finish();
                }

            }
        });
    }

    /**
     * Guest entry: camera and mic start automatically, which is why bCameraOn and bMicOn start as
     * true.
     */
    public void joinRoom() {
        ILVLiveRoomOption memberOption = new ILVLiveRoomOption(null)
                .autoCamera(true)
                .videoMode(0)
                .controlRole("LiveGuest")
                .authBits(254L)
                .videoRecvMode(1)
                .autoMic(true);

        ILVLiveManager.getInstance().joinRoom(room, memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                android.util.Log.i(TAG, module + "|join fail " + errMsg + " " + errCode);
                // Any join failure, including one reached through the createRoom fallback, ends
                // the screen with this toast and closes the float box.
                Toast.makeText(HuiZhenILiveActivity.this, "该会议不存在！", Toast.LENGTH_SHORT).show();
                ViewFloatBoxView.closeFloatBox();
                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Icon and label updates run after the matching toggle call, so they show the new flag
        // value; the SDK result of the toggle is not checked.
        switch (v.getId()) {

            case R.id.ll_back_btn:
                startExitRoom();
                break;
            //全屏切换
            case R.id.hide_video_rl:
                // Worked sequence from start: first tap sees false, hides the full-screen tab,
                // selects tab 0, shrinks the float box and sets the label to full screen; second
                // tap sees true and reverses this.
                if (maxFlag) {
                    mMaxRadButton.setVisibility(View.VISIBLE);
                    // setChecked fires the group listener, which already switches fragments and
                    // float-box visibility; the calls after it then fix the final full-screen
                    // state.
                    mMaxRadButton.setChecked(true);
                    initFragment(4);
                    ViewFloatBoxView.showMaxFloatBox();
                    mVideoMemberCtrlView.setVisibility(View.VISIBLE);
                    RlShow.setVisibility(View.GONE);
                    BtnHideTV.setText("收起");
                    BtnHide.setBackgroundResource(R.drawable.icon_nomal);
                    maxFlag = false;
                } else {
                    // The full-screen tab is hidden before the check moves to tab 0, so the
                    // listener takes its "not visible" branch and re-shows the float box.
                    mMaxRadButton.setVisibility(View.GONE);
                    mInreportRadButton.setChecked(true);
                    initFragment(0);
                    ViewFloatBoxView.showMiniFloatBox();
                    mVideoMemberCtrlView.setVisibility(View.VISIBLE);
                    RlShow.setVisibility(View.GONE);
                    BtnHideTV.setText("全屏");
                    BtnHide.setBackgroundResource(R.drawable.icon_fullscreen);
                    maxFlag = true;
                }

                break;

            case R.id.camera_controll_rl:
                // The first tap turns the camera off, since bCameraOn starts true; only the icon
                // changes, the label text is the same in both branches.
                toggleCamera();
                if (bCameraOn) {
                    BtnCtrlVideo.setBackgroundResource(R.drawable.icon_camera_on);
                    BtnCtrlVideoTV.setText("摄像头");

                } else {
                    BtnCtrlVideo.setBackgroundResource(R.drawable.icon_camera_off);
                    BtnCtrlVideoTV.setText("摄像头");
                }
                break;
            case R.id.mic_controll_rl:
                // As with the camera, the first tap mutes because bMicOn starts true; the label
                // stays the same.
                toggleMic();
                if (bMicOn) {
                    BtnCtrlMic.setBackgroundResource(R.drawable.icon_mic_open);
                    BtnCtrlMicTV.setText("静音");
                } else {
                    BtnCtrlMic.setBackgroundResource(R.drawable.icon_mic_close);
                    BtnCtrlMicTV.setText("静音");
                }
                break;
            case R.id.share_video_rl:
                toggleShare();
                break;
            case R.id.speaker_controll_rl:
                // bSpeakOn starts false, so the first tap enables the speaker and shows the
                // speaker icon and label; the next tap switches to the earpiece label.
                toggleSpeak();
                if (bSpeakOn) {
                    BtnSpeak.setBackgroundResource(R.drawable.speaker_icon);
                    BtnSpeakTV.setText("扬声器");
                } else {
                    BtnSpeak.setBackgroundResource(R.drawable.speaker_icon_close);
                    BtnSpeakTV.setText("耳机");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 打开或关闭本地摄像头
     */
    public void toggleCamera() {
        bCameraOn = !bCameraOn;
        // Applies the flag to whichever camera the room manager reports as current.
        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(), bCameraOn);
    }

    /**
     * 打开或关闭本地麦克风
     */
    public void toggleMic() {
        bMicOn = !bMicOn;
        ILiveRoomManager.getInstance().enableMic(bMicOn);
    }

    /**
     * 打开或关闭扬声器
     */
    public void toggleSpeak() {
        bSpeakOn = !bSpeakOn;
        ILiveRoomManager.getInstance().enableSpeaker(bSpeakOn);
    }

    /**
     * 开始或者停止分享
     */
    public void toggleShare() {
        // Starting requests an HLS push on a fixed channel name; the popup and button changes wait
        // for startPush's success callback.
        bShareOn = !bShareOn;
        if (bShareOn) {
            ILivePushOption option = new ILivePushOption();
            option.channelName("医医通会诊视频");
            option.encode(ILivePushOption.Encode.HLS);
            startPush(option);
        } else {
            stopPush();
        }
    }

    /**
     * super.onKeyDown is never called, so back does not finish the activity directly. The screen
     * closes once quitRoom reports back, and every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key falls straight through to the false return.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startExitRoom();
        }
        return false;
    }

    /**
     * Leaves the live room; finish and closing the float box happen in both callbacks, so the
     * screen closes whatever quitRoom reports. Each back press or back-button tap issues another
     * quitRoom call, even while an earlier one is still pending.
     */
    public void startExitRoom() {
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                android.util.Log.d(TAG, "ILVB-SXB|quitRoom->success");
                // If quitRoom fails, the failure is logged and the screen still closes.
                finish();
                ViewFloatBoxView.closeFloatBox();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                android.util.Log.d(TAG, "ILVB-SXB|quitRoom->failed:" + module + "|" + errCode + "|" + errMsg);
                finish();
                ViewFloatBoxView.closeFloatBox();
            }
        });
    }

    /**
     * 开始推流
     */
    public void startPush(ILivePushOption option) {
        ILiveRoomManager.getInstance().startPushStream(option, new ILiveCallBack<ILivePushRes>() {
            @Override
            public void onSuccess(ILivePushRes data) {
                List<ILivePushUrl> liveUrls = data.getUrls();
                // Takes the first URL only, so an empty URL list from the SDK would throw
                // IndexOutOfBoundsException here.
                url = liveUrls.get(0).getUrl();
                // Kept so stopPush can name the same channel later.
                streamChannelID = data.getChnlId();
                android.util.Log.i("TAGS","成功！");
                BtnShare.setBackgroundResource(R.drawable.icon_share_pressed);
                BtnShareTV.setText("停止分享");
                // The popup shows itself from its constructor, anchored to the share row.
                new PopupWindows(HuiZhenILiveActivity.this, RlShare);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                android.util.Log.e(TAG, "url error " + errCode + " : " + errMsg);
                // Rolls the optimistic flag back so the next tap tries to start again instead of
                // stopping.
                bShareOn = false;
                ViewInject.toast("分享失败，请重试");
            }
        });
    }

    /**
     * 停止推流
     */
    public void stopPush() {
        // Uses the channel id saved by the last successful push.
        ILiveRoomManager.getInstance().stopPushStream(streamChannelID, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                android.util.Log.e(TAG, "stopPush->success");
                // Only a confirmed stop resets the share button's icon and label.
                BtnShare.setBackgroundResource(R.drawable.icon_share);
                BtnShareTV.setText("分享");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                android.util.Log.e(TAG, "stopPush->failed:" + module + "|" + errCode + "|" + errMsg);
                // the stream still runs, so the next tap stops it again
                bShareOn = true;
            }
        });
    }


    /**
     * Full-screen share sheet; building it also shows it, and only the QQ and WeChat rows are
     * usable.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.popupwindow_share, null);
            // The whole sheet fades in while the inner panel slides up from the bottom.
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // Focusable plus outside-touchable lets a touch outside the content or the back key
            // dismiss the sheet.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            RelativeLayout smsRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_msg);
            RelativeLayout qqRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_qq);
            RelativeLayout wechatRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_wechat);
            RelativeLayout bt_yyt = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_yyt);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindow_cancel);
            // The SMS and in-app invite rows are hidden and get no listeners.
            smsRow.setVisibility(View.GONE);
            bt_yyt.setVisibility(View.GONE);


            qqRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the pushed stream URL with the current user's message; the outcome
                    // arrives later through umShareListener.
                    new ShareAction(HuiZhenILiveActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withTitle("会诊分享")
                            .withTargetUrl(url)
                            .withText(content)
                            .setCallback(umShareListener).share();
                    // The sheet closes as soon as the share is launched, before any result comes
                    // back.
                    dismiss();
                }
            });
            wechatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(HuiZhenILiveActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle("会诊分享")
                            .withTargetUrl(url)
                            .withText(content)
                            .setCallback(umShareListener).share();
                    dismiss();
                }
            });

            // Cancel only closes the sheet; the stream keeps running until the share control is
            // tapped again.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Shared callback for both share targets; each outcome only shows a toast naming the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);

            Toast.makeText(HuiZhenILiveActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(HuiZhenILiveActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so its message is logged only when one is present.
            if (t != null) {
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(HuiZhenILiveActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
