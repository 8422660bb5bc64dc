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

public class FriendoooAdapter extends BaseExpandableListAdapter {
	private List<String> groupArray;
	private List<List<FriendItem>> itemArray;
	private Context context;
	private LayoutInflater inflater;
	DisplayImageOptions options;

	public FriendoooAdapter(List<String> groupArray,
                            List<List<FriendItem>> itemArray, Context context) {
		this.groupArray = groupArray;
		this.itemArray = itemArray;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctor)
				.showImageOnFail(R.drawable.doctor) // 设置图片下载失败在ImageView中的显示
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View layout = inflater.inflate(R.layout.expandablelv_groups, null);
		GroupHolder holder = new GroupHolder(layout);
		holder.tvGroupNum.setText(itemArray.get(groupPosition).size() + "人");
		holder.ivSelector.setImageResource(R.drawable.expandable_selector);
		holder.tvGroup.setText(groupArray.get(groupPosition));
		if (!isExpanded) {
			holder.ivSelector.setImageResource(R.drawable.expand_fold);
		}
		return layout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View layout = inflater.inflate(R.layout.expandablelv_childs, null);
		ChildHolder holder = new ChildHolder(layout);
		if (groupPosition != (groupArray.size() - 1)) {

			if (childPosition == (itemArray.get(groupPosition).size() - 1)) {
				holder.tvItem.setVisibility(View.VISIBLE);
			}
		}

		holder.tvNum.setVisibility(View.GONE);
		holder.tvItem.setText(itemArray.get(groupPosition).get(childPosition)
                .getFremark());
		ImageLoader.getInstance().displayImage(
				"http://www.calvario.net"
						+ itemArray.get(groupPosition).get(childPosition)
                        .getUheadportrait(), holder.ivAvatar, options);
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {

		private TextView tvGroup, tvGroupNum;
		ImageView ivSelector;

		public GroupHolder(View view) {
			tvGroup = (TextView) view.findViewById(R.id.textGroup);
			ivSelector = (ImageView) view.findViewById(R.id.iv_selector);
			tvGroupNum = (TextView) view.findViewById(R.id.text_group_num);
		}
	}

	class ChildHolder {
		private TextView tvItem, tvNum;
		ImageView ivAvatar;

		public ChildHolder(View view) {
			tvItem = (TextView) view.findViewById(R.id.textChild);
			ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			tvNum = (TextView) view.findViewById(R.id.text_num);
		}
	}
}
