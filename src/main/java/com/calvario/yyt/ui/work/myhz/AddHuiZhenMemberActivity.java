/*
 * Lets the user search for consultation users, optionally filtered by a hospital and a department
 * picked from lists held in GlobelDataCenter, tick any number of them, and add the ticked users to
 * the group whose dgid came in the intent. mUsers holds the latest search result shown by the
 * adapter, while cuserPositions collects ticked users separately from later searches.
 * searchMembers runs on every resume, from the top button and after a pull-to-refresh. addMembers
 * joins the ticked ids and sends them through MessageManager, closing the screen on success.
 */
package com.calvario.yyt.ui.work.myhz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.EditTextWithDel;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.work.myhz.adapter.AddHuiZhenMemberAdapter;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class AddHuiZhenMemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;

	@BindView(id = R.id.lv_members)
	ListView lvMembers;
	@BindView(id = R.id.tv_choose_member, click = true)
	TextView tvChoose;
    @BindView(id = R.id.et_search, click = true)
	EditTextWithDel etSearch;

	@BindView(id = R.id.tv_hospital, click = true)
	TextView tvHospital;
	@BindView(id = R.id.tv_dept, click = true)
	TextView tvDept ;
	@BindView(id = R.id.swipeRefreshLayout, click = true)
	RefreshLayout refreshLayout;
	
	 private AlertDialog.Builder builder ;
	
	 AddHuiZhenMemberAdapter adapter;
	 
	 ConsultationManager consultationManager;
	 MessageManager messageManager;
	 
	 /**
	  * Backing list shared with the adapter; searchMembers replaces its contents in place so the
	  * adapter keeps the same reference.
	  */
	 List<CUser> mUsers = new ArrayList<CUser>();
	 /**
	  * Ticked users; add and remove go by CUser equality, and this list is not cleared when a new
	  * search replaces mUsers.
	  */
	 List<CUser> cuserPositions = new ArrayList<CUser>();
	 
	 /**
	  * Filters stay null until a hospital or department is chosen, and null is passed to the
	  * search as is.
	  */
	 String uregionid = null;
	 String udeptid = null;
     String keyword = null;
     /**
      * Comma-terminated id list, rebuilt from scratch by each addMembers call.
      */
     String usersid = "";
     
     String dgid;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_add_hui_zhen_member);
		 int mStatusBarColor= getResources().getColor(R.color.buleColor);  
		 TranslucentStatusUtils.setColor(this, mStatusBarColor); 
	}

	@Override
	public void initWidget() {
		super.initWidget();

		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backButton.setTypeface(iconfont);
		backButton.setText(R.string.back_icon);

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setChildView(lvMembers);

		adapter = new AddHuiZhenMemberAdapter(this, mUsers);
		lvMembers.setAdapter(adapter);

		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's ViewHolder is read from the view tag, so this relies on the adapter
				// having set it.
				AddHuiZhenMemberAdapter.ViewHolder holder = (AddHuiZhenMemberAdapter.ViewHolder) view.getTag();
				holder.cbChoose.toggle();
				// 将CheckBox的选中状况记录下来
				AddHuiZhenMemberAdapter.getIsSelected().put(position, holder.cbChoose.isChecked());
				if(holder.cbChoose.isChecked()){
					cuserPositions.add(mUsers.get(position));
				}else{
					cuserPositions.remove(mUsers.get(position));
				}
			}
		});
	}

	@Override
	public void initData(){
		super.initData();

		consultationManager = new ConsultationManager(this);
		messageManager = new MessageManager(this);

		// Target group id from the intent, used only by addMembers.
		dgid = getIntent().getStringExtra("dgid");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads with the current keyword and filters each time the screen comes to the
		// foreground, including the first start.
		searchMembers();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.ll_top_btn:
			searchMembers();
			break;
		case R.id.tv_hospital:
			showHospital();
			break;
		case R.id.tv_dept:
			showDept();
			break;
		case R.id.tv_choose_member:
			addMembers();
			break;
		}
	}

	/**
	 * Keys and values are copied in the same order, so index i in the dialog maps back to keys[i].
	 */
	public void showHospital(){
		List<KeyValuePair> mHospitalList = GlobelDataCenter.create(MyApplication.getContext()).getHospitalList();
		String[] keys = new String[mHospitalList.size()];
		String[] values = new String[mHospitalList.size()];
		for(int i=0; i<mHospitalList.size(); i++){
			keys[i] = mHospitalList.get(i).getKey();
			values[i] = mHospitalList.get(i).getValue();
		}
		showListDialog("地区医院", keys, values, "H");
	}

	public void showDept(){
		List<KeyValuePair> mDeptList = GlobelDataCenter.create(MyApplication.getContext()).getDeptList();
		String[] keys = new String[mDeptList.size()];
		String[] values = new String[mDeptList.size()];
		for(int i=0; i<mDeptList.size(); i++){
			keys[i] = mDeptList.get(i).getKey();
			values[i] = mDeptList.get(i).getValue();
		}
		showListDialog("所在科室", keys, values, "D");
	}

	private void showListDialog(String title, final String[] keys, final String[] values, final String type) {
		builder = new AlertDialog.Builder(this);
		// 设置对话框绑定的数据
		builder.setTitle(title);
		// The tapped index picks both the label shown (values) and the id stored (keys); type "H"
		// writes uregionid and "D" writes udeptid. No search runs here; the new filter applies at
		// the next search.
		builder.setItems(values, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				for(int j=0; i<values.length; j++){
					if(i == j){
						if(type.equals("H")){
							tvHospital.setText(values[j]);
							uregionid = keys[j];
						}else if(type.equals("D")){
							tvDept.setText(values[j]);
							udeptid = keys[j];
						}
						break;
					}
				}
			}
		});
		// 设置对话框是可取消的
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		// 显示对话框
		dialog.show();
	}

    public void searchMembers(){
		keyword = etSearch.getText().toString();
		// Results arrive through the listener; the cast expects the manager to hand back a List of
		// CUser.
		consultationManager.searchuserConsultation(uregionid, udeptid, keyword, new ConsultationManager.onConsultationManagerListener(){

			@Override
			public void onSuccess(Object object) {
				mUsers.clear();
				List<CUser> items = (List<CUser>) object;
				mUsers.addAll(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg);
			}
		});
	}

	public void addMembers(){
		// Example: ticked users with ids 12 and 7 give "12,7,"; with nothing ticked an empty
		// string is sent.
		usersid = "";
		for(int i=0; i<cuserPositions.size(); i++){
			usersid += cuserPositions.get(i).getUserid()+",";
		}
		messageManager.addMembersGroup(dgid, usersid, new MessageManager.onMessageGroupManagerListener() {
			@Override
			public void onSuccess(Object object, String msg) {
				ViewInject.toast(msg);
				GroupItem item = (GroupItem)object;
				finish();
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg);
			}
		});
	}

	public void onRefresh() {
		// Waits 3000 ms before searching, and the spinner is stopped as soon as the request is
		// issued, not when its reply arrives.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				//获取数据
				searchMembers();
				refreshLayout.setRefreshing(false);
			}
		}, 3000);

	}


}
