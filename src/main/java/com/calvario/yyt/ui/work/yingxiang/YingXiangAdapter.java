/*
 * Binds YingXiangItem records to yingxiang_item rows, reusing row views through a ViewHolder kept
 * in the view tag, and reports row actions to the Handler passed in by the owner. A click on the
 * delete or link view posts a Message whose what is one of the CLICK_ITEM codes and whose obj is
 * the row position as an Integer; the Handler's owner decides what to do. The link label and the
 * link-status text both follow whether the item has an mrid. The link click re-reads that value at
 * click time to choose bind or unbind.
 */
package com.calvario.yyt.ui.work.yingxiang;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.YingXiangItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class YingXiangAdapter extends BaseAdapter{
	/**
	 * Message.what codes sent to the handler; a receiver must cast obj back to Integer to get the
	 * row position.
	 */
	public static final int CLICK_ITEM_BIND=9998;
	public static final int CLICK_ITEM_DELETE=9999;
	public static final int CLICK_ITEM_UNBIND=9997;
	Context context;
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	List<YingXiangItem> datalist=new ArrayList<YingXiangItem>();
	/**
	 * Receives every row action message; sendMessage only queues them, so they are handled after
	 * the click listener returns.
	 */
	Handler handler;
	Typeface iconfont ;
	/**
	 * Keeps the given list and handler by reference; the list is read on every bind and click, so
	 * the owner can refill it in place and call notifyDataSetChanged.
	 */
	public YingXiangAdapter(Context context, List<YingXiangItem> datalist,Handler handler) {
		super();
		this.context = context;
		this.datalist = datalist;
		this.handler=handler;
		iconfont = Typeface.createFromAsset(context.getAssets(), 
				  "iconfont.ttf");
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
		// Ids are positions, so they shift when earlier items are removed or inserted.
		return position;
	}
	
	public class ViewHolder{
		TextView tvName;
		TextView tvMaurl;
		TextView tvMadicomno;
		TextView tvModsInStudy;
		TextView tvSI;
		TextView tvMadicomdesc;
		TextView tvMarecordtime;
		TextView tvMadicomtime;
		TextView tvRightIcon;
		TextView tvDelete;
	    TextView tvBind;
	    TextView tvMid;
	}

	/**
	 * position is final so the click listeners created below can capture it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			// Inflated without a parent, so layout params on the row's root element are not
			// applied.
			convertView=LayoutInflater.from(context).inflate(R.layout.yingxiang_item, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_yingxiang_name);
			holder.tvMid=(TextView) convertView.findViewById(R.id.tv_yingxiang_mid);
			holder.tvMaurl=(TextView) convertView.findViewById(R.id.tv_yingxiang_maurl);
			holder.tvMadicomno=(TextView) convertView.findViewById(R.id.tv_yingxiang_madicomno);
			holder.tvModsInStudy=(TextView) convertView.findViewById(R.id.tv_yingxiang_mods_in_study);
			holder.tvSI=(TextView) convertView.findViewById(R.id.tv_yingxiang_si);
			holder.tvMadicomdesc=(TextView) convertView.findViewById(R.id.tv_yingxiang_madicomdesc);
			holder.tvMarecordtime=(TextView) convertView.findViewById(R.id.tv_yingxiang_marecordtime);
			holder.tvMadicomtime=(TextView) convertView.findViewById(R.id.tv_yingxiang_madicomtime);
			holder.tvRightIcon = (TextView) convertView.findViewById(R.id.tv_right_icon);
			holder.tvDelete=   (TextView)convertView.findViewById(R.id.tv_yingxiang_delete);
			holder.tvBind= (TextView)convertView.findViewById(R.id.tv_yingxiang_bind);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tvName.setText(datalist.get(position).getMaenglishname());
		holder.tvRightIcon.setTypeface(iconfont);
		
		// A non-null mrid counts as linked: the status view shows the mrid and the button offers
		// to cancel the link; otherwise the status view shows a not-yet-linked placeholder and the
		// button offers to link a record.
		if (datalist.get(position).getMrid()!=null){
			holder.tvMid.setText(datalist.get(position).getMrid());
			holder.tvBind.setText("取消关联");
		}else{
			holder.tvMid.setText("暂未关联");
			holder.tvBind.setText("关联病历");
		}
		
		if (datalist.get(position).getMaurl()!=null)
		holder.tvMaurl.setText(datalist.get(position).getMaid());
		else holder.tvMaurl.setText("");
		
		if (datalist.get(position).getMadicomno()!=null)
		holder.tvMadicomno.setText(datalist.get(position).getMadicomno());
		else holder.tvMadicomno.setText("");
		
		if (datalist.get(position).getMadicommods()!=null)
		holder.tvModsInStudy.setText(datalist.get(position).getMadicommods());
		else holder.tvModsInStudy.setText("");
		
		// Needs both values; madicoms 3 and madicomi 12 show as "3/12", and a null in either
		// blanks the field.
		if (datalist.get(position).getMadicomi()!=null&&datalist.get(position).getMadicoms()!=null)
		holder.tvSI.setText(datalist.get(position).getMadicoms()+"/"+datalist.get(position).getMadicomi());
		else holder.tvSI.setText("");
		
		if (datalist.get(position).getMadicomdesc()!=null)
		holder.tvMadicomdesc.setText(datalist.get(position).getMadicomdesc());
		else holder.tvMadicomdesc.setText("");
		
		// Formatted through sdf, so only the year-month-day part is shown.
		if (datalist.get(position).getMarecordtime()!=null)
		holder.tvMarecordtime.setText(sdf.format(datalist.get(position).getMarecordtime()));
		else holder.tvMarecordtime.setText("");
		
		if (datalist.get(position).getMadicomtime()!=null)
		holder.tvMadicomtime.setText(datalist.get(position).getMadicomtime());
		else holder.tvMadicomtime.setText("");
		
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row reports its current index.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message=new Message();
				message.what=CLICK_ITEM_DELETE;
				// Autoboxed to Integer; the receiving handler casts it back to index the list.
				message.obj = position;
				handler.sendMessage(message);
				notifyDataSetChanged();
			}
		});
		holder.tvBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message=new Message();
				// Checked at click time rather than bind time, so the code sent follows the item's
				// current mrid even if the row has not been re-bound since.
				if (datalist.get(position).getMrid()!=null){
					message.what=CLICK_ITEM_UNBIND;
					message.obj = position;
				}else{
					message.what=CLICK_ITEM_BIND;
					message.obj = position;
				}
				handler.sendMessage(message);
				// Redraws the list at once; the handler only processes the queued message
				// afterwards.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
