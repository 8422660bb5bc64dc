/*
 * Shows the follow-up records for the furid passed in the launching Intent. initWidget binds
 * SuiFangDetailRecordAdapter to the shared mRecordDatas list. initData asks
 * SuiFangManager.execList for the records and refills that list on success. A tap on a row either
 * reports the record as invalid or opens it in MyWebViewActivity, depending on its delete flag.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangRecordItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class SuiFangDetailRecordActivity extends BaseActivity{

	@BindView(id = R.id.ll_top_title,click = false)
	TextView titleTextView;
	@BindView(id = R.id.ll_back_btn,click = true)
	TextView backButton;
	@BindView(id = R.id.ll_top_btn,click = true)
	TextView topButton;
	@BindView(id = R.id.lv_record)
	ListView lvRecord;
	
	SuiFangDetailRecordAdapter adapter;
	
	SuiFangManager manager;
	String furid;
	/**
	 * The same list object is handed to the adapter, so loadRecords refills it in place with clear
	 * and addAll instead of replacing it.
	 */
	List<SuiFangRecordItem> mRecordDatas = new ArrayList<>();
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_sui_fang_record);
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
		backButton.setTypeface(iconfont);
		backButton.setText(R.string.back_icon);
		titleTextView.setText("随访记录");
		// The top-right button is hidden but keeps its place in the title bar.
		topButton.setVisibility(View.INVISIBLE);
		adapter = new SuiFangDetailRecordAdapter(SuiFangDetailRecordActivity.this,mRecordDatas);
		lvRecord.setAdapter(adapter);
		lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toNext(position);
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		manager = new SuiFangManager(this);
		// Null if the launching Intent carries no furid extra; the value is passed to execList
		// unchanged.
		furid = getIntent().getStringExtra("furid");
		loadRecords();
	}
	
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void loadRecords(){
		manager.execList(furid, new SuiFangManager.onSuiFangManagerListener() {
			@Override
			public void onSuccess(Object object) {
				List<SuiFangRecordItem> items = (List<SuiFangRecordItem>) object;
				// Clearing first makes a repeated load replace the rows instead of appending
				// duplicates. The adapter must already exist when this callback runs.
				mRecordDatas.clear();
				mRecordDatas.addAll(items);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg.toString());
			}
		});
	}
	
	public void toNext(int position){
		// getFuedelflag must be non-null here. Flag 1 only shows a toast; flag 0 opens the
		// record's fueid in the web view with flag follow_exec; any other value does nothing.
		if (mRecordDatas.get(position).getFuedelflag().equals("1")) {
			ViewInject.toast("此条目已失效");
		} else if (mRecordDatas.get(position).getFuedelflag().equals("0")) {
			Intent intent = new Intent(SuiFangDetailRecordActivity.this,	MyWebViewActivity.class);
			intent.putExtra("flag", "follow_exec");
			intent.putExtra("nodeId", mRecordDatas.get(position).getFueid());
			startActivity(intent);
		}
	}
	
}
