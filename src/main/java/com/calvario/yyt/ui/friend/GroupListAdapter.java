/*
 * Adapts a label list and nested GroupItem lists for an ExpandableListView: each index in the
 * label list is one group, and the child list at the same index supplies its rows. Group rows show
 * the label, the child count and a fold icon; child rows show a chat's name, member count and
 * portrait loaded through Universal Image Loader. The adapter keeps the caller's lists by
 * reference, so callers change them in place and then call notifyDataSetChanged.
 */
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
import com.calvario.yyt.data.GroupItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupListAdapter extends BaseExpandableListAdapter {
 private Context context;
 private LayoutInflater inflater;
 private List<String> groupArray;
private List<List<GroupItem>> itemArray;
 DisplayImageOptions options;

 public GroupListAdapter(List<String> groupArray,List<List<GroupItem>> itemArray, Context context) {
  this.groupArray=groupArray;
  this.itemArray=itemArray;
  this.context = context;
  this.inflater = LayoutInflater.from(context);
     // Portraits show the doctor drawable while loading and on failure, are cached in memory and
     // on disk, and are decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for
     // ARGB_8888.
     options = new DisplayImageOptions.Builder()
             .showImageOnLoading(R.drawable.doctor)
             .showImageOnFail(R.drawable.doctor)
             .cacheInMemory(true)
             .cacheOnDisk(true)
             .bitmapConfig(Bitmap.Config.RGB_565)
             .build();

 }

 /**
  * 组的数目
  */
 @Override
 public int getGroupCount() {
  return groupArray.size();

 }

 /**
  * 组中child的数目
  */
 @Override
 public int getChildrenCount(int groupPosition) {
  // Requires itemArray to hold a child list for every index of groupArray, otherwise get throws
  // IndexOutOfBoundsException.
  return itemArray.get(groupPosition).size();

 }

 /**
  * 指定位置的组
  */
 @Override
 public Object getGroup(int groupPosition) {
  return groupArray.get(groupPosition);

 }

 /**
  * group中每个child
  */
 @Override
 public Object getChild(int groupPosition, int childPosition) {
  return itemArray.get(groupPosition).get(childPosition);

 }

 /**
  * group的Id
  */
 @Override
 public long getGroupId(int groupPosition) {
  // Ids are plain positions, consistent with hasStableIds returning false.
  return groupPosition;

 }

 /**
  * group中child的Id
  */
 @Override
 public long getChildId(int groupPosition, int childPosition) {
  return childPosition;

 }

 /**
  * 是否稳定Ids，可以认为是组ID,可能选“是”,则ID必须唯一
  */
 @Override
 public boolean hasStableIds() {
  return false;

 }

 /**
  * 总的View作为组View （group里的一行）
  */
 @Override
 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
  // Inflates a fresh row on every call and ignores convertView, so no state carries over from a
  // recycled row.
  View view = inflater.inflate(R.layout.expandablelv_groups, null);
  final GroupHolder holder = new GroupHolder(view);
     holder.tvGroupNum.setText(itemArray.get(groupPosition).size()+"个");
  //设置伸缩组图标
  holder.ivSelector.setImageResource(R.drawable.expandable_selector);
  holder.tvGroup.setText(groupArray.get(groupPosition));
  // The selector drawable is set first and replaced by the fold drawable when the group is
  // collapsed, so expanded groups keep the selector.
  if (!isExpanded) {
   holder.ivSelector.setImageResource(R.drawable.expand_fold);
  }
  return view;

 }

 /**
  * group中child的view
  */
 @Override
 public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
              View convertView, ViewGroup parent) {
  View view = inflater.inflate(R.layout.expandablelv_childs, null);
  ChildHolder holder = new ChildHolder(view);
  //非最后一组的最后一个child显示名称
  if (groupPosition != groupArray.size()-1 && childPosition == itemArray.get(groupPosition).size()-1) {
   holder.tvItem.setVisibility(View.VISIBLE);
  }
     holder.tvNum.setText(itemArray.get(groupPosition).get(childPosition).getDgmembernum()+"人");
  holder.tvItem.setText(itemArray.get(groupPosition).get(childPosition).getDgname());
     // The image address is the fixed host prefix followed by the item's portrait path.
     ImageLoader.getInstance().displayImage("http://www.app-host.example"+itemArray.get(groupPosition).get(childPosition).getDgportrait(),holder.ivAvatar,options);
  return view;

 }

 @Override
 public boolean isChildSelectable(int groupPosition, int childPosition) {
  return true;

 }

 //存放group布局内组件
 class GroupHolder {
  ImageView ivSelector;
  private TextView tvGroup;
     private TextView tvGroupNum;

  public GroupHolder(View view) {
   this.tvGroup = (TextView) view.findViewById(R.id.textGroup);
   this.ivSelector = (ImageView) view.findViewById(R.id.iv_selector);
      this.tvGroupNum=(TextView) view.findViewById(R.id.text_group_num);
  }
 }

 //存放child布局组件
 class ChildHolder {
  private TextView tvItem;
     ImageView ivAvatar;
     private TextView tvNum;

  public ChildHolder(View view) {
   this.tvItem = (TextView) view.findViewById(R.id.textChild);
      this.ivAvatar=(ImageView)view.findViewById(R.id.iv_avatar);
      this.tvNum=(TextView)view.findViewById(R.id.text_num);
  }
 }
}
