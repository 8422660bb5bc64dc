/*
 * Adapts a list of ImageItem to grid cells, each showing the image through the image loader plus a
 * marker when the item is selected. The list is held as passed in, so when the caller changes
 * items or their isSelected flags, the grid reflects them after notifyDataSetChanged.
 */
package com.calvario.yyt.ui.medicalRec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册内图片的网格适配器：显示缩略图（没有缩略图时用原图），已选的图片带选中标记。
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mDataList;

    public ImageGridAdapter(Context context, List<ImageItem> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before data exists.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the grid's layout params apply to the
            // cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
            holder = new ViewHolder();
            holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_grid_image);
            holder.selectedTv = (TextView) convertView.findViewById(R.id.tv_grid_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = mDataList.get(position);
        String path = TextUtils.isEmpty(item.thumbnailPath) ? item.sourcePath : item.thumbnailPath;
        ImageLoader.getInstance().displayImage("file://" + path, holder.imageIv);
        // 选中状态保存在ImageItem里，复用的格子也按数据显示
        holder.selectedTv.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the two child views per recycled cell so findViewById runs only when a cell is first
     * inflated.
     */
    class ViewHolder {
        ImageView imageIv;
        TextView selectedTv;
    }
}
