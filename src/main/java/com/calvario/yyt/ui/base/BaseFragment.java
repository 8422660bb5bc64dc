/*
 * Base for fragments, mirroring BaseActivity. A subclass inflates its layout in inflaterView.
 * ViewBinder then injects the @BindView fields declared below BaseFragment from that root, with
 * this fragment as click listener, before initData and initWidget run. The returned root becomes
 * the fragment's view.
 */
package com.calvario.yyt.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类，沿用KJFrame的顺序：
 * onCreateView → inflaterView() → 绑定@BindView → initData() → initWidget(root)；
 * 点击事件 onClick → widgetClick(View)。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** 主线程Handler */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflaterView(inflater, container, savedInstanceState);
        // Bound against the inflated root, not the activity, so ids resolve only inside this
        // fragment's own layout.
        ViewBinder.bind(this, BaseFragment.class, root, this);
        initData();
        // The root is passed in because getView() is not set until onCreateView returns.
        initWidget(root);
        return root;
    }

    /** 初始化数据 */
    protected void initData() {
    }

    /** 初始化控件 */
    protected void initWidget(View parentView) {
    }

    /** 控件点击事件 */
    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
