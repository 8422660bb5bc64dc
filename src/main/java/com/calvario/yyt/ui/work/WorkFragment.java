/*
 * Hosts four child fragments in one container and switches between them with a radio group.
 * initWidget looks up the views, gives the top button its icon font, shows the first tab and then
 * rebinds the top button's click action on every tab change. initFragment keeps one instance per
 * tab, recovering restored instances by tag. It swaps tabs by hiding all of them and then showing
 * or adding the chosen one in a single transaction. In the SuiFang tab the button opens a popup
 * menu whose rows, handled by ClickListenerMenu, start the matching create screens.
 */
package com.calvario.yyt.ui.work;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.SuiFangPopWinMenu;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.medicalRec.MedicalRecoooFragment;
import com.calvario.yyt.ui.work.huizhen.HuiZhenFragment;
import com.calvario.yyt.ui.work.myhz.ApplyHuiZhenActivity;
import com.calvario.yyt.ui.work.suifang.SuiFangFragment;
import com.calvario.yyt.ui.work.suifang.UpdateSuiFangActivity;
import com.calvario.yyt.ui.work.suifang.UpdateSuiFangGroupActivity;
import com.calvario.yyt.ui.work.suifang.UpdateSuiFangIssueActivity;
import com.calvario.yyt.ui.work.yingxiang.YingXiangFragment;

import org.kymjs.kjframe.ui.BindView;

public class WorkFragment extends BaseFragment {

