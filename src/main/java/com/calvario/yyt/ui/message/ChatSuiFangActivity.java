/*
 * Shows one of two fragments in the fragment_content container and switches between them through a
 * two-button radio group. setRootView shows the chat fragment first, and initWidget wires the
 * radio group so that each check calls initFragment with index 0 or 1. initFragment reuses
 * fragments cached in the two fields, or ones the FragmentManager restored under their tags.
 * Otherwise it creates the fragment once. It then hides every known fragment and shows the chosen
 * one, so hidden tabs keep their state.
 */
package com.calvario.yyt.ui.message;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.work.suifang.ChatSuiFangFragment;
import com.calvario.yyt.ui.work.suifang.DetailSuiFangPlanFragment;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

public class ChatSuiFangActivity extends BaseActivity {

    private static final String TAG = "ChatSuiFangActivity";
    /**
     * These tags are used both to add the fragments and to find them again after recreation, so
     * the add and the lookup must use the same string.
     */
    private static final String TAG_CHAT_FRAGMENT = "chat_suifang_fragment";
    private static final String TAG_DETAIL_FRAGMENT = "detail_suifang_fragment";

    @BindView(id = R.id.rg_select_type_suifang)
    private RadioGroup mRadGroup;
    @BindView(id = R.id.rb_show_message_suifang)
    private RadioButton mMessageRadButton;
    @BindView(id = R.id.rb_show_detail_suifang)
    private RadioButton mDetailRadButton;

    /**
     * Null until the fragment is created or found by tag; once set, initFragment only shows or
     * hides it and never creates it again.
     */
    private Fragment chatFragment;
    private Fragment detailFragment;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_chat_suifang);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);

        // Shows the chat tab as soon as the layout is set, before any radio button is touched.
        initFragment(0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_top_btn:
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            default:
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        // Only the back button stays visible in the header; the top button's click case has no
        // effect while it is hidden.
        topButton.setVisibility(View.GONE);

        mRadGroup = (RadioGroup) findViewById(R.id.rg_select_type_suifang);
        mMessageRadButton = (RadioButton)findViewById(R.id.rb_show_message_suifang);
        mDetailRadButton = (RadioButton)findViewById(R.id.rb_show_detail_suifang);

        // Example: checking mDetailRadButton passes its id, the first test fails and the second
        // matches, so initFragment(1) shows the detail fragment; an id matching neither button
        // does nothing.
        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (mMessageRadButton.getId() == id) {
                    initFragment(0);
                } else if (mDetailRadButton.getId() == id) {
                    initFragment(1);
                }
            }
        });
    }

    /**
     * Index 0 selects the chat fragment and index 1 the detail fragment. The first visit adds the
     * fragment under its tag, and later visits only show it. Portrait is requested either way.
     */
    private void initFragment(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments restored by the system after recreation are reused instead of added again.
        if (chatFragment == null) {
            chatFragment = fragmentManager.findFragmentByTag(TAG_CHAT_FRAGMENT);
        }
        if (detailFragment == null) {
            detailFragment = fragmentManager.findFragmentByTag(TAG_DETAIL_FRAGMENT);
        }

        // Hiding both before showing one keeps at most one visible; show() later in the same
        // transaction undoes the hide for the chosen fragment.
        hideFragment(transaction);
        switch (index) {
            case 0:
                if (chatFragment == null) {
                    chatFragment = new ChatSuiFangFragment();
                    transaction.add(R.id.fragment_content, chatFragment, TAG_CHAT_FRAGMENT);
                } else {
                    transaction.show(chatFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                if (detailFragment == null) {
                    detailFragment = new DetailSuiFangPlanFragment();
                    transaction.add(R.id.fragment_content, detailFragment, TAG_DETAIL_FRAGMENT);
                } else {
                    transaction.show(detailFragment);
                }
                //设置竖屏
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
        // Any index other than 0 or 1 still commits, and that transaction only hides both
        // fragments.
        transaction.commit();
    }

    /**
     * Hides each fragment that has been created or restored; a null field means it was never
     * added, so it is skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (chatFragment != null) {
            transaction.hide(chatFragment);
        }
        if (detailFragment != null) {
            transaction.hide(detailFragment);
        }
    }

}
