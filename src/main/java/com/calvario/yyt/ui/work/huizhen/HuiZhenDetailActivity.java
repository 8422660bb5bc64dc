/*
 * Shows one consultation and sends the user to its medical record, report, process log, web pages
 * or group chat. initData takes the record and its ciid from the Intent and hides the report row
 * for states 0 to 2. Each onResume fetches the detail again by that ciid; the result replaces the
 * record, expert group, chat group and medical record, copies phone, group name and patient name
 * onto the record, and initViews shows the text and the action buttons whose flag equals 1. Clicks
 * before the first fetch returns use the placeholder objects made in initData.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * @Description 会诊详情
 */
public class HuiZhenDetailActivity extends BaseActivity {
    private static final String TAG = "HuiZhenDetailActivity";

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.tv_huizhen_team_name)
    TextView tvTeamName;
    @BindView(click = false, id = R.id.tv_huizhen_patient_name)
    TextView tvPatientName;
    @BindView(click = false, id = R.id.tv_huizhen_status)
    TextView tvStatus;
    @BindView(click = false, id = R.id.tv_huizhen_phone)
    TextView tvPhone;
    @BindView(click = false, id = R.id.tv_huizhen_time)
    TextView tvTime;

    @BindView(click = true, id = R.id.rl_huizhen_medical)
    RelativeLayout rlMedical;
    @BindView(click = true, id = R.id.rl_huizhen_report)
    RelativeLayout rlReport;
    @BindView(click = true, id = R.id.rl_huizhen_record)
    RelativeLayout rlTRcord;
    @BindView(click = true, id = R.id.rl_huizhen_comment)
    RelativeLayout rlComment;
    @BindView(click = true, id = R.id.rl_huizhen_inreport)
    RelativeLayout rlInReport;
    /**
     * The five type buttons below start hidden or shown by initViews according to the fetched
     * item's flags.
     */
    @BindView(click = true, id = R.id.tv_inchecktype)
    TextView tvIncheckType;
    @BindView(click = true, id = R.id.tv_chattype)
    TextView tvChattype;
    @BindView(click = true, id = R.id.tv_reporttype)
    TextView tvReporttype;
    @BindView(click = true, id = R.id.tv_rchecktype)
    TextView tvRchecktype;
    @BindView(click = true, id = R.id.tv_rintype)
    TextView tvRintype;

    @BindView(click = false, id = R.id.tv_huizhen_medical_icon)
    TextView icon1;
    @BindView(click = false, id = R.id.tv_huizhen_report_icon)
    TextView icon2;
    @BindView(click = false, id = R.id.tv_huizhen_record_icon)
    TextView icon3;
    @BindView(click = false, id = R.id.tv_huizhen_comment_icon)
    TextView icon4;
    @BindView(click = false, id = R.id.tv_huizhen_inreport_icon)
    TextView icon5;

    @BindView(click = true, id = R.id.ll_top_title)
    TextView titleTv;

    //会诊详情
    HuiZhenItem huiZhenItem;
    MedicalRec medicalRec;
    Expertgroup expertgroup;

    ConsultationManager consultationManager;
    MessageManager messageManager;
    /**
     * Chat group members, filled by loadMsgMembers before toChat sends them.
     */
    List<Member> cUsers;
    GroupItem groupItem;


    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String[] cistates = {"申请中", "申请未通过", "完善资料", "申请通过", "会诊中", "报告审核中", "会诊结束"};

    /**
     * Key for the detail fetch and the two web pages; the other child screens use the record's own
     * ciid.
     */
    String huizhenciid;//当前会诊ciid
    /**
     * Set by the click handler just before huiZhenMedical, which passes it on: "reportIncheck" for
     * the check button, "onlyMedical" for the record row.
     */
    String showFlag;
    String mcireport = "";
    /**
     * Passed as the report screen's showFlag: 0 from the report row, 1 from the report button, 2
     * from the check button.
     */
    int writeReportFlag = 0;

    /**
     * Stays null until the first successful fetch; toChat passes whatever it holds.
     */
    String ciapplyid = null;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_detail);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // An ArrayList, so toChat can pass it as a Serializable extra.
        cUsers = new ArrayList<>();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");

        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        icon1.setTypeface(iconfont);
        icon2.setTypeface(iconfont);
        icon3.setTypeface(iconfont);
        icon4.setTypeface(iconfont);
        icon5.setTypeface(iconfont);

        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTv.setText("会诊信息");
    }

    @Override
    public void initData() {
        super.initData();

        consultationManager = new ConsultationManager(this);
        messageManager = new MessageManager(this);
        // Empty placeholders until the onResume fetch replaces them; a click before then sends
        // their unset values.
        groupItem = new GroupItem();
        medicalRec = new MedicalRec();
        expertgroup = new Expertgroup();

        // The huizhenItem extra is required; a null item makes the state check below throw.
        huiZhenItem = (HuiZhenItem) getIntent().getSerializableExtra("huizhenItem");
        huizhenciid = getIntent().getStringExtra("huizhenciid");

        // Example: state "3" keeps the report row visible; "0", "1" and "2" hide it. Later fetches
        // do not update this row.
        if (huiZhenItem.getCistate().equals("0") || huiZhenItem.getCistate().equals("1")
                || huiZhenItem.getCistate().equals("2")) {
            rlReport.setVisibility(View.GONE);
        } else {
            rlReport.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Flags come from the argument, the other text from the fields; the only call shown passes
     * huiZhenItem, so both are the same record.
     */
    public void initViews(HuiZhenItem item) {
        tvTeamName.setText(expertgroup.getEgname());
        tvPatientName.setText(huiZhenItem.getCiapplyman());
        // Uses the same state list as the adapter, so cistate must parse to a number from 0 to 6.
        tvStatus.setText(cistates[Integer.parseInt(huiZhenItem.getCistate())]);
        tvPhone.setText(medicalRec.getMrphone());

        // A null apply time is shown as an empty string.
        String dateFormat = huiZhenItem.getCiapplytime() == null ? "" : sdf.format(huiZhenItem.getCiapplytime());
        tvTime.setText(dateFormat);
        mcireport = huiZhenItem.getCireport();

        // Each button shows only when its flag is exactly 1; any other value hides it.
        if (item.getInchecktype() == 1) {
            tvIncheckType.setVisibility(View.VISIBLE);
        } else {
            tvIncheckType.setVisibility(View.GONE);
        }
        if (item.getChattype() == 1) {
            tvChattype.setVisibility(View.VISIBLE);
        } else {
            tvChattype.setVisibility(View.GONE);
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
        if (item.getRintype() == 1) {
            tvRintype.setVisibility(View.VISIBLE);
        } else {
            tvRintype.setVisibility(View.GONE);
        }
    }


    private void detailConsuktationShow() {
        consultationManager.detailConsultationShow(huizhenciid, new ConsultationManager.onConsultationShowManagerListener() {
            @Override
            public void onSuccess(Object object, Object e, Object m, Object g) {
                huiZhenItem = (HuiZhenItem) object;
                expertgroup = (Expertgroup) e;
                groupItem = (GroupItem) g;
                medicalRec = (MedicalRec) m;

                // Copying phone, group name and patient name onto the record lets the screens that
                // receive huiZhenItem show them without the other objects.
                ciapplyid = huiZhenItem.getCiapplyid();
                huiZhenItem.setMrphone(medicalRec.getMrphone());
                huiZhenItem.setEgname(expertgroup.getEgname());
                huiZhenItem.setMrname(medicalRec.getMrname());
                initViews(huiZhenItem);

            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_inchecktype:
                // showFlag must be set before huiZhenMedical runs, because that method reads the
                // field.
                showFlag = "reportIncheck";
                huiZhenMedical();
                break;
            case R.id.tv_chattype:
                // Chat opens only after the member request succeeds, because toChat runs from its
                // callback.
                loadMsgMembers();
                break;
            case R.id.tv_reporttype:
                // writeReportFlag is set before huiZhenReportShow, which reads it.
                writeReportFlag = 1;
                huiZhenReportShow();
                break;
            case R.id.tv_rchecktype:
                writeReportFlag = 2;
                huiZhenReportShow();
                break;
            case R.id.tv_rintype:
                Intent rInType = new Intent(this, MyWebViewActivity.class);
                rInType.putExtra("flag", "consultation_applyupdate");
                rInType.putExtra("cid", huizhenciid);
                startActivity(rInType);
                break;
            case R.id.rl_huizhen_medical:
                showFlag = "onlyMedical";
                huiZhenMedical();
                break;
            case R.id.rl_huizhen_inreport:
                Intent intent = new Intent(this, MyWebViewActivity.class);
                intent.putExtra("flag","show_inreport");
                intent.putExtra("cid", huizhenciid);
                startActivity(intent);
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

    public void toChat() {
        Intent toChat = new Intent(HuiZhenDetailActivity.this, ChatooooActivity.class);
        toChat.putExtra("chooseMsg", groupItem);
        // Passed through the Serializable overload; this works because cUsers is the ArrayList
        // made in initWidget.
        toChat.putExtra("members", (Serializable) cUsers);
        toChat.putExtra("groupId", groupItem.getDggroupid());
        toChat.putExtra("flag", "1");
        toChat.putExtra("dgtype", groupItem.getDgtype());

        // The ciid sent to chat comes from the chat group's record ID, not from huizhenciid.
        toChat.putExtra("huizhenciid", groupItem.getDgmrecordid());//传会诊ciID
        toChat.putExtra("medicalRec", medicalRec);//传患者的基本信息
        toChat.putExtra("cistate", huiZhenItem.getCistate());//会诊状态
        toChat.putExtra("ciapplyid", ciapplyid);//申请人信息,userid

        toChat.putExtra("huiZhenItem",huiZhenItem);
        startActivity(toChat);
    }

    public void huiZhenMedical() {
        Intent medical = new Intent(this, HuiZhenMedicalActivity.class);
        medical.putExtra("huizhenItem", huiZhenItem);
        medical.putExtra("mrid", huiZhenItem.getMrid());
        medical.putExtra("cid", huiZhenItem.getCiid());
        medical.putExtra("showFlag", showFlag);
        startActivity(medical);
    }

    public void huiZhenReportShow() {
        Intent report = new Intent(this, HuiZhenReportshowActivity.class);
        report.putExtra("ciid", huiZhenItem.getCiid());
        // The report text comes from the current record, which the latest fetch has refreshed.
        report.putExtra("mcireport", huiZhenItem.getCireport());
        report.putExtra("showFlag", writeReportFlag);
        startActivity(report);
    }

    public void huiZhenLogging() {
        Intent logging = new Intent(this, HuiZhenLoggingActivity.class);
        logging.putExtra("huizhenItem", huiZhenItem);
        logging.putExtra("ciprocesslogging", huiZhenItem.getCiprocesslogging());
        logging.putExtra("ciid", huiZhenItem.getCiid());
        startActivity(logging);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume makes the screen show state changes made in a child screen once
        // the user returns.
        detailConsuktationShow();
    }

    private void loadMsgMembers() {
        // Uses the chat group ID from the last fetch; before that it is the placeholder's.
        messageManager.getMsgDetail(groupItem.getDgid(), new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object, int common) {
                // Clearing first keeps repeated chat taps from adding the members twice.
                cUsers.clear();
                List<Member> members = (List<Member>) object;
                cUsers.addAll(members);
                toChat();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
}
