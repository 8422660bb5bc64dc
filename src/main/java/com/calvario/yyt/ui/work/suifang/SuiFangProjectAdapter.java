/*
 * Adapter for follow-up plan lists. Each row shows the plan name and its creation date. When
 * showFlag equals "show_chooose", each row also shows a checkbox whose state comes from a static
 * map that links row position to a checked flag. The screen updates that map through getIsSelected
 * and the list redraws it.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangProjectItem;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 随访方案列表适配器。"show_chooose" 模式下每行显示一个勾选框，勾选状态按行号记在 isSelected 中。
 */
public class SuiFangProjectAdapter extends BaseAdapter {
    private Context context;
    private List<SuiFangProjectItem> datalist;
    private String showFlag;
    /**
     * One formatter per adapter. It gives only the date part of the creation time, such as 2-digit
     * month and day after a 4-digit year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The map is static and the constructor replaces it, so getIsSelected returns the map of the
     * most recently created adapter.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public SuiFangProjectAdapter(Context context, List<SuiFangProjectItem> datalist, String showFlag) {
        this.context = context;
        this.datalist = datalist;
        this.showFlag = showFlag;
        // A new adapter starts with nothing checked.
        isSelected = new HashMap<Integer, Boolean>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.suifang_project_choose_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_project_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_project_time);
            holder.cbChoose = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SuiFangProjectItem item = datalist.get(position);
        holder.tvName.setText(item.getFupname());
        // A plan with no creation time gets an empty label, not a null error.
        holder.tvTime.setText(item.getFuptime() != null ? "创建时间:" + sdf.format(item.getFuptime()) : "");
        // The checkbox visibility is set on every call, because a recycled row could come from a
        // list built in another mode.
        holder.cbChoose.setVisibility("show_chooose".equals(showFlag) ? View.VISIBLE : View.GONE);
        // 勾选状态取自行号，没有记录的行为未选
        holder.cbChoose.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static class ViewHolder {
        TextView tvName;
        TextView tvTime;
        CheckBox cbChoose;
    }
}
