package com.calvario.yyt.ui.medicalRec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.util.ImageBucket;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表适配器：封面（相册第一张图）、相册名和图片数。
 */
public class ImageBucketAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBucket> mDataList;

    public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = mDataList.get(position);
        ImageView coverIv = (ImageView) convertView.findViewById(R.id.iv_bucket_cover);
        ((TextView) convertView.findViewById(R.id.tv_bucket_name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.tv_bucket_count)).setText("(" + bucket.count + ")");
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).sourcePath, coverIv);
        }
        return convertView;
    }
}
