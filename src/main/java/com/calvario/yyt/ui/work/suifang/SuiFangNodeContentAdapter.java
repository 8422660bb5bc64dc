/*
 * Binds each SuiFangContentItem to a row that shows its fucname and an icon-font glyph, reusing
 * rows through a ViewHolder kept in the view's tag.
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
import com.calvario.yyt.data.SuiFangContentItem;

import java.util.ArrayList;
import java.util.List;

public class SuiFangNodeContentAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, so the caller's changes to that list
     * show after notifyDataSetChanged.
     */
    List<SuiFangContentItem> datalist = new ArrayList<SuiFangContentItem>();

    Context context;

    Typeface iconfont;

    public SuiFangNodeContentAdapter(Context context, List<SuiFangContentItem> datalist) {
        this.datalist = datalist;
        this.context = context;
        // The icon font is loaded once per adapter and applied to every row's rightIcon.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, so an empty list gives 0 rows.
        int size = datalist.size() == 0 ? 0 : datalist.size();
        return size;
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its
        // TextViews are cached in a ViewHolder. Recycled rows get their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.suifang_project_node_item, null);

            holder.rightIcon = (TextView) convertView.findViewById(R.id.right_icon);
            holder.tvNodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
            holder.tvNodeInterval = (TextView) convertView.findViewById(R.id.tv_node_interval);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rightIcon.setTypeface(iconfont);
        // 日期间隔目前为隐藏状态
        holder.tvNodeName.setText(datalist.get(position).getFucname());
        holder.tvNodeInterval.setVisibility(View.GONE);
        return convertView;
    }

    public class ViewHolder {

        TextView rightIcon, tvNodeName, tvNodeInterval;
    }

}
