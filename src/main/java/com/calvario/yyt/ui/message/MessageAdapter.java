/*
 * Fills one conversation row from a GroupItem: the group name, its last message, the last message
 * date in year-month-day form, and the avatar loaded through KJBitmap with the doctor drawable
 * used on error. KJAdapter calls convert for every row it shows.
 */
package com.calvario.yyt.ui.message;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.GroupItem;

import java.text.SimpleDateFormat;
import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MessageAdapter extends KJAdapter<GroupItem> {
    private KJBitmap mBitmapLoader = new KJBitmap();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public MessageAdapter(AbsListView view, Collection<GroupItem> mDatas,
                          int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, GroupItem groupItem, boolean b) {
        adapterHolder.setText(R.id.tv_name, groupItem.getDgname());
        adapterHolder.setText(R.id.tv_msg, groupItem.getDglastmsg());
        // A missing time blanks the field instead of skipping it, so a recycled row does not keep
        // the previous group's date.
        if(groupItem.getDglastmsgtime()!=null){
            String dateFormat = sdf.format(groupItem.getDglastmsgtime());
            adapterHolder.setText(R.id.tv_time, dateFormat);
            Log.i("Time",dateFormat+"dateFormat");
        } else {
            adapterHolder.setText(R.id.tv_time, "");
        }
        ImageView iv = adapterHolder.getView(R.id.iv_avatar);
        mBitmapLoader.displayWithErrorBitmap(iv,"http://www.media-host.example" + groupItem.getDgportrait(),R.drawable.doctor);
    }
}
