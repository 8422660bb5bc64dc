/*
 * Binds a list of YingXiangItem records to rows of the yingxiang_item layout for an AdapterView.
 * Row views are reused through a ViewHolder kept in each view's tag. The adapter keeps the list
 * reference it was given, so the caller's later edits to that list show up after
 * notifyDataSetChanged. Each bind writes every text field, blanking any whose source value is
 * null.
 */
package com.calvario.yyt.ui.work.yingxiang;

import android.content.Context;
import android.graphics.Typeface;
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

public class MyYingXiangListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Shows record times as zero-padded year-month-day only, dropping the time of day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The constructor overwrites this with the caller's list, so adapter and caller share one list
	 * object; a null list makes getCount throw.
	 */
	List<YingXiangItem> datalist = new ArrayList<YingXiangItem>();

	/**
	 * Loaded once per adapter from the app's assets, then applied to each row's icon view on bind.
	 */
	Typeface iconfont;

	public MyYingXiangListAdapter(Context context,
			List<YingXiangItem> datalist) {
		super();
		this.context = context;
		this.datalist = datalist;
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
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
		// Row ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public class ViewHolder {
		TextView tvName;
		TextView tvMaurl;
		TextView tvMadicomno;
		TextView tvModsInStudy;
		TextView tvSI;
		TextView tvMadicomdesc;
		TextView tvMarecordtime;
		TextView tvMadicomtime;
		TextView tvRightIcon;
		TextView tvBind;
		TextView tvDelete;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its views looked up; a recycled convertView brings
		// its holder back through the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params declared on the row's root element are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yingxiang_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_name);
			holder.tvMaurl = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_maurl);
			holder.tvMadicomno = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_madicomno);
			holder.tvModsInStudy = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_mods_in_study);
			holder.tvSI = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_si);
			holder.tvMadicomdesc = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_madicomdesc);
			holder.tvMarecordtime = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_marecordtime);
			holder.tvMadicomtime = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_madicomtime);
			holder.tvRightIcon = (TextView) convertView
					.findViewById(R.id.tv_right_icon);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_bind);
			holder.tvBind = (TextView) convertView
					.findViewById(R.id.tv_yingxiang_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each optional field is set only when non-null. A null clears whatever text the recycled
		// row already showed.
		holder.tvName.setText(datalist.get(position).getMaenglishname());
		// Set on every bind, so the icon font is in place whether the row is new or recycled.
		holder.tvRightIcon.setTypeface(iconfont);

		if (datalist.get(position).getMaurl() != null)
			holder.tvMaurl.setText(datalist.get(position).getMaid());
		else
			holder.tvMaurl.setText("");

		if (datalist.get(position).getMadicomno() != null)
			holder.tvMadicomno.setText(datalist.get(position).getMadicomno());
		else
			holder.tvMadicomno.setText("");

		if (datalist.get(position).getMadicommods() != null)
			holder.tvModsInStudy.setText(datalist.get(position)
					.getMadicommods());
		else
			holder.tvModsInStudy.setText("");

		// Both parts must be non-null; madicoms comes first, so madicoms 3 and madicomi 12 show as
		// "3/12", and if either is null the field is blanked.
		if (datalist.get(position).getMadicomi() != null
				&& datalist.get(position).getMadicoms() != null)
			holder.tvSI.setText(datalist.get(position).getMadicoms() + "/"
					+ datalist.get(position).getMadicomi());
		else
			holder.tvSI.setText("");

		if (datalist.get(position).getMadicomdesc() != null)
			holder.tvMadicomdesc.setText(datalist.get(position)
					.getMadicomdesc());
		else
			holder.tvMadicomdesc.setText("");

		// Goes through sdf, so only the date part of the record time is shown.
		if (datalist.get(position).getMarecordtime() != null)
			holder.tvMarecordtime.setText(sdf.format(datalist.get(position)
					.getMarecordtime()));
		else
			holder.tvMarecordtime.setText("");

		if (datalist.get(position).getMadicomtime() != null)
			holder.tvMadicomtime.setText(datalist.get(position).getMadicomtime());
		else
			holder.tvMadicomtime.setText("");

		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.tvBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

}
