package com.calvario.yyt.ui.medicalRec;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.utils.DateUtils;
import com.calvario.yyt.utils.PreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 编辑附件：修改"attachmentItem"的记录时间、类型和摘要，保存到服务器后把它放回结果交给调用方。
 */
public class EditAttachmentActivity extends BaseActivity {

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(id = R.id.gd_add_photo)
    GridView gdAddPhoto;
    @BindView(id = R.id.et_add_book)
    EditText etAddBook;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.rl_create_time)
    RelativeLayout rlCreateTime;
    @BindView(id = R.id.sp_type)
    Spinner spType;

    private Calendar mCalendar;
    private ArrayAdapter<KeyValuePair> mMATypeAdapter;
    private List<KeyValuePair> typeItemList;
    private MedicalRecManager medicalRecManager;
    private KJHttp mHttp;
    AttachmentItem item;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_attachment);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        mCalendar = Calendar.getInstance();
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
        medicalRecManager = new MedicalRecManager(this);
        item = (AttachmentItem) getIntent().getSerializableExtra("attachmentItem");
        typeItemList = GlobelDataCenter.create(MyApplication.getContext()).getMATypeList();
        // 刚添加的附件没有maid，从病案的附件列表里找回它
        if (TextUtils.isEmpty(item.getMaid()) && !TextUtils.isEmpty(item.getMrid())) {
            findAttachmentId();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("编辑附件");
        topButton.setText(R.string.save_icon);
        // 图片在新建附件时已上传，这里只改文字信息
        gdAddPhoto.setVisibility(View.GONE);

        mMATypeAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, typeItemList);
        mMATypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(mMATypeAdapter);
        for (int i = 0; i < typeItemList.size(); i++) {
            if (typeItemList.get(i).getKey().equals(item.getMatype())) {
                spType.setSelection(i);
            }
        }
        if (item.getMarecordtime() != null) {
            mCalendar.setTime(item.getMarecordtime());
            tvCreateTime.setText(sdf.format(item.getMarecordtime()));
        } else {
            tvCreateTime.setText(DateUtils.getCurrentDate(DateUtils.dateFormatYMD));
        }
        etAddBook.setText(item.getMaabstract());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.rl_create_time:
                showDialog();
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                buildParams();
                updateAttachment();
                break;
            default:
                break;
        }
    }

    private void findAttachmentId() {
        MedicalRec mr = new MedicalRec();
        mr.setMrid(item.getMrid());
        medicalRecManager.detailAttachment(mr, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<AttachmentItem> items = (List<AttachmentItem>) object;
                if (items == null) {
                    return;
                }
                for (AttachmentItem a : items) {
                    if (same(a.getMaurl(), item.getMaurl()) && same(a.getMatype(), item.getMatype())
                            && same(a.getMaabstract(), item.getMaabstract())) {
                        item.setMaid(a.getMaid());
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    private void buildParams() {
        if (!TextUtils.isEmpty(item.getMaid())) {
            item.setAttribut("maid", item.getMaid());
        }
        item.setAttribut("mrid", item.getMrid());
        try {
            String createStr = tvCreateTime.getText().toString();
            item.setMarecordtime(sdf.parse(createStr).getTime());
            item.setAttribut("marecordtime", createStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        item.setMaabstract(etAddBook.getText().toString());
        item.setAttribut("maabstract", item.getMaabstract());
        item.setMatype(((KeyValuePair) spType.getSelectedItem()).getKey());
        item.setAttribut("matype", item.getMatype());
    }

    private void updateAttachment() {
        HttpParams params = new HttpParams();
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        Map<String, String> attributs = item.getAttributs();
        for (String key : attributs.keySet()) {
            params.put(key, attributs.get(key));
        }
        mHttp.post("http://www.medrec.example/api/attach/update", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(t);
                    ViewInject.toast(object.getString("msg"));
                    if (object.getBoolean("status")) {
                        Intent intent = new Intent();
                        intent.putExtra("attachmentItem", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewInject.toast(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ViewInject.toast(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    public void showDialog() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(year, monthOfYear, dayOfMonth);
                tvCreateTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
