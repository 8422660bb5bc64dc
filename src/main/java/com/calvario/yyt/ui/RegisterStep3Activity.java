/*
 * Third registration screen, where the user photographs three documents, each of which is
 * compressed, shown as a preview and uploaded before registration is submitted. Tapping a document
 * image starts the camera with a timestamped output file whose path goes into the shared path
 * field. onActivityResult uses the request code to pick the preview and flag views, compresses the
 * photo into a second file, points path at it and starts an upload task that reads path. A
 * successful upload stores the returned URL on the Account taken from the intent extra "user". The
 * register button copies that Account's fields into its attributes and submits it; on success it
 * opens login and closes all three steps.
 */
package com.calvario.yyt.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.FileImageUpload;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.utils.BitmapUtils;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 注册3
 */
public class RegisterStep3Activity extends BaseActivity {
    public static final String TAG = "RegisterStep3Activity";

    /**
     * 服务协议
     */
    @BindView(id = R.id.tv_user_news, click = true)
    private TextView tvUserNews;

    /**
     * Tapping this runs buildParams and then register on the same Account.
     */
    @BindView(id = R.id.btn_register, click = true)
    private Button mRegisterButton;

    /**
     * Tapping this starts the camera; after capture it shows the compressed photo as its preview.
     */
    @BindView(id = R.id.iv_ucertificate, click = true)
    private ImageView ivUcertificate;

    @BindView(id = R.id.iv_uqualification, click = true)
    private ImageView ivUqualification;

    @BindView(id = R.id.iv_uworkingpaper, click = true)
    private ImageView ivUworkingpaper;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;


    /**
     * Upload result markers. updateUserURL chooses which Account field to set by comparing the
     * view it receives against these exact instances.
     */
    @BindView(id = R.id.iv_ucertificate_flag)
    private ImageView ivUcertificateFlag;

    @BindView(id = R.id.iv_uqualification_flag)
    private ImageView ivUqualificationFlag;

    @BindView(id = R.id.iv_uworkingpapers_flag)
    private ImageView ivUworkingpapersFlag;


    //拍照标记
    private static final int TAKE_PICTURE_UC = 0;
    /**
     * Request codes that, with TAKE_PICTURE_UC, tell onActivityResult which of the three documents
     * a camera result belongs to.
     */
    private static final int TAKE_PICTURE_UQ = 1;
    private static final int TAKE_PICTURE_UW = 2;
    /**
     * Camera output path until a result arrives, then the compressed file that the upload sends.
     * onActivityResult ignores a result while this is empty.
     */
    private String path = "";
    /**
     * Replaced by every initTask call, since an AsyncTask instance can be executed only once.
     */
    private AsyncTask asyncTask;


