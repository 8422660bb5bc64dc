/*
 * List adapter for consultation groups. getView recycles rows through a ViewHolder kept in the row
 * tag, then fills the icon, name, diagnosis and introduction of the Expertgroup at that position.
 * Icons load asynchronously through Universal Image Loader with the options built once in the
 * constructor. The list is held by reference, so changes to it show after the adapter is notified.
 */
package com.calvario.yyt.ui.work.myhz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会诊组列表（专家、多学科、普通）：图标、名称、擅长病种和简介。
 */
public class HuiZhenListAdapter extends BaseAdapter {
    private Context context;
    private List<Expertgroup> datalist;
    DisplayImageOptions options;

    public HuiZhenListAdapter(Context context, List<Expertgroup> datalist) {
        this.context = context;
        this.datalist = datalist;
        // The doctor drawable shows while an icon loads and when it fails. Images are cached in
        // memory and on disk, and RGB_565 uses half the memory per pixel of ARGB_8888.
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
        // A new row is inflated only when the list has no recycled view, and its child views are
        // looked up once and stored in the tag. A recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.huizhen_group_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.iv_egicon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_egname);
            holder.tvDiagnosis = (TextView) convertView.findViewById(R.id.tv_egdiagnosis);
            holder.tvIntroduction = (TextView) convertView.findViewById(R.id.tv_egintroduction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Expertgroup item = datalist.get(position);
        // The icon path from the item is appended to the fixed server base address. A null path
        // would be appended as the text "null".
        ImageLoader.getInstance().displayImage("http://www.app-server.example" + item.getEgiconurl(), holder.ivIcon, options);
        holder.tvName.setText(item.getEgname());
        // The labels are prefixed here, so a missing value shows as "null" after the label.
        holder.tvDiagnosis.setText("擅长病种: " + item.getEgdiagnosis());
        holder.tvIntroduction.setText("简介: " + item.getEgintroduction());
        return convertView;
    }

    class ViewHolder {
        CircleImageView ivIcon;
        TextView tvName;
        TextView tvDiagnosis;
        TextView tvIntroduction;
    }
}
