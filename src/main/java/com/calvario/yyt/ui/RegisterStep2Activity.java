/*
 * Collects the second page of account registration (password, name, invite code, optional
 * professional details and a head portrait), then hands the filled Account to
 * RegisterStep3Activity. Text watchers enable the register button only while password and name are
 * non-empty. On click, checkMessage copies the form and the previous step's intent extras into the
 * shared user object and validates them, then buildParams mirrors the values into the account's
 * attribute map. The portrait comes from the camera, or from a gallery pick followed by a system
 * crop; onActivityResult turns either result into a file in path, and an AsyncTask uploads it and
 * stores the returned URL in headStr.
 */
package com.calvario.yyt.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.FileImageUpload;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.utils.BitmapUtils;
import com.calvario.yyt.utils.PermissionsChecker;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class RegisterStep2Activity extends BaseActivity implements TextWatcher{
    public static final String TAG = "RegisterStep2Activity";
    /**
     * Set in setRootView so other screens can reach and finish this activity; it points at the
     * most recently created instance.
     */
    public static RegisterStep2Activity instance = null;
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Only the camera permission is checked; this array goes both to the checker in onResume and
     * to requestPermissions.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Set to true in setRootView. A refused request sets it to false, so the following onResume
     * skips one request and sets it back to true, letting a later resume, such as a return from
     * the settings screen, ask again.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测, 防止和系统提示框重叠
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.et_password)
    private EditText etPassword;
    @BindView(click = true, id = R.id.et_username)
    private EditText etUserName;
    @BindView(click = true, id = R.id.et_invite)
    private EditText etUserInvite;
    @BindView(click = true, id = R.id.iv_userimage)
    ImageView ivUserImage;
    @BindView(id = R.id.tv_userdept)
    private TextView tvUserDept;
    @BindView(id = R.id.tv_usertitle)
    private TextView tvUserTitle;
    @BindView(id = R.id.tv_hospital)
    private TextView tvHospital;
    @BindView(click = true, id = R.id.btn_register)
    private Button mRegisterButton;
    @BindView(click = true, id = R.id.et_userdiagnose)
    private EditText etUserDiagnose;
    @BindView(click = true, id = R.id.et_userphone)
    private EditText etUserPhone;
    @BindView(click = true, id = R.id.et_useruniversity)
    private EditText etUserUniversity;
    @BindView(click = true, id = R.id.rl_hospital)
    private RelativeLayout rlUserDept;
    @BindView(click = true, id = R.id.rl_usertitle)
    private RelativeLayout rlUserTitle;
    @BindView(click = true, id = R.id.rl_userdept)
    private RelativeLayout rlHospital;
    @BindView(click = true, id = R.id.tv_user_news)
    private TextView tvUserNews;
    private AlertDialog.Builder builder;
    /**
     * Request codes handled in onActivityResult; PERMISSION_REQUEST_CODE, also 0, is delivered
     * separately to onRequestPermissionsResult, so the two never meet.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int PHOTO_REQUEST_GALLERY = 1;// 从Gallery获取图片
    private static final int PHOTO_REQUEST_CUT = 2;// 裁剪
    /**
     * Request code for the hospital tree picker; its result fills tvHospital and the account's
     * region id and name.
     */
    private static final int CHOOSE_HOSPITAL = 35;
    Uri uri;
    /**
     * Created in initData, then filled by the list dialogs, the hospital picker and checkMessage,
     * and finally passed on as the "user" extra.
     */
    Account user;
    /**
     * URL of the uploaded portrait; it stays empty until an upload succeeds, and checkMessage
     * copies whatever it holds at the moment of the press.
     */
    String headStr ="";
    String usernameStr;
    /**
     * These start null, but checkMessage fills them from EditText text, so after the first
     * register press they are non-null, possibly empty, strings.
     */
    String userdiagnoseStr = null;
    String userphoneStr = null;
    String useruniversityStr = null;
    String passwordStr;
    String accountStr;
    String verifyStr;
    String inviteStr;
    /**
     * Current portrait file: takePhoto sets it to the camera output, onActivityResult replaces it
     * with the compressed or saved crop file, and the upload task reads it in the background.
     */
    private String path = "";
    /**
     * Replaced by initTask before every execute, because an AsyncTask instance can be executed
     * only once.
     */
    private AsyncTask asyncTask;
    @Override
    protected void onResume() {
        super.onResume();
        // A request is issued only while the flag allows it and judgePermissions returns true for
        // the camera permission.
        if (isRequireCheck) {
            if ( mPermissionsChecker.judgePermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS,PERMISSION_REQUEST_CODE);
            }
        } else {
            // This branch is reached once after a refusal; skipping the request avoids laying a
            // new system prompt over the help dialog.
            isRequireCheck = true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A different request code and any denied entry both count as refusal and lead to the help
        // dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
        } else {
            isRequireCheck = false;
            showPermissionDialog();
        }
    }
    /**
     * Returns false at the first PERMISSION_DENIED entry; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    private void showPermissionDialog() {
        // Not cancelable, so the user must either end the process through System.exit or open this
        // app's system settings page.
        AlertDialog mPermissionDialog  = new AlertDialog.Builder(this)
                .setTitle("帮助")
                .setMessage("当前应用缺少必要权限。请点击\"设置\"-打开所需权限。")
                .setNegativeButton("退出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startAppSettings();
                            }
                        }).setCancelable(false).show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI joins the "package:" scheme with this app's package name, which selects
        // whose details screen opens.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_register_step2);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this,mStatusBarColor);
        // Besides the layout and the status bar color, this records the static instance and
        // prepares the permission state that onResume reads.
        instance =this;
        mPermissionsChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    public void initData() {
        super.initData();
        user = new Account();
        // 更改字体类型
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        // The back button's text is drawn with this icon font loaded from assets.
        backButton.setTypeface(iconfont);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText(R.string.register_user);
        topButton.setVisibility(View.GONE);
        // All five fields share this activity as watcher, so any edit reruns afterTextChanged,
        // though only password and name affect the button.
        etPassword.addTextChangedListener(this);
        etUserName.addTextChangedListener(this);
        etUserDiagnose.addTextChangedListener(this);
        etUserPhone.addTextChangedListener(this);
        etUserUniversity.addTextChangedListener(this);
    }
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.ll_back_btn:
                doBack();
                break;
            case R.id.iv_userimage:
                // The constructor shows the popup itself, so the reference is not used afterwards.
                RegisterStep2Activity.PopupWindows pop_window = new RegisterStep2Activity.PopupWindows(RegisterStep2Activity.this,ivUserImage);
                break;
            case R.id.rl_hospital:
                Intent intent1 = new Intent(this,TreeChooseActivity.class);
                // The chosen hospital comes back in onActivityResult under CHOOSE_HOSPITAL.
                startActivityForResult(intent1,CHOOSE_HOSPITAL);
                break;
            case R.id.rl_userdept:
                showDept();
                break;
            case R.id.rl_usertitle:
                showTitle();
                break;
            case R.id.tv_user_news:
                Intent intent = new Intent(this, MyWebViewActivity.class);
                intent.putExtra("flag","agree");
                startActivity(intent);
                break;

            // 注册
            case R.id.btn_register:
                // checkMessage also fills user and the strings buildParams reads, so it must run
                // first. Putting user into an extra requires Account to be Parcelable or
                // Serializable.
                if (checkMessage()){
                    buildParams();
                    intent =new Intent(this,RegisterStep3Activity.class);
                    intent.putExtra("user",user);
                    startActivity(intent);

                }
                break;
            default:
                break;
        }
    }

    private void doBack() {
        this.finish();
    }

    public void showTitle(){
        // Keys become the ids and values the displayed labels; the two arrays are matched by
        // index.
        List<KeyValuePair> mHospitalList = GlobelDataCenter.create(MyApplication.getContext()).getUserTitleList();
        String[] keys = new String[mHospitalList.size()];
        String[] values = new String[mHospitalList.size()];
        for(int i = 0;i<mHospitalList.size();i++){
            keys[i] = mHospitalList.get(i).getKey();
            values[i] = mHospitalList.get(i).getValue();

        }
        // Type "T" makes the shared dialog write a title; showDept passes "D" for a department.
        showListDialog("职称",keys,values,"T");
    }
    public void showDept(){
        List<KeyValuePair> mDeptList = GlobelDataCenter.create(MyApplication.getContext()).getDeptList();
        String[] keys = new String[mDeptList.size()];
        String[] values = new String[mDeptList.size()];
        for(int i = 0;i<mDeptList.size();i++){
            keys[i] = mDeptList.get(i).getKey();
            values[i] = mDeptList.get(i).getValue();

        }
        showListDialog("科室",keys,values,"D");
    }
    /**
     * The values are shown as items; keys must be at least as long as values, because one index is
     * used for both.
     */
    private void showListDialog(String title, final String[] keys, final String[] values, final String type){
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The loop stops when j equals which, so the pick is simply values[which] and
                // keys[which]; tapping the third item gives which=2 and stops at j=2. A type other
                // than T or D changes nothing.
                int j=0;
                while(j<values.length){
                    if (which==j){
                        if (type.equals("T")){
                            tvUserTitle.setText(values[j]);
                            user.setUtitleid(keys[j]);
                            user.setUtitle(values[j]);
                        }
                        else if(type.equals("D")){
                            tvUserDept.setText(values[j]);
                            user.setUdeptid(keys[j]);
                            user.setUdeptname(values[j]);
                        }
                        break;
                    }
                    else {
                        j++;
                    }
                }

            }
        });
        // Cancelable, so closing without a pick leaves the earlier title or department unchanged.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private boolean checkMessage() {
        boolean result = false;
        // Account and verification code come from the previous step's intent extras; when an extra
        // is missing its value is null, and checkInputValid rejects it.
        accountStr = getIntent().getStringExtra("uaccount");
        verifyStr = getIntent().getStringExtra("uverifycode");
        passwordStr = etPassword.getText().toString();
        usernameStr = etUserName.getText().toString();
        inviteStr = etUserInvite.getText().toString();
        userdiagnoseStr = etUserDiagnose.getText().toString();
        userphoneStr = etUserPhone.getText().toString();
        useruniversityStr = etUserUniversity.getText().toString();
        user.setUaccount(accountStr);
        user.setUpassword(passwordStr);
        user.setUname(usernameStr);
        user.setCode(verifyStr);
        user.setIcode(inviteStr);
        // The portrait URL sent is whatever the last successful upload stored before the press; if
        // the press comes before an upload has succeeded, it is empty.
        user.setUheadportrait(headStr);
        // The empty-field check comes first, and only then the length check of 6 to 16 characters
        // inclusive: "abcde" (5) is rejected and "abcdef" (6) passes. Each rejection shows a toast
        // and returns false.
        if (!checkInputValid(accountStr, passwordStr, usernameStr, verifyStr)) {
            ViewInject.toast("请完善所有内容！");
        } else if (passwordStr.length() > 16 || passwordStr.length() < 6){
            ViewInject.toast("密码长度为6-16位！");
        } else {
            result = true;
        }
        return result;
    }
    /**
     * Picked items are added only when their id is non-null, that is, only after a choice in a
     * dialog or the hospital picker.
     */
    private void buildParams(){
        if(user.getUregionid()!=null){
            user.setAttribut("uregionname",user.getUregionname());
            user.setAttribut("uregionid",user.getUregionid());
        }
        if(user.getUtitleid()!=null){
            user.setAttribut("utitle",user.getUtitle());
            user.setAttribut("utitleid",user.getUtitleid());
        }
        if(user.getUdeptid()!=null){
            user.setAttribut("udeptname",user.getUdeptname());
            user.setAttribut("udeptid",user.getUdeptid());
        }
        // After checkMessage these strings come from getText().toString(), so the three entries,
        // and icode below, are added even when empty.
        if (userdiagnoseStr!=null){
            user.setUdiagnosis(userdiagnoseStr);
            user.setAttribut("udiagnosis",user.getUdiagnosis());
        }
        if (userphoneStr!=null){
            user.setUworkphone(userphoneStr);
            user.setAttribut("uworkphone",user.getUworkphone());
        }
        if (useruniversityStr!=null){
            user.setUuniversity(useruniversityStr);
            user.setAttribut("uuniversity",user.getUuniversity());
        }
        // Portrait, name and code are always added; the portrait is "" when no upload has
        // succeeded.
        user.setAttribut("uheadportrait",user.getUheadportrait());
        user.setAttribut("uname",user.getUname());
        user.setAttribut("code",user.getCode());
        if(user.getIcode()!=null)
        user.setAttribut("icode",user.getIcode());
    }
    /**
     * 注册用户
     */
    private void register(Account user) {
        // Both callbacks dismiss the progress dialog. On success the login screen opens and both
        // registration steps close, the first through its static instance, which must be set at
        // this point.
        showProgressDialog("正在注册...");
        SessionManager.getInstance().register(user, new SessionManager.OnRegisterListener() {
            @Override
            public void onSuccess(Account user) {
                dismissProgressDialog();
                Intent intent = new Intent(RegisterStep2Activity.this, LoginActivity.class);
                startActivity(intent);
                RegisterStep1Activity.instance.finish();

                RegisterStep2Activity.this.finish();
            }

            @Override
            public void onFailure(String info) {
                // The message from SessionManager is shown and the user stays here to retry.
                ViewInject.toast(info);
                dismissProgressDialog();
            }
        });
    }
    /**
     * Each argument must be non-null and non-empty; a null from a missing extra counts as empty.
     */
    private boolean checkInputValid(String account, String password, String username, String verifycode) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(verifycode)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobileNums) {
        // The pattern accepts exactly 11 digits, a leading 1 followed by 3 to 9: 13912345678
        // matches, 12912345678 fails at the second digit, and a 10-digit number fails on length.
        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        }
        Pattern p = Pattern
                .compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobileNums);
        return m.matches();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read fresh rather than from s, because the change may come from any of
        // the five watched fields.
        if(!TextUtils.isEmpty(etPassword.getText().toString())&&!TextUtils.isEmpty(etUserName.getText().toString())){
            mRegisterButton.setEnabled(true);
        }else {
            mRegisterButton.setEnabled(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file;
        switch (requestCode) {
            case TAKE_PICTURE:
                // An empty path means no capture was prepared, and a cancelled capture does not
                // return RESULT_OK; both are ignored.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();
                    // The compressed copy goes to a new file named by the current milliseconds
                    // under /myimage; if a file of that name exists, it is deleted first.
                    File vFile = new File(Environment.getExternalStorageDirectory()
                            + "/myimage/", String.valueOf(System.currentTimeMillis())
                            + ".jpg");
                    if(!vFile.exists()){
                        File vDirPath = vFile.getParentFile();
                        vDirPath.mkdirs();
                    }else{
                        if(vFile.exists()){
                            vFile.delete();
                        }
                    }
                    String targetPath = vFile.getPath();
                    // Reads the camera file and writes to targetPath with 640 as the argument;
                    // path then points at the copy, so the upload sends the copy.
                    BitmapUtils.compressBitmap(path, targetPath, 640);
                    item.sourcePath = targetPath;
                    path = targetPath;
                    Log.i("pathTAG",targetPath);
                    initTask();
                    asyncTask.execute();
                    // The preview is set right after execute, so it shows while the upload is
                    // still running; headStr changes only when the upload succeeds.
                    ivUserImage.setImageURI(Uri.parse(targetPath));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // No resultCode check: a cancelled pick returns null data and is skipped, while a
                // chosen URI goes to the system crop, whose answer comes back as
                // PHOTO_REQUEST_CUT.
                if (data != null) {
                    uri = data.getData();
                    crop(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop was started with return-data, so the cropped image arrives as
                        // the "data" bitmap in the extras rather than as a file.
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap == null) {
                            break;
                        }
                        file = saveFile(bitmap);
                        // saveFile returns its file even after deleting it on failure, so a
                        // missing or empty file means the write failed.
                        if (!file.exists() || file.length() == 0) {
                            ViewInject.toast("图片保存失败！");
                            break;
                        }
                        path =file.getPath();
                        Log.i("pathTAG",path);
                        initTask();
                        asyncTask.execute();
                        ivUserImage.setImageURI(Uri.parse(path));
                    }
                }
                break;
            case CHOOSE_HOSPITAL:
                // Only a confirmed pick with data updates the label and the region fields that
                // buildParams later copies.
                if (resultCode==Activity.RESULT_OK&&data!=null){
                    tvHospital.setText(data.getStringExtra("hospitalname"));
                    user.setUregionid(data.getStringExtra("hospitalid"));
                    user.setUregionname(data.getStringExtra("hospitalname"));
                }
                break;
            default:
                break;
        }

    }
    private void initTask() {
        // doBackground uploads the file at path off the UI thread; onPreExecute shows progress and
        // onPostExecute hides it before judging the response.
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String response = FileImageUpload.uploadFile(new File(path), "http://server.example/api/upload?action=uploadimage");
                return response;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("正在上传...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dismissProgressDialog();
                // A response of "0" counts as failure. Any other text must be JSON whose state is
                // SUCCESS, and then its url becomes headStr. Malformed JSON or missing keys raise
                // JSONException and also end in the failure toast.
                if (o.toString().equals("0")) {
                    ViewInject.toast("上传失败！");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        if (jsonObject.getString("state").equals("SUCCESS")) {
                            String imageurl = jsonObject.getString("url");
                            headStr =imageurl;
                            ViewInject.toast("上传成功！");
                        } else {
                            ViewInject.toast("上传失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ViewInject.toast("上传失败！");
                    }
                }
            }
        };
    }
    /**
     * An inner class, so its buttons can call takePhoto and takeGallery on the enclosing activity.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View
                    .inflate(mContext, R.layout.popupwindows_attachment, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));
            // Full screen, focusable and closed by an outside touch; it is shown at the bottom of
            // the parent before the buttons are wired.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraButton = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button galleryButton = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Each choice starts its activity for a result and then dismisses the popup.
            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RegisterStep2Activity.this.takePhoto();
                    dismiss();
                }
            });
            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RegisterStep2Activity.this.takeGallery();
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
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to a file named by the current milliseconds under /myimage. path must
        // be set before launching, because onActivityResult reads it to find the capture.
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        if(!vFile.exists()){
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        }else{
            if(vFile.exists()){
                vFile.delete();
            }
        }

        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
    public void takeGallery() {
        // Any image type may be picked; the chosen URI returns under PHOTO_REQUEST_GALLERY and is
        // then cropped.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    // 裁剪
    private void crop(Uri uri) {
        // The extras ask the crop activity for a square 1:1 region scaled to 250 by 250 pixels and
        // returned inline.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        intent.putExtra("return-data", true);
        Log.i("crop_uriTAG",uri.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /**
     * Always returns the target File; if writing failed the file is deleted and the stack trace printed.
     */
    public static File saveFile(Bitmap bm) {
        Log.e(TAG, "保存图片");
        // Each call writes to a new file named by the current milliseconds, creating /myimage
        // first when needed.
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        if(!vFile.exists()){
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        }else{
            if(vFile.exists()){
                vFile.delete();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(vFile);
            // The bitmap is written as PNG, for which the quality value 100 has no effect. When
            // compress returns false, the stream is still flushed and closed before the file is
            // deleted.
            boolean saved = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (!saved) {
                vFile.delete();
            }

            Log.i(TAG, "已经保存");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            vFile.delete();
        } catch (IOException e1) {
            e1.printStackTrace();
            vFile.delete();
        }
        return vFile;
    }
}
