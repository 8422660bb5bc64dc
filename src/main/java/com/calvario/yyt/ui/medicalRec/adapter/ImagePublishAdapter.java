/*
 * Adapts the chosen images to a grid that ends with an add tile while fewer than
 * CustomConstants.MAX_IMAGE_SIZE images are chosen. Positions below the list size are images, and
 * the position equal to it is the add tile, for which getItem returns null. setImagePublishList
 * swaps the list without notifying, so the caller must call notifyDataSetChanged itself.
 */
package com.calvario.yyt.ui.medicalRec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.util.CustomConstants;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附件图片网格：已选图片之后跟一个加号格子（未满9张时），调用方按位置等于图片数判断点的是加号。
 */
public class ImagePublishAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mDataList;

    public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    /**
     * 换成新的图片列表，调用方随后notifyDataSetChanged
     */
    public void setImagePublishList(List<ImageItem> dataList) {
        this.mDataList = dataList;
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getCount() {
        // 满9张时不再显示加号
        int size = getDataSize();
        // With N images below the limit there are N + 1 cells, otherwise exactly N; if the limit
        // is 9, 3 images give 4 cells and 9 images give 9.
        return size < CustomConstants.MAX_IMAGE_SIZE ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // null marks the add tile; a null list also yields null for every position.
        return position < getDataSize() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_grid, parent, false);
        }
        // No view holder is used, so the ImageView is looked up on every bind.
        ImageView imageIv = (ImageView) convertView.findViewById(R.id.iv_publish_image);
        if (position < getDataSize()) {
            ImageLoader.getInstance().displayImage("file://" + mDataList.get(position).sourcePath, imageIv);
        } else {
            // Cancels any pending load bound to a recycled view, so a late image load cannot
            // overwrite the add icon.
            ImageLoader.getInstance().cancelDisplayTask(imageIv);
            imageIv.setImageResource(R.drawable.icon_addpic_focused);
        }
        return convertView;
    }
}
