/*
 * Renders follow-up record items as list rows showing a type label, a yyyy-MM-dd date from
 * getFuetime and a coloured status label derived from the delete flag and feedback time. Rows
 * reuse a ViewHolder stored in the row view's tag. The list passed to the constructor is read
 * directly, so the owning screen refills it and calls notifyDataSetChanged.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangRecordItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SuiFangDetailRecordAdapter extends BaseAdapter{
	
	Context context;
	
	Typeface iconfont;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	List<SuiFangRecordItem> datalist = new ArrayList<SuiFangRecordItem>();

	/**
	 * Indexed by the numeric record type: 0, 1 and 2 pick the first, second and third label.
	 */
	String[] types = {"量表","复查","患教"};
	
	public SuiFangDetailRecordAdapter(Context context,List<SuiFangRecordItem> datalist) {
		this.datalist = datalist;
		this.context = context;
		iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
	}

	@Override
	public int getCount() {
		return datalist.size() == 0? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// the lookups.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.suifang_detail_record_item, null);
			holder.rightIcon = (TextView) convertView.findViewById(R.id.right_icon);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_flag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rightIcon.setTypeface(iconfont);
		// getFuctype must parse to an integer from 0 to 2; for example "1" gives types[1]. Any
		// other string makes parseInt or the array index throw.
		holder.tvType.setText(types[Integer.parseInt(datalist.get(position).getFuctype())]);
		// Flag "1" is shown as invalid in red; flag "0" is shown in green as done or not done,
		// depending on whether a feedback time exists. Other flags clear the label, so a recycled row
		// keeps no previous label.
		if(datalist.get(position).getFuedelflag().equals("1")){
			holder.tvFlag.setTextColor(Color.parseColor("#E64340"));
			holder.tvFlag.setText("无效");
		}else if(datalist.get(position).getFuedelflag().equals("0") && datalist.get(position).getFuefbtime() != null){
			holder.tvFlag.setText("已完成");
			holder.tvFlag.setTextColor(Color.parseColor("#1AAD19"));
		}else if(datalist.get(position).getFuedelflag().equals("0") && datalist.get(position).getFuefbtime() == null){
			holder.tvFlag.setTextColor(Color.parseColor("#1AAD19"));
			holder.tvFlag.setText("未完成");
		}else{
			holder.tvFlag.setText("");
		}
		// The time label is cleared when getFuetime is null, so a recycled row does not show an
		// old date.
		if(datalist.get(position).getFuetime() != null){
			String dateFormat= sdf.format(datalist.get(position).getFuetime());
			holder.tvTime.setText(dateFormat);
		}else{
			holder.tvTime.setText("");
		}
		return convertView;
	}
	
	public class ViewHolder{
		TextView rightIcon,tvType,tvTime,tvFlag;
	}
}