    //返回按钮
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.rg_select_type)
    private RadioGroup mRadGroup;

    @BindView(id = R.id.rb_show_huizhen)
    private RadioButton mHuiZhenRadButton;

    @BindView(id = R.id.rb_show_medical)
    private RadioButton mMedicalRadButton;

    @BindView(id = R.id.rb_show_suifang)
    private RadioButton mSuiFangRadButton;

    @BindView(id = R.id.rb_show_yingxiang)
    private RadioButton mYingXiangRadButton;

    /**
     * One instance per tab, created lazily by initFragment and kept, so later switches only hide
     * and show them instead of recreating them.
     */
    private Fragment huizhenFragment;
    private Fragment medicalFragment;
    private Fragment suifangFragment;
    private Fragment yingxiangFragment;

    /**
     * Created anew on each top-button click in the SuiFang tab; ClickListenerMenu dismisses
     * whichever instance was created last.
     */
    SuiFangPopWinMenu popWinMenu;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, container, false);
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Views are looked up directly from parentView; initFragment and the listeners below read
        // these fields, so they must be set before initFragment runs.
        backButton = (TextView) parentView.findViewById(R.id.ll_back_btn);
        topButton = (TextView) parentView.findViewById(R.id.ll_top_btn);

        mRadGroup = (RadioGroup) parentView.findViewById(R.id.rg_select_type);
        mHuiZhenRadButton = (RadioButton) parentView.findViewById(R.id.rb_show_huizhen);
        mMedicalRadButton = (RadioButton) parentView.findViewById(R.id.rb_show_medical);
        mSuiFangRadButton = (RadioButton) parentView.findViewById(R.id.rb_show_suifang);
        mYingXiangRadButton = (RadioButton) parentView.findViewById(R.id.rb_show_yingxiang);

        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(),"iconfont.ttf");
        topButton.setTypeface(iconfont);
        topButton.setText(R.string.add_icon);
        backButton.setVisibility(View.INVISIBLE);
        // Tab 0 is shown directly because the radio listener is attached afterwards and gets no
        // event for it. The click listener set next gives the top button the same action that case
        // 0 of the radio listener sets later.
        initFragment(0);
        topButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 跳到添加界面；
                Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                intent.putExtra("flag", "case_add");
                startActivity(intent);

            }
        });

        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch shows its tab and replaces the top button's click listener, because
                // one button serves every tab with a different action; the last branch hides the
                // button instead.
                if (mMedicalRadButton.getId() == checkedId) {
                    initFragment(0);
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // 跳到添加界面；
                            Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                            intent.putExtra("flag", "case_add");
                            startActivity(intent);
                        }
                    });
                } else if (mHuiZhenRadButton.getId() == checkedId) {
                    initFragment(1);
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(),
                                    ApplyHuiZhenActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (mSuiFangRadButton.getId() == checkedId) {
                    initFragment(2);
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Half the button width and 0 go to the SuiFangPopWinMenu constructor.
                            // The popup is then made focusable and outside-touchable with a
                            // background, so a tap outside it closes it.
                            popWinMenu = new SuiFangPopWinMenu(getActivity(), ClickListenerMenu, topButton.getWidth()/2, 0);
                            int[] location = new int[2];
                            topButton.getLocationOnScreen(location);
                            popWinMenu.setFocusable(true);
                            popWinMenu.setBackgroundDrawable(new BitmapDrawable());
                            popWinMenu.setOutsideTouchable(true);
                            // The popup is placed in screen coordinates from the button's
                            // top-left, with y = top + button height - popup height + 20. For a
                            // button at y 100 that is 48 high and a popup reporting height 40, y
                            // is 128.
                            popWinMenu.showAtLocation(topButton, Gravity.NO_GRAVITY, location[0], location[1] + topButton.getHeight() -
                                    popWinMenu.getHeight() + 20);

                        }
                    });
                } else if (mYingXiangRadButton.getId() == checkedId) {
                    initFragment(3);
                    topButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 创建Fragment对象
     * @param index
     */
    private void initFragment(int index) {
        // Every change for one switch goes into this single transaction, which is committed at the
        // end.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 找回重建后由FragmentManager恢复的fragment
        if (medicalFragment == null) {
            medicalFragment = fragmentManager.findFragmentByTag("work_medical");
        }
        if (huizhenFragment == null) {
            huizhenFragment = fragmentManager.findFragmentByTag("work_huizhen");
        }
        if (suifangFragment == null) {
            suifangFragment = fragmentManager.findFragmentByTag("work_suifang");
        }
        if (yingxiangFragment == null) {
            yingxiangFragment = fragmentManager.findFragmentByTag("work_yingxiang");
        }
        // 隐藏所有fragment
        hideFragment(transaction);

        // The chosen fragment was just hidden and is shown again in the same transaction, so it
        // ends visible and every other tab ends hidden. A new fragment is added under the tag that
        // the lookups above search for. An index outside 0 to 3 only hides everything.
        switch (index) {
            case 0:
                topButton.setVisibility(View.VISIBLE);
                if (medicalFragment == null) {
                    medicalFragment = new MedicalRecoooFragment();
                    transaction.add(R.id.work_content, medicalFragment, "work_medical");
                } else {
                    transaction.show(medicalFragment);
                }
                break;
            case 1:
                topButton.setVisibility(View.VISIBLE);
                if (huizhenFragment == null) {
                    huizhenFragment = new HuiZhenFragment();
                    transaction.add(R.id.work_content, huizhenFragment, "work_huizhen");
                } else {
                    transaction.show(huizhenFragment);
                }
                break;
            case 2:
                topButton.setVisibility(View.VISIBLE);
                if (suifangFragment == null) {
                    suifangFragment = new SuiFangFragment();
                    transaction.add(R.id.work_content, suifangFragment, "work_suifang");
                } else {
                    transaction.show(suifangFragment);
                }
                break;
            case 3:
                topButton.setVisibility(View.INVISIBLE);
                if (yingxiangFragment == null) {
                    yingxiangFragment = new YingXiangFragment();
                    transaction.add(R.id.work_content, yingxiangFragment, "work_yingxiang");
                } else {
                    transaction.show(yingxiangFragment);
                }
                break;
        }
        // The commit is scheduled rather than run at once, so the switch takes effect after the
        // current event finishes.
        transaction.commit();
    }


    /**
     * 隐藏Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip tabs that have not been opened yet.
        if (huizhenFragment != null) {
            transaction.hide(huizhenFragment);
        }
        if (medicalFragment != null) {
            transaction.hide(medicalFragment);
        }
        if (suifangFragment != null) {
            transaction.hide(suifangFragment);
        }
        if (yingxiangFragment != null) {
            transaction.hide(yingxiangFragment);
        }
    }


    /**
     * Handles the three rows of the SuiFang popup; each row dismisses the popup before starting
     * its screen with a create flag. popWinMenu is set by the top-button click that shows the
     * popup, so it is non-null whenever a row can be tapped.
     */
    private View.OnClickListener ClickListenerMenu = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_group:
                    popWinMenu.dismiss();
                    Intent intent3 = new Intent(getActivity(),UpdateSuiFangGroupActivity.class);
                    intent3.putExtra("groupFlag","create");
                    startActivity(intent3);
                    break;
                case R.id.layout_Issue:
                    popWinMenu.dismiss();
                    Intent intent2 = new Intent(getActivity(),UpdateSuiFangIssueActivity.class);
                    intent2.putExtra("issueFlag", "create");
                    startActivity(intent2);
                    break;
                case R.id.layout_suifang:
                    popWinMenu.dismiss();
                    Intent intent = new Intent(getActivity(),UpdateSuiFangActivity.class);
                    intent.putExtra("suifangFlag", "create");
                    startActivity(intent);

                    break;

                // Clicks from any other view are ignored and leave the popup open.
                default:
                    break;
            }
        }

    };
}
