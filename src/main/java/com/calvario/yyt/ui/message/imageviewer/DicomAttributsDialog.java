/*
 * Shows a fixed-size dialog that the user cannot cancel, listing five DICOM patient and plan
 * values. A caller passes a JSON string to setValues, which parses it into a DicomAttributs kept
 * by the fragment. onCreateView later copies those values into the text views, so setValues must
 * run before the view is created for the values to appear. The close button is the only way to
 * dismiss the dialog.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvario.yyt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dicom标签对话框
 */
@SuppressLint("NewApi")
public class DicomAttributsDialog extends DialogFragment {

	public static final String TAG = DicomAttributsDialog.class
			.getSimpleName();

	// 槽
	private DicomAttributs mDicomAttributs;


	/**
	 * 解析并设置Dicom属性值
	 * 
	 * @param dicomAttributs
	 */
	public void setValues(String dicomAttributs) {
		// All five keys are required, because getString throws when a key is missing. One absent
		// key leaves mDicomAttributs as it was (null on first use), so nothing is shown.
		JSONObject attributs;
		try {
			attributs = new JSONObject(dicomAttributs);
			String pnValue = attributs.getString("patientName");
			String pidValue = attributs.getString("patientID");
			String plValue = attributs.getString("planLabel");
			String pdValue = attributs.getString("planDate");
			String ptValue = attributs.getString("planTime");
			mDicomAttributs = new DicomAttributs(pnValue, pidValue, plValue,
					pdValue, ptValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 视图
	private TextView mPatientNameView;
	private TextView mPatientIDView;
	private TextView mPlanLabelView;
	private TextView mPlanDateView;
	private TextView mPlanTimeView;
	private Button mCloseButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title bar is dropped before inflating, because window features must be requested
		// before content is added to the dialog.
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_dicom_attributes, container);
		mPatientNameView = (TextView) v.findViewById(R.id.tv_patient_name);
		mPatientIDView = (TextView) v.findViewById(R.id.tv_patient_id);
		mPlanLabelView = (TextView) v.findViewById(R.id.tv_plan_label);
		mPlanDateView = (TextView) v.findViewById(R.id.tv_plan_date);
		mPlanTimeView = (TextView) v.findViewById(R.id.tv_plan_time);
		mCloseButton = (Button) v.findViewById(R.id.btn_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The value is null when setValues was never called or its parsing failed; the views then
		// keep their layout text.
		if (mDicomAttributs != null) {
			mPatientNameView.setText(mDicomAttributs.mPatientName);
			mPatientIDView.setText(mDicomAttributs.mPatientID);
			mPlanLabelView.setText(mDicomAttributs.mPlanLabel);
			mPlanDateView.setText(mDicomAttributs.mPlanDate);
			mPlanTimeView.setText(mDicomAttributs.mPlanTime);
		}
		// The back key and outside touches no longer close the dialog, which leaves the close
		// button as the way out.
		setCancelable(false);
		return v;
	}

	@Override
	public void onResume() {
		// Sets an 800 by 750 pixel window on every resume, overriding whatever size the layout
		// gives.
		super.onResume();
		// 设置对话框大小
		getDialog().getWindow().setLayout(800, 750);
	}

}
