/*
 * Shows one medical record's diagnosis details read-only. initData takes the record from the
 * medicalRec intent extra and loads the disease and patient-type option lists from
 * GlobelDataCenter. initWidget builds the spinner adapters from those lists, selects the entries
 * that match the record, fills four text fields and then disables every input. Because initWidget
 * reads what initData stores, initData must run first. Only the back button's click is handled,
 * and it closes the screen.
 */
package com.calvario.yyt.ui.medicalRec;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ShowDiagnoseMessageActivity extends BaseActivity {

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.et_diagnose_main, click = false)
    EditText etDiagnoseMain;
    @BindView(id = R.id.et_diagnose_other, click = false)
    EditText etDiagnoseOther;
    @BindView(id = R.id.et_diagnose_pathology, click = false)
    EditText etDiagnosePathology;
    @BindView(id = R.id.et_diagnose_number, click = false)
    EditText etDiagnoseNumber;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.rl_diagnose_time, click = true)
    RelativeLayout rlDiagnoseTime;
    @BindView(id = R.id.sp_diagnose_entity, click = false)
    Spinner spDiagnoseEntity;
    @BindView(id = R.id.sp_diagnose_type, click = true)
    Spinner spDiagnoseType;
    /**
     * sdf renders the record's date as a four-digit year, two-digit month and two-digit day joined
     * by hyphens.
     */
    @BindView(id = R.id.tv_diagnose_time, click = true)TextView tvDiagnoseTime;SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private ArrayAdapter<KeyValuePair> mEntityAdapter;
    private ArrayAdapter<KeyValuePair> mTypeAdapter;
    /**
     * The entity and type spinners show these lists. Both must be non-null before initWidget,
     * since the adapters are built directly from them.
     */
    List<KeyValuePair> preDiagnosisEntityList;
    List<KeyValuePair> preDiagnosisTypeList;
    MedicalRec medicalRec;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_diagnose_message);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);

        // The record is deserialized from the intent extra. Every later read in initWidget assumes
        // the extra was present.
        medicalRec = (MedicalRec) getIntent().getSerializableExtra("medicalRec");

        preDiagnosisEntityList = GlobelDataCenter.create(MyApplication.getContext()).getUserDiagnosisList();
        preDiagnosisTypeList = GlobelDataCenter.create(MyApplication.getContext()).getPatientTypeList();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("就诊信息");
        topButton.setVisibility(View.GONE);
        spDiagnoseEntity = (Spinner) findViewById(R.id.sp_diagnose_entity);
        mEntityAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisEntityList);
        mEntityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDiagnoseEntity.setAdapter(mEntityAdapter);

        spDiagnoseType = (Spinner) findViewById(R.id.sp_diagnose_type);
        mTypeAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisTypeList);
        mTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDiagnoseType.setAdapter(mTypeAdapter);


        // The record's date must be non-null here, because it is formatted without the null check
        // that the list rows use.
        String timeStr = sdf.format(medicalRec.getMrtdate());
        tvDiagnoseTime.setText(timeStr);
        etDiagnoseMain.setText(medicalRec.getMrprimarydiag());


        // Selects the type whose key equals the record's type code. An empty or null code skips
        // the selection, and the spinner stays on its first item. With duplicate keys, the last
        // match wins.
        for (int i = 0; i < preDiagnosisTypeList.size(); i++) {

            if (!TextUtils.isEmpty(medicalRec.getMrnumbertype())) {
                if (medicalRec.getMrnumbertype().equals(preDiagnosisTypeList.get(i).getKey())) {
                    KeyValuePair keyValuePair = new KeyValuePair(medicalRec.getMrnumbertype(),
                            preDiagnosisTypeList.get(i).getValue());
                    // ArrayAdapter.getPosition searches with the list's indexOf, so a match
                    // depends on KeyValuePair.equals accepting the rebuilt pair. A result of -1
                    // leaves the selection unchanged.
                    int p = mTypeAdapter.getPosition(keyValuePair);
                    if (p != -1) {
                        spDiagnoseType.setSelection(p);
                    }
                }
            }
        }

        // The disease pair is rebuilt from both the stored id and the stored name. A record whose
        // name differs from the list entry's value may therefore find no match.
        KeyValuePair keyValuePair = new KeyValuePair(medicalRec.getMrdiseaseid(),
                medicalRec.getMrdisease());
        int p = mEntityAdapter.getPosition(keyValuePair);
        if (p != -1) {
            spDiagnoseEntity.setSelection(p);
        }
        etDiagnoseNumber.setText(medicalRec.getMrnumber());
        etDiagnoseOther.setText(medicalRec.getMrotherdiagjson());
        etDiagnosePathology.setText(medicalRec.getMrpathologicdiag());

        // Every input is disabled, so the screen only displays the record and never edits it.
        spDiagnoseEntity.setEnabled(false);
        spDiagnoseType.setEnabled(false);
        etDiagnoseMain.setEnabled(false);
        etDiagnoseOther.setEnabled(false);
        etDiagnosePathology.setEnabled(false);
        etDiagnoseNumber.setEnabled(false);


    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Other clickable views also reach this method but fall through to default and do nothing.
        switch (v.getId()){
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
