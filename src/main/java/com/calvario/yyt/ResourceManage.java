/*
 * Shared wrapper that looks up strings, drawables and colours by resource id, using the Resources
 * of the activity on top of the kjframe activity stack.
 */
package com.calvario.yyt;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * 通过此类获取资源
 * 
 */
public class ResourceManage {
	public static final String TAG = "resoucemanage";
	private static ResourceManage mInstance = null;
	/**
	 * Read once when the single instance is built; later lookups reuse it after the top activity
	 * changes.
	 */
	private Resources mResources = KJActivityStack.create().topActivity()
			.getResources();

	private ResourceManage() {

	}

	public static synchronized ResourceManage create() {
		if (mInstance == null) {
			mInstance = new ResourceManage();
		}

		return mInstance;
	}

	public String getString(int _id) {
		return mResources.getString(_id);
	}

	public Drawable getDrawable(int _id) {
		return mResources.getDrawable(_id);
	}

	public int getColor(int _id) {
		return mResources.getColor(_id);
	}
}
