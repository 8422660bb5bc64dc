/*
 * Base for the app's screens. It registers each screen with KJActivityStack on creation and
 * removes it on destroy, injects @BindView fields through ViewBinder and routes every bound click
 * to widgetClick. It also owns one lazily created progress dialog, which subclasses show and hide
 * around slow work.
 */
package com.calvario.yyt.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * Activity基类，沿用KJFrame的顺序：
 * onCreate → setRootView() → 绑定@BindView → initData() → initWidget()；
 * 点击事件 onClick → widgetClick(View)。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /** 主线程Handler，子类在回调里用它更新界面 */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJActivityStack.create().addActivity(this);
        setRootView(); // 必须在绑定控件之前
        // Scans only subclass fields, stopping before BaseActivity, and makes this activity the
        // click listener. The decor view contains the layout set in setRootView.
        ViewBinder.bind(this, BaseActivity.class, getWindow().getDecorView(), this);
        // initData runs before initWidget, so subclasses can create helpers there that widget
        // setup then uses.
        initData();
        initWidget();
    }

    /** 设置界面布局 */
    public void setRootView() {
    }

    /** 初始化数据 */
    public void initData() {
    }

    /** 初始化控件 */
    public void initWidget() {
    }

    /** 控件点击事件 */
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showProgressDialog(String message) {
        // Created once and reused; later calls only change the message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        // Not shown while the activity is finishing, and not shown again when it is already
        // visible.
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** 跳转到cls并关闭aty */
    public void skipActivity(Activity aty, Class<?> cls) {
        // aty can be any activity, not only this one; it is finished right after the new screen
        // starts.
        aty.startActivity(new Intent(aty, cls));
        aty.finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, then the screen is removed from the
        // stack.
        dismissProgressDialog();
        KJActivityStack.create().finishActivity(this);
        super.onDestroy();
    }
}
