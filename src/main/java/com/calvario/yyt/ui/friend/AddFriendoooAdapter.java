/*
 * Shows people as rows with a name and an avatar loaded through Universal Image Loader. The public
 * constructor fixes the friend row layout and FriendItem data. The protected one lets subclasses
 * pass any list and layout, and override bindItem to map their own item type onto showItem.
 * getView inflates only when no row is recycled and always rebinds.
 */
package com.calvario.yyt.ui.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.FriendItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 添加好友页“相关的人”一行的头像和姓名（患者列表、医患交流列表沿用）
 */
public class AddFriendoooAdapter extends BaseAdapter {
    /**
     * Typed as List<?> so subclasses can hold other item types; bindItem does the cast.
     */
    private List<?> mData;
    private LayoutInflater inflater;
    private int layoutId;
    DisplayImageOptions options;

    public AddFriendoooAdapter(Context context, List<FriendItem> data) {
        this(context, data, R.layout.item_add_friend);
    }

    protected AddFriendoooAdapter(Context context, List<?> data, int layoutId) {
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        // The same placeholder is used while loading and on failure. Images are cached in memory
        // and on disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        bindItem(convertView, mData.get(position));
        return convertView;
    }

    protected void bindItem(View row, Object data) {
        FriendItem item = (FriendItem) data;
        // The item's avatar path is appended to a fixed host prefix to form the image URL.
        showItem(row, item.getUname(), "http://www.calvario.net" + item.getUheadportrait());
    }

    protected void showItem(View row, String name, String imageUrl) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        // Views are looked up by id on every bind, so any layout passed in must contain tv_name
        // and iv_avatar.
        ImageLoader.getInstance().displayImage(imageUrl, (ImageView) row.findViewById(R.id.iv_avatar), options);
    }
}
