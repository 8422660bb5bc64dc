/*
 * Binds each group item to a list row, showing its name, creator, member count and avatar. The
 * avatar is fetched asynchronously by the shared ImageLoader instance, using the options field.
 */
package com.calvario.yyt.ui.medicalRec;

import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.GroupItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class TalkGroupAdapter extends KJAdapter<GroupItem> {
	public TalkGroupAdapter(AbsListView view, Collection<GroupItem> mDatas,
			int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	/**
	 * The same drawable is shown while loading and on failure. Caching in memory and on disk
	 * avoids refetching on scroll, and RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.doctor)
			.showImageOnFail(R.drawable.doctor).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void convert(AdapterHolder adapterHolder, GroupItem groupItem,
			boolean b) {
		adapterHolder.setText(R.id.tv_group_name, groupItem.getDgname());
		adapterHolder.setText(R.id.tv_create_member, groupItem.getDgrecordman());
		// Concatenating with "" turns the numeric count into text, so an int count is never read
		// as a resource id.
		adapterHolder.setText(R.id.tv_group_number,
				groupItem.getDgmembernum() + "");
		ImageView iv = (ImageView) adapterHolder.getView(R.id.iv_group_avatar);
		// The avatar URL is a fixed host prefix plus the item's portrait path, so getDgportrait
		// must return a path beginning with "/".
		ImageLoader.getInstance().displayImage(
				"http://www.server.example" + groupItem.getDgportrait(), iv,
				options);
	}
}
