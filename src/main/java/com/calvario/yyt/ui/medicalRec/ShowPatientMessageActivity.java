/*
 * Shows the patient details from one medical record read-only. initData takes the record from the
 * medicalRec intent extra. initWidget fills a gender spinner and eight text fields from that
 * record and then disables them all. The spinner's options come from GlobelDataCenter's sex list,
 * and the entry whose key equals the record's sex code is selected. Only the back button is
 * handled, and it closes the screen.
 */
package com.calvario.yyt.ui.medicalRec;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ShowPatientMessageActivity extends BaseActivity {
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.et_patient_name, click = false)
    EditText etName;
    @BindView(id = R.id.et_patient_age, click = false)
    EditText etAge;
    @BindView(id = R.id.et_patient_phone, click = false)
    EditText etPhone;
    @BindView(id = R.id.et_patient_health_card, click = false)
    EditText etHealthCard;
    @BindView(id = R.id.et_patient_id_card, click = false)
    EditText etIDCard;
    @BindView(id = R.id.et_patient_tel_1, click = false)
    EditText etTel1;
    @BindView(id = R.id.et_patient_tel_2, click = false)
    EditText etTel2;
    @BindView(id = R.id.et_patient_tel_3, click = false)
    EditText etTel3;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.sp_patient_gender, click = false)
    Spinner spGender;

    private ArrayAdapter<KeyValuePair> mSexAdapter;
    /**
     * This default instance is replaced in initData by the record from the intent, before
     * initWidget reads it.
     */
    MedicalRec medicalRec = new MedicalRec();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_patient_message);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);

        medicalRec = (MedicalRec) getIntent().getSerializableExtra("medicalRec");

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("患者信息");
        topButton.setVisibility(View.GONE);
        spGender = (Spinner) findViewById(R.id.sp_patient_gender);
        // The sex list supplies both the spinner entries and the keys that are matched against the
        // record's sex code.
        List<KeyValuePair> sexItemList = GlobelDataCenter.create(MyApplication.getContext()).getSexList();
        mSexAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, sexItemList);
        mSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(mSexAdapter);

        etName.setText(medicalRec.getMrname());
        // For each list entry whose key equals the record's sex code, a pair with that key and
        // value is rebuilt and looked up. A code such as "1" selects the entry keyed "1".
        // getMrsex() must not be null, because equals is called on it.
        for (int i = 0; i < sexItemList.size(); i++) {
            if (medicalRec.getMrsex().equals(sexItemList.get(i).getKey())) {
                KeyValuePair keyValuePair = new KeyValuePair(medicalRec.getMrsex(), sexItemList.get(i).getValue());
                // getPosition depends on KeyValuePair.equals matching the rebuilt pair. A result
                // of -1 leaves the spinner on its first item.
                int p = mSexAdapter.getPosition(keyValuePair);
                if (p != -1) {
                    spGender.setSelection(p);
                }
            }
        }
        etAge.setText(medicalRec.getMrage());
        etPhone.setText(medicalRec.getMrphone());
        etTel1.setText(medicalRec.getMrphone1());
        etTel2.setText(medicalRec.getMrphone2());
        etTel3.setText(medicalRec.getMrphone3());
        etIDCard.setText(medicalRec.getMridnum());
        etHealthCard.setText(medicalRec.getMrcardnum());
        // All inputs are disabled, so the screen only displays the record.
        spGender.setEnabled(false);
        etName.setEnabled(false);
        etAge.setEnabled(false);
        etPhone.setEnabled(false);
        etTel1.setEnabled(false);
        etTel2.setEnabled(false);
        etTel3.setEnabled(false);
        etIDCard.setEnabled(false);
        etHealthCard.setEnabled(false);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the back button is matched. Every other clicked id falls through the switch
        // unhandled.
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
        }
    }
}
