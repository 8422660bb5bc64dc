/*
 * Binds a list of call members to grid cells that show each member's name and round avatar.
 * getView reuses recycled cells through a ViewHolder stored in the view tag, then fills in the
 * name and starts an asynchronous avatar load with Universal Image Loader. The member list is held
 * by reference and read on every call, so the count and contents follow that list.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通话成员头像列表
 */
public class CallOnLineMemberAdapter extends BaseAdapter {
    private Context context;
    private List<Member> mFriendData;
    DisplayImageOptions options;

    public CallOnLineMemberAdapter(Context context, List<Member> mFriendData) {
        this.context = context;
        this.mFriendData = mFriendData;
        // Built once and shared by every cell; the same drawable is shown while loading and on
        // failure, and RGB_565 decoding uses less memory per bitmap.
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
        return mFriendData.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no cell is available to recycle. Inflate one and cache its
        // child views in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_friend_push, null);
            holder = new ViewHolder();
            holder.nameTv = convertView.findViewById(R.id.tv_friend_name);
            holder.avatarIv = convertView.findViewById(R.id.iv_friend_avatar);
            holder.addBtn = convertView.findViewById(R.id.btn_friend_add);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text colour and the hidden add button are applied on every bind, so recycled and new
        // cells look the same.
        holder.nameTv.setTextColor(context.getResources().getColor(R.color.white));
        holder.addBtn.setVisibility(View.GONE);
        // When the member has no uname, the remark is shown instead.
        if (mFriendData.get(position).getUname() != null) {
            holder.nameTv.setText(mFriendData.get(position).getUname());
        } else {
            holder.nameTv.setText(mFriendData.get(position).getUdremark());
        }

        // The image address is a fixed host prefix joined to the member's relative head-portrait
        // path.
        ImageLoader.getInstance().displayImage("http://www.imagehost.example" + mFriendData.get(position).getUheadportrait(),
                holder.avatarIv, options);
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        CircleImageView avatarIv;
        TextView addBtn;
    }
}
