/*
 * Binds each SuiFangMrPlanItem to a row that shows a combined name line, the plan's short name and
 * an optional date. The list is the caller's own object, so changes the caller makes to it appear
 * after notifyDataSetChanged. Rows are reused through a ViewHolder kept in the view tag, and every
 * field is rewritten on each bind so recycled rows never keep stale text.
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
import com.calvario.yyt.data.SuiFangMrPlanItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案详情
 */
public class DetailSuifangPlanAdapter extends BaseAdapter {
    Context context;
    Typeface iconfont;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    List<SuiFangMrPlanItem> datalist = new ArrayList<>();
    public DetailSuifangPlanAdapter(Context context,List<SuiFangMrPlanItem> datalist) {
        // Keeps the caller's list itself, not a copy, replacing the field's initial empty list.
        this.datalist = datalist;
        this.context = context;
        // Loaded once per adapter and reused for every row.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, for example 0 for an empty list and 3 for three
        // items.
        return datalist.size() == 0 ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Its child views are found
        // once and cached in the holder.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.suifang_detail_plan_item,
                    null);
            holder.rightIcon = (TextView) convertView.findViewById(R.id.right_icon);
            holder.tvIssueName = (TextView) convertView.findViewById(R.id.tv_issue_name);
            holder.tvProjectName = (TextView) convertView.findViewById(R.id.tv_project_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rightIcon.setTypeface(iconfont);
        // Joins two names with a hyphen. For example, a futsname of "A" and a fugsname of "B" show
        // as "A-B".
        holder.tvIssueName.setText(datalist.get(position).getFutsname()+"-"+
                datalist.get(position).getFugsname());
        holder.tvProjectName.setText(datalist.get(position).getFupsname());
        if(datalist.get(position).getFurdate() != null) {
            String dateFormat = sdf.format(datalist.get(position).getFurdate());
            holder.tvTime.setText(dateFormat);
        } else {
            // The date is cleared explicitly because a recycled row would otherwise still show the
            // previous item's date.
            holder.tvTime.setText("");
        }
        return convertView;
    }

    public class ViewHolder {
        TextView rightIcon;
        TextView tvIssueName;
        TextView tvProjectName;
        TextView tvTime;
    }
}
