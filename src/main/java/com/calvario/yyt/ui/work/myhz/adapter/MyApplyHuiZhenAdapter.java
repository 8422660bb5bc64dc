/*
 * Adapter that turns a list of consultation requests into rows showing team name, patient name,
 * status and apply date. The status text comes from cistate, and its colour depends on that state.
 * Rows are reused through a ViewHolder stored in each view's tag.
 */
package com.calvario.yyt.ui.work.myhz.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.HuiZhenItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyApplyHuiZhenAdapter extends BaseAdapter {
	private Context context;
	private List<HuiZhenItem> datalist;


	Typeface iconfont;
	ColorStateList csl_red,csl_green,csl_orange;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	String[] cistates = {"申请中","申请未通过","完善资料","申请通过","会诊中","报告审核中","会诊结束"};
	/**
	 * Resources are loaded once here rather than per row. The list is kept by reference, so the
	 * caller's later edits show once the view refreshes.
	 */
	public MyApplyHuiZhenAdapter(Context context, List<HuiZhenItem> datalist) {
		super();
		this.context = context;
		this.datalist = datalist;
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        csl_red=context.getResources().getColorStateList(R.color.us_color);
        csl_green=context.getResources().getColorStateList(R.color.recoginize_color);
        csl_orange=context.getResources().getColorStateList(R.color.updatepwd_color);
	}

	@Override
	public int getCount() {
		return datalist.size();

	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and have their views looked up. Recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_apply_huizhen_list_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_huizhen_team_name);
			holder.patientTv= (TextView) convertView.findViewById(R.id.tv_huizhen_patient_name);
			holder.StatusTv= (TextView) convertView.findViewById(R.id.tv_huizhen_status);
			holder.timeTv= (TextView) convertView.findViewById(R.id.tv_huizhen_time);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(datalist.get(position).getEgname());
		holder.patientTv.setText(datalist.get(position).getMrname());	
		holder.StatusTv.setText(cistates[Integer.parseInt(datalist.get(position).getCistate())]);
		//申请失败
		if (Integer.parseInt(datalist.get(position).getCistate())==1) {
			holder.StatusTv.setTextColor(csl_red);
		}
		//会诊结束
		else if (Integer.parseInt(datalist.get(position).getCistate())==6
				) {
			holder.StatusTv.setTextColor(csl_green);
		}
		else{
			holder.StatusTv.setTextColor(csl_orange);
		}
		
		if (datalist.get(position).getCiapplytime()!=null) {
			String dateFormat=sdf.format(datalist.get(position).getCiapplytime());
			holder.timeTv.setText(dateFormat);
		} else {
			// Cleared explicitly so a recycled row does not show the previous item's date.
			holder.timeTv.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		TextView patientTv;
		TextView StatusTv;
		TextView timeTv;
	}



}
