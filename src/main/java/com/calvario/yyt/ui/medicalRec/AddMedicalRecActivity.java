/*
 * Drives the form for creating a new medical record and, after creation, editing it or attaching
 * files to it. Form values are copied into the shared medicalRec by buildParams and sent through
 * MedicalRecManager. An empty mrid means the record has not been created yet. Before that, the top
 * button and the patient, diagnosis and attachment entries all validate with checkMsg and create
 * the record first; each create callback stores the returned id and then opens the child screen.
 * Results from those screens come back through onActivityResult by request code and refill the
 * form, the spinners or the attachment list.
 */
package com.calvario.yyt.ui.medicalRec;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.ui.weight.NoScrollListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 新建病案界面
 */
public class AddMedicalRecActivity extends BaseActivity {
    private static final String TAG = "AddMedicalRecActivity";
    /**
     * Each child screen has its own request code so onActivityResult can route its result; the
     * four values must stay distinct.
     */
    private static final int ATTACHMENT_REQUEST_CODE = 999;
    private static final int PATIENTMES_REQUEST_CODE = 998;
    private static final int DIAGNOSEMES_REQUEST_CODE = 996;
    private static final int EDIT_ATTACHMENT_REQUEST_CODE = 997;

    @BindView(click = true, id = R.id.rl_diagnose_time)
    RelativeLayout rlDiagnoseTime;
    @BindView(id = R.id.tv_diagnose_time)
    TextView tvDiagnoseTime;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    /**
     * Holds the date last chosen in the picker so the next dialog opens on it; it starts at the
     * current date.
     */
    private Calendar mCalendar;
    /**
     * Text last written to tvDiagnoseTime by the picker, in unpadded year-month-day form.
     */
    private String dateString;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.et_medical_name)
    EditText etName;
    @BindView(click = false, id = R.id.et_medical_age)
    EditText etAge;
    @BindView(click = false, id = R.id.et_medical_phone)
    EditText etPhone;
    @BindView(click = false, id = R.id.et_medical_tag)
    EditText etTag;
    @BindView(click = false, id = R.id.et_diagnose_main)
    EditText etDiagnoseMain;
    @BindView(click = false, id = R.id.sp_medical_gender)
    Spinner spSex;
    @BindView(click = false, id = R.id.sp_diagnose_entity)
    Spinner spDiagnoseEntity;

    @BindView(click = true, id = R.id.lv_medical_recs)
    NoScrollListView lvMedicalRec;
    @BindView(click = true, id = R.id.btn_medical_add)
    Button btnAdd;
    @BindView(click = true, id = R.id.rl_patient_message)
    LinearLayout rlPatientMessage;
    @BindView(click = true, id = R.id.rl_diagnose_message)
    LinearLayout rlDiagnoseMessage;

    private MedicalRecManager mMedicalManager;
    /**
     * Parses the diagnosis-time text in buildParams. The pattern also reads the unpadded text the
     * picker writes.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayAdapter<KeyValuePair> mSexAdapter;
    private ArrayAdapter<KeyValuePair> mEntityAdapter;
    /**
     * The record shared by every button path and callback. Its mrid stays empty until a create
     * call succeeds. The patient and diagnosis screens replace the whole object with the one they
     * return.
     */
    MedicalRec medicalRec = new MedicalRec();
    /**
     * Backs the attachment list adapter; onActivityResult edits it in place and then notifies the
     * adapter.
     */
    List<AttachmentItem> dataList = new ArrayList<>();
    List<KeyValuePair> preDiagnosisList;
    List<KeyValuePair> sexItemList;
    private AttachmentListAdapter adapter;
    /**
     * Row index of the attachment opened for editing; onActivityResult removes the item at this
     * index when the edit returns.
     */
    int editPosition;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_medicalrec);
    }

    @Override
    public void initData() {
        super.initData();

        final Typeface iconfont = Typeface.createFromAsset(getAssets(),
                "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        mCalendar = Calendar.getInstance();
        // Creates and updates records; every create or update call in this class goes through this
        // one instance.
        mMedicalManager = new MedicalRecManager(this);

        // initWidget builds the two spinner adapters from these lists, so they have to be loaded
        // before the widgets are set up.
        preDiagnosisList = GlobelDataCenter.create(MyApplication.getContext()).getUserDiagnosisList();
        sexItemList = GlobelDataCenter.create(MyApplication.getContext()).getSexList();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("新建病案");


        spSex = (Spinner) findViewById(R.id.sp_medical_gender); //获得控件的句柄
        // Each spinner item is a KeyValuePair: buildParams reads the key as the sex code, and for
        // the entity spinner it reads both key (disease id) and value (disease name).
        mSexAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, sexItemList);
        mSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSex.setAdapter(mSexAdapter);

        spDiagnoseEntity = (Spinner) findViewById(R.id.sp_diagnose_entity); //获得控件的句柄
        mEntityAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisList);
        mEntityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDiagnoseEntity.setAdapter(mEntityAdapter);

        lvMedicalRec = (NoScrollListView) findViewById(R.id.lv_medical_recs);
        // The adapter shares dataList itself, so adding to or removing from the list followed by
        // notifyDataSetChanged redraws the rows.
        adapter = new AttachmentListAdapter(this, dataList);

        if (lvMedicalRec == null){
            Log.d("debug","lvMedicalRec null");
        }

        lvMedicalRec.setAdapter(adapter);

        lvMedicalRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(AddMedicalRecActivity.this, "点击的是" + position + "个", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AddMedicalRecActivity.this, EditAttachmentActivity.class);
                // The clicked item goes to the edit screen as a serializable extra, and the edited
                // copy comes back under the same key.
                intent.putExtra("attachmentItem", dataList.get(position));
                startActivityForResult(intent, EDIT_ATTACHMENT_REQUEST_CODE);
                // Set after the launch but before any result can arrive, so onActivityResult sees
                // the right row.
                editPosition = position;
            }
        });


    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rl_diagnose_time:
                showDialog();
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            // Saves the form: it creates the record if no mrid exists and then finishes on
            // success; otherwise it updates the record. The update branch does not run checkMsg.
            case R.id.ll_top_btn:
                //如果medicalRec已有id，那么就代表已经新建了病案，功能就是修改该medicalRec
                if(TextUtils.isEmpty(medicalRec.getMrid())){
                    if(checkMsg()){
                        buildParams();
                        addMedicalRec();
                    }
                }else{
                    buildParams();
                    updateMedicalRec();
                }

                break;

            case R.id.rl_patient_message:
                //如果medicalRec已有id，那么就代表已经新建了病案
                if(TextUtils.isEmpty(medicalRec.getMrid())){
                    if(checkMsg()){
                        buildParams();
                        addMedicalRecForPatient();
                    }

                }else {
                    Intent in = new Intent(this, EditPatientMessageActivity.class);
                    in.putExtra("medicalRec",medicalRec);
                    startActivityForResult(in, PATIENTMES_REQUEST_CODE);
                }

                break;

            case R.id.rl_diagnose_message:
                //如果medicalRec已有id，那么就代表已经新建了病案
                if(TextUtils.isEmpty(medicalRec.getMrid())){
                    if(checkMsg()){
                        buildParams();
                        addMedicalRecForDiagnose();
                    }

                }else {
                    Intent in = new Intent(this, EditDiagnoseMessageActivity.class);
                    in.putExtra("medicalRec",medicalRec);
                    startActivityForResult(in, DIAGNOSEMES_REQUEST_CODE);
                }

                break;

            case R.id.btn_medical_add:
                Log.i(TAG,medicalRec.getMrid() + "===id");
                //如果medicalRec已有id，那么就代表已经新建了病案
                if(!TextUtils.isEmpty(medicalRec.getMrid())){
                    Intent intent = new Intent(this, AddAttachmentActivity.class);
                    intent.putExtra("mrid", medicalRec.getMrid());
                    startActivityForResult(intent, ATTACHMENT_REQUEST_CODE);
                }else{
                    if(checkMsg()){
                        buildParams();
                        addMedicalRecForAttach();
                    }
                }
                break;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, so only one toast shows. All
     * starred fields must be filled, the phone must pass isMobileNO, and the age must pass
     * ageValidation. For example, age "0" with a valid phone fails at the third check.
     */
    public boolean checkMsg() {
        boolean ret = false;
        if (!checkInputValid()) {
            ViewInject.toast("请先完善带*基本信息！");
        } else if (!isMobileNO(etPhone.getText().toString())) {
            ViewInject.toast("请填写正确格式的手机号码！");
        } else if (!TextUtils.isEmpty(etAge.getText().toString()) && !ageValidation(etAge.getText().toString())) {
            ViewInject.toast("请输入正确年龄！");
        } else
            ret = true;
        return ret;
    }

    /**
     * Copies the form into medicalRec and records each value a second time through setAttribut
     * under a lowercase key. Fields typed on this screen are always written. Fields filled only by
     * the child screens, such as the extra phones and the card and pathology data, are added only
     * when non-empty.
     */
    private void buildParams() {
        // The id is added only after creation, so a create request carries no mrid and an update
        // request does.
        if (!TextUtils.isEmpty(medicalRec.getMrid())) {
            medicalRec.setAttribut("mrid", medicalRec.getMrid());
        }
        if (!TextUtils.isEmpty(etTag.getText().toString())) {
            medicalRec.setMrlabel(etTag.getText().toString());
            medicalRec.setAttribut("mrlabel", medicalRec.getMrlabel());
        }

        medicalRec.setMrname(etName.getText().toString());
        medicalRec.setAttribut("mrname", medicalRec.getMrname());

        // Only the selected pair's key is stored as the sex, not its display value.
        String sexStr = ((KeyValuePair) spSex.getSelectedItem()).getKey();
        medicalRec.setMrsex(sexStr);
        medicalRec.setAttribut("mrsex", medicalRec.getMrsex());

        medicalRec.setMrage(etAge.getText().toString());
        medicalRec.setAttribut("mrage", medicalRec.getMrage());

        medicalRec.setMrphone(etPhone.getText().toString());
        medicalRec.setAttribut("mrphone", medicalRec.getMrphone());

        // If the text does not parse, mrtdate and its attribute keep their earlier values and the
        // rest of the fields are still copied.
        try {
            String timeStr = tvDiagnoseTime.getText().toString();
            medicalRec.setMrtdate(sdf.parse(timeStr).getTime());
            medicalRec.setAttribut("mrtdate", timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        medicalRec.setMrprimarydiag(etDiagnoseMain.getText().toString());
        medicalRec.setAttribut("mrprimarydiag", medicalRec.getMrprimarydiag());


        // The entity spinner supplies both the disease name (the value) and its id (the key),
        // stored as mrdisease and mrdiseaseid.
        KeyValuePair enetity = (KeyValuePair) spDiagnoseEntity.getSelectedItem();
        medicalRec.setMrdisease(enetity.getValue());
        medicalRec.setAttribut("mrdisease", medicalRec.getMrdisease());
        medicalRec.setMrdiseaseid(enetity.getKey());
        medicalRec.setAttribut("mrdiseaseid", medicalRec.getMrdiseaseid());


        if (!TextUtils.isEmpty(medicalRec.getMrphone1())) {
            medicalRec.setAttribut("mrphone1", medicalRec.getMrphone1());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrphone2())) {
            medicalRec.setAttribut("mrphone2", medicalRec.getMrphone2());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrphone3())) {
            medicalRec.setAttribut("mrphone3", medicalRec.getMrphone3());
        }

            /*医疗相关信息*/
        if (!TextUtils.isEmpty(medicalRec.getMrcardnum())) {
            // The attribute key here is mrcardno while the getter is getMrcardnum; whatever reads
            // these attributes sees mrcardno.
            medicalRec.setAttribut("mrcardno", medicalRec.getMrcardnum());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrdepartment())) {
            medicalRec.setAttribut("mrdepartment", medicalRec.getMrdepartment());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrnumbertype())) {
            medicalRec.setAttribut("mrnumbertype", medicalRec.getMrnumbertype());
        }
        if (!TextUtils.isEmpty(medicalRec.getMrnumber())) {
            medicalRec.setAttribut("mrnumber", medicalRec.getMrnumber());
        }
        if (!TextUtils.isEmpty(medicalRec.getMridnum())) {
            medicalRec.setAttribut("mridnum", medicalRec.getMridnum());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrotherdiagjson())) {
            medicalRec.setAttribut("mrotherdiagjson", medicalRec.getMrotherdiagjson());
        }
        if (!TextUtils.isEmpty(medicalRec.getMrpathologicdiag())) {
            medicalRec.setAttribut("mrpathologicdiag", medicalRec.getMrpathologicdiag());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrdiseaseid())) {
            medicalRec.setAttribut("mrdiseaseid", medicalRec.getMrdiseaseid());
        }
        if (!TextUtils.isEmpty(medicalRec.getMrpatnm())) {
            medicalRec.setAttribut("mrpatnm", medicalRec.getMrpatnm());
        }
        if (!TextUtils.isEmpty(medicalRec.getMrcltnm())) {
            medicalRec.setAttribut("mrcltnm", medicalRec.getMrcltnm());
        }

        if (!TextUtils.isEmpty(medicalRec.getMrpafigo())) {
            medicalRec.setAttribut("mrpafigo", medicalRec.getMrpafigo());
        }
        if (!TextUtils.isEmpty(medicalRec.getMrclfigo())) {
            medicalRec.setAttribut("mrclfigo", medicalRec.getMrclfigo());
        }

    }

    /**
     * Plain create, used by the top button. On success it stores the returned id, then closes the
     * screen.
     */
    private void addMedicalRec() {
        mMedicalManager.addMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                    ViewInject.toast("添加成功！");
                // The manager's success object is turned into a string and taken as the new mrid.
                medicalRec.setMrid(object.toString());
                AddMedicalRecActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Create, then go straight to adding an attachment. The id is stored before the screen
     * launches because the screen is given that mrid.
     */
    private void addMedicalRecForAttach() {
        mMedicalManager.addMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Storing the id here also means later clicks see a non-empty mrid and take the
                // open or update branch instead of creating again.
                medicalRec.setMrid(object.toString());
                Log.i(TAG,medicalRec.getMrid() + "=== ----" + "id");
                Intent intent = new Intent(AddMedicalRecActivity.this, AddAttachmentActivity.class);
                intent.putExtra("mrid", medicalRec.getMrid());
                startActivityForResult(intent, ATTACHMENT_REQUEST_CODE);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Create, then open the patient screen with the record, which by then carries its new id.
     */
    private void addMedicalRecForPatient() {
        mMedicalManager.addMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                medicalRec.setMrid(object.toString());
                Log.i(TAG,medicalRec.getMrid() + "=== ----" + "id");
                Intent in = new Intent(AddMedicalRecActivity.this, EditPatientMessageActivity.class);
                in.putExtra("medicalRec",medicalRec);
                startActivityForResult(in, PATIENTMES_REQUEST_CODE);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Create, then open the diagnosis screen with the now-identified record.
     */
    private void addMedicalRecForDiagnose() {
        mMedicalManager.addMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                medicalRec.setMrid(object.toString());
                Log.i(TAG,medicalRec.getMrid() + "=== ----" + "id");
                Intent in = new Intent(AddMedicalRecActivity.this, EditDiagnoseMessageActivity.class);
                in.putExtra("medicalRec",medicalRec);
                startActivityForResult(in, DIAGNOSEMES_REQUEST_CODE);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Used once an mrid exists. It sends the rebuilt record and closes the screen on success.
     */
    private void updateMedicalRec() {
        mMedicalManager.updateMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast("添加成功！");
                AddMedicalRecActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Results are routed by request code alone. A result counts only when data is non-null;
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ATTACHMENT_REQUEST_CODE) {
            if (data != null) {
                AttachmentItem item = (AttachmentItem) data.getSerializableExtra("attachmentItem");
                // A new attachment is put at index 0, so the newest appears first.
                dataList.add(0,item);
                adapter.notifyDataSetChanged();
                lvMedicalRec.invalidate();
            }
        }else if(requestCode == PATIENTMES_REQUEST_CODE){
            if(data != null) {
                // The returned record replaces medicalRec as a whole, so the fields and id it
                // carries become the state the next buildParams reads.
                medicalRec = (MedicalRec) data.getSerializableExtra("medicalRecReturn");
                etName.setText(medicalRec.getMrname());
                etAge.setText(medicalRec.getMrage());
                etPhone.setText(medicalRec.getMrphone());

                //对性别spinner的设置过程
                for(int i=0; i<sexItemList.size(); i++){
                    // The loop matches the record's sex code against each list key. It then looks
                    // up a pair built from that key and its value through the adapter; -1 leaves
                    // the current selection unchanged.
                    if(medicalRec.getMrsex().equals(sexItemList.get(i).getKey())){
                        KeyValuePair pair = new KeyValuePair(medicalRec.getMrsex(), sexItemList.get(i).getValue());
                        int pos = mSexAdapter.getPosition(pair); //找到key对应的value的位置
                        if (pos != -1) {
                            spSex.setSelection(pos);
                        }
                    }
                }
            }
        }else if(requestCode == EDIT_ATTACHMENT_REQUEST_CODE){
            if (data != null) {
                AttachmentItem item = (AttachmentItem) data.getSerializableExtra("attachmentItem");
                // The edited item is removed from its old slot and appended, so it moves to the
                // end of the list instead of keeping its place.
                dataList.remove(editPosition);
                dataList.add(item);
                adapter.notifyDataSetChanged();
                lvMedicalRec.invalidate();
            }
        }else if(requestCode == DIAGNOSEMES_REQUEST_CODE){
            if(data != null) {
                // The returned record replaces medicalRec, and its diagnosis date, main diagnosis
                // and disease are written back into the form.
                medicalRec = (MedicalRec) data.getSerializableExtra("medicalRecReturn");
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                // mrtdate holds epoch milliseconds, so it is formatted back to zero-padded
                // year-month-day text, which buildParams can parse again.
                String dateFormat = sdf.format(medicalRec.getMrtdate());
                tvDiagnoseTime.setText(dateFormat);

                etDiagnoseMain.setText(medicalRec.getMrprimarydiag());

                // The spinner is matched through a pair rebuilt from the record's disease id and
                // name. If no entry matches, getPosition gives -1 and the selection is not
                // changed.
                KeyValuePair pair = new KeyValuePair(medicalRec.getMrdiseaseid(), medicalRec.getMrdisease());
                int pos = mEntityAdapter.getPosition(pair); //找到key对应的value的位置
                if (pos != -1) {
                    spDiagnoseEntity.setSelection(pos);
                }
            }
        }
    }

    /**
     * Opens a date picker seeded from mCalendar; the choice is handled by MyCreatePickerDialog.
     */
    public void showDialog() {
        MyCreatePickerDialog pickerDialog = new MyCreatePickerDialog();
        DatePickerDialog dialog = new DatePickerDialog(this, pickerDialog,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Handles the date the user confirms. It updates mCalendar and the diagnosis-time text, which
     * buildParams later parses.
     */
    public class MyCreatePickerDialog implements
            DatePickerDialog.OnDateSetListener {
        // 点击确定后显示新的时间
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Saving the choice into mCalendar makes the next dialog open on it.
            mCalendar.set(year, monthOfYear, dayOfMonth);
            // monthOfYear starts at zero, hence the +1, and numbers are not zero-padded: month
            // index 2 with day 5 gives "...-3-5".
            dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tvDiagnoseTime.setText(dateString);
        }
    }

    /**
     * Every starred field must be non-empty: name, phone, age, main diagnosis and diagnosis time.
     * The tag is optional.
     */
    private boolean checkInputValid() {
        return !TextUtils.isEmpty(etName.getText().toString()) && !TextUtils.isEmpty(etPhone.getText().toString())
                && !TextUtils.isEmpty(etAge.getText().toString()) && !TextUtils.isEmpty(etDiagnoseMain.getText().toString())
                && !TextUtils.isEmpty(tvDiagnoseTime.getText().toString());
    }

    public static boolean isMobileNO(String mobileNums) {

        // A valid number is an 11-digit string: 1, then 3 to 9, then nine digits, e.g. "138" plus
        // eight digits.
        String telRegex = "^1[3-9]\\d{9}$";
        // Empty or null input returns false before the pattern is tried.
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

    /**
     * Accepts whole numbers from 1 to 198 inclusive.
     */
    public boolean ageValidation(String str) {
        // Non-numeric or out-of-int-range text returns false.
        int age;
        try {
            age = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bounds are exclusive: "1" and "198" pass, while "0", "-3" and "199" fail.
        if (age > 0 && age < 199) {
            return true;
        }
        return false;
    }
}
