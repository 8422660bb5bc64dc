/*
 * Binds Conversation objects to rows of the given layout, filling name, last-message summary, a
 * formatted time and an avatar loaded by KJBitmap. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.calvario.yyt.ui.message.txynewmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 会话列表适配器：群名、最后一条消息、时间和头像
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private int resourceId;
    private KJBitmap mBitmapLoader = new KJBitmap();
    /**
     * One formatter per adapter, shared by every row; it uses the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its child views; recycled rows take the holder back
        // from the tag, so every row must carry one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView) convertView.findViewById(R.id.last_message);
            viewHolder.time = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Conversation data = getItem(position);
        viewHolder.tvName.setText(data.getName());
        viewHolder.lastMessage.setText(data.getLastMessageSummary());
        // 时间为秒，没有消息时不显示
        viewHolder.time.setText(data.getLastMessageTime() == 0 ? "" : sdf.format(new Date(data.getLastMessageTime() * 1000)));
        // The avatar path is appended to a fixed host prefix, and the doctor drawable is shown if
        // loading fails.
        mBitmapLoader.displayWithErrorBitmap(viewHolder.avatar, "http://www.media-host.example" + data.getAvatar(), R.drawable.doctor);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        ImageView avatar;
        TextView lastMessage;
        TextView time;
    }
}
