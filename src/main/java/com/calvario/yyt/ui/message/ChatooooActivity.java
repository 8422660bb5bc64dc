/*
 * Hosts up to seven tab fragments in one container and switches among them through one of two
 * radio groups, picked by the intent's dgtype extra ("0" or "1"). onCreate reads the extras. For
 * dgtype "1" it asks ConsultationManager for details that replace huiZhenItem, expertgroup,
 * groupItem and medicalRec. It then wires the views, restores tagged fragments and shows index 0.
 * initFragment creates each fragment once, passes it those objects when dgtype is "1", and hides
 * the others so their state persists. Meanwhile onResume and onRequestPermissionsResult keep
 * requesting camera, storage and audio permissions, falling back to a settings dialog.
 */
package com.calvario.yyt.ui.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.fragment.MyChatOOOFragment;
import com.calvario.yyt.ui.message.fragment.MyHuiZhenMsgFragment;
import com.calvario.yyt.ui.message.fragment.MyHuiZhenReportFragment;
import com.calvario.yyt.ui.message.fragment.MyInReportFragment;
import com.calvario.yyt.ui.message.fragment.MyPatientoooFragment;
import com.calvario.yyt.ui.message.fragment.MyYXoooFragment;
import com.calvario.yyt.ui.message.fragment.OtherHuiZhenMsgFragment;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;
import com.calvario.yyt.utils.PermissionsChecker;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChatooooActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ChatoooActivity";
    /**
     * Assigned in onCreate, so it refers to the most recently created instance and gives other
     * code a static handle to it.
     */
    public static ChatooooActivity instance = null;
    //用来标记请求权限操作的返回码
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Created in onCreate; onResume asks it whether any entry of PERMISSIONS needs requesting.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Gates the check in onResume: true means the next resume checks and requests permissions, and
     * false makes that one resume skip the check and set it back to true.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测

    /**
     * Checked and requested together as one batch; a single denied entry counts as a refusal in
     * hasAllPermissionsGranted.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @BindView(id = R.id.rg_select_type_huizhen)
    private RadioGroup mHuiZhenRadGroup;
    @BindView(id = R.id.rb_show_message_huizhen)
    private RadioButton mMessageHuiZhenRadButton;
    @BindView(id = R.id.rb_show_message_huihua)
    private RadioButton mMessageRadButton;
    @BindView(id = R.id.rb_show_medical_huihua)
    private RadioButton mMedicalRadButton;
    @BindView(id = R.id.rb_show_yingxiang_huihua)
    private RadioButton mYingXiangRadButton;

    @BindView(id = R.id.rb_show_medical_huizhen)
    private RadioButton mMedicalHuiZhenRadButton;
    @BindView(id = R.id.rb_show_yingxiang_huizhen)
    private RadioButton mYingXiangHuiZhenRadButton;

    @BindView(id = R.id.rb_show_huizhen)
    private RadioButton mHuiZhenRadButton;
    @BindView(id = R.id.rb_show_huizhen_msg_my)
    private RadioButton mHuiZhenMyRadButton;
    @BindView(id = R.id.rb_show_huizhen_msg_other)
    private RadioButton mHuiZhenOtherRadButton;
    @BindView(id = R.id.rb_show_huizhen_inreport)
    private RadioButton mHuiZhenInreportRadButton;

    @BindView(id = R.id.rg_select_type_huihua)
    private RadioGroup mRadGroup;

    /**
     * Each field caches one tab and stays null until initFragment creates it or onCreate finds it
     * by tag. Indices: chat 0, patient 1, yingxiang 2, huizhen 3, huizhenmy 4, huizhenother 5,
     * huizheninreport 6.
     */
    public Fragment chatFragment;
    public Fragment patientFragment;
    public Fragment yingxiangFragment;

    public Fragment huizhenFragment;
    public Fragment huizhenmyFragment;
    public Fragment huizhenotherFragment;
    public Fragment huizheninreportFragment;

    TextView topButton;
    TextView backButton;

    //退出接收按钮回调
    private static final int RETURN_MEC_REQ_CODE = 9998;

    ConsultationManager consultationManager;
    /**
     * medicalRec, expertgroup and groupItem start as empty objects from onCreate; only onSuccess
     * in detailConsuktationShow replaces them, except that groupItem is first replaced by the
     * chooseMsg extra when dgtype is "1".
     */
    MedicalRec medicalRec;
    HuiZhenItem huiZhenItem;
    String huizhenciid, flag,dgtype;
    Expertgroup expertgroup;
    GroupItem groupItem;
    GroupItem chooseMsg;
    List<Member> members;

    /**
     * Both are read only when dgtype is "1"; a null cistate leaves mHuiZhenRadButton with the
     * visibility the layout gives it.
     */
    String cistate = null;
    String ciapplyid = null;

    //当权限处理结束后再次回到这个Activity时执行的方法
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while the flag is true checks again, so returning from the settings screen
        // with permissions still off asks once more.
        if (isRequireCheck) {
            // A true result triggers the request for the whole array; the answer arrives in
            // onRequestPermissionsResult.
            if (mPermissionsChecker.judgePermissions(PERMISSIONS)) {
                //权限未开启
                ActivityCompat.requestPermissions(ChatooooActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } else {
            // After a refusal the flag is false, so the resume that follows skips the request
            // instead of asking again at once. Setting it back to true lets the next resume, for
            // example after the settings screen, check again.
            isRequireCheck = true;
        }
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, or any denied entry, clears the flag and shows the dialog.
        // Example: CAMERA and storage granted but RECORD_AUDIO denied gives {0, 0, -1}, so
        // hasAllPermissionsGranted returns false.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
        } else {
            isRequireCheck = false;
            showPermissionDialog();
        }
    }

    // 含有全部的权限
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Returns false at the first PERMISSION_DENIED entry; an empty array contains no denial
        // and so returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    //显示提示的dailog
    private void showPermissionDialog() {
        // The dialog offers two ways out: the negative button ends the whole process with
        // System.exit(0), and the positive button opens this app's system settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-打开所需权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Not cancelable, so back or an outside touch cannot dismiss it; the user has to pick one
        // of the two buttons.
        builder.setCancelable(false);

        builder.show();
    }

    //启动当前应用设置页面
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds "package:" followed by this app's package name, so the details screen opens for
        // this app rather than a general list.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_oooo);

        mPermissionsChecker = new PermissionsChecker(this);
        // Starts true so that the first onResume after creation performs the permission check.
        isRequireCheck = true;

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);

        //设置可旋转
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        instance = this;
        consultationManager = new ConsultationManager(this);
        groupItem = new GroupItem();
        medicalRec = new MedicalRec();
        expertgroup = new Expertgroup();
        // Unchecked cast of the serialized extra; the list is passed on as it is to the detail and
        // settings screens in onClick.
        members = (List<Member>) getIntent().getSerializableExtra("members");
        flag = getIntent().getStringExtra("flag");
        dgtype = getIntent().getStringExtra("dgtype");
        // dgtype must be present in the intent: equals is called on it directly here, in initView,
        // in initFragment and in onClick.
        if(dgtype.equals("1")) {
            huiZhenItem = (HuiZhenItem) getIntent().getSerializableExtra("huiZhenItem");
            huizhenciid = getIntent().getStringExtra("huizhenciid");
            // For dgtype "1" the chooseMsg extra replaces the empty groupItem; a successful lookup
            // later replaces it again with the group from ConsultationManager.
            groupItem = (GroupItem) getIntent().getSerializableExtra("chooseMsg");
            cistate = getIntent().getStringExtra("cistate");
            ciapplyid = getIntent().getStringExtra("ciapplyid");
            // The fields are written only in onSuccess; any fragment created in initFragment gets
            // whichever objects the fields hold at the moment it is created.
            detailConsuktationShow();
        }
        initView();
        initEvent();
        // Must run before initFragment(0): restored fragments are found by the same tags
        // initFragment adds them with, so they are shown instead of a second copy being added.
        if (savedInstanceState != null) {
            FragmentManager fm = getFragmentManager();
            chatFragment = fm.findFragmentByTag("chatFragment");
            patientFragment = fm.findFragmentByTag("patientFragment");
            yingxiangFragment = fm.findFragmentByTag("yingxiangFragment");
            huizhenFragment = fm.findFragmentByTag("huizhenFragment");
            huizhenmyFragment = fm.findFragmentByTag("huizhenmyFragment");
            huizhenotherFragment = fm.findFragmentByTag("huizhenotherFragment");
            huizheninreportFragment = fm.findFragmentByTag("huizheninreportFragment");
        }
        initFragment(0);

        if(cistate != null){
            // States "0", "1" and "2" hide the button that opens index 3; any other non-null state
            // shows it.
            if(cistate.equals("0") || cistate.equals("1") || cistate.equals("2")){
                mHuiZhenRadButton.setVisibility(View.GONE);
            }else{
                mHuiZhenRadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every view explicitly and picks the visible radio group by dgtype: "0" shows
     * mRadGroup and "1" shows mHuiZhenRadGroup. Any other value leaves both as the layout sets
     * them.
     */
    private void initView() {
        backButton = (TextView)findViewById(R.id.ll_back_btn);
        topButton = (TextView)findViewById(R.id.ll_top_btn);

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setText(R.string.setting_icon);

        mRadGroup = (RadioGroup) findViewById(R.id.rg_select_type_huihua);
        mMessageRadButton = (RadioButton)findViewById(R.id.rb_show_message_huihua);
        mMedicalRadButton = (RadioButton)findViewById(R.id.rb_show_medical_huihua);
        mYingXiangRadButton = (RadioButton)findViewById(R.id.rb_show_yingxiang_huihua);

        mHuiZhenRadGroup = (RadioGroup) findViewById(R.id.rg_select_type_huizhen);
        mMessageHuiZhenRadButton = (RadioButton)findViewById(R.id.rb_show_message_huizhen);
        mHuiZhenRadButton = (RadioButton)findViewById(R.id.rb_show_huizhen);
        mHuiZhenMyRadButton = (RadioButton)findViewById(R.id.rb_show_huizhen_msg_my);
        mHuiZhenOtherRadButton = (RadioButton)findViewById(R.id.rb_show_huizhen_msg_other);
        mHuiZhenInreportRadButton = (RadioButton)findViewById(R.id.rb_show_huizhen_inreport);
        mMedicalHuiZhenRadButton = (RadioButton)findViewById(R.id.rb_show_medical_huizhen);
        mYingXiangHuiZhenRadButton = (RadioButton)findViewById(R.id.rb_show_yingxiang_huizhen);

        if(dgtype.equals("0")){
            mRadGroup.setVisibility(View.VISIBLE);
            mHuiZhenRadGroup.setVisibility(View.GONE);

        }else if(dgtype.equals("1")){
            mRadGroup.setVisibility(View.GONE);
            mHuiZhenRadGroup.setVisibility(View.VISIBLE);
        }

        // Example: checking mYingXiangRadButton passes its id, the first two tests fail and the
        // third matches, so initFragment(2) shows yingxiangFragment.
        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (mMessageRadButton.getId() == id) {
                    initFragment(0);
                } else if (mMedicalRadButton.getId() == id) {
                    initFragment(1);
                } else if (mYingXiangRadButton.getId() == id){
                    initFragment(2);
                }
            }
        });

        // Maps seven buttons to indices 0 to 6. The medical and yingxiang buttons here reuse
        // indices 1 and 2, sharing those fragments with mRadGroup, while indices 3 to 6 are
        // reached only from this group.
        mHuiZhenRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (mMessageHuiZhenRadButton.getId() == id) {
                    initFragment(0);
                } else if (mHuiZhenRadButton.getId() == id) {
                    initFragment(3);
                } else if(mMedicalHuiZhenRadButton.getId() == id){
                    initFragment(1);
                }else if(mYingXiangHuiZhenRadButton.getId() == id){
                    initFragment(2);
                }else if(mHuiZhenMyRadButton.getId() == id){
                    initFragment(4);
                }else if(mHuiZhenOtherRadButton.getId() == id){
                    initFragment(5);
                }else if(mHuiZhenInreportRadButton.getId() == id){
                    initFragment(6);
                }
            }
        });
    }

    /**
     * Public, so other code can switch tabs. Each index owns one fragment field and one tag. The
     * first visit creates the fragment and adds it to fragment_content under that tag; later
     * visits only show it. Hiding all the others first keeps at most one visible, and an index
     * outside 0 to 6 commits a transaction that only hides.
     */
    public void initFragment(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragment(transaction);
        switch (index) {
            case 0:
                if (chatFragment == null) {
                    chatFragment = new MyChatOOOFragment();
                    // Arguments are set only when the fragment is created, so the bundle keeps
                    // references to the objects the fields held then; a later onSuccess assigns
                    // new objects to the fields and does not change an existing bundle.
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        chatFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, chatFragment, "chatFragment");
                } else {
                    transaction.show(chatFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                if (patientFragment == null) {
                    patientFragment = new MyPatientoooFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        patientFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, patientFragment, "patientFragment");
                } else {
                    transaction.show(patientFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                // Only this tab leaves orientation to the system; switching to any other tab
                // requests portrait again.
                if (yingxiangFragment == null) {
                    yingxiangFragment = new MyYXoooFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        yingxiangFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, yingxiangFragment, "yingxiangFragment");
                } else {
                    transaction.show(yingxiangFragment);
                }
                //方向由系统决定
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 3:
                if (huizhenFragment == null) {
                    huizhenFragment = new MyHuiZhenReportFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        huizhenFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, huizhenFragment, "huizhenFragment");
                } else {
                    transaction.show(huizhenFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                if (huizhenmyFragment == null) {
                    huizhenmyFragment = new MyHuiZhenMsgFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        huizhenmyFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, huizhenmyFragment, "huizhenmyFragment");
                } else {
                    transaction.show(huizhenmyFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 5:
                if (huizhenotherFragment == null) {
                    huizhenotherFragment = new OtherHuiZhenMsgFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        huizhenotherFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, huizhenotherFragment, "huizhenotherFragment");
                } else {
                    transaction.show(huizhenotherFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 6:
                if (huizheninreportFragment == null) {
                    huizheninreportFragment = new MyInReportFragment();
                    if(dgtype.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("expertgroup", expertgroup);
                        bundle.putSerializable("groupItem", groupItem);
                        bundle.putSerializable("huiZhenItem", huiZhenItem);
                        huizheninreportFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.fragment_content, huizheninreportFragment, "huizheninreportFragment");
                } else {
                    transaction.show(huizheninreportFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
        // commit schedules the transaction on the main thread, so the added or shown fragment
        // appears after this method returns.
        transaction.commit();
    }

    /**
     * Hides every fragment created or restored so far, including the one about to be shown; show()
     * in the same transaction then reverses the hide for that one.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (chatFragment != null) {
            transaction.hide(chatFragment);
        }
        if (patientFragment != null) {
            transaction.hide(patientFragment);
        }
        if (yingxiangFragment != null) {
            transaction.hide(yingxiangFragment);
        }
        if (huizhenFragment != null) {
            transaction.hide(huizhenFragment);
        }
        if (huizhenmyFragment != null) {
            transaction.hide(huizhenmyFragment);
        }
        if (huizhenotherFragment != null) {
            transaction.hide(huizhenotherFragment);
        }
        if (huizheninreportFragment != null) {
            transaction.hide(huizheninreportFragment);
        }
    }

    private void initEvent() {
        // Both buttons route to this activity's onClick, since the activity implements
        // View.OnClickListener.
        topButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_btn:
                // dgtype "0" opens MessageDetailActivity for a result handled in onActivityResult;
                // dgtype "1" opens MyApplyHuiZhenChatSettingActivity and expects no result; any
                // other value makes the button do nothing.
                if(dgtype.equals("0")){
                    // Read from the intent on this click, or in onActivityResult if still unset. It writes into this
                    // same object, and only this branch starts a request with RETURN_MEC_REQ_CODE.
                    chooseMsg = (GroupItem) getIntent().getSerializableExtra("chooseMsg");
                    Intent intent = new Intent(this, MessageDetailActivity.class);
                    intent.putExtra("chooseMsg", chooseMsg);
                    intent.putExtra("members",(Serializable) members);
                    intent.putExtra("flag",flag);
                    startActivityForResult(intent, RETURN_MEC_REQ_CODE);
                }else if(dgtype.equals("1")){
                    Intent intent = new Intent(this, MyApplyHuiZhenChatSettingActivity.class);
                    intent.putExtra("expertgroup", expertgroup);
                    // egid comes from expertgroup, which is still the empty object created in
                    // onCreate until onSuccess has run.
                    intent.putExtra("egid", expertgroup.getEgid());
                    intent.putExtra("groupItem", groupItem);
                    intent.putExtra("huiZhenItem", huiZhenItem);
                    intent.putExtra("members",(Serializable) members);
                    startActivity(intent);
                }
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            //land
        } else if (newConfig.orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            //port
        }
    }

    /**
     * Requests details for huizhenciid; onSuccess maps the four results by position (object,
     * eObject, mObject, gObject) to huiZhenItem, expertgroup, medicalRec and groupItem.
     */
    private void detailConsuktationShow() {
        consultationManager.detailConsultationShow(huizhenciid, new ConsultationManager.onConsultationShowManagerListener() {
            @Override
            public void onSuccess(Object object, Object eObject, Object mObject, Object gObject) {
                huiZhenItem = (HuiZhenItem) object;
                expertgroup = (Expertgroup) eObject;
                groupItem = (GroupItem) gObject;
                medicalRec = (MedicalRec) mObject;
                // medicalRec and expertgroup must be assigned before these two calls, which copy
                // the phone and the name onto huiZhenItem so that code receiving huiZhenItem later
                // sees them.
                huiZhenItem.setMrphone(medicalRec.getMrphone());
                huiZhenItem.setEgname(expertgroup.getEgname());
            }

            @Override
            public void onFailure(String msg) {
                // On failure the message is shown as a toast and the fields keep their earlier
                // values.
                ViewInject.toast(msg);
            }
        });
    }

    //onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: the request code used by the dgtype "0" branch of
        // onClick, RESULT_OK, and a non-null mrId extra; any other result is ignored.
        if (requestCode == RETURN_MEC_REQ_CODE && resultCode == Activity.RESULT_OK && data.getStringExtra("mrId") != null) {
            if (chooseMsg == null) {
                chooseMsg = (GroupItem) getIntent().getSerializableExtra("chooseMsg");
            }
            // Writes the returned mrId into chooseMsg as its record id.
            chooseMsg.setDgmrecordid(data.getStringExtra("mrId"));
        }
    }
}
