/*
 * Lets the user edit the visit details of a medical record that arrives under the "medicalRec"
 * extra, then saves them. initData loads the record and the two option lists, and initWidget fills
 * the spinners and fields from that record. The save button runs checkMessage, then buildParams,
 * then updateMedicalRec. buildParams copies each edited value both into the record's own fields
 * and into its named attributes through setAttribut. When the update succeeds, the changed record
 * goes back to the caller as "medicalRecReturn" with RESULT_OK.
 */
package com.calvario.yyt.ui.medicalRec;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class EditDiagnoseMessageActivity extends BaseActivity{

	@BindView(id = R.id.sp_diagnose_entity)
	Spinner spDiagnoseEntity;
	/**
	 * Adapter for the diagnosis entity spinner, backed by preDiagnosisEntityList; its getPosition
	 * is used to preselect the record's current entity.
	 */
	private ArrayAdapter<KeyValuePair> mEntityAdapter;
	@BindView(click = true, id = R.id.sp_diagnose_type)
	Spinner spDiagnoseType;
	private ArrayAdapter<KeyValuePair> mTypeAdapter;
	@BindView(id = R.id.ll_top_title)
	TextView titleTextView;
	@BindView(click = true, id = R.id.ll_back_btn)
	TextView backButton;
	@BindView(click = true, id = R.id.ll_top_btn)
	TextView topButton;
	@BindView(id = R.id.et_diagnose_main)
	EditText etDiagnoseMain;
	@BindView(id = R.id.et_diagnose_other)
	EditText etDiagnoseOther;
	@BindView(id = R.id.et_diagnose_number)
	EditText etDiagnoseNumber;
	@BindView(id = R.id.et_diagnose_pathology)
	EditText etDiagnosePathology;
	
	/**
	 * Date used to open the picker dialog; it starts at the current time and after each pick holds
	 * the chosen day, so it never comes from the record.
	 */
	private Calendar mCalendar;
	@BindView(click = true, id = R.id.rl_diagnose_time)
	RelativeLayout rlDiagnoseTime;
	@BindView(click = true, id = R.id.tv_diagnose_time)
	TextView tvDiagnoseTime;
	/**
	 * Last date text built by the picker, in year-month-day order without zero padding.
	 */
	private String dateString;
	private MedicalRecManager mMedicalManager;
	/**
	 * Option lists from GlobelDataCenter; initData must load them before initWidget builds the
	 * adapters from them.
	 */
	List<KeyValuePair> preDiagnosisEntityList, preDiagnosisTypeList;
	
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
		mCalendar = Calendar.getInstance();
		// Every later step reads this record, so the extra must be present when the activity
		// starts.
		medicalRec = (MedicalRec) getIntent().getSerializableExtra("medicalRec");
		mMedicalManager = new MedicalRecManager(this);
		preDiagnosisEntityList = GlobelDataCenter.create(MyApplication.getContext()).getUserDiagnosisList();
		preDiagnosisTypeList = GlobelDataCenter.create(MyApplication.getContext()).getPatientTypeList();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titleTextView.setText("就诊信息");
		spDiagnoseEntity = (Spinner) findViewById(R.id.sp_diagnose_entity);
		mEntityAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisEntityList);
		mEntityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDiagnoseEntity.setAdapter(mEntityAdapter);
		spDiagnoseType = (Spinner) findViewById(R.id.sp_diagnose_type);
		mTypeAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, preDiagnosisTypeList);
		mTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDiagnoseType.setAdapter(mTypeAdapter);
		
		// sdf is an instance field set at construction, so it can be used here even though it is
		// declared lower in the class.
		String dateFormat = sdf.format(medicalRec.getMrtdate());
		tvDiagnoseTime.setText(dateFormat);
		etDiagnoseMain.setText(medicalRec.getMrprimarydiag());
		// Scans the type options for the one whose key equals the record's number type; a blank
		// number type stops the scan at once and leaves the spinner on its first entry.
		for (int i = 0; i < preDiagnosisTypeList.size(); i++) {
			if (TextUtils.isEmpty(medicalRec.getMrnumbertype()))
				break;
			if (medicalRec.getMrnumbertype().equals(preDiagnosisTypeList.get(i).getKey())) {
				// Builds a pair from the record's key and the option's label and asks the adapter
				// for its position; -1 means no entry matched, and the selection is left as it
				// was.
				KeyValuePair pair = new KeyValuePair(medicalRec.getMrnumbertype(), preDiagnosisTypeList.get(i).getValue());
				int pos = mTypeAdapter.getPosition(pair);
				if (pos != -1)
					spDiagnoseType.setSelection(pos);
			}
		}
		// The entity is matched by the record's id and name together, without scanning the list.
		KeyValuePair pair = new KeyValuePair(medicalRec.getMrdiseaseid(), medicalRec.getMrdisease());
		int pos = mEntityAdapter.getPosition(pair);
		if (pos != -1)
			spDiagnoseEntity.setSelection(pos);
		etDiagnoseNumber.setText(medicalRec.getMrnumber());
		etDiagnoseOther.setText(medicalRec.getMrotherdiagjson());
		etDiagnosePathology.setText(medicalRec.getMrpathologicdiag());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// Only the time row has a case here, so it alone opens the picker; the click-bound time
		// text view has no case of its own.
		case R.id.rl_diagnose_time:
			showDialog();
			break;
		case R.id.ll_back_btn:
			finish();
			break;
		// The steps run in this order because buildParams relies on the date and main diagnosis
		// having passed checkMessage, and updateMedicalRec sends what buildParams wrote.
		case R.id.ll_top_btn:
			if (checkMessage()) {
				buildParams();
				updateMedicalRec();
			}
			break;
		}
	}

	/**
	 * Copies each screen value into the record field and into an attribute, reading it back
	 * through the getter so both copies hold the same text.
	 */
	private void buildParams() {
		medicalRec.setAttribut("mrid", medicalRec.getMrid());
		try {
			String timeStr = tvDiagnoseTime.getText().toString();
			// The yyyy-MM-dd parse also accepts the picker's single-digit month and day, such as 3
			// and 5. If parsing fails, the date field and its attribute both stay as they were and
			// the rest still runs.
			medicalRec.setMrtdate(sdf.parse(timeStr).getTime());
			medicalRec.setAttribut("mrtdate", timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		medicalRec.setMrprimarydiag(etDiagnoseMain.getText().toString());
		medicalRec.setAttribut("mrprimarydiag", medicalRec.getMrprimarydiag());
		
		// The selected pair supplies both halves: its value becomes the disease name and its key
		// the disease id.
		KeyValuePair enetity = (KeyValuePair) spDiagnoseEntity.getSelectedItem();
		medicalRec.setMrdisease(enetity.getValue());
		medicalRec.setAttribut("mrdisease", medicalRec.getMrdisease());
		medicalRec.setMrdiseaseid(enetity.getKey());
		medicalRec.setAttribut("mrdiseaseid", medicalRec.getMrdiseaseid());
		
		KeyValuePair type = (KeyValuePair) spDiagnoseType.getSelectedItem();
		medicalRec.setMrnumbertype(type.getKey());
		medicalRec.setAttribut("mrnumbertype", medicalRec.getMrnumbertype());
		medicalRec.setMrnumber(etDiagnoseNumber.getText().toString());
		medicalRec.setAttribut("mrnumber", medicalRec.getMrnumber());
		medicalRec.setMrotherdiagjson(etDiagnoseOther.getText().toString());
		medicalRec.setAttribut("mrotherdiagjson", medicalRec.getMrotherdiagjson());
		medicalRec.setMrpathologicdiag(etDiagnosePathology.getText().toString());
		medicalRec.setAttribut("mrpathologicdiag", medicalRec.getMrpathologicdiag());
		// These five values can't be edited on this screen; they are re-sent as attributes only
		// when non-empty, so blank ones are left out of the update.
		if (!TextUtils.isEmpty(medicalRec.getMrdepartment()))
			medicalRec.setAttribut("mrdepartment", medicalRec.getMrdepartment());
		if (!TextUtils.isEmpty(medicalRec.getMrpatnm()))
			medicalRec.setAttribut("mrpatnm", medicalRec.getMrpatnm());
		if (!TextUtils.isEmpty(medicalRec.getMrcltnm()))
			medicalRec.setAttribut("mrcltnm", medicalRec.getMrcltnm());
		if (!TextUtils.isEmpty(medicalRec.getMrpafigo()))
			medicalRec.setAttribut("mrpafigo", medicalRec.getMrpafigo());
		if (!TextUtils.isEmpty(medicalRec.getMrclfigo()))
			medicalRec.setAttribut("mrclfigo", medicalRec.getMrclfigo());
	}

	private void updateMedicalRec() {
		mMedicalManager.updateMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {

			@Override
			public void onSuccess(Object object) {
				// Shows the manager's result text, then hands the updated record back and closes
				// the screen.
				ViewInject.toast(object.toString());
				Intent intent = new Intent();
				intent.putExtra("medicalRecReturn", medicalRec);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String msg) {
				// On failure the screen stays open with its edits, so the user can press save
				// again.
				ViewInject.toast(msg);
			}
		});
	}
	
	public void showDialog() {

		MyDatePickerDialog pickerDialog = new MyDatePickerDialog();
		// Opens on mCalendar's day; the month is zero-based, as both Calendar and DatePickerDialog
		// use.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, pickerDialog, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();

	}

	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mCalendar.set(year, monthOfYear, dayOfMonth);
			// monthOfYear is zero-based, so 0 is shown as 1 and 11 as 12; day and month are not
			// zero padded.
			dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			tvDiagnoseTime.setText(dateString);
		}
	}
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private boolean checkMessage() {
		// Checks the date text first, then the main diagnosis; only the first missing item is
		// reported, and the result is true only when both are present.
		boolean valid = false;
	
		if (TextUtils.isEmpty(tvDiagnoseTime.getText().toString())) {
			Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(etDiagnoseMain.getText().toString())){
			Toast.makeText(this, "请填写主要诊断信息", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		} 
		return valid;
	}
}
