/*
 * BaseAdapter that inflates itemLayout for each new row, loads each avatar through the ImageLoader
 * singleton and sets the member name. Rows are recycled through a ViewHolder stored in each view's
 * tag.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会诊组成员列表：头像和姓名。持有调用方的列表，调用方改动后 notifyDataSetChanged。
 * 行布局可由子类换成带勾选框 item_cb 的布局。
 */
public class ConsultationUserAdapter extends BaseAdapter {
    private Context context;
    private List<CUser> datalist;
    DisplayImageOptions options;
    /**
     * Read only when a row is inflated, so a subclass must set it before the first getView;
     * recycled rows keep the layout they were inflated with.
     */
    protected int itemLayout = R.layout.message_member_item;

    public ConsultationUserAdapter(Context context, List<CUser> datalist) {
        this.context = context;
        this.datalist = datalist;
        // Built once per adapter and shared by all rows; the doctor drawable shows while loading
        // and on failure, and RGB_565 uses 2 bytes per pixel instead of 4, dropping alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
            // Stays null for any layout without item_cb; the field is public so code outside this
            // adapter can reach it.
            holder.cbChoose = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar path is appended to a fixed host prefix, and both avatar and name are read
        // from the caller's list at this position.
        ImageLoader.getInstance().displayImage("http://www.app-server.example" + datalist.get(position).getUheadportrait(),
                holder.ivAvatar, options);
        holder.tvName.setText(datalist.get(position).getUname());
        return convertView;
    }

    public static class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvName;
        public CheckBox cbChoose;
    }
}
