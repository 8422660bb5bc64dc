/*
 * Adapter for an expandable list in which groupArray gives each group's title and itemArray gives
 * the Expertgroup children at the same index. The two lists must therefore have the same length
 * and order. Each group header shows its child count, and each child shows a name and a remote
 * icon loaded with Universal Image Loader.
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
import com.calvario.yyt.data.Expertgroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConsultationListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupArray;
    private List<List<Expertgroup>> itemArray;
    private LayoutInflater inflater;
    DisplayImageOptions options;
    public ConsultationListAdapter(List<String> groupArray,List<List<Expertgroup>> itemArray,Context context) {
        this.groupArray = groupArray;
        this.itemArray = itemArray;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The same placeholder image is used while loading and on failure. Images are cached in
        // memory and on disk, and RGB_565 stores two bytes per pixel instead of the four used by
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.discu)//设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.discu)//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
    }

    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Throws if itemArray is shorter than groupArray, because the index comes from the group
        // count.
        return itemArray.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return groupArray.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return itemArray.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions and hasStableIds returns false, so ids change whenever the lists
        // change.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each holder is
        // freshly built and never stored as a tag.
        View view = inflater.inflate(R.layout.expandablelv_groups,null);
        GroupHolder holder = new GroupHolder(view);
        // The header shows the child count followed by "个"; three children, for example, give
        // "3个".
        holder.tvGroupNum.setText(itemArray.get(groupPosition).size() + "个");
        holder.ivSelector.setImageResource(R.drawable.expandable_selector);
        holder.tvGroup.setText(groupArray.get(groupPosition));
        // The selector image set just above stays only while the group is expanded; a collapsed
        // group shows expand_fold instead.
        if (!isExpanded) {
            holder.ivSelector.setImageResource(R.drawable.expand_fold);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.expandablelv_childs, null);
        ChildHolder holder = new ChildHolder(view);
        // tvItem is made visible only for the last child of each group except the final group; all
        // other children keep the layout's visibility.
        if (groupPosition != groupArray.size() - 1) {
            if (childPosition == itemArray.get(groupPosition).size() - 1) {
                holder.tvItem.setVisibility(View.VISIBLE);
            }
        }
        holder.tvNum.setVisibility(View.GONE);
        holder.tvItem.setText(itemArray.get(groupPosition).get(childPosition).getEgname());
        // The icon path from getEgiconurl is appended to a fixed base address, and the options set
        // in the constructor supply the placeholder and caching.
        ImageLoader.getInstance().displayImage
                ( "http://www.resource.example" + itemArray.get(groupPosition).get(childPosition).getEgiconurl(),
                        holder.ivAvatar,options);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks up the header's three views once, right after inflation.
     */
    class GroupHolder{
        ImageView ivSelector;
        private TextView tvGroup;
        private TextView tvGroupNum;

        public GroupHolder(View view){
            this.tvGroup = (TextView) view.findViewById(R.id.textGroup);
            ivSelector = (ImageView) view.findViewById(R.id.iv_selector);
            this.tvGroupNum = (TextView) view.findViewById(R.id.text_group_num);
        }
    }
    /**
     * Looks up the child row's name, avatar and number views once, right after inflation.
     */
    class ChildHolder{
        private TextView tvItem;
        private TextView tvNum;
        ImageView ivAvatar;
        public ChildHolder(View view){
            this.tvItem = (TextView) view.findViewById(R.id.textChild);
            this.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            this.tvNum = (TextView) view.findViewById(R.id.text_num);
        }
    }
}
