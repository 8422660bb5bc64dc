/*
 * Shows a fixed screen with an app title and no action button, where the back button's only job is
 * to close the activity. KJFrame's BindView links the fields to views, and the base activity calls
 * setRootView, initData and initWidget in turn, so the views must exist by the time the font is
 * set.
 */
package com.calvario.yyt.ui.message;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

public class EmptyMsgDetailActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_empty_msg_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        // Only the back button gets the icon font; the top button is hidden in initWidget.
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        topButton.setVisibility(View.GONE);
        titleTextView.setText("医医通");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
        }
    }
}
