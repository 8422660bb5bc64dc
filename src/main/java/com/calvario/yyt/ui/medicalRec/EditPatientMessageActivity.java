/*
 * Lets the user edit the patient details of a medical record that arrives under the "medicalRec"
 * extra. initData loads the record, and initWidget fills the gender spinner and the text fields
 * from it. The save button runs checkMessage, then buildParams, then updateMedicalRec.
 * checkMessage validates the name, age, phone numbers and ID number with the validators at the
 * bottom of the class and shows one toast for the first failure. When the update succeeds, the
 * changed record goes back as "medicalRecReturn" with RESULT_OK.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class EditPatientMessageActivity extends BaseActivity {

	@BindView(id = R.id.sp_patient_gender)
	Spinner spGender;
	@BindView(id = R.id.ll_top_title)
	TextView titleTextView;
	@BindView(click = true, id = R.id.ll_back_btn)
	TextView backButton;
	@BindView(click = true, id = R.id.ll_top_btn)
	TextView topButton;
	@BindView(id = R.id.et_patient_name)
	EditText etName;
	@BindView(id = R.id.et_patient_age)
	EditText etAge;
	@BindView(id = R.id.et_patient_phone)
	EditText etPhone;
	@BindView(id = R.id.et_patient_tel_1)
	EditText etTel1;
	@BindView(id = R.id.et_patient_tel_2)
	EditText etTel2;
	@BindView(id = R.id.et_patient_tel_3)
	EditText etTel3;
	@BindView(id = R.id.et_patient_health_card)
	EditText etHealthCard;
	@BindView(id = R.id.et_patient_id_card)
	EditText etIDCard;
	private ArrayAdapter<KeyValuePair> mSexAdapter;
	/**
	 * Snapshot of the field text taken by checkMessage for validation; buildParams reads the
	 * EditTexts again and does not use these.
	 */
	private String nameStr, ageStr, IDCardStr, phoneStr, phone1Str, phone2Str, phone3Str;
	private MedicalRecManager mMedicalManager;

	/**
	 * initData replaces this empty record with the one from the intent.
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
		mMedicalManager = new MedicalRecManager(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titleTextView.setText("编辑信息");
		spGender = (Spinner) findViewById(R.id.sp_patient_gender);
		List<KeyValuePair> sexItemList = GlobelDataCenter.create(MyApplication.getContext()).getSexList();
		mSexAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.item_spinner_text, sexItemList);
		mSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGender.setAdapter(mSexAdapter);

		etName.setText(medicalRec.getMrname());
		// Selects the gender option whose key equals the record's sex value; if none matches, the
		// spinner stays on its first entry.
		for (int i = 0; i < sexItemList.size(); i++) {
			if (medicalRec.getMrsex().equals(sexItemList.get(i).getKey())) {
				KeyValuePair pair = new KeyValuePair(medicalRec.getMrsex(), sexItemList.get(i).getValue());
				int pos = mSexAdapter.getPosition(pair);
				if (pos != -1)
					spGender.setSelection(pos);
			}
		}
		etAge.setText(medicalRec.getMrage());
		etPhone.setText(medicalRec.getMrphone());
		etTel1.setText(medicalRec.getMrphone1());
		etTel2.setText(medicalRec.getMrphone2());
		etTel3.setText(medicalRec.getMrphone3());
		etIDCard.setText(medicalRec.getMridnum());
		etHealthCard.setText(medicalRec.getMrcardnum());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.ll_top_btn:
			if (checkMessage()) {
				buildParams();
				updateMedicalRec();
			}
			break;
		}

	}

	/**
	 * Writes each field to the record and to an attribute, reading back through the getter; gender
	 * is saved by its key, not its label.
	 */
	private void buildParams() {
		medicalRec.setAttribut("mrid", medicalRec.getMrid());
		medicalRec.setMrname(etName.getText().toString());
		medicalRec.setAttribut("mrname", medicalRec.getMrname());
		String sexStr = ((KeyValuePair) spGender.getSelectedItem()).getKey();
		medicalRec.setMrsex(sexStr);
		medicalRec.setAttribut("mrsex", medicalRec.getMrsex());
		medicalRec.setMrage(etAge.getText().toString());
		medicalRec.setAttribut("mrage", medicalRec.getMrage());
		medicalRec.setMrphone(etPhone.getText().toString());
		medicalRec.setAttribut("mrphone", medicalRec.getMrphone());
		medicalRec.setMrphone1(etTel1.getText().toString());
		medicalRec.setAttribut("mrphone1", medicalRec.getMrphone1());
		medicalRec.setMrphone2(etTel2.getText().toString());
		medicalRec.setAttribut("mrphone2", medicalRec.getMrphone2());
		medicalRec.setMrphone3(etTel3.getText().toString());
		medicalRec.setAttribut("mrphone3", medicalRec.getMrphone3());
		medicalRec.setMrcardnum(etHealthCard.getText().toString());
		// The health card number is sent under the attribute name mrcardno, while the record field
		// is mrcardnum.
		medicalRec.setAttribut("mrcardno", medicalRec.getMrcardnum());
		medicalRec.setMridnum(etIDCard.getText().toString());
		medicalRec.setAttribut("mridnum", medicalRec.getMridnum());
	}

	private void updateMedicalRec() {
		mMedicalManager.updateMedicalRec(medicalRec, new MedicalRecManager.onMedicalRecManagerListener() {

			@Override
			public void onSuccess(Object object) {
				// Shows the manager's result text, returns the updated record and closes; on
				// failure only the message is shown and the edits stay on screen.
				ViewInject.toast(object.toString());
				Intent intent = new Intent();
				intent.putExtra("medicalRecReturn", medicalRec);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg);
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure. Name and age must be present, the
	 * age must be 1 to 198, and the main phone must be a valid mobile number. The ID number and
	 * the three extra phones are checked only when they are filled in.
	 */
	private boolean checkMessage() {
		boolean valid = false;
		nameStr = etName.getText().toString();
		ageStr = etAge.getText().toString();
		IDCardStr = etIDCard.getText().toString();
		phoneStr = etPhone.getText().toString();
		phone1Str = etTel1.getText().toString();
		phone2Str = etTel2.getText().toString();
		phone3Str = etTel3.getText().toString();
		if (TextUtils.isEmpty(nameStr)) {
			Toast.makeText(this, "患者姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(ageStr)) {
			Toast.makeText(this, "年龄不为空", Toast.LENGTH_SHORT).show();
		} else if (!ageValidation(ageStr)) {
			Toast.makeText(this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
		} else if (!mobileValidation(phoneStr)) {
			Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(IDCardStr) && !personIdValidation(IDCardStr)) {
			Toast.makeText(this, "请输入正确格式的身份证号", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(phone1Str) && !mobileValidation(phone1Str)) {
			Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(phone2Str) && !mobileValidation(phone2Str)) {
			Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(phone3Str) && !mobileValidation(phone3Str)) {
			Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 手机号验证，验证通过返回true，失败返回false
	 */
	public static boolean mobileValidation(String mobile) {

		// The string must be 11 digits: 1, then 3 to 9, then nine more digits. String.matches
		// needs the whole string to match.
		String telRegex = "^1[3-9]\\d{9}$";

		// Null or empty input returns false before the regex is tried, which is what makes the
		// main phone required in checkMessage.
		if (TextUtils.isEmpty(mobile))
			return false;
		else
			return mobile.matches(telRegex);
	}

	/**
	 * 身份证验证
	 */
	public boolean personIdValidation(String idcard) {

		// Accepts 17 digits followed by a lowercase x; an uppercase X doesn't match.
		String regx = "[0-9]{17}x";

		String reg1 = "[0-9]{15}";

		String regex = "[0-9]{18}";

		// Any one of three forms passes: 15 digits, 18 digits, or 17 digits plus x; matches needs
		// the whole string, so spaces or extra characters fail.
		return idcard.matches(regx) || idcard.matches(reg1) || idcard.matches(regex);

	}

	/**
	 * 年龄验证
	 */

	public boolean ageValidation(String ageText) {
		// Non-numeric or out-of-int-range text returns false.
		int age;
		try {
			age = Integer.parseInt(ageText);
		} catch (NumberFormatException e) {
			return false;
		}

		// Both bounds are exclusive, so the accepted ages run from 1 to 198: "0" and "199" fail,
		// while "198" passes.
		if (age > 0 && age < 199) {
			return true;
		}
		return false;
	}
}
