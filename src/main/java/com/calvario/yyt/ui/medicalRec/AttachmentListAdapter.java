/*
 * Shows a case's attachments as rows of type name, recording date, abstract and image count.
 * getView uses the ViewHolder pattern: the four TextViews are looked up once per inflated row and
 * kept in its tag. Type keys are turned into display names through the MA type list from
 * GlobelDataCenter, which is searched on every bind.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 新建病案界面的附件列表：类型、记录时间、摘要和图片数。
 */
public class AttachmentListAdapter extends BaseAdapter {
    private Context context;
    private List<AttachmentItem> datalist;
    /**
     * Shows only year, month and day; the time of day is not displayed.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public AttachmentListAdapter(Context context, List<AttachmentItem> datalist) {
        this.context = context;
        this.datalist = datalist;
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
        // A holder is built only for a newly inflated row; recycled rows get theirs back through
        // getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment_list, parent, false);
            holder = new ViewHolder();
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_attachment_type);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_attachment_time);
            holder.abstractTv = (TextView) convertView.findViewById(R.id.tv_attachment_abstract);
            holder.imgsTv = (TextView) convertView.findViewById(R.id.tv_attachment_imgs);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachmentItem item = datalist.get(position);
        holder.typeTv.setText(formatType(item.getMatype()));
        // A missing record time shows as blank instead of being formatted.
        holder.timeTv.setText(item.getMarecordtime() == null ? "" : sdf.format(item.getMarecordtime()));
        holder.abstractTv.setText(item.getMaabstract());
        // The count is the size of the item's image list, so that list must not be null.
        holder.imgsTv.setText("图片" + item.getList().size() + "张");
        return convertView;
    }

    /**
     * 类型存的是资料类型列表的key，显示对应的名称；找不到时原样显示
     */
    private String formatType(String type) {
        // A linear scan on every bind; the first pair whose key equals type wins. Pairs with a
        // null key are skipped, so a null type matches nothing and comes back as null.
        List<KeyValuePair> list = GlobelDataCenter.create(MyApplication.getContext()).getMATypeList();
        for (KeyValuePair pair : list) {
            if (pair.getKey() != null && pair.getKey().equals(type)) {
                return pair.getValue();
            }
        }
        return type;
    }

    class ViewHolder {
        TextView typeTv;
        TextView timeTv;
        TextView abstractTv;
        TextView imgsTv;
    }
}
