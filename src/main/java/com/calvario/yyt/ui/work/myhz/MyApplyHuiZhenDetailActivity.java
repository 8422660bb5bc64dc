/*
 * Shows one consultation request: the intent supplies an id and a HuiZhenItem, and every onResume
 * fetches the full detail through ConsultationManager. A successful fetch replaces the four shared
 * model fields and refills the header views. Row clicks open the web pages, report screen or
 * logging screen with whichever data was loaded last. The chat button first loads the group's
 * members through MessageManager, and only its callback opens the chat screen.
 */
package com.calvario.yyt.ui.work.myhz;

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
import com.calvario.yyt.ui.work.huizhen.HuiZhenLoggingActivity;
import com.calvario.yyt.ui.work.huizhen.HuiZhenReportshowActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MyApplyHuiZhenDetailActivity extends BaseActivity {
	/**
	 * Views marked click = true are handled by widgetClick, which switches on these ids.
	 */
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;
	@BindView(id = R.id.ll_top_title, click = true)
	TextView titleTv;
	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;
	@BindView(id = R.id.rl_huizhen_medical, click = true)
	RelativeLayout rlMedical;
	@BindView(id = R.id.rl_huizhen_inreport, click = true)
	RelativeLayout rlInReport;
	@BindView(id = R.id.rl_huizhen_report, click = true)
	RelativeLayout rlReport;
	@BindView(id = R.id.rl_huizhen_record, click = true)
	RelativeLayout rlTRcord;
	@BindView(id = R.id.tv_chat, click = true)
	TextView tvChat;

	/**
	 * Display-only views, filled by initViews after each successful fetch.
	 */
	@BindView(id = R.id.tv_huizhen_team_name, click = false)
	TextView tvTeamName;
	@BindView(id = R.id.tv_huizhen_status, click = false)
	TextView tvStatus;
	@BindView(id = R.id.tv_huizhen_time, click = false)
	TextView tvTime;

	/**
	 * Glyph labels drawn with the icon font set in initWidget.
	 */
	@BindView(id = R.id.tv_huizhen_medical_icon, click = false)
	TextView icon1;
	@BindView(id = R.id.tv_huizhen_report_icon, click = false)
	TextView icon2;
	@BindView(id = R.id.tv_huizhen_record_icon, click = false)
	TextView icon3;
	@BindView(id = R.id.tv_huizhen_comment_icon, click = false)
	TextView icon4;
	@BindView(id = R.id.tv_huizhen_inreport_icon, click = false)
	TextView icon5;
	ConsultationManager consultationManager;
	HuiZhenItem huiZhenItem;
	GroupItem groupItem;
	MedicalRec medicalRec;
	Expertgroup expertgroup;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Indexed by the numeric cistate string, so "0" selects the first entry and "6" the last.
	 */
	String[] cistates = {"申请中","申请未通过","完善资料","申请通过","会诊中","报告审核中","会诊结束"};

	/**
	 * Consultation id from the intent; used as the key for the detail fetch and the in-report
	 * page.
	 */
	String huizhenciid;
	/**
	 * Stays null until the first successful fetch, so opening chat earlier passes null.
	 */
	String ciapplyid=null;
	private MessageManager messageManager;
	
	List<Member> cUsers=new ArrayList<Member>();
	String mcireport = "";
	/**
	 * Reset to 0 on each report click and sent as showFlag.
	 */
	int writeReportFlag = 0;
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_my_apply_hui_zhen_detail);
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
	}

	@Override
	public void initWidget() {
		super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        icon1.setTypeface(iconfont);
		icon2.setTypeface(iconfont);
		icon3.setTypeface(iconfont);
		icon4.setTypeface(iconfont);
		icon5.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
		titleTv.setText("会诊信息");
		// INVISIBLE keeps the button's layout space, unlike GONE.
		topButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		super.initData();	
		consultationManager=new ConsultationManager(this);
		messageManager=new MessageManager(this);
		// Empty placeholders, so a click before the fetch returns reads empty objects rather than
		// null fields.
		huiZhenItem = new HuiZhenItem();
		groupItem = new GroupItem();
		medicalRec = new MedicalRec();
		expertgroup=new Expertgroup();
		huizhenciid=getIntent().getStringExtra("huizhenciid");
		// Replaces the placeholder and expects the extra and its cistate to be present. Report
		// visibility is decided here from this copy, before any fetch: states "0" to "2" hide the
		// report row, and "3" shows it.
		huiZhenItem=(HuiZhenItem)getIntent().getSerializableExtra("huizhenItem");
		if (huiZhenItem.getCistate().equals("0") || huiZhenItem.getCistate().equals("1")
				|| huiZhenItem.getCistate().equals("2")){
			rlReport.setVisibility(View.GONE);
		}else {
			rlReport.setVisibility(View.VISIBLE);
		}
	}

	// 为界面赋值
	public void initViews() {
		// Called only from the fetch callback, after expertgroup and huiZhenItem have been
		// replaced.
		tvTeamName.setText(expertgroup.getEgname());
		// For example, cistate "4" selects cistates[4].
		tvStatus.setText(cistates[Integer.parseInt(huiZhenItem.getCistate())]);
		// A null apply time leaves the time text unchanged.
		if (huiZhenItem.getCiapplytime()!=null) {
			String dateFormat=sdf.format(huiZhenItem.getCiapplytime());
			tvTime.setText(dateFormat);
		}
		mcireport=huiZhenItem.getCireport();
	}

	// 获取会诊详情
	 private void detailConsuktationShow() {
		consultationManager.detailConsultationShow(huizhenciid, new ConsultationManager.onConsultationShowManagerListener() {	
			@Override
			public void onSuccess(Object objMyHzItem, Object objTeam,Object objMedicalRec,Object objGroupItem) {
				huiZhenItem=(HuiZhenItem) objMyHzItem;
				expertgroup=(Expertgroup) objTeam;
				groupItem=(GroupItem) objGroupItem;
				medicalRec=(MedicalRec)objMedicalRec;
				// These copies let later screens that receive huiZhenItem see the phone and team
				// name without another fetch.
				ciapplyid=huiZhenItem.getCiapplyid();
				huiZhenItem.setMrphone(medicalRec.getMrphone());
				huiZhenItem.setEgname(expertgroup.getEgname());
				// Runs last, so the views read the freshly assigned fields.
				initViews();
			}

			@Override
			public void onFailure(String msg) {
				// On failure only a toast appears; earlier data and views stay as they were.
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
			case R.id.rl_huizhen_medical:
				huiZhenMedical();
				break;
			case R.id.rl_huizhen_inreport:
				// Uses the intent id, not a fetched one, so this row works before any fetch
				// returns.
				Intent intent = new Intent(MyApplyHuiZhenDetailActivity.this,MyWebViewActivity.class);
				intent.putExtra("flag","show_inreport");
				intent.putExtra("cid",huizhenciid);
				startActivity(intent);
				break;
			case R.id.rl_huizhen_report:
				writeReportFlag=0;
				huiZhenReportShow();
				break;
			case R.id.rl_huizhen_record:
				huiZhenLogging();
				break;
			case R.id.tv_chat:
				// Chat opens only from loadMsgMembers' success callback, after the member list is
				// filled.
				loadMsgMembers();
				break;


		}
	}
	public void toChat() {
		Intent intent = new Intent(MyApplyHuiZhenDetailActivity.this, ChatooooActivity.class);
		intent.putExtra("chooseMsg", groupItem);
		// putExtra needs Serializable; cUsers is an ArrayList, which implements it.
		intent.putExtra("members", (Serializable)cUsers);
		intent.putExtra("groupId", groupItem.getDggroupid());
		intent.putExtra("flag", "1");
		intent.putExtra("dgtype", groupItem.getDgtype());
		// Under the key "huizhenciid" this sends the group's dgmrecordid, not this screen's
		// huizhenciid.
		intent.putExtra("huizhenciid", groupItem.getDgmrecordid());
		intent.putExtra("medicalRec",medicalRec);
		intent.putExtra("cistate", huiZhenItem.getCistate());
		intent.putExtra("ciapplyid", ciapplyid);	
		intent.putExtra("huiZhenItem", huiZhenItem);	
		startActivity(intent);
	}
	
	// 显示病历
	public void huiZhenMedical() {
		Intent intent = new Intent(MyApplyHuiZhenDetailActivity.this,MyWebViewActivity.class);
		intent.putExtra("flag","case_show");
		// Here cid is the medical record id, unlike the consultation id sent for the in-report
		// page.
		intent.putExtra("cid",huiZhenItem.getMrid());
		startActivity(intent);
		
	}

	// 查看报告
	public void huiZhenReportShow() {
		Intent intent = new Intent(
				MyApplyHuiZhenDetailActivity.this,
				HuiZhenReportshowActivity.class);
		intent.putExtra("ciid", huiZhenItem.getCiid());
		intent.putExtra("mcireport", huiZhenItem.getCireport());	
		intent.putExtra("showFlag", writeReportFlag);	
		startActivity(intent);
	}

	// 修改记录
	public void huiZhenLogging() {
		Intent intent = new Intent(MyApplyHuiZhenDetailActivity.this,HuiZhenLoggingActivity.class);
		intent.putExtra("huizhenItem", huiZhenItem);
		intent.putExtra("ciprocesslogging", huiZhenItem.getCiprocesslogging());
		intent.putExtra("ciid", huiZhenItem.getCiid());
		startActivity(intent);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every return to this screen, so changes made in the report, logging or chat
		// screens show up.
		detailConsuktationShow();
	}
	
	
	/** 获取聊天群组成员 */
	private void loadMsgMembers() {
		// Uses the groupItem from the last successful fetch, or the empty placeholder if none has
		// arrived yet.
		messageManager.getMsgDetail(groupItem.getDgid(),
				new MessageManager.onMessageDetailManagerListener() {
					@Override
					public void onSuccess(Object object, int common) {
						// Clearing first stops repeated taps from piling up duplicate members.
						cUsers.clear();
						List<Member> items = (List<Member>) object;						
						cUsers.addAll(items);
						toChat();
					}

					@Override
					public void onFailure(String msg) {
						ViewInject.toast(msg);
					}

				});
	}

}
