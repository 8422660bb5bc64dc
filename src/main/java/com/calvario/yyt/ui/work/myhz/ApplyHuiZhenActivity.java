/*
 * Hosts three application forms as fragments (ZhuanJiaFragment, DuoXueKeFragment, PuTongFragment)
 * in one container and switches between them with a radio group. Only one fragment is visible at a
 * time; each is created on its first selection and afterwards hidden and shown rather than
 * replaced. A static instance field exposes the live activity to other code while it exists.
 */
package com.calvario.yyt.ui.work.myhz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.work.myhz.fragment.DuoXueKeFragment;
import com.calvario.yyt.ui.work.myhz.fragment.PuTongFragment;
import com.calvario.yyt.ui.work.myhz.fragment.ZhuanJiaFragment;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

public class ApplyHuiZhenActivity extends BaseActivity {
	
	@BindView(id = R.id.rg_select_type_huihua)
	private RadioGroup mRadGroup ;
	@BindView(id = R.id.rb_show_zjhz)
	private RadioButton  mZJRadButton;
	@BindView(id = R.id.rb_show_dxkhz)
	private RadioButton  mDXKRadButton;
    @BindView(id = R.id.rb_show_pthz)
	private RadioButton  mPTRadButton;

	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;

	/**
	 * Cached references; null until created or found by tag in initFragment.
	 */
	private Fragment zjFragment;
	private Fragment dxkFragment;
	private Fragment ptFragment;

    /**
     * Set in setRootView to the latest instance. Cleared when that instance is destroyed.
     */
    public static ApplyHuiZhenActivity instance = null;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_apply_hui_zhen);
		int mStatusBarColor= getResources().getColor(R.color.buleColor);  
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
        instance = this;
	}

	@Override
	public void initWidget() {
		super.initWidget();

		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backButton.setTypeface(iconfont);
		backButton.setText(R.string.back_icon);
		topButton.setVisibility(View.INVISIBLE);
		
		// The first form is shown on start; the radio listener is attached afterwards, so this
		// first selection does not pass through it.
		initFragment(0);
		mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(mZJRadButton.getId()==checkedId){
					initFragment(0);
				}else if(mDXKRadButton.getId()==checkedId){
					initFragment(1);
				}else if(mPTRadButton.getId()==checkedId){
					initFragment(2);
				}
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points here, so a newer instance set in its own
		// setRootView is not wiped when an older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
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

	/**
	 * Index 0, 1 or 2 selects the zj, dxk or pt fragment; any other index only hides all of them.
	 */
	private void initFragment(int index) {
		FragmentManager manager = getFragmentManager();
		// Looking up by tag first lets fragments the FragmentManager has kept, for example after
		// the activity is recreated, be reused instead of added again under the same tag.
		if (zjFragment == null) {
			zjFragment = manager.findFragmentByTag("zj");
		}
		if (dxkFragment == null) {
			dxkFragment = manager.findFragmentByTag("dxk");
		}
		if (ptFragment == null) {
			ptFragment = manager.findFragmentByTag("pt");
		}
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		// Hiding every existing fragment before showing or adding one leaves only the chosen
		// fragment visible in fragment_content.
		hideFragment(fragmentTransaction);
		
		switch (index) {
		case 0:
			if (zjFragment == null) {
				zjFragment = new ZhuanJiaFragment();
				fragmentTransaction.add(R.id.fragment_content, zjFragment, "zj");
			} else {
				fragmentTransaction.show(zjFragment);
			}
			break;
		case 1:
			if (dxkFragment == null) {
				dxkFragment = new DuoXueKeFragment();
				fragmentTransaction.add(R.id.fragment_content, dxkFragment, "dxk");
			} else {
				fragmentTransaction.show(dxkFragment);
			}
			break;
		case 2:
			if (ptFragment == null) {
				ptFragment = new PuTongFragment();
				fragmentTransaction.add(R.id.fragment_content, ptFragment, "pt");
			} else {
				fragmentTransaction.show(ptFragment);
			}
			break;
		}
		// A single commit applies the hides and the show or add together.
		fragmentTransaction.commit();
	}
	
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (zjFragment != null) {
			fragmentTransaction.hide(zjFragment);
		}
		if (dxkFragment != null) {
			fragmentTransaction.hide(dxkFragment);
		}
		if (ptFragment != null) {
			fragmentTransaction.hide(ptFragment);
		}
	}

}
