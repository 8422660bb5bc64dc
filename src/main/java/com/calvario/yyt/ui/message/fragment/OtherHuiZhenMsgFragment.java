/*
 * Shows the details of one consultation and links to its medical record, report and process-log
 * screens. initData reads the consultation id and item from the host activity's intent, and
 * initWidget then binds the views and hides the report row for early states. Each onResume fetches
 * the consultation detail by id through ConsultationManager. On success the callback replaces the
 * group, record and item models, and initViews draws them. Clicks set a mode field first and then
 * start the matching activity with the current item's data.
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

import java.text.SimpleDateFormat;

import org.kymjs.kjframe.ui.ViewInject;

public class OtherHuiZhenMsgFragment extends Fragment implements View.OnClickListener {

    View frgview;
    TextView icon1, icon2, icon3, icon4, tvTeamName, tvStatus, tvPatientName, tvTime, tvPhone;
    RelativeLayout rlMedical, rlReport, rlTRcord, rlComment;
    HuiZhenItem huiZhenItem;
    Expertgroup expertgroup;
    MedicalRec medicalRec;
    GroupItem groupItem;
    ConsultationManager consultationManager;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Status labels are indexed by the numeric cistate string: cistate "4" parses to 4 and selects
     * the fifth label, so only states 0 through 6 have a label.
     */
    String[] cistates = {"申请中", "申请未通过", "完善资料", "申请通过", "会诊中", "报告审核中", "会诊结束"};
    /**
     * huizhenciid is the consultation id used for the detail fetch; showFlag tells the medical
     * screen which mode to open in and is set in onClick just before each launch.
     */
    String huizhenciid, showFlag;
    /**
     * Mode sent to the report screen under the showFlag key: 0 from the report row, 1 from the
     * report-type shortcut, 2 from the recheck-type shortcut.
     */
    int writeReportFlag;
    String mcireport = "";
    TextView tvIncheckType, tvReporttype, tvRchecktype; //1可显示

    public OtherHuiZhenMsgFragment() {
        writeReportFlag = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_other_hui_zhen_msg, container, false);
        // initData must run before initWidget, because initWidget reads huiZhenItem from the
        // intent to decide whether the report row is visible.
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
        // The four icon views draw glyphs from the bundled iconfont.ttf asset, so their text only
        // renders correctly with this typeface.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        icon1.setTypeface(iconfont);
        icon2.setTypeface(iconfont);
        icon3.setTypeface(iconfont);
        icon4.setTypeface(iconfont);
        rlMedical.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        rlTRcord.setOnClickListener(this);
        rlComment.setOnClickListener(this);
        tvIncheckType.setOnClickListener(this);
        tvReporttype.setOnClickListener(this);
        tvRchecktype.setOnClickListener(this);
        // The report row is hidden while the state is 0, 1 or 2 (the first three cistates labels)
        // and shown for 3 and above; a null state or item throws here.
        if (huiZhenItem.getCistate().equals("0") || huiZhenItem.getCistate().equals("1") || huiZhenItem.getCistate().equals("2")) {
            rlReport.setVisibility(View.GONE);
        } else {
            rlReport.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        // Empty models are created so the fields are non-null until the detail fetch started in
        // onResume replaces them.
        consultationManager = new ConsultationManager(getActivity());
        groupItem = new GroupItem();
        medicalRec = new MedicalRec();
        expertgroup = new Expertgroup();
        // Both values come from the hosting activity's intent, so the fragment depends on that
        // activity being started with these extras.
        huizhenciid = getActivity().getIntent().getStringExtra("huizhenciid");
        huiZhenItem = ((HuiZhenItem) getActivity().getIntent().getSerializableExtra("huiZhenItem"));
    }

    /**
     * Called from the detail callback after the fields are refreshed, where item is the same
     * object as huiZhenItem; a flag equal to 1 shows its shortcut and any other value, including
     * 0, hides it.
     */
    public void initViews(HuiZhenItem item) {
        tvTeamName.setText(expertgroup.getEgname());
        // A state that is not digits throws NumberFormatException, and one above 6 runs past the
        // end of cistates.
        tvStatus.setText(cistates[Integer.parseInt(huiZhenItem.getCistate())]);
        tvPatientName.setText(medicalRec.getMrname());
        tvPhone.setText(medicalRec.getMrphone());
        String dateFormat = sdf.format(huiZhenItem.getCiapplytime());
        tvTime.setText(dateFormat);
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
    }

    /**
     * Fetches the consultation by huizhenciid; on success it replaces all four models, copies the
     * record's phone and the group name onto huiZhenItem so later screens receive them inside that
     * item, then redraws; on failure it only shows the message as a toast.
     */
    private void detailConsuktationShow() {
        consultationManager.detailConsultationShow(huizhenciid, new ConsultationManager.onConsultationShowManagerListener() {
            @Override
            public void onSuccess(Object object, Object eObject, Object mObject, Object gObject) {
                huiZhenItem = (HuiZhenItem) object;
                expertgroup = (Expertgroup) eObject;
                groupItem = (GroupItem) gObject;
                medicalRec = (MedicalRec) mObject;
                huiZhenItem.setMrphone(medicalRec.getMrphone());
                huiZhenItem.setEgname(expertgroup.getEgname());
                initViews(huiZhenItem);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    public void huiZhenMedical() {
        Intent intent = new Intent(getActivity(), HuiZhenMedicalActivity.class);
        intent.putExtra("huizhenItem", huiZhenItem);
        intent.putExtra("mrid", huiZhenItem.getMrid());
        intent.putExtra("cid", huiZhenItem.getCiid());
        intent.putExtra("showFlag", showFlag);
        startActivity(intent);
    }

    /**
     * The report screen receives the current report text and the writeReportFlag chosen in
     * onClick, sent under the showFlag key.
     */
    public void huiZhenReportShow() {
        Intent intent = new Intent(getActivity(), HuiZhenReportshowActivity.class);
        intent.putExtra("ciid", huiZhenItem.getCiid());
        intent.putExtra("mcireport", huiZhenItem.getCireport());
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
        // Fetching again on every resume refreshes the views after the user returns from the
        // medical, report or logging screens.
        detailConsuktationShow();
    }

    @Override
    public void onClick(View v) {
        // Each case sets its mode field before launching, because the launch methods read showFlag
        // or writeReportFlag at that moment.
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
        }
    }
}
