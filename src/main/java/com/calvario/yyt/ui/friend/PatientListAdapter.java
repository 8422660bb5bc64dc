package com.calvario.yyt.ui.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.FriendItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会话组里的“医患交流”：保存的患者。groupArray和itemArray一一对应，由调用方更新后notifyDataSetChanged
 */
public class PatientListAdapter extends BaseExpandableListAdapter {
    private List<String> groupArray;
    private List<List<FriendItem>> itemArray;
    private LayoutInflater inflater;
    DisplayImageOptions options;

    public PatientListAdapter(List<String> groupArray, List<List<FriendItem>> itemArray, Context context) {
        this.groupArray = groupArray;
        this.itemArray = itemArray;
        this.inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemArray.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.expandablelv_groups, null);
        TextView tvGroup = (TextView) view.findViewById(R.id.textGroup);
        TextView tvGroupNum = (TextView) view.findViewById(R.id.text_group_num);
        ImageView ivSelector = (ImageView) view.findViewById(R.id.iv_selector);
        tvGroup.setText(groupArray.get(groupPosition));
        tvGroupNum.setText(itemArray.get(groupPosition).size() + "人");
        ivSelector.setImageResource(isExpanded ? R.drawable.expandable_selector : R.drawable.expand_fold);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.expandablelv_childs, null);
        TextView tvItem = (TextView) view.findViewById(R.id.textChild);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        view.findViewById(R.id.text_num).setVisibility(View.GONE);
        FriendItem item = itemArray.get(groupPosition).get(childPosition);
        tvItem.setText(item.getUname());
        ImageLoader.getInstance().displayImage("http://www.app-host.example" + item.getUheadportrait(), ivAvatar, options);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
