/*
 * Shows one consultation's details and sends taps on its rows and action labels to other screens.
 * onCreateView reads the item and its id from the host activity's intent, then looks up the
 * widgets, so the report row's visibility comes from the intent copy. onResume then fetches the
 * full record through ConsultationManager. The callback replaces the shared model fields and fills
 * the views. Each click handler sets showFlag or writeReportFlag first, and the launch method then
 * sends that value on to the next screen.
 */
package com.calvario.yyt.ui.message.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.work.huizhen.HuiZhenLoggingActivity;
import com.calvario.yyt.ui.work.huizhen.HuiZhenMedicalActivity;
import com.calvario.yyt.ui.work.huizhen.HuiZhenReportshowActivity;
import com.calvario.yyt.ui.work.myhz.ApplyNewHuiZhenActivity;

import java.text.SimpleDateFormat;

import org.kymjs.kjframe.ui.ViewInject;

public class MyHuiZhenMsgFragment extends Fragment implements View.OnClickListener {
	View frgview;

	TextView tvStatus, tvTeamName, tvPatientName, tvTime, tvPhone,icon1,icon2,icon3,icon4;
	String showFlag;

	RelativeLayout rlMedical, rlReport, rlTRcord, rlComment;
	TextView tvIncheckType, tvReporttype, tvRchecktype,tvRintype;

	String huizhenciid;
	HuiZhenItem huiZhenItem;
	ConsultationManager consultationManager;
	MedicalRec medicalRec;
	Expertgroup expertgroup;
	GroupItem groupItem;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Indexed by the parsed cistate, so cistate must be "0" to "6"; for example "3" picks the
	 * fourth label.
	 */
	String[] cistates = new String[] { "申请中", "申请未通过", "完善资料",
			"申请通过", "会诊中", "报告审核中", "会诊结束" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		frgview = inflater.inflate(R.layout.fragment_my_hui_zhen_msg,
				container, false);
		// initData must run first because initWidget reads huiZhenItem's cistate, and that item
		// only exists once the intent extra has been read.
		initData();
		initWidget();
		return frgview;
	}

	public void initWidget() {
		icon1 = (TextView) frgview.findViewById(R.id.tv_huizhen_medical_icon);
		icon2 = (TextView) frgview.findViewById(R.id.tv_huizhen_report_icon);
		icon3 = (TextView) frgview.findViewById(R.id.tv_huizhen_record_icon);
		icon4 = (TextView) frgview.findViewById(R.id.tv_huizhen_comment_icon);
		tvTeamName = (TextView) frgview.findViewById(R.id.tv_huizhen_team_name);
		tvStatus = (TextView) frgview.findViewById(R.id.tv_huizhen_status);
		tvPatientName = (TextView) frgview.findViewById(R.id.tv_huizhen_patient_name);
		tvTime = (TextView) frgview.findViewById(R.id.tv_huizhen_time);
		tvPhone = (TextView) frgview.findViewById(R.id.tv_huizhen_phone);
		
		rlMedical = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_medical);
		rlReport = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_report);
		rlTRcord = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_record);
		rlComment = (RelativeLayout) frgview.findViewById(R.id.rl_huizhen_comment);
		tvIncheckType = (TextView) frgview.findViewById(R.id.tv_inchecktype);
		tvReporttype = (TextView) frgview.findViewById(R.id.tv_reporttype);
		tvRchecktype = (TextView) frgview.findViewById(R.id.tv_rchecktype);
		tvRintype = (TextView) frgview.findViewById(R.id.tv_rintype);
		// The four icon TextViews draw their glyphs from this asset font, so the font has to be
		// set before they display correctly.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
		icon1.setTypeface(font);
		icon2.setTypeface(font);
		icon3.setTypeface(font);
		icon4.setTypeface(font);
        
		rlMedical.setOnClickListener(this);
		rlReport.setOnClickListener(this);
		rlTRcord.setOnClickListener(this);
		rlComment.setOnClickListener(this);

		tvIncheckType.setOnClickListener(this);
		tvReporttype.setOnClickListener(this);
		tvRchecktype.setOnClickListener(this);
		tvRintype.setOnClickListener(this);
		
		//rlReport根据状态判断是否显示
		if (huiZhenItem.getCistate().equals("0")
				|| huiZhenItem.getCistate().equals("1")
				|| huiZhenItem.getCistate().equals("2")) {
			// A cistate of "0", "1" or "2" hides the report row and any other value shows it; "2"
			// hides it and "3" shows it. This check runs once, on the intent copy, and initViews
			// does not repeat it.
			rlReport.setVisibility(View.GONE);
		} else {
			rlReport.setVisibility(View.VISIBLE);
		}
	}

	public void initData() {
		consultationManager = new ConsultationManager(getActivity());
		groupItem = new GroupItem();
		medicalRec = new MedicalRec();
		expertgroup = new Expertgroup();
		// The host activity's intent must carry this extra, or the cistate check in initWidget has
		// no item to read.
		huiZhenItem = (HuiZhenItem) getActivity().getIntent().getSerializableExtra("huiZhenItem");
		huizhenciid = getActivity().getIntent().getStringExtra("huizhenciid");
	}

	/**
	 * Team name, phone and patient name come from the fetched expertgroup and medicalRec, and the
	 * status comes from huiZhenItem. Each of the four type flags on item shows its action label
	 * only when it equals 1; 0 or any other value hides it.
	 */
	public void initViews(HuiZhenItem item) {
		tvTeamName.setText(expertgroup.getEgname());
		// Integer.parseInt throws if cistate is not numeric, and the array lookup throws for
		// values outside 0 to 6.
		tvStatus.setText(cistates[Integer.parseInt(huiZhenItem.getCistate())]);

		// The apply time is formatted as yyyy-MM-dd, so SimpleDateFormat needs a Date or a Number
		// here.
		String time = sdf.format(huiZhenItem.getCiapplytime());
		tvTime.setText(time);
		tvPatientName.setText(medicalRec.getMrname());
		tvPhone.setText(medicalRec.getMrphone());

		mcireport = huiZhenItem.getCireport();
		if (item.getInchecktype() == 1) {
			tvIncheckType.setVisibility(View.VISIBLE);
		} else {
			tvIncheckType.setVisibility(View.GONE);
		}
		if (item.getReporttype() == 1) {
			tvReporttype.setVisibility(View.VISIBLE);
		} else {
			tvReporttype.setVisibility(View.GONE);
		}
		if (item.getRchecktype() == 1) {
			tvRchecktype.setVisibility(View.VISIBLE);
		} else {
			tvRchecktype.setVisibility(View.GONE);
		}
		if (item.getRintype()==1) {
			tvRintype.setVisibility(View.VISIBLE);
		} else {
			tvRintype.setVisibility(View.GONE);
		}
	}

	private void detailConsuktationShow() {
		// Called on every resume, so returning from the edit or report screens reloads the record
		// by huizhenciid.
		consultationManager.detailConsultationShow(huizhenciid,
				new ConsultationManager.onConsultationShowManagerListener() {
					@Override
					public void onSuccess(Object objMyHzItem, Object objTeam,
							Object objMedicalRec, Object objGroupItem) {
						// The casts depend on the manager passing these four types in this order.
						huiZhenItem=(HuiZhenItem)objMyHzItem;
						expertgroup = (Expertgroup) objTeam;
						groupItem = (GroupItem) objGroupItem;
						medicalRec = (MedicalRec) objMedicalRec;
						// Copies the phone and group name onto the item, so screens started later
						// receive them inside the serialized item.
						huiZhenItem.setMrphone(medicalRec.getMrphone());
						huiZhenItem.setEgname(expertgroup.getEgname());
						initViews(huiZhenItem);
					}

					@Override
					public void onFailure(String message) {
						// On failure only a toast appears, and the views and model fields keep
						// their previous values.
						ViewInject.toast(message);
					}
				});
	}
