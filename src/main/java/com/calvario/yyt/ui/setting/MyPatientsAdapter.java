package com.calvario.yyt.ui.setting;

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
 * 患者列表
 */
public class MyPatientsAdapter extends BaseAdapter {
    private List<FriendItem> mData;
    private LayoutInflater inflater;
    DisplayImageOptions options;

    public MyPatientsAdapter(Context context, List<FriendItem> data) {
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_patient, parent, false);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendItem item = mData.get(position);
        holder.tvName.setText(item.getUname());
        ImageLoader.getInstance().displayImage("http://www.app-host.example" + item.getUheadportrait(), holder.ivAvatar, options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }
}
