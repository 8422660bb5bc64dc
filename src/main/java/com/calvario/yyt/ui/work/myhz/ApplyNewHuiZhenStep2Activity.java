/*
 * Builds the second page of a consultation request. It reads mrid, citype (extra "cityp"), egid
 * and a serialized MedicalRec from the launching Intent, then prefills the patient's name, age,
 * sex and primary diagnosis. The user can change sex through a list dialog and pick an order time
 * through DateTimePickDialogUtil. Tapping tv_apply_hz runs checkMsg, which copies the form into
 * fields and calls inConsultation only when the required values are present. inConsultation sends
 * them through ConsultationManager; on success it opens MyApplyHuiZhenActivity and closes this
 * screen, and on failure it shows the message.
 */
package com.calvario.yyt.ui.work.myhz;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.DateTimePickDialogUtil;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ApplyNewHuiZhenStep2Activity extends BaseActivity {
    /**
     * mrid and egid come from the Intent. gender holds the sex code "0", "1" or "2", which is also
     * the index into sexTypes. It starts from the record's mrsex, and the sex dialog overwrites
     * it.
     */
    String mrid, egid, gender;
    MedicalRec medicalRec;

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.tv_apply_hz, click = true)
    TextView tvApplyHZ;
    @BindView(id = R.id.et_name, click = true)
    EditText etName;
    @BindView(id = R.id.et_age, click = true)
    EditText etAge;
    @BindView(id = R.id.tv_sex, click = true)
    TextView tvSex;
    @BindView(id = R.id.et_diagnose, click = true)
    EditText etDiagnose;
    @BindView(id = R.id.et_complaints, click = true)
    EditText etComplaints;
    @BindView(id = R.id.et_aim, click = true)
    EditText etAim;
    @BindView(id = R.id.tv_ordertime, click = true)
    TextView tvOrderTime;
    @BindView(id = R.id.top_bar1, click = true)
    RelativeLayout rlOrderTime;
    @BindView(id = R.id.top_bar3, click = true)
    RelativeLayout rlSex;

    ConsultationManager consultationManager;
    private AlertDialog.Builder builder;
    /**
     * citype is read once in initData. The other four are refilled by checkMsg on every submit and
     * then read by inConsultation.
     */
    String citype, aim, complaints, diagnose,ciolordertime;
    /**
     * The position in this array equals the sex code, so code "2" shows sexTypes[2]. The same
     * array feeds the dialog, so the tapped position maps straight to a code.
     */
    String[] sexTypes = {"未知", "男", "女"};

    Calendar calendar;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats the current time as the picker's starting value.
     */
    SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    String age;
    String name;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_apply_new_hui_zhen_step2);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTextView.setText("会诊申请单");
    }

    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
        calendar = Calendar.getInstance();

        mrid = getIntent().getStringExtra("mrid");
        citype = getIntent().getStringExtra("cityp");
        egid = getIntent().getStringExtra("egid");
        medicalRec = (MedicalRec) getIntent().getSerializableExtra("medical");

        // A citype of "0" hides the order-time row. Only citype "1" makes an order time required
        // in checkMsg.
        if (citype.equals("0")){
            rlOrderTime.setVisibility(View.GONE);
        }
        gender = medicalRec.getMrsex();
        etName.setText(medicalRec.getMrname());
        etAge.setText(medicalRec.getMrage());
        // mrsex is parsed as an index, so it must be "0", "1" or "2". For example, "1" shows
        // sexTypes[1]; a non-numeric value throws NumberFormatException, and any other number
        // throws ArrayIndexOutOfBoundsException.
        tvSex.setText(sexTypes[Integer.parseInt(medicalRec.getMrsex())]);
        // When the record has no primary diagnosis, the diagnosis field keeps its layout content.
        if (medicalRec.getMrprimarydiag() != null) {
            etDiagnose.setText(medicalRec.getMrprimarydiag());
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.top_bar3:
                showSexListDialog();
                break;
            case R.id.top_bar1:
                // The picker starts at the current time and writes the chosen value into
                // tvOrderTime, which checkMsg reads later.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ApplyNewHuiZhenStep2Activity.this, sdfs.format(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(tvOrderTime);
                break;
            case R.id.tv_apply_hz:
                checkMsg();
                break;
        }
    }

    private void showSexListDialog() {
        // 实例化builder
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("请选择节点类型");
        // 设置一个下拉的列表选择项
        builder.setItems(sexTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped position, 0 to 2, and it is stored as the matching code
                // string.
                if (which == 0) {
                    gender = "0";
                } else if (which == 1) {
                    gender = "1";
                } else if (which == 2) {
                    gender = "2";
                }
                tvSex.setText(sexTypes[which]);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    // 检查信息
    public void checkMsg() {
        // Reads every field at the moment of submit, so edits made after an earlier failed attempt
        // are picked up.
        aim = etAim.getText().toString();
        complaints = etComplaints.getText().toString();
        diagnose = etDiagnose.getText().toString();
        // Appends seconds to the picked time, so displayed text ending in "09:30" is sent ending
        // in "09:30:00". The suffix is added even when the field is empty, which is why the check
        // below tests the view's text length and not this string.
        ciolordertime = tvOrderTime.getText().toString()+":00";

        // Missing values or empty fields block submission.
        if (citype == null|| mrid == null || aim.isEmpty() || complaints.isEmpty()
                || ("1".equals(citype) && tvOrderTime.getText().length() == 0)) {
            // Blocks submission when citype or mrid is null, when aim or complaints is empty, or
            // when citype is "1" and no order time was picked. The diagnosis field is not part of
            // this check.
            ViewInject.toast("请完善所有信息");
        } else {
            inConsultation();
        }

    }

    public void inConsultation() {
        // Arguments go to the manager in the order egid, mrid, complaints, aim, citype,
        // ciolordertime.
        consultationManager.inConsultation(egid,mrid, complaints, aim, citype, ciolordertime, new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The server's reply object is shown as text. Calling finish after starting the
                // list screen stops Back from returning to the submitted form.
                ViewInject.toast(object.toString());
                Intent intent = new Intent(ApplyNewHuiZhenStep2Activity.this, MyApplyHuiZhenActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // monthOfYear is zero-based, so January (0) is shown as 1; for example, year 2020,
            // month 0, day 5 yields "2020-1-5".
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tvOrderTime.setText(date);
        }
    };

}