// 病历资料 病历报告 处理日志
	public void huiZhenMedical() {
		Intent intent = new Intent(getActivity(), HuiZhenMedicalActivity.class);
		intent.putExtra("huizhenItem", huiZhenItem);
		intent.putExtra("mrid", huiZhenItem.getMrid());
		intent.putExtra("cid", huiZhenItem.getCiid());
		// showFlag is whatever onClick set just before, either "reportIncheck" or "onlyMedical".
		intent.putExtra("showFlag", showFlag);
		startActivity(intent);
	}
	String mcireport = "";
	/**
	 * Set to 0 by the report row, 1 by the report-type label and 2 by the recheck-type label, then
	 * sent as the int "showFlag" extra.
	 */
	int writeReportFlag = 0;

	public void huiZhenReportShow() {
		Intent intent = new Intent(getActivity(),HuiZhenReportshowActivity.class);
		intent.putExtra("ciid", huiZhenItem.getCiid());
		intent.putExtra("mcireport", huiZhenItem.getCireport());
		// Under the same "showFlag" key this sends an int, while huiZhenMedical sends a String.
		intent.putExtra("showFlag", writeReportFlag);
		startActivity(intent);
	}

	public void huiZhenLogging() {
		Intent intent = new Intent(getActivity(), HuiZhenLoggingActivity.class);
		intent.putExtra("huizhenItem", huiZhenItem);
		intent.putExtra("ciprocesslogging", huiZhenItem.getCiprocesslogging());
		intent.putExtra("ciid", huiZhenItem.getCiid());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because this runs after onCreateView, the widgets already exist when the callback calls
		// initViews.
		detailConsuktationShow();
	}

	@Override
	public void onClick(View v) {
		// Each branch sets its flag before calling the launch method, because that method reads
		// the flag while building the intent.
		switch (v.getId()) {
		case R.id.tv_inchecktype:

			showFlag = "reportIncheck";
			huiZhenMedical();
			break;
		case R.id.tv_reporttype:
			writeReportFlag = 1;
			huiZhenReportShow();
			break;
		case R.id.tv_rchecktype:
			writeReportFlag = 2;
			huiZhenReportShow();
			break;
		case R.id.tv_rintype:
			Intent i = new Intent(getActivity(), ApplyNewHuiZhenActivity.class);
			// The "update" flag and the current item open the apply screen to edit this
			// consultation rather than create a new one.
			i.putExtra("huizhenFlag", "update");
			i.putExtra("huiZhenItem", huiZhenItem);
			startActivity(i);
			break;
		case R.id.rl_huizhen_medical:
			showFlag = "onlyMedical";
			huiZhenMedical();
			break;
		case R.id.rl_huizhen_report:
			writeReportFlag = 0;
			huiZhenReportShow();
			break;
		case R.id.rl_huizhen_record:
	        huiZhenLogging();
			break;
		default:
			break;
		}

	}

}
