/*
 * Binds a list of follow-up plan items into list rows. Each row shows the item's name from
 * getFupname and, when getFuptime is set, its creation date formatted as yyyy-MM-dd. Rows are
 * recycled through a ViewHolder kept in the row view's tag.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangProjectItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MySuiFangPlanAdapter extends BaseAdapter {
	Context context;
	
	Typeface iconfont;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * This initial list is replaced by the constructor argument, so the adapter reads the caller's
	 * list directly and shows its changes after notifyDataSetChanged.
	 */
	private List<SuiFangProjectItem> datalist = new ArrayList<SuiFangProjectItem>();

	String[] types = {"量表","复查","患教"};
	
	public MySuiFangPlanAdapter(List<SuiFangProjectItem> datalist,Context context) {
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
		// A new row is inflated and its three text views are looked up once. A recycled row reuses
		// the holder stored in its tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.suifang_project_node_item, null);
			holder.rightIcon = (TextView) convertView.findViewById(R.id.right_icon);
			holder.tvPlanName = (TextView) convertView.findViewById(R.id.tv_node_name);
			holder.tvPlanTime = (TextView) convertView.findViewById(R.id.tv_node_interval);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rightIcon.setTypeface(iconfont);
		holder.tvPlanName.setText(datalist.get(position).getFupname());
		if(datalist.get(position).getFuptime() != null){
			String dateFormat= sdf.format(datalist.get(position).getFuptime());
			holder.tvPlanTime.setText("创建时间:"+dateFormat);
		}else{
			holder.tvPlanTime.setText("");
		}
		return convertView;
	}
	
	public class ViewHolder{
		TextView rightIcon,tvPlanName,tvPlanTime;
	}
}
