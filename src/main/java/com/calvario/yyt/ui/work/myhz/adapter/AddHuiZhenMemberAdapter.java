package com.calvario.yyt.ui.work.myhz.adapter;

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

import java.util.HashMap;
import java.util.List;

/**
 * 邀请会诊成员的多选列表。勾选状态按行号记在 isSelected 中，由界面在点击时写入。
 */
public class AddHuiZhenMemberAdapter extends BaseAdapter {
    private Context context;
    private List<CUser> datalist;
    private static HashMap<Integer, Boolean> isSelected;
    DisplayImageOptions options;

    public AddHuiZhenMemberAdapter(Context context, List<CUser> datalist) {
        this.context = context;
        this.datalist = datalist;
        isSelected = new HashMap<Integer, Boolean>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_huizhen_member_item, parent, false);
            holder = new ViewHolder();
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.cbChoose = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("http://www.app-server.example" + datalist.get(position).getUheadportrait(),
                holder.ivAvatar, options);
        holder.tvName.setText(datalist.get(position).getUname());
        holder.cbChoose.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvName;
        public CheckBox cbChoose;
    }
}
