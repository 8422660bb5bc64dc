/*
 * Turns follow-up node items into list rows that show a type label, a name and an interval. A view
 * holder stored in each row's tag lets recycled rows skip the view lookups.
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
import com.calvario.yyt.data.SuiFangNodeItem;

import java.util.ArrayList;
import java.util.List;

public class SuiFangProjectNodeAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this with the caller's list, so changes the caller makes to that
     * list show after notifyDataSetChanged.
     */
    List<SuiFangNodeItem> datalist = new ArrayList<>();
    // node type labels, indexed by funtype
    final String[] TypeItems = new String[]{"量表", "复查", "患教"};
    Typeface iconfont;

    public SuiFangProjectNodeAdapter(Context context, List<SuiFangNodeItem> datalist) {
        this.datalist = datalist;
        this.context = context;

        // Loaded once per adapter and applied to every row's icon view in getView.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so the count is simply datalist.size().
        return datalist.size() == 0 ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are reordered or reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.suifang_project_node_item, null);
            holder.rightIcon = (TextView)convertView.findViewById(R.id.right_icon);
            holder.tvNodeTip = (TextView) convertView.findViewById(R.id.tv_node_tip);
            holder.tvNodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
            holder.tvNodeInterval = (TextView) convertView.findViewById(R.id.tv_node_interval);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rightIcon.setTypeface(iconfont);

        // funtype must be a number from 0 to 2. For example, "1" gives the label 复查: followed by a
        // space. A non-number throws NumberFormatException, and a value such as 3 throws
        // ArrayIndexOutOfBoundsException.
        int Type = Integer.parseInt(datalist.get(position).getFuntype());
        String mTypeStr = TypeItems[Type];
        holder.tvNodeTip.setText(mTypeStr + ": ");

        holder.tvNodeName.setText(datalist.get(position).getFucname());
        holder.tvNodeInterval.setText(datalist.get(position).getFuninterval());

        return convertView;
    }

    public class ViewHolder {
        TextView tvNodeTip;
        TextView tvNodeName;
        TextView tvNodeInterval;
        TextView rightIcon;
    }

}
