/*
 * Lets the signed-in user edit their profile form and save it, and change their portrait by taking
 * a photo or picking one from the gallery. initWidget builds the five pick-list spinners from the
 * lists that initData loads, then fills the form from the session Account. The top button runs
 * checkMessage, which copies every field into that same Account and validates it. buildParams then
 * copies the values into attributes, and update sends the Account through SessionManager. Portrait
 * changes go through the camera, or through the gallery and a crop step; both end in an AsyncTask
 * that uploads the file at path and keeps the returned url in headStr until the next save.
 */
package com.calvario.yyt.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.FileImageUpload;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * One screen that holds the form, the save flow, the image upload flow and the portrait popup, all
 * sharing the fields declared below.
 */
public class MyMsgActivity extends BaseActivity {
    public static final String TAG = "MyMsgActivity";

    /**
     * With click = true, KJFrame binds the view and passes its taps to widgetClick, where only the
     * back, top and portrait ids are handled.
     */
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.et_uname, click = true)
    EditText etUserName;
    @BindView(id = R.id.et_uphone1, click = true)
    EditText etUserPhone1;//手机号
    @BindView(id = R.id.et_uworkphone, click = true)
    EditText etUserPhone;//手机号
    @BindView(id = R.id.et_uuniversity, click = true)
    EditText etUserUniversity;
    @BindView(id = R.id.et_uphone2, click = true)
    EditText etUserPhone2;//手机号
    @BindView(id = R.id.et_uphone3, click = true)
    EditText etUserPhone3;//手机号
    @BindView(id = R.id.et_uwechat, click = true)
    EditText etUserWechat;//微信
    @BindView(id = R.id.et_uqqcode, click = true)
    EditText etUserQQcode;//QQ号
    @BindView(id = R.id.et_uemail, click = true)
    EditText etUserEmail;

    @BindView(id = R.id.iv_uimage, click = true)
    ImageView ivUimage;
    @BindView(id = R.id.rl_uimage, click = true)
    RelativeLayout rlUimage;

    @BindView(id = R.id.sp_uhospital, click = true)
    Spinner spHospital;//医院
    @BindView(id = R.id.sp_udept, click = true)
    Spinner spUserDept;//科室
    @BindView(id = R.id.sp_utitle, click = true)
    Spinner spUserTitle;//职称
    @BindView(id = R.id.sp_udiagnosis, click = true)
    Spinner spUserDiagnosis;//诊断资质
    @BindView(id = R.id.sp_udept2nd, click = true)
    Spinner spUser2ndDeptName;//学部/科室2

    /**
     * One adapter per spinner, each backed by the matching pre*List; initMsgData selects entries
     * in them with getPosition.
     */
    private ArrayAdapter<KeyValuePair> mHospitalAdapter;
    private ArrayAdapter<KeyValuePair> mUserTitleAdapter;
    private ArrayAdapter<KeyValuePair> mDeptAdapter;
    private ArrayAdapter<KeyValuePair> mDiagnosisAdapter;
    private ArrayAdapter<KeyValuePair> mDept2ndAdapter;


    /**
     * Pick lists read from GlobelDataCenter in initData; each becomes the backing list of one
     * adapter.
     */
    List<KeyValuePair> preHospitalList, preUserTitleList, preDiagnosisList, preDeptList, preDept2ndList;

    /**
     * Snapshot of the form taken by checkMessage; buildParams reads the optional ones to decide
     * which attributes to add.
     */
    String usernameStr, hospitalStr, deptStr, usertitleStr, diagnosisStr, dept2ndStr;
    String phoneStr, phoneStr1, phoneStr2, phoneStr3;//普通联系电话或者手机号码
    String universityStr, wechatStr, qqcodeStr, emailStr;//学校名称
    /**
     * Server url of a newly uploaded portrait; it stays empty until an upload reports SUCCESS, and
     * checkMessage only replaces the stored portrait when it is non-empty.
     */
    String headStr = "";

    /**
     * The session's current user, edited in place by checkMessage and passed as a whole to
     * SessionManager.update.
     */
    Account account;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_msg);

        // Tints the status bar with the app's blue so it matches the header.
        int mStatusBarColor = this.getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();

        // The two header buttons show glyphs from an icon font in assets, not plain text.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");

        topButton.setTypeface(mTypeface);
        backButton.setTypeface(mTypeface);

        // May be null when no one is signed in; initMsgData then leaves the form empty.
        account = SessionManager.getInstance().getCurrentUser();

        preDeptList = GlobelDataCenter.create(MyApplication.getContext()).getDeptList();//科室
        preDiagnosisList = GlobelDataCenter.create(MyApplication.getContext()).getUserDiagnosisList();//诊断资质
        preUserTitleList = GlobelDataCenter.create(MyApplication.getContext()).getUserTitleList();//职称
        preHospitalList = GlobelDataCenter.create(MyApplication.getContext()).getHospitalList();//医院
        preDept2ndList = GlobelDataCenter.create(MyApplication.getContext()).getDept2ndList();//进一步完善科室
    }

    @Override
    public void initWidget() {
        super.initWidget();

        titleTextView.setText("用户信息");

        spHospital = ((Spinner) findViewById(R.id.sp_uhospital));

        // ArrayAdapter shows each KeyValuePair through its toString, using item_spinner_text for
        // the closed spinner and the platform layout for the open list.
        mHospitalAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preHospitalList);
        mHospitalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spHospital.setAdapter(mHospitalAdapter);

        spUserDept = ((Spinner) findViewById(R.id.sp_udept));
        mDeptAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDeptList);
        mDeptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUserDept.setAdapter(mDeptAdapter);

        spUserTitle = ((Spinner) findViewById(R.id.sp_utitle));
        mUserTitleAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preUserTitleList);
        mUserTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUserTitle.setAdapter(mUserTitleAdapter);

        spUserDiagnosis = ((Spinner) findViewById(R.id.sp_udiagnosis));
        mDiagnosisAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisList);
        mDiagnosisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUserDiagnosis.setAdapter(mDiagnosisAdapter);

        spUser2ndDeptName = ((Spinner) findViewById(R.id.sp_udept2nd));
        mDept2ndAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDept2ndList);
        mDept2ndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUser2ndDeptName.setAdapter(mDept2ndAdapter);

        // Must come after every adapter is set, because initMsgData looks up positions in them.
        initMsgData();
    }

    private void initMsgData() {
        if (account != null) {

            // The stored portrait is a relative path, so a fixed server address is put in front;
            // if the load fails, the doctor drawable is shown.
            mBitmapLoader.displayWithErrorBitmap(ivUimage, "http://www.medcloud.example" + account.getUheadportrait(), R.drawable.doctor);

            etUserName.setText(account.getUname());
            etUserPhone.setText(account.getUworkphone());
            etUserUniversity.setText(account.getUuniversity());
            etUserPhone1.setText(account.getUphone1());
            etUserPhone2.setText(account.getUphone2());
            etUserPhone3.setText(account.getUphone3());
            etUserWechat.setText(account.getUwechat());
            etUserQQcode.setText(account.getUqqcode());
            etUserEmail.setText(account.getUemail());

            // getPosition finds a match only if KeyValuePair.equals treats this rebuilt pair as
            // equal to a list entry; at -1 the spinner keeps its default first item.
            KeyValuePair regionPair = new KeyValuePair(account.getUregionid(), account.getUregionname());
            int position = mHospitalAdapter.getPosition(regionPair);
            if (position != -1) {
                spHospital.setSelection(position);
            }

            KeyValuePair titlePair = new KeyValuePair(account.getUtitleid(), account.getUtitle());
            int position2 = mUserTitleAdapter.getPosition(titlePair);
            if (position2 != -1) {
                spUserTitle.setSelection(position2);
            }

            KeyValuePair deptPair = new KeyValuePair(account.getUdeptid(), account.getUdeptname());
            int position3 = mDeptAdapter.getPosition(deptPair);
            if (position3 != -1) {
                spUserDept.setSelection(position3);
            }

            KeyValuePair diagnosisAuthPair = new KeyValuePair(account.getUdiagnosiscode(), account.getUdiagnosis());
            int position4 = mDiagnosisAdapter.getPosition(diagnosisAuthPair);
            if (position4 != -1) {
                spUserDiagnosis.setSelection(position4);
            }


            //二级科室
            if (account.getU2nddeptname() != null) {
                KeyValuePair dept2Pair = new KeyValuePair(account.getU2nddeptid(), account.getU2nddeptname());
                int position5 = mDept2ndAdapter.getPosition(dept2Pair);
                if (position5 != -1) {
                    spUser2ndDeptName.setSelection(position5);
                }
            }
        }

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                doBack();
                break;
            case R.id.ll_top_btn:
                // Nothing is sent unless every check passes; buildParams must follow checkMessage
                // because it reads the values checkMessage has just written into account.
                if (checkMessage()) {
                    buildParams();
                    update(account);
                }
                break;
            case R.id.rl_uimage:
                // The popup shows itself from its constructor, so creating it is enough.
                new PopupWindows(MyMsgActivity.this, ivUimage);
                break;
            default:
                break;

        }
    }


    /**
     * Shows a progress dialog while SessionManager sends the account. Success closes the screen;
     * failure keeps it open with the edits still in place, so the user can try again.
     */
    private void update(Account user) {
        showProgressDialog("更新中...");
        SessionManager.getInstance().update(user, new SessionManager.OnUpdateListener() {

            @Override
            public void onSuccess(String info) {
                ViewInject.toast(info);
                dismissProgressDialog();

                // 退出当前界面
                finish();
            }

            @Override
            public void onFailure(String info) {
                ViewInject.toast(info);
                dismissProgressDialog();
            }

        });
    }

    private boolean checkMessage() {
        // Reads every input and writes it into account first, then runs the checks in order; the
        // first check that fails shows its toast and returns false.
        usernameStr = etUserName.getText().toString();
        KeyValuePair hospitalpair = (KeyValuePair) spHospital.getSelectedItem();
        KeyValuePair deptpair = (KeyValuePair) spUserDept.getSelectedItem();
        KeyValuePair usertitlepair = (KeyValuePair) spUserTitle.getSelectedItem();
        KeyValuePair diagnosisAuthpair = (KeyValuePair) spUserDiagnosis.getSelectedItem();
        KeyValuePair dept2ndpair = (KeyValuePair) spUser2ndDeptName.getSelectedItem();

        hospitalStr = hospitalpair.getValue();//医院
        deptStr = deptpair.getValue();//科室
        usertitleStr = usertitlepair.getValue();//职称
        diagnosisStr = diagnosisAuthpair.getValue();//认证资质
        dept2ndStr = dept2ndpair.getValue();

        phoneStr = etUserPhone.getText().toString();
        universityStr = etUserUniversity.getText().toString();
        phoneStr1 = etUserPhone1.getText().toString();
        phoneStr2 = etUserPhone2.getText().toString();
        phoneStr3 = etUserPhone3.getText().toString();
        wechatStr = etUserWechat.getText().toString();
        qqcodeStr = etUserQQcode.getText().toString();
        emailStr = etUserEmail.getText().toString();

        account.setUname(usernameStr);
        account.setUregionid(hospitalpair.getKey());
        account.setUregionname(hospitalpair.getValue());
        account.setUdeptid(deptpair.getKey());
        account.setUdeptname(deptpair.getValue());
        account.setUtitleid(usertitlepair.getKey());
        account.setUtitle(usertitlepair.getValue());
        account.setUdiagnosiscode(diagnosisAuthpair.getKey());
        account.setUdiagnosis(diagnosisAuthpair.getValue());
        account.setUworkphone(phoneStr);

        account.setUuniversity(universityStr);
        // Keeps the current portrait path unless an upload this session has set headStr.
        account.setUheadportrait(TextUtils.isEmpty(headStr) ? account.getUheadportrait() : headStr);
        account.setUphone1(phoneStr1);
        account.setUphone2(phoneStr2);
        account.setUphone3(phoneStr3);
        account.setUwechat(wechatStr);
        account.setUqqcode(qqcodeStr);
        account.setUemail(emailStr);

        //二级科室设置
        account.setU2nddeptid(dept2ndpair.getKey());
        account.setU2nddeptname(dept2ndpair.getValue());


        // The work phone is required and must look like a mobile number; an empty value also fails
        // here, because isMobileNO returns false for empty input.
        if (!isMobileNO(phoneStr)) {
            ViewInject.toast("请填写正确格式的手机号码！");
            return false;
        } else if (!checkInputValid(usernameStr, phoneStr, hospitalStr, deptStr, usertitleStr, diagnosisStr)) {
            ViewInject.toast("*内容为必填项,请完善！");
            return false;
        } else if (!TextUtils.isEmpty(phoneStr1) && !isMobileNO(phoneStr1)) {
            ViewInject.toast("请填写正确格式的手机号码！");
            return false;
        } else if (!TextUtils.isEmpty(phoneStr2) && !isMobileNO(phoneStr2)) {
            ViewInject.toast("请填写正确格式的手机号码！");
            return false;
        } else if (!TextUtils.isEmpty(phoneStr3) && !isMobileNO(phoneStr3)) {
            ViewInject.toast("请填写正确格式的手机号码！");
            return false;
        } else if (!TextUtils.isEmpty(emailStr) && !isEmail(emailStr)) {
            ViewInject.toast("请填写正确格式的邮箱地址！");
            return false;
        }
        return true;
    }

    /**
     * Copies the account into its attribute set for the update request. The portrait, name,
     * hospital, title, department, diagnosis, work phone and second department are always copied;
     * the others only when the text read by checkMessage is non-empty, so an emptied optional
     * field adds no attribute in this call.
     */
    private void buildParams() {
        account.setAttribut("uheadportrait", account.getUheadportrait());
        account.setAttribut("uname", account.getUname());
        account.setAttribut("uregionname", account.getUregionname());
        account.setAttribut("uregionid", account.getUregionid());
        account.setAttribut("utitle", account.getUtitle());
        account.setAttribut("utitleid", account.getUtitleid());
        account.setAttribut("udeptname", account.getUdeptname());
        account.setAttribut("udeptid", account.getUdeptid());
        account.setAttribut("udiagnosis", account.getUdiagnosis());
        account.setAttribut("udiagnosiscode", account.getUdiagnosiscode());
        account.setAttribut("uworkphone", account.getUworkphone());
        account.setAttribut("u2nddeptid", account.getU2nddeptid());
        account.setAttribut("u2nddeptname", account.getU2nddeptname());

        if (!TextUtils.isEmpty(universityStr)) {
            account.setAttribut("uuniversity", account.getUuniversity());
        }
        if (!TextUtils.isEmpty(phoneStr1)) {
            account.setAttribut("uphone1", account.getUphone1());
        }
        if (!TextUtils.isEmpty(phoneStr2)) {
            account.setAttribut("uphone2", account.getUphone2());
        }
        if (!TextUtils.isEmpty(phoneStr3)) {
            account.setAttribut("uphone3", account.getUphone3());
        }
        if (!TextUtils.isEmpty(wechatStr)) {
            account.setAttribut("uwechat", account.getUwechat());
        }
        if (!TextUtils.isEmpty(qqcodeStr)) {
            account.setAttribut("uqqcode", account.getUqqcode());
        }
        if (!TextUtils.isEmpty(emailStr)) {
            account.setAttribut("uemail", account.getUemail());
        }

        // Writes each value sent to the info log under its field name.
        Log.i("uheadportrait", account.getUheadportrait());
        Log.i("uname", account.getUname());
        Log.i("uregionname", account.getUregionname());
        Log.i("uregionid", account.getUregionid());
        Log.i("utitle", account.getUtitle());
        Log.i("utitleid", account.getUtitleid());
        Log.i("udeptname", account.getUdeptname());
        Log.i("udeptid", account.getUdeptid());
        Log.i("udiagnosis", account.getUdiagnosis());
        Log.i("udiagnosiscode", account.getUdiagnosiscode());
        Log.i("uworkphone", account.getUworkphone());
        Log.i("uuniversity", account.getUuniversity());

        Log.i("uphone1", account.getUphone1());
        Log.i("uphone2", account.getUphone2());
        Log.i("uphone3", account.getUphone3());
        Log.i("uwechat", account.getUwechat());
        Log.i("uqqcode", account.getUqqcode());
        Log.i("uemail", account.getUemail());
    }


    /**
     * Returns true only when all six values are non-empty; a single empty one fails the whole
     * form.
     */
    private boolean checkInputValid(String username, String phone, String hospital, String desk, String usertitle, String diagnosis) {

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(phone)
                | TextUtils.isEmpty(hospital) || TextUtils.isEmpty(desk)
                | TextUtils.isEmpty(usertitle) || TextUtils.isEmpty(diagnosis)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据正则表达式检查手机号码格式
     */

    public static boolean isMobileNO(String mobiles) {
        // Whole-string match of 11 digits starting with 1 and then 3 to 9. For example,
        // 13812345678 passes, while 12812345678 fails on its second digit and 1381234567 fails
        // with only ten digits.
        String telRegex = "^1[3-9]\\d{9}$";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    public static boolean isEmail(String emails) {
        String telRegex = "([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,5})+";
        if (TextUtils.isEmpty(emails))
            return false;
        else
            return emails.matches(telRegex);
    }




/*图片的上传*/

    private static final int TAKE_PICTURE = 0;
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 2;// 裁剪结果
    /**
     * Loads both the remote portrait in initMsgData and the local file after an upload.
     */
    private KJBitmap mBitmapLoader = new KJBitmap();
    /**
     * Local file of the image to upload; takePhoto sets it before the camera starts, and the crop
     * result sets it after saving the bitmap; the upload task reads it.
     */
    private String path = "";
    Uri uri;
    /**
     * Rebuilt by initTask before each upload, since an AsyncTask instance can run only once.
     */
    private AsyncTask asyncTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera writes to the file named in EXTRA_OUTPUT and returns no data, so the
                // check relies on the result code and the path that takePhoto prepared.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.sourcePath = path;

                    initTask();
                    // The single null argument is ignored; doInBackground uploads whatever path
                    // holds at that time.
                    asyncTask.execute(new Object[]{null});
                }
                break;

            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // 得到图片的全路径
                    uri = data.getData();
                    crop(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Because crop asks for return-data, the cropped bitmap arrives in the
                        // "data" extra, not as a file.
                        Bitmap bitmap = extras.getParcelable("data");
                        // A missing bitmap and a failed save both end in the failure toast,
                        // without an upload.
                        File image = bitmap == null ? null : saveFile(bitmap);
                        if (image == null) {
                            ViewInject.toast("上传失败！");
                            break;
                        }
                        path = image.getPath();
                        Log.i("pathTAG", path);

                        initTask();
                        asyncTask.execute(new Object[]{null});
                    }
                }
                break;
            default:
                break;
        }

    }

    private void initTask() {
        // Uploads the file on a background thread and handles the server reply on the main thread,
        // around a progress dialog.
        asyncTask = new AsyncTask() {


            @Override
            protected Object doInBackground(Object[] params) {
                // Returns the server response as a string; onPostExecute treats "0" as failure.
                String response = FileImageUpload.uploadFile(new File(path), "http://www.medcloud.example/api/upload?action=uploadimage");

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
                // A "0" response is a failure; anything else is parsed as JSON with a state and,
                // on SUCCESS, a url.
                if (o.toString().equals("0")) {
                    ViewInject.toast("上传失败！");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        String state = jsonObject.getString("state");
                        if (state.equals("SUCCESS")) {
                            String imageurl = jsonObject.getString("url");
                            // Shows the local file at once. The new url is only kept in headStr,
                            // so the profile itself changes on the server only after the next
                            // successful save.
                            mBitmapLoader.displayWithErrorBitmap(ivUimage, path, R.drawable.doctor);
                            headStr = imageurl;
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


    // 使用照相机拍照获取图片
    public void takePhoto() {
        // Asks a camera app to write a full-size photo into a new file named after the current
        // millisecond, in a myimage folder on external storage.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        // Creates the folder when the file is new; if a file with that name already exists, it is
        // deleted so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        // Stored before the camera starts, because the camera result carries no path of its own.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    // 从相册中取图片
    public void takeGallery() {
        // Any app that can pick an image may answer; its result is handled under
        // PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Asks a crop activity for a square 250 by 250 image of the chosen picture, returned as a
     * bitmap in the result extras.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // Makes the crop activity return the bitmap inline, which is what the PHOTO_REQUEST_CUT
        // branch reads.
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 保存裁剪之后的图片文件
     */
    public static File saveFile(Bitmap bm) {
        // Writes the bitmap to a new millisecond-named file in the same myimage folder that
        // takePhoto uses, and returns it. On a file or write error it returns null, so the caller
        // can show a failure.
        Log.e(TAG, "保存图片");

        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        try {
            FileOutputStream out = new FileOutputStream(vFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Log.i(TAG, "已经保存");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return vFile;
    }


    /*头像弹出设置*/
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.popupwindows_attachment, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));

            // Filling the screen and being focusable and touchable outside lets a tap anywhere
            // reach the popup, so it can be dismissed.
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // 显示窗口
            showAtLocation(parent, Gravity.BOTTOM, 0, 0); // 设置窗口显示的位置
            update(); // 刷新状态

            Button cameraButton = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button galleryButton = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Each choice starts its action first and then closes the popup; the result arrives
            // later in onActivityResult.
            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takeGallery();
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
     * 点击返回确认
     */
    private void doBack() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否放弃更新个人信息？?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
