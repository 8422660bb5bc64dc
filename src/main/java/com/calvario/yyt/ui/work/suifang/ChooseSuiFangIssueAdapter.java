/*
 * Adapter for a single-choice list of follow-up topics. Each row shows the topic's short name and
 * full name from SuiFangIssueItem. Rows are recycled through a ViewHolder kept in the view tag.
 * The item id is the row position, so callers map a selection back to an item with getItem.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangIssueItem;

import java.util.List;

/**
 * 随访课题单选列表的适配器，每行显示课题简称和名称。
 */
public class ChooseSuiFangIssueAdapter extends BaseAdapter {
    private Context context;
    private List<SuiFangIssueItem> datalist;

    public ChooseSuiFangIssueAdapter(Context context, List<SuiFangIssueItem> datalist) {
        this.context = context;
        this.datalist = datalist;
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
        // The id is the position and not a value from the item, so ids are not stable if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run only for new rows. For a recycled row the holder stored
        // in the tag gives the same two TextViews back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_sui_fang_issue_item, parent, false);
            holder = new ViewHolder();
            holder.tvIssueSname = (TextView) convertView.findViewById(R.id.tv_issue_sname);
            holder.tvIssueName = (TextView) convertView.findViewById(R.id.tv_issue_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both text fields are written on every call, so a recycled row never keeps the texts of
        // its earlier item.
        holder.tvIssueSname.setText(datalist.get(position).getFutsname());
        holder.tvIssueName.setText(datalist.get(position).getFutname());
        return convertView;
    }

    class ViewHolder {
        TextView tvIssueSname;
        TextView tvIssueName;
    }
}
