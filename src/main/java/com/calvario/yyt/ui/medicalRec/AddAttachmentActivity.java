/*
 * Lets the user build a medical-record attachment from a date, an abstract, a type chosen in a
 * spinner and up to CustomConstants.MAX_IMAGE_SIZE images, then submit it. Images come from the
 * camera, from a gallery screen, or from SharedPreferences read on resume, and all of them are
 * held in the static mDataList that the grid adapter displays. Pressing the top button uploads
 * each image in its own AsyncTask and collects the returned URLs. Once every upload has succeeded,
 * or at once when no images are held, buildParams fills the AttachmentItem and addAttacment
 * submits it through AttachmentManager. On success the item and the URL list are returned to the
 * caller as the activity result.
 */
package com.calvario.yyt.ui.medicalRec;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.AttachmentManager;
import com.calvario.yyt.core.FileImageUpload;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.activity.ImageBucketChooseActivity;
import com.calvario.yyt.ui.medicalRec.activity.ImageZoomActivity;
import com.calvario.yyt.ui.medicalRec.adapter.ImagePublishAdapter;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.ui.medicalRec.util.CustomConstants;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.utils.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class AddAttachmentActivity extends BaseActivity {

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(id = R.id.tv_create_time)
    TextView tvCreateTime;

    @BindView(click = true, id = R.id.gd_add_photo)
    GridView gdAddPhoto;

    @BindView(click = true, id = R.id.et_add_book)
    EditText etAddBook;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = true, id = R.id.rl_create_time)
    RelativeLayout rlCreateTime;

    @BindView(click = true, id = R.id.sp_type)
    Spinner spAddType;

    private String dateString;
    private Calendar mCalendar;

    /**
     * The single AttachmentItem that buildParams fills and addAttacment submits and returns; it is
     * created once in initData.
     */
    AttachmentItem item;
    AttachmentManager attachmentManager;

    /**
     * Id of the medical record this attachment belongs to, read from the "mrid" intent extra.
     */
    private String mrid;

    /**
     * Used only to parse the create-time text into epoch milliseconds for marecordtime.
     */
    SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd");


    private static final int IMAGEROOM_REQEST_CODE = 9999;
    /**
     * TAKE_PICTURE is 0 and IMAGEROOM_REQEST_CODE is 9999, so onActivityResult can tell camera
     * results from zoom-screen results.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * Static, so the list outlives this activity instance; every exit path (back, back button,
     * successful submit) clears it so the next screen starts empty.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();

    private ArrayAdapter<KeyValuePair> mMATypeAdapter ;
    private ImagePublishAdapter mAdapter; //图片适配器


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_attachment);
    }

    @Override
    public void onBackPressed() {
        // Clears the shared static list before leaving so stale images are not shown the next time
        // the screen opens.
        mDataList.clear();
        super.onBackPressed();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.rl_create_time:
                showDialog();
                break;

            case R.id.ll_back_btn:
                mDataList.clear();
                finish();
                break;

            case R.id.ll_top_btn:
                // Resets the upload counter and the URL accumulators so a retry after a failed
                // submit does not append to URLs from the earlier attempt.
                flagnum = 0;
                urlStrs.clear();
                urlStr = "";
                // With no images there is nothing to upload, so the attachment is submitted at
                // once with an empty urlStrs list.
                if (mDataList.size() != 0){
                    initTask(mDataList);
                }else{
                    buildParams();
                    addAttacment(urlStrs);
                }

                break;
            default:
                break;
        }

    }

    /**
     * URLs returned by successful uploads, in the order the responses are handled; passed to
     * addAttacment as the "imgsStr" result.
     */
    private List<String> urlStrs = new ArrayList<>();
    /**
     * Count of successful uploads in the current submit, compared against the list size in
     * onPostExecute.
     */
    int flagnum = 0;
    private String imageItemPath = "";
    /**
     * The same URLs joined with ";" and a trailing ";", for example "u1;u2;" for two images;
     * becomes maurl when non-empty.
     */
    private String urlStr = "";
    /**
     * File path of the latest camera capture, written in takePhoto and read when the camera result
     * arrives.
     */
    private String path = "";

    private AsyncTask asyncTask;
    /**
     * Starts one upload task per selected image. flagnum counts responses whose state is SUCCESS, and the
     * attachment is submitted only after that count reaches the list size. With three images,
     * submission happens when the third successful response is handled.
     */
    private void initTask(final List<ImageItem> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            final int finalI = i;
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // finalI fixes the loop index for this task, so each task uploads a different
                    // list entry.
                    imageItemPath = dataList.get(finalI).sourcePath;
                    String response = FileImageUpload.uploadFile(new File(imageItemPath), "https://api.example/api/upload?action=uploadimage");

                    return response;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Every task shows the progress dialog; dismissal happens on a failure or once
                    // the last successful upload is handled.
                    showProgressDialog("正在上传...");

                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (o.toString().equals("0")){
                        dismissProgressDialog();
                        // Resetting the counter here means the submit at the flagnum check can no
                        // longer fire during this round.
                        flagnum = 0;
                        ViewInject.toast("附件图片上传失败！" );
                    } else {
                        // A response of exactly "0" is the failure marker. Only a response whose JSON
                        // state is SUCCESS counts toward flagnum.
                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            if (jsonObject.getString("state").equals("SUCCESS")) {
                                String imageurl = jsonObject.getString("url");
                                urlStrs.add(imageurl);
                                urlStr = urlStr + imageurl + ";";
                                flagnum++;
                            } else {
                                dismissProgressDialog();
                                ViewInject.toast("附件图片上传失败！" );
                            }
                            if (flagnum == dataList.size()){
                                dismissProgressDialog();
                                buildParams();
                                addAttacment(urlStrs);
                                // Cleared after submitting so a later press of the top button
                                // starts counting from zero.
                                flagnum = 0;
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            ViewInject.toast("附件图片上传失败！" );
                            e.printStackTrace();
                        }
                    }
                }

            };
            asyncTask.execute(new Object[]{null});
        }
    }

    /**
     * Copies the form into item, setting each value both on its typed property and through
     * setAttribut under its key name.
     */
    private void buildParams() {

        //病历id
        item.setMrid(mrid);
        item.setAttribut("mrid",item.getMrid());
        //病历记录时间
        try {
            String createStr = tvCreateTime.getText().toString();
            // If the text cannot be parsed, the exception is caught and marecordtime and its
            // attribute keep whatever values they held before.
            item.setMarecordtime(sdf.parse(createStr).getTime());
            item.setAttribut("marecordtime",createStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //摘要
        String describeStr = etAddBook.getText().toString();
        item.setMaabstract(describeStr);
        item.setAttribut("maabstract",item.getMaabstract());

        //类型
        String TypeStr = ((KeyValuePair ) spAddType.getSelectedItem()).getKey();
        item.setMatype(TypeStr);
        item.setAttribut("matype",item.getMatype());

        //拍照
        item.addPhotoList(mDataList);

        //其他url
        if (!TextUtils.isEmpty(urlStr)) {
            item.setMaurl(urlStr);
            item.setAttribut("maurl", item.getMaurl());
        }

    }


    /**
     * Submits item; on failure only a toast is shown and the activity stays open, so the user can
     * press the top button again.
     */
    private void addAttacment(final List<String> imgsStrs){
        attachmentManager.addAttachment(item, new AttachmentManager.OnAddListener() {
            @Override
            public void onSuccess(String msg) {
                ViewInject.toast(msg);
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                // The caller receives the submitted item under "attachmentItem" and the uploaded
                // URLs under "imgsStr".
                mBundle.putSerializable("attachmentItem", item);
                intent.putExtras(mBundle);
                intent.putExtra("imgsStr", (Serializable) imgsStrs );
                setResult(RESULT_OK, intent);
                finish();
                mDataList.clear();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }


    @Override
    public void initData() {
        super.initData();

        // The top and back buttons draw their icons from this font asset, so their text is only
        // readable with this typeface.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);

        mCalendar = Calendar.getInstance();

        attachmentManager= new AttachmentManager();
        item = new AttachmentItem();

        // A missing extra leaves mrid null, which buildParams then stores on item.
        mrid = getIntent().getStringExtra("mrid");

        spAddType = (Spinner) findViewById(R.id.sp_type);
        // Spinner choices come from GlobelDataCenter's MA type list, shown with the
        // item_spinner_text layout.
        List<KeyValuePair> typeItemList = GlobelDataCenter.create(
                MyApplication.getContext()).getMATypeList();
        mMATypeAdapter = new ArrayAdapter<>(this,
                R.layout.item_spinner_text, typeItemList);
        mMATypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddType.setAdapter(mMATypeAdapter);

    }


    @Override
    public void initWidget() {
        super.initWidget();

        titleTextView.setText("添加附件");

        // Defaults the record time to today in DateUtils' year-month-day format; the date picker
        // can overwrite it.
        tvCreateTime.setText(DateUtils.getCurrentDate(DateUtils.dateFormatYMD));

        gdAddPhoto = (GridView) findViewById(R.id.gd_add_photo);
        gdAddPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter reads the same static mDataList, so changes to that list show up after
        // notifyDataSetChanged.
        mAdapter = new ImagePublishAdapter(this, mDataList);

        gdAddPhoto.setAdapter(mAdapter);
        gdAddPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 ** 如果是加号图标，就去添加图片
                 ** 如果不是加号图标，就去查看图片
                */
                if(position == getDataSize()){
                    new PopupWindows(AddAttachmentActivity.this, gdAddPhoto);
                }else{
                    Intent intent = new Intent(AddAttachmentActivity.this, ImageZoomActivity.class);
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("current_img_position",position);
                    // Started for a result so the list returned by the zoom screen can replace
                    // mDataList in onActivityResult.
                    startActivityForResult(intent,IMAGEROOM_REQEST_CODE);
                }
            }
        });
    }

    public void showDialog() {
        MyCreatePickerDialog pickerDialog = new MyCreatePickerDialog();
        // The picker opens on the date last chosen, because onDateSet stores each choice in
        // mCalendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                pickerDialog,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    public class MyCreatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            mCalendar.set(year, monthOfYear, dayOfMonth);
            // monthOfYear is zero-based, so the third month arrives as 2 and is written as "3";
            // month and day are not zero-padded.
            dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tvCreateTime.setText(dateString);

        }
    }


    /**
     * 获取保存在SharedPreferences中的已选图片数据.
     */
    private List<ImageItem> getSelectedFromPref() {
        // Returns null when nothing is stored, which onResume uses to skip the extra refresh.
        List<ImageItem> tempImages = null;
        SharedPreferences sharedPref = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        String prefImages = sharedPref.getString("pref_selected_images", null);
        if (!TextUtils.isEmpty(prefImages)) {
            tempImages = JSON.parseArray(prefImages, ImageItem.class);
            // Appends rather than replaces, so entries already in mDataList are kept.
            mDataList.addAll(tempImages);
        }
        return tempImages;
    }

    /**
     * 删除保存在SharedPreferences中的已选图片数据.
     */
    private void removeSelectedFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        // Deleting the key after it has been read keeps the next onResume from appending the same
        // images to mDataList a second time.
        sp.edit().remove("pref_selected_images").commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onDestroy both drop the stored selection; getSelectedFromPref has already
        // merged it into mDataList in the preceding onResume.
        removeSelectedFromPref();
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ImageItem> selectedList = getSelectedFromPref();
        if (selectedList != null) {
            mAdapter.setImagePublishList(mDataList);
            mAdapter.notifyDataSetChanged();
        }

		// Runs on every resume, not only after a merge, so the grid also reflects changes made in
		// onActivityResult, for example a new photo or a list swapped by the zoom screen.
		mAdapter.setImagePublishList(mDataList);
		notifyDataChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeSelectedFromPref();
    }

    /**
     * 获取已选图的长度
     */
    private int getDataSize(){
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 获取可选图片的可用长度
     */
    private int getAvailableSize(){
        // Number of images the gallery screen may still add, floored at zero; with four images
        // held it is MAX_IMAGE_SIZE minus four.
        int availSize = CustomConstants.MAX_IMAGE_SIZE - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    /**
     * 选择拍照还是图片库
     *
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            // The popup fills the screen and is shown at the bottom of the given parent, with fade
            // and slide-in animations on its content.
            View view = View.inflate(mContext, R.layout.popupwindows_attachment, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim. push_bottom_in));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button galleryButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(AddAttachmentActivity.this, ImageBucketChooseActivity.class);
                    // Passes the remaining capacity so the gallery screen knows how many more
                    // images fit.
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    startActivity(intent);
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
     ** 拍照获取图片
     *
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new file named by the current millisecond under the myimage folder
        // of external storage.
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        // A missing file means its folder may be missing too, so the folder is created; an
        // existing file of that name is deleted so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Saved so the camera result, which arrives in onActivityResult, knows which file to add.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     ** 回调更新图片数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The photo is only added while fewer than MAX_IMAGE_SIZE images are held.
                if (mDataList.size() < CustomConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();
                    item.sourcePath = path;
                    mDataList.add(item);
                }
                break;
            case IMAGEROOM_REQEST_CODE:
                if (data != null) {
                    // Replaces the whole list with the one returned by the zoom screen, such as
                    // after images were removed there, and rebinds the adapter to the new list.
                    mDataList = (List<ImageItem>) data.getSerializableExtra("image_list");
                    Log.i("TAG", "" + mDataList.size());
					mAdapter.setImagePublishList(mDataList);
					notifyDataChanged();
                }
                break;
			default:
				break;
        }
    }


	/**
	 * Refreshes the grid; the callers above set the adapter's list first so it shows the current
	 * mDataList.
	 */
	private void notifyDataChanged(){
		mAdapter.notifyDataSetChanged();
	}
}
