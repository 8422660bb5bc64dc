/*
 * Fills a member list row from a Member, showing the remark as the name and loading the avatar
 * from the media host with KJBitmap. KJAdapter calls convert for each visible row, and the doctor
 * drawable appears when the image fails to load.
 */
package com.calvario.yyt.ui.message;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.Member;

import java.text.SimpleDateFormat;
import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MemberAdapter extends KJAdapter<Member> {
    private KJBitmap mBitmapLoader = new KJBitmap();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public MemberAdapter(AbsListView view, Collection<Member> mDatas,
                         int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Member memberItem, boolean b) {
        adapterHolder.setText(R.id.tv_member_name, memberItem.getUdremark());
        ImageView iv = adapterHolder.getView(R.id.iv_member_avatar);
        mBitmapLoader.displayWithErrorBitmap(iv,"http://www.media-host.example" + memberItem.getUheadportrait(),R.drawable.doctor);
    }
}
