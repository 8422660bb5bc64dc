/*
 * Hosts a four-tab main screen that swaps fragments in one container, and at start-up registers a
 * push alias and wires the call SDK. setRootView sets the layout, stores the static instance,
 * queues the alias request on a handler, logs into the call SDK with the stored userid and
 * usersig, and registers this activity for incoming calls and call notifications. initData then
 * selects the message tab, and each tab click resets every tab's colour, highlights the tapped one
 * and calls setTabSelection, which creates each fragment on first use through showFragment and
 * caches it in a field. Incoming calls and "Invite" notifications no more than five whole minutes
 * old are handed to CallUtils.parseUserInfo. Back must be pressed twice within about two seconds
 * to end the process.
 */
package com.calvario.yyt.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calvario.yyt.AppConfig;
import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.friend.FriendoooFragment;
import com.calvario.yyt.ui.message.fragment.calldemo.CallUtils;
import com.calvario.yyt.ui.message.MessageFragment;
import com.calvario.yyt.ui.setting.SettingoooFragment;
import com.calvario.yyt.ui.work.WorkFragment;
import com.calvario.yyt.utils.ExampleUtil;
import com.calvario.yyt.utils.PreferenceUtils;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.Set;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MainActivity extends BaseActivity implements ILVIncomingListener, ILVCallNotificationListener  {

    private static String TAG = "MainActivity";
    /**
     * Set to this activity in setRootView; onDestroy does not reset it, so it keeps the last
     * activity that ran setRootView.
     */
    public static MainActivity instance = null;
    /**
     * Tab indices understood by setTabSelection; any other value only updates currentPosition.
     */
    private static final int TAB_MESSAGE = 0;
    private static final int TAB_PATIENT = 1;
    private static final int TAB_FRIEND = 2;
    private static final int TAB_SETTING = 3;
    /**
     * Last index passed to setTabSelection.
     */
    private int currentPosition = 0;

    // UI references.
    @BindView(id = R.id.ll_message, click = true)
    LinearLayout messageLayout;

    @BindView(id = R.id.tv_message, click = false)
    TextView messageTextView;

    /**
     * Although named as images, the iv_ views are TextViews that draw glyphs from iconfont.ttf,
     * applied in initData, and are recoloured by onClick and restartBotton.
     */
    @BindView(id = R.id.iv_message, click = false)
    TextView messageImageView;

    @BindView(id = R.id.ll_patient, click = true)
    LinearLayout patientLayout;

    @BindView(id = R.id.tv_patient, click = false)
    TextView patientTextView;

    @BindView(id = R.id.iv_patient, click = false)
    TextView patientImageView;

    @BindView(id = R.id.ll_friend, click = true)
    LinearLayout friendLayout;

    @BindView(id = R.id.tv_friend, click = false)
    TextView friendTextView;

    @BindView(id = R.id.iv_friend, click = false)
    TextView friendImageView;

    @BindView(id = R.id.ll_setting, click = true)
    LinearLayout settingLayout;

    @BindView(id = R.id.tv_setting, click = false)
    TextView settingTextView;

    @BindView(id = R.id.iv_setting, click = false)
    TextView settingImageView;

    /**
     * Shown or hidden through setMsgUnread.
     */
    @BindView(id = R.id.tabUnread, click = false)
    private ImageView msgUnread;

    /**
     * Each tab fragment stays null until its tab is first selected; hideFragment skips null ones.
     */
    public BaseFragment messageFragment;
    public BaseFragment patientFragment;
    public BaseFragment friendFragment;
    public BaseFragment settingFragment;

    /**
     * Assigned in initData, which must run before setTabSelection or showFragment dereferences
     * null.
     */
    FragmentManager fragmentManager;

    //Code start——调用SDK

    private int     mCurIncomingId;//通话id
    /**
     * Written by onNewIncomingCall and reused by onRecvNotification, which has no call type of its
     * own.
     */
    private int     mCallType;//call type
    /**
     * Sender and targets of the latest incoming call; they are overwritten even when that call is
     * rejected as too old.
     */
    String      sender;
    String      userInfo;
    ArrayList<String>   targets;

    /**
     * Call helper that initialises the live SDK and turns user info into the call UI.
     */
    CallUtils cu = new CallUtils();             //call工具类

    //Code end——调用SDK

    public static boolean isForeground = false;
    /**
     * isForeground is static, so it reads true only while some MainActivity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is false for the rest of the pause.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the incoming-call listener added in setRootView so the call manager stops
        // calling back into this destroyed activity.
        ILVCallManager.getInstance().removeIncomingListener(this);
        super.onDestroy();
    }
//////////////////////JPush///////////////////////

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_main);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
        AppConfig.getInstance();
        // Published here, after the layout is set, so outside code reaching instance finds the
        // views already inflated.
        instance =this;

        //set alias
        aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, PreferenceUtils.getStringValue("userid","")));
        // The alias request above only queues a message; it runs later on the handler's thread,
        // after this method returns.
        JPushInterface.resumePush(MyApplication.getContext());
        //Code start——call
        cu.initIlive(this);
        ////////////////////////////Call///////////////////////////////
        loginSDK(PreferenceUtils.getStringValue("userid", ""), PreferenceUtils.getStringValue("usersig", ""));
        // Login is asynchronous and its callback only logs, so the listeners below are registered
        // without waiting for login to succeed.
        ILVCallManager ilvinstance = ILVCallManager.getInstance();
        // 监听来电
        ilvinstance.addIncomingListener(this);
        // 监听通知
        ilvinstance.init(new ILVCallConfig().setNotificationListener(this));
        //Code end――call
    }

    /**
     * Message code for alias requests; the alias string travels in msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * already exists when setRootView posts to it.
     */
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sets only the alias; null is passed for tags.
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Result handler for the alias request: 0 is logged as success, 6002 is retried when a network
     * is present, and every other code is only logged as an error.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Resends the alias reported back in the callback after 1000 * 60 = 60000
                        // ms; each further 6002 result schedules another attempt.
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    //Code start——Call


    private void loginSDK(final String id, String userSig)
    {
        // Both outcomes are only logged; no field records whether login succeeded.
        ILiveLoginManager.getInstance().iLiveLogin(id, userSig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data)
            {
                Log.i(TAG, "Login CallSDK success:" + id);
            }

            @Override
            public void onError(String module, int errCode, String errMsg)
            {
                Log.i(TAG, "Login failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }


    @Override
    public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification)
    {
        // Id and type are stored before the age check, so a stale call still replaces the
        // remembered values.
        mCurIncomingId = callId;
        mCallType = callType;
        targets = (ArrayList)notification.getTargets();
        sender = notification.getSender();
        Log.i(TAG, " ( ((System.currentTimeMillis()/1000)  - notification.getTimeStamp() )/ (1000*60)) =  "+((System.currentTimeMillis()/1000 -notification.getTimeStamp() )/(60*1000)));
        // The call is passed on only when the age check holds and the user info is not empty. The
        // age is the seconds difference from the timestamp in whole minutes, compared with 5. With an
        // empty user info string, nothing is parsed and only the fields above are updated.
        if(((System.currentTimeMillis()/1000 -notification.getTimeStamp() )/60)<= 5 && ! notification.getUserInfo().equals("")){
            //判断这通电话是否过期  :
            Log.i(TAG, "notification.getUserInfo()  =  "+notification.getUserInfo());
            // With integer division, a call 359 s old gives 359/60 = 5 and passes, while 360 s
            // gives 6 and is dropped; userInfo is stored only on this passing path.
            userInfo = notification.getUserInfo();
            cu.parseUserInfo(userInfo,this,mCurIncomingId,mCallType,targets,sender);
        }

    }

    @Override
    public void onRecvNotification(int callid, ILVCallNotification notification) {
        // Overwritten for every notification, including ones the checks below reject.
        userInfo = notification.getUserInfo();
        Log.i(TAG, "notification___Recv.getUserInfo()  =  "+notification.getNotifId());
        Log.i(TAG, "toString___Recv  =  "+notification.toString());
        // Set when the logged-in user's id is among the notification targets; the loop does not
        // stop early, so duplicate entries change nothing.
        boolean getFlag = false;
        for (int i = 0; i < notification.getTargets().size(); i++) {
            if (notification.getTargets().get(i).equals(ILiveLoginManager.getInstance().getMyUserId())){
                getFlag = true;
            }
        }
        // Forwards only notifications whose description is exactly "Invite", that are at most five
        // whole minutes old, and that name this user as a target.
        if (((System.currentTimeMillis()/1000 -notification.getTimeStamp() )/60)<= 5 && notification.getNotifDesc().equals("Invite") && getFlag){
            Log.i(TAG, "notification___Recv.getUserInfo()  =  "+notification.getUserInfo());
            // The call id, targets and sender are this notification's; the call type is the one
            // stored by the latest onNewIncomingCall.
            cu.parseUserInfo(userInfo,this,callid,mCallType,(ArrayList)notification.getTargets(),notification.getSender());
        }
    }

    @Override
    public void initData() {
        super.initData();
        //返回键状态恢复原始状态
        mBackKeyPressedTimes = 0;
        // Must come before setTabSelection, which opens a transaction on this manager.
        fragmentManager = getFragmentManager();
        setTabSelection(TAB_MESSAGE);
        // The icon font is loaded from assets each time initData runs and shared by the four glyph
        // views.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        messageImageView.setTypeface(iconfont);
        patientImageView.setTypeface(iconfont);
        friendImageView.setTypeface(iconfont);
        settingImageView.setTypeface(iconfont);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     */
    @SuppressWarnings("deprecation")
    private void setTabSelection(int index) {

        // Recorded before the switch, so even an unknown index updates it.
        currentPosition = index;
        switch (index) {
            case TAB_MESSAGE:
                // showFragment returns the cached fragment or a new one; if creation failed it
                // returns null, the field stays null and the next selection tries again.
                Fragment fragmentMessage = showFragment(messageFragment, MessageFragment.class);
                if (messageFragment == null) {
                    messageFragment = (BaseFragment)fragmentMessage;
                }
                break;
            case TAB_PATIENT:
                Fragment fragmentPatient = showFragment(patientFragment, WorkFragment.class);
                if (patientFragment == null) {
                    patientFragment = (BaseFragment)fragmentPatient;
                }
                break;
            case TAB_FRIEND:
                Fragment fragmentFriend = showFragment(friendFragment, FriendoooFragment.class);
                if (friendFragment == null) {
                    friendFragment = (BaseFragment)fragmentFriend;
                }
                break;

            case TAB_SETTING:
                Fragment fragmentSetting = showFragment(settingFragment, SettingoooFragment.class);
                if (settingFragment == null) {
                    settingFragment = (BaseFragment)fragmentSetting;
                }
                break;
        }

    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     */
    @SuppressWarnings("deprecation")
    private void hideFragment(FragmentTransaction transaction) {
        // Every created tab fragment is hidden so that only the one shown or added afterwards is
        // visible.
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (patientFragment != null) {
            transaction.hide(patientFragment);
        }
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }

        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    @SuppressLint("NewApi")
    private Fragment showFragment(Fragment sfragment, Class cls) {
        // Hiding, then showing or adding, happen in a single transaction, so the switch takes
        // effect as one step.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏所有的Fragment，防止重叠
        hideFragment(fragmentTransaction);

        Fragment fragment = null;
        if (sfragment != null) {
            fragment = sfragment;
            fragmentTransaction.show(fragment);
        } else {
            try {
                // Needs a public no-argument constructor; on a reflection failure the trace is
                // printed and null is returned, while the transaction still commits its hides.
                fragment = (Fragment) Class.forName(cls.getName()).newInstance();
                fragmentTransaction.add(R.id.fragment_content, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // commit schedules the transaction rather than applying it at once, so the fragment may
        // not be attached yet when it is returned.
        fragmentTransaction.commit();
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        // All eight tab views are reset to the normal colour first, then only the tapped pair is
        // given the pressed colour below.
        restartBotton();
        ColorStateList selectolor = getResources().getColorStateList(R.color.frg_presssed);

        switch (v.getId()) {
            case R.id.ll_message:
                messageImageView.setTextColor(selectolor);
                messageTextView.setTextColor(selectolor);
                // 当点击了消息tab时，选中第1个tab
                setTabSelection(TAB_MESSAGE);
                break;
            case R.id.ll_patient:
                patientImageView.setTextColor(selectolor);
                patientTextView.setTextColor(selectolor);
                // 当点击了我的患者tab时，选中第2个tab
                setTabSelection(TAB_PATIENT);
                break;
            case R.id.ll_friend:
                friendImageView.setTextColor(selectolor);
                friendTextView.setTextColor(selectolor);
                // 当点击了朋友圈tab时，选中第3个tab
                setTabSelection(TAB_FRIEND);
                break;
            case R.id.ll_setting:
                settingImageView.setTextColor(selectolor);
                settingTextView.setTextColor(selectolor);
                // 当点击了设置tab时，选中第4个tab
                setTabSelection(TAB_SETTING);
                break;
            default:
                break;
        }

    }

    //将全部选项设置成未选中状态
    @SuppressWarnings("deprecation")
    private void restartBotton() {
        //按钮
        ColorStateList normalcolor = getResources().getColorStateList(R.color.frg_normal);
        messageImageView.setTextColor(normalcolor);
        patientImageView.setTextColor(normalcolor);
        friendImageView.setTextColor(normalcolor);
        settingImageView.setTextColor(normalcolor);

        //文字
        messageTextView.setTextColor(normalcolor);
        patientTextView.setTextColor(normalcolor);
        friendTextView.setTextColor(normalcolor);
        settingTextView.setTextColor(normalcolor);
    }

    /**
     * 0 means no exit is pending; 1 means back was pressed within the last two seconds.
     */
    private int mBackKeyPressedTimes;

    @Override
    public void onBackPressed() {
        // The first press shows a toast, sets the counter to 1 and starts a thread that puts it
        // back to 0 after 2000 ms, even if interrupted; a second press inside that window calls
        // System.exit(0), ending the process without finishing the activity.
        if (mBackKeyPressedTimes == 0) {
            ViewInject.toast(getResources().getString(R.string.double_click_exit));
            mBackKeyPressedTimes = 1;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mBackKeyPressedTimes = 0;
                    }
                }
            }.start();
        } else {
            System.exit(0);
        }
    }


    /**
     * 设置未读标识显示或者隐藏
     *
     * @param hidden true 隐藏， false 显示
     */
    public void setMsgUnread(boolean hidden) {
        // true uses GONE, so the badge also stops taking layout space; false makes it visible.
        msgUnread.setVisibility(hidden ? View.GONE
                : View.VISIBLE);
    }

}