    /**
     * 传递数据
     */
    Account user;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_register_step3);
        //状态栏变色
        int mStatusbarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusbarColor);
    }

    @Override
    public void initData() {
        super.initData();
        //传递来的数据
        user = (Account) getIntent().getSerializableExtra("user");
        //本地资源文件中的图标字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        //返回的按钮
        backButton.setTypeface(typeface);
        //标题
        titleTextView.setText("上传证件");
        //右上方图标
        topButton.setTypeface(typeface);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //右上方图标消失
        topButton.setVisibility(View.GONE);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_user_news:
                // The flag "agree" is passed to MyWebViewActivity when the service agreement text
                // is tapped.
                Intent intent = new Intent(this, com.calvario.yyt.ui.MyWebViewActivity.class);
                intent.putExtra("flag", "agree");
                startActivity(intent);
                break;
            case R.id.btn_register:
                //注册
                buildParams();
                // buildParams has just copied the uploaded URLs and optional fields into the
                // attributes, so they reflect the current state when the Account is submitted.
                register(user);
                break;

            case R.id.iv_ucertificate:
                // The tapped view itself is passed; takePhoto maps it to its request code.
                takePhoto(ivUcertificate);
                break;

            case R.id.iv_uqualification:
                takePhoto(ivUqualification);
                break;

            case R.id.iv_uworkingpaper:
                takePhoto(ivUworkingpaper);
                break;

            default:
                break;

        }


    }

    /**
     * 创建上传图片的AsyncTask
     *
     * @param view 显示上传结果的标志图
     */
    private void initTask(final View view) {

        // The task is bound to one flag view. doInBackground reads path only when it runs, so path
        // must already name the compressed file when execute is called.
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String str = FileImageUpload.uploadFile(new File(path), "http://www.app-server.example/api/upload?action=uploadimage");
                return str;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the dialog shows before the upload
                // starts.
                showProgressDialog("正在上传...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dismissProgressDialog();
                //显示上传结果
                if (o.toString().equals("0")) {
                    //  上传失败：显示失败图标
                    ViewInject.toast("上传失败！");
                    view.setVisibility(view.VISIBLE);
                    view.setBackgroundResource(R.drawable.fail);

                } else {
                    //  服务器返回结果：成功时有对号
                    try {
                        // Any reply other than "0" is parsed as JSON. Only state SUCCESS counts as
                        // a success, and its url is saved.
                        JSONObject jsonObject = new JSONObject(o.toString());
                        if (jsonObject.getString("state").equals("SUCCESS")) {
                            ViewInject.toast("上传成功！");
                            String imageurl = jsonObject.getString("url");
                            Log.i("urlTAG", imageurl);
                            updateUserURL(view, imageurl);
                            // Returning here skips the failure display below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the JSON cannot be parsed or the state is not SUCCESS, so the
                    // same failure icon as the "0" case is shown.
                    ViewInject.toast("上传失败！");
                    view.setVisibility(view.VISIBLE);
                    view.setBackgroundResource(R.drawable.fail);

                }
            }

        };
    }

    /**
     * 保存urlpath
     *
     * @param v       标志图
     * @param urlpath 上传后的图片地址
     */
    public void updateUserURL(View v, String urlpath) {

        // A view that matches none of the three flags changes nothing. For example, after
        // initTask(ivUqualificationFlag) and a SUCCESS reply, setUqualification gets the url and
        // that flag shows the success image.
        if (v == ivUcertificateFlag) {
            user.setUcertificate(urlpath);
            //验证成功的标志
            v.setVisibility(v.VISIBLE);
            v.setBackgroundResource(R.drawable.success);
        } else if (v == ivUqualificationFlag) {
            user.setUqualification(urlpath);
            //验证成功的标志
            v.setVisibility(v.VISIBLE);
            v.setBackgroundResource(R.drawable.success);
        } else if (v == ivUworkingpapersFlag) {
            user.setUworkingpapers(urlpath);
            //验证成功的标志
            v.setVisibility(v.VISIBLE);
            v.setBackgroundResource(R.drawable.success);
        }
    }

    /**
     * 打开相机拍照
     *
     * @param v 被点击的图片
     */
    public void takePhoto(View v) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The output file is named after the current time in milliseconds, inside myimage on
        // external storage. When the file is absent its parent directories are created; when it
        // already exists it is deleted so the camera writes a fresh file.
        File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!file.exists()) {
            File fileParent = file.getParentFile();
            fileParent.mkdirs();

        }else {
            if (file.exists()){
                file.delete();
            }

        }
        // path is recorded before the camera starts because the result callback reads it, not the
        // intent.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        // 指定存储路径，这样就可以保存原图
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // A view other than the three document images starts no camera, although path has already
        // been replaced.
        if (v == ivUcertificate) {
            startActivityForResult(openCameraIntent, TAKE_PICTURE_UC);

        } else if (v == ivUqualification) {
            startActivityForResult(openCameraIntent, TAKE_PICTURE_UQ);

        } else if (v == ivUworkingpaper) {
            startActivityForResult(openCameraIntent, TAKE_PICTURE_UW);

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three cases repeat the same steps and differ only in the preview and flag views they
        // use.
        switch (requestCode) {
            case TAKE_PICTURE_UC:

                // A cancelled capture fails this check, so nothing is compressed or uploaded.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();

                    // A second timestamped file is the compression target, so the camera original
                    // stays where path pointed.
                    File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (!file.exists()) {
                        File fileParent = file.getParentFile();
                        fileParent.mkdirs();

                    }else {
                        if (file.exists()){
                            file.delete();
                        }

                    }

                    String fileCropUri = file.getPath();

                    // The photo at path is written, compressed, into the new file with argument
                    // 640.0f.
                    BitmapUtils.compressBitmap(path, fileCropUri,640.0f);

                    item.sourcePath = fileCropUri;
                    // From here on path names the compressed copy, which is the file the upload
                    // task sends.
                    path = item.sourcePath;

                    Log.i("pathTAG", fileCropUri);
                    ivUcertificate.setImageURI(Uri.parse(item.sourcePath));

                    // The flag view is bound rather than the preview, because updateUserURL
                    // matches only flag views.
                    initTask(ivUcertificateFlag);
                    // doInBackground ignores its arguments, so a single null is passed.
                    asyncTask.execute(new Object[]{null});

                }
                break;
            case TAKE_PICTURE_UQ:
                // Same steps as the certificate case, for the qualification document.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();

                    File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (!file.exists()) {
                        File fileParent = file.getParentFile();
                        fileParent.mkdirs();

                    }else {
                        if (file.exists()){
                            file.delete();
                        }

                    }
                    String fileCropUri = file.getPath();

                    BitmapUtils.compressBitmap(path, fileCropUri,640.0f);

                    item.sourcePath = fileCropUri;
                    path = item.sourcePath;

                    Log.i("pathTAG", fileCropUri);
                    ivUqualification.setImageURI(Uri.parse(item.sourcePath));

                    initTask(ivUqualificationFlag);
                    asyncTask.execute(new Object[]{null});

                }
                break;
            case TAKE_PICTURE_UW:

                // Same steps again, for the working paper.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();

                    File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (!file.exists()) {
                        File fileParent = file.getParentFile();
                        fileParent.mkdirs();

                    }else {
                        if (file.exists()){
                            file.delete();
                        }

                    }
                    String fileCropUri = file.getPath();


                    BitmapUtils.compressBitmap(path, fileCropUri,640.0f);
                    item.sourcePath = fileCropUri;
                    path = item.sourcePath;


                    Log.i("pathTAG", fileCropUri);
                    ivUworkingpaper.setImageURI(Uri.parse(item.sourcePath));
                    initTask(ivUworkingpapersFlag);
                    asyncTask.execute(new Object[]{null});
                }

                break;
        }

    }

    /**
     * 构造注册的参数
     */
    private void buildParams() {

        // These three attributes are always set, even when their values are null. Later fields are
        // added only when present.
        user.setAttribut("uheadportrait", user.getUheadportrait());
        user.setAttribut("uname", user.getUname());
        user.setAttribut("code", user.getCode());
        if (user.getIcode() != null) {
            user.setAttribut("icode", user.getIcode());
        }


        // The region name is sent only together with its id, so the two never go separately. The
        // title and department pairs below follow the same rule.
        if (user.getUregionid() != null) {
            user.setAttribut("uregionname", user.getUregionname());
            user.setAttribut("uregionid", user.getUregionid());
        }

        if (user.getUtitleid() != null) {
            user.setAttribut("utitle", user.getUtitle());
            user.setAttribut("utitleid", user.getUtitleid());
        }

        if (user.getUdeptid() != null) {
            user.setAttribut("udeptname", user.getUdeptname());
            user.setAttribut("udeptid", user.getUdeptid());
        }

        if (user.getUdiagnosis() != null) {
            user.setAttribut("udiagnosis", user.getUdiagnosis());
        }


        if (user.getUworkphone() != null) {
            user.setAttribut("uworkphone", user.getUworkphone());
        }

        if (user.getUuniversity() != null) {
            user.setAttribut("uuniversity", user.getUuniversity());
        }

        // Each document URL is set only by a successful upload, so a photo that failed or was
        // never taken adds no attribute.
        if (user.getUcertificate() != null) {
            user.setAttribut("ucertificate", user.getUcertificate());
        }

        if (user.getUqualification() != null) {
            user.setAttribut("uqualification", user.getUqualification());
        }

        if (user.getUworkingpapers() != null) {
            user.setAttribut("uworkingpapers", user.getUworkingpapers());
        }

    }

    /**
     * 注册
     */
    private void register(Account user){

        // The dialog stays up until one of the two callbacks dismisses it.
        showProgressDialog("正在注册...");
        SessionManager.getInstance().register(user, new SessionManager.OnRegisterListener() {
            @Override
            public void onSuccess(Account account) {
                dismissProgressDialog();
                //注册成功后跳转到登录页面
                Intent intent = new Intent(RegisterStep3Activity.this, LoginActivity.class);
                startActivity(intent);
                //注册成功后关闭注册界面
                RegisterStep1Activity.instance.finish();
                RegisterStep2Activity.instance.finish();
                RegisterStep3Activity.this.finish();

            }

            @Override
            public void onFailure(String info) {
                // On failure the message is shown and this screen stays open, so the user can try
                // again.
                ViewInject.toast(info);
                dismissProgressDialog();
            }
        });
    }

    public static boolean isURLNull(Account user) {
        // Returns true when at least one document URL has been set. For example, it is true with
        // only uqualification set and false when all three are null.
        return (user.getUcertificate() != null || user.getUqualification() != null || user.getUworkingpapers() != null);
    }
}
