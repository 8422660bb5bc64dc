/*
 * Keeps the application Context in a static field and sets up the image loader and the push
 * service once per process, before any activity runs.
 */
package com.calvario.yyt;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存全局Context，初始化图片加载器和推送。
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null if it is called before that.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // 列表头像等都通过ImageLoader.getInstance()显示，必须先初始化
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // MainActivity只调用resumePush和setAliasAndTags，初始化放在这里
        JPushInterface.init(this);
    }

    public static Context getContext() {
        return mContext;
    }
}
