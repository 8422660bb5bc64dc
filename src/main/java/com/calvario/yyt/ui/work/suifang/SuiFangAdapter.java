/*
 * Feeds an expandable list in which each group is a SuiFangIssueItem labelled by getFutsname. Its
 * children are the SuiFangGroupItem list at the same index in itemArray, labelled by getFugsname.
 * The two lists are matched by position, so itemArray must hold one child list per group. Every
 * group and child view is inflated fresh without using convertView, and IDs are plain positions,
 * which hasStableIds reports as not stable.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;

import java.util.List;

/**
 * 随访项目的适配器
 *
 */

public class SuiFangAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<SuiFangIssueItem> groupArray;/* 组元素数据列表 */
    /**
     * Indexed by group position: itemArray.get(i) holds the children of groupArray.get(i).
     */
    private List<List<SuiFangGroupItem>> itemArray; /* 子元素数据列表 */

    public SuiFangAdapter(List<SuiFangIssueItem> groupArray, List<List<SuiFangGroupItem>> itemArray, Context context) {
        this.groupArray = groupArray;
        this.itemArray = itemArray;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override
    /* 每个组的子元素数目 */
    public int getChildrenCount(int groupPosition) {
        // Requires a child list at groupPosition; an empty list gives a group with no children.
        return itemArray.get(groupPosition).size();
    }

    @Override
    /* 返回组数据 */
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    /* 返回子项数据 */
    public Object getChild(int groupPosition, int childPosition) {
        return itemArray.get(groupPosition).get(childPosition);
    }

    @Override
    /* 返回组ID */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    /* 返回子项ID */
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group: child 0 of every group gets ID 0.
        return childPosition;
    }

    /* 返回组和子列表是否持有稳定的ID*/
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        /** 取得布局 */
        View v = inflater.inflate(R.layout.expandablelv_groups, null);
        /** 根据布局文件获取组件 */
        GroupHolder holder = new GroupHolder(v);
        // The count label is hidden. The arrow starts as the expandable selector image and is
        // swapped to the folded image when the group is collapsed.
        holder.tvGroupNum.setVisibility(View.GONE);
        holder.ivSelector.setImageResource(R.drawable.expandable_selector);  //默认二级列表提示图片
        holder.tvGroup.setText(groupArray.get(groupPosition).getFutsname());
        if (!isExpanded)
            holder.ivSelector.setImageResource(R.drawable.expand_fold);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.expandablelv_childs_sfgroup, null);
        /** 根据布局文件获取组件 */
        ChildHolder holder = new ChildHolder(v);
        // Only the last child of each group except the final group has its text view forced
        // visible. Other children keep the visibility the layout gives them.
        if (groupPosition != groupArray.size() - 1 && childPosition == itemArray.get(groupPosition).size() - 1) {
            holder.tvItem.setVisibility(View.VISIBLE);
        }
        // Guards the lookup below, so no text is set when the group's child list is empty.
        if( itemArray.get(groupPosition).size()>0){
            holder.tvItem.setText(itemArray.get(groupPosition).get(childPosition).getFugsname());
        }
        // INVISIBLE rather than GONE keeps the count label's space in the row.
        holder.tvNum.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    /* 子项是否可选中 */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        private TextView tvGroup;
        ImageView ivSelector;
        private TextView tvGroupNum;

        public GroupHolder(View v) {
            tvGroup = v.findViewById(R.id.textGroup);
            ivSelector = v.findViewById(R.id.iv_selector);
            tvGroupNum = v.findViewById(R.id.text_group_num);
        }
    }
    class ChildHolder {
        private TextView tvItem;
        ImageView ivAvatar;
        private TextView tvNum;

        public ChildHolder(View v) {
            tvItem = v.findViewById(R.id.textChild);
            ivAvatar = v.findViewById(R.id.iv_avatar);
            tvNum = v.findViewById(R.id.text_num);
        }
    }

}
