/*
 * Shows a consultation request form that either creates a request (huizhenFlag "create", using the
 * intent's egid) or edits an existing HuiZhenItem (huizhenFlag "update", prefilled from the item).
 * The fields citype and mrid are shared state. The type dialog and the ChooseMecActivity result
 * write them, and checkMsg reads them when the user submits. checkMsg also reads the two text
 * boxes and the order time that the date-time dialog put in tvOrderTime. If all checks pass, it
 * calls ConsultationManager.inConsultation or reinConsultation according to the flag. On success
 * both calls open MyApplyHuiZhenActivity and finish this screen.
 */
package com.calvario.yyt.ui.work.myhz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.utils.DateTimePickDialogUtil;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ApplyNewHuiZhenActivity extends BaseActivity {
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;
	
	@BindView(id = R.id.ll_top_title, click = false)
	TextView titleTextView;
	
	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;
	
	@BindView(id = R.id.top_bar1, click = true)
	RelativeLayout rlCiType;
	
	@BindView(id = R.id.top_bar2, click = true)
	RelativeLayout rlCiMedical;
	
	@BindView(id = R.id.top_bar5, click = true)
	RelativeLayout rlOrderTime;
	
	@BindView(id = R.id.tv_cimedical, click = true)
	TextView tvCiMedical;
	
	@BindView(id = R.id.tv_apply_hz, click = true)
	TextView tvApplyHZ;
	
	@BindView(id = R.id.tv_citype, click = true)
	TextView tvCiType;
	
	@BindView(id = R.id.tv_ordertime, click = true)
	TextView tvOrderTime;
	
	@BindView(id = R.id.et_aim, click = true)
	EditText etAim;
	
	@BindView(id = R.id.et_complaints, click = true)
	EditText etComplaints;
	
	ConsultationManager consultationManager;
	/**
	 * Pattern used to turn a stored order time into the text shown in tvOrderTime.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Pattern used only to format the current time as the starting value handed to the date-time
	 * dialog.
	 */
	SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	
	private AlertDialog.Builder builder;
	/**
	 * The array index doubles as the citype code: item 0 is citype "0" and item 1 is citype "1".
	 */
	final String[] TypeItems = { "异步会诊", "实时会诊" };
	Calendar calendar;
	/**
	 * citype starts at "0", so a new form passes the citype check without opening the type dialog.
	 * mrid starts null, so submitting is refused until a record is picked.
	 */
	String egid, mrid = null, complaints, aim, citype = "0", ciolordertime;
	String huizhenFlag;
	HuiZhenItem huiZhenItem;
	
	private static final int CHOOSE_MEC_REQ_CODE = 9999;
	
	
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_apply_new_hui_zhen);
		int mStatusBarColor= getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
	}
	
	
	
	@Override
	public void initWidget() {
		super.initWidget();
		Typeface iconfont = Typeface.createFromAsset( getAssets(), "iconfont.ttf" ) ;
		backButton.setTypeface(iconfont);
		backButton.setText(R.string.back_icon);
		topButton.setVisibility(View.INVISIBLE);
	}
	
	
	
	@Override
	public void initData() {
		super.initData();
		consultationManager = new ConsultationManager(this);
		calendar = Calendar.getInstance();
		// The caller must supply huizhenFlag, because a null flag throws on equals. A flag other
		// than "create" or "update" leaves the form empty, and checkMsg then never submits.
		huizhenFlag = getIntent().getStringExtra("huizhenFlag");
		if(huizhenFlag.equals("create")){
			egid = getIntent().getStringExtra("egid");
			titleTextView.setText("会诊申请单");
		}else if(huizhenFlag.equals("update")){
			titleTextView.setText("完善资料");
			huiZhenItem = (HuiZhenItem) getIntent().getSerializableExtra("huiZhenItem");
			mrid = huiZhenItem.getMrid();
			citype = huiZhenItem.getCitype();
			// The item's citype is parsed as an index into TypeItems, so it must be "0" or "1";
			// anything else throws here.
			tvCiType.setText(TypeItems[Integer.parseInt(huiZhenItem.getCitype())]);
			tvCiMedical.setText(huiZhenItem.getMrname());
			if(huiZhenItem.getCiolordertime() != null){
				// ciolordertime is set here, but checkMsg rebuilds it from tvOrderTime before any
				// submission.
				tvOrderTime.setText(sdf.format(huiZhenItem.getCiolordertime()));
				ciolordertime = sdf.format(huiZhenItem.getCiolordertime());
			}
			if(huiZhenItem.getComplaints() != null){
				etComplaints.setText(huiZhenItem.getComplaints());
			}
			if(huiZhenItem.getAim() != null){
				etAim.setText(huiZhenItem.getAim());
			}
			
		}
	}

	
	
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.top_bar1:
			showTypeListDialog();
			break;
		case R.id.top_bar2:
			// The "back" goFlag is passed to the picker, and its result comes back to
			// onActivityResult under CHOOSE_MEC_REQ_CODE.
			Intent intent =new Intent(ApplyNewHuiZhenActivity.this, ChooseMecActivity.class);
			intent.putExtra("goFlag", "back");
			startActivityForResult(intent, CHOOSE_MEC_REQ_CODE);
			break;
		case R.id.top_bar5:
			// The dialog starts at the current time and writes the chosen time into tvOrderTime,
			// which checkMsg reads later.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ApplyNewHuiZhenActivity.this,
					sdfs.format(System.currentTimeMillis()));
			dateTimePicKDialog.dateTimePicKDialog(tvOrderTime);
			break;
		case R.id.tv_apply_hz:
			checkMsg();
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * The chosen row index becomes citype as a string, so row 1 gives "1" and its label in
	 * tvCiType.
	 */
	private void showTypeListDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo);
		builder.setTitle("请选择会诊类型");
		builder.setItems(TypeItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if(which == 0){
					citype = "0";
				}else if(which == 1){
					citype = "1";
				}
				tvCiType.setText(TypeItems[which]);

			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case CHOOSE_MEC_REQ_CODE:  
            // resultCode is not checked, so any returned intent replaces mrid and the shown name.
            // If no intent comes back, the previous choice stays.
            if (data != null) {  
                mrid= data.getStringExtra("chooseMecId");
                String mrName = data.getStringExtra("chooseMecName");
                tvCiMedical.setText(mrName);
            }  
            break;  
  
        default:  
            break;  
        }  
    }
	
	
	
	public void checkMsg(){
		
		aim = etAim.getText().toString();
		complaints = etComplaints.getText().toString();
		// Appends a seconds field, so "yyyy-MM-dd HH:mm" text such as "... 14:30" becomes "...
		// 14:30:00".
		ciolordertime = tvOrderTime.getText().toString()+":00"; 
		
		// getText().toString() does not return null, so aim and complaints are checked for empty
		// text, and the order time when the consultation is real-time (citype "1").
		if(citype == null || mrid == null || aim.isEmpty() || complaints.isEmpty()
				|| ("1".equals(citype) && tvOrderTime.getText().length() == 0)){
			ViewInject.toast("请完善所有信息");
		}else if(huizhenFlag.equals("create")){
			inConsultation();
		}else if(huizhenFlag.equals("update")){
			reinConsultation();
		}
		
	}

	
	
	
	public void inConsultation(){
		// On success the server's message is shown, then the list screen opens. finish removes
		// this form, so pressing back does not return to it.
		consultationManager.inConsultation(egid, mrid, complaints, aim, citype, ciolordertime, new ConsultationManager.onConsultationManagerListener() {

			@Override
			public void onSuccess(Object object) {
				ViewInject.toast(object.toString());
				Intent intent = new Intent(ApplyNewHuiZhenActivity.this, MyApplyHuiZhenActivity.class);
		        ApplyNewHuiZhenActivity.this.startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg.toString());
			}
		});
		
	}
	
	
	
	public void reinConsultation(){
		// An update sends the item's ciid in place of egid and mrid, so the record chosen in
		// update mode is not sent.
		consultationManager.reinConsultation(huiZhenItem.getCiid(), complaints, aim, citype, ciolordertime, new ConsultationManager.onConsultationManagerListener() {

			@Override
			public void onSuccess(Object object) {
				ViewInject.toast(object.toString());
				Intent intent = new Intent(ApplyNewHuiZhenActivity.this, MyApplyHuiZhenActivity.class);
		        ApplyNewHuiZhenActivity.this.startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg.toString());
			}
		});
		
	}




}
