/*
 * Shows one imaging study in a JavaScript-enabled web view, chosen by the "pid" intent extra, with
 * native edit bars, list panels and an attribute dialog around it. initData reads pid and the
 * fragment manager; initWidget then builds the web view, attaches the fragments (most of them
 * share one WeboooInteraction wrapper around that view), and loads the page. Native-to-page calls
 * are script strings passed to runJsInWebview, and the page calls back into WNativeInteraction to
 * fill the lists and the dialog. The listener callbacks this class implements switch the view, the
 * display mode and panel visibility, and the popup shares the study link to QQ or WeChat.
 */
package com.calvario.yyt.ui.work.yingxiang;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.weight.ProgressWebView;
import com.calvario.yyt.ui.weight.WebViewCallBack;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.message.imageviewer.DicomAttributsDialog;
import com.calvario.yyt.ui.message.imageviewer.EditbaroooFragment;
import com.calvario.yyt.ui.message.imageviewer.EditbaroooTwoFragment;
import com.calvario.yyt.ui.message.imageviewer.ISODoseListFragment;
import com.calvario.yyt.ui.message.imageviewer.OnEditoooTwoChangedListener;
import com.calvario.yyt.ui.message.imageviewer.OnFragmentoooChangedListener;
import com.calvario.yyt.ui.message.imageviewer.OnViewsChangedListener;
import com.calvario.yyt.ui.message.imageviewer.StructuresListFragment;
import com.calvario.yyt.ui.message.imageviewer.WeboooInteraction;
import com.calvario.yyt.ui.message.imageviewer.WeboootwoInteraction;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import org.kymjs.kjframe.ui.BindView;

public class MyYingXiangDetailActivity extends BaseActivity implements
		OnViewsChangedListener, OnFragmentoooChangedListener {
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;
	@BindView(id = R.id.ll_top_title, click = false)
	TextView titleTextView;
	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;
	@BindView(id = R.id.ll_container, click = true)
	LinearLayout llContainer;
	@BindView(id = R.id.wb_msg_content)
	private FrameLayout mWebviewLayout;
	@BindView(id = R.id.rg_select_type)
	private RadioGroup mRadGroup;
	@BindView(id = R.id.rb_show_structures)
	private RadioButton mStructureRadButton;
	@BindView(id = R.id.rb_show_iosdoses)
	private RadioButton mISODoseRadButton;
	@BindView(id = R.id.fl_dicom_info)
	private FrameLayout mDicomInfoLayout;
	@BindView(id = R.id.fl_editbar_two)
	private FrameLayout mFlEditebarTwo;
	private FragmentManager mFragmentManager;
	private Fragment mEditbarFragment;
	private Fragment mEditTwobarFragment;
	private BaseFragment mISODoseListFragment;
	private BaseFragment mStructureListFragment;
	private DicomAttributsDialog mDicomAttributsDialog;
	private WeboooInteraction mWebInteraction;
	private WeboootwoInteraction mWebTwoInteraction;
	private ProgressWebView mContentWebView;
	String pid;
	private OnEditoooTwoChangedListener mEditoooTwoChangedListener;
	String url;
	/**
	 * Evaluated when the activity object is constructed, before any lifecycle callback, so
	 * SessionManager must already have a current user at that point.
	 */
	String content = SessionManager.getCurrentUser().getUname() + "给你分享了影像";
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_my_ying_xiang_detail);
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Depends on initData having already set mFragmentManager and pid, because every fragment
		// transaction and the page load below read them.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setText(R.string.more_icon);
        titleTextView.setText("查看影像");
        topButton.setVisibility(View.GONE);
        mDicomAttributsDialog = new DicomAttributsDialog();
        mDicomInfoLayout.setVisibility(View.GONE);
        mFlEditebarTwo.setVisibility(View.GONE);
        // Once the page has finished loading, this sends changeView with id "0" so the viewer
        // starts in a known view.
        WebViewCallBack callBack = new WebViewCallBack() {

        	@Override
        	public void onFinish() {
        		super.onFinish();
        		changeView("0",true);
        	}
        };
        // The web view is created in code and added to the layout's frame rather than inflated, so
        // the callback above can be passed to its constructor.
        mContentWebView = new ProgressWebView(this,callBack);
        mWebviewLayout.addView(mContentWebView);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.addJavascriptInterface(new WNativeInteraction(),
                "interaction");
        mContentWebView.setBackgroundColor(getResources().getColor(android.R.color.black));
        // Switching radio buttons only toggles which list fragment is visible; both list fragments
        // stay attached, so a hidden list can still receive data from the page.
        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (mStructureRadButton.getId() == checkedId) {
					showStructureListPage();
				} else if (mISODoseRadButton.getId() == checkedId) {
					showISODoseListPage();
				}
			}
		});
        // Both interaction wrappers must exist before the fragments are created, because each
        // fragment is given one of them in its constructor.
        mWebInteraction = new WeboooInteraction(mContentWebView);
        mWebTwoInteraction = new WeboootwoInteraction(mContentWebView);
		showEditbarFragment();
		// The order matters: the ISO dose list is added first and then hidden by
		// showStructureListPage, so the structure list is the visible one at start while both
		// exist for the page callbacks.
		showISODoseListPage();
		showStructureListPage();
		initWebData(pid);
		// Assigns mEditoooTwoChangedListener, which showEditTwoFragment later calls when it shows
		// the second edit bar.
		showEditTwobarFragment();
	}

	@Override
	public void initData() {
		super.initData();
		mFragmentManager = this.getFragmentManager();
		pid = this.getIntent().getStringExtra("pid");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_back_btn:
			this.finish();
			break;
		case R.id.ll_top_btn:
			new PopupWindows(this, topButton);
			break;
		}
	}


	/**
	 * The viewer page and the share link are two different addresses built from the same pid; url
	 * stays null until this runs, and the share actions read it.
	 */
	private void initWebData(String pid) {
		mContentWebView.loadUrl("http://www.imaging-viewer.example/dicom?aid="
				+ pid);
		url = "http://www.imaging-viewer.example/dicom/web?aid=" + pid;
	}

	@SuppressLint("NewApi")
	private void showEditbarFragment() {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		mEditbarFragment = new EditbaroooFragment(mWebInteraction,
				MyYingXiangDetailActivity.this, this);
		fragmentTransaction.add(R.id.fl_editbar, mEditbarFragment);
		fragmentTransaction.commit();
	}

	private void showEditTwobarFragment() {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		mEditTwobarFragment = new EditbaroooTwoFragment(mWebTwoInteraction,
				MyYingXiangDetailActivity.this);
		// The second edit bar fragment doubles as the listener that receives
		// showEditChangeFragment calls, so it must implement OnEditoooTwoChangedListener or this
		// cast throws.
		mEditoooTwoChangedListener = (OnEditoooTwoChangedListener) mEditTwobarFragment;
		fragmentTransaction.add(R.id.fl_editbar_two, mEditTwobarFragment);
		fragmentTransaction.commit();
	}

	@SuppressLint("NewApi")
	private void showStructureListPage() {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// Hiding everything in the same transaction before showing one list keeps exactly one list
		// visible in the shared container.
		hideFragments(fragmentTransaction);
		if (mStructureListFragment != null) {
			fragmentTransaction.show(mStructureListFragment);
		} else {
			mStructureListFragment = new StructuresListFragment(
					mWebInteraction);
			fragmentTransaction.add(R.id.fl_list_content,
					mStructureListFragment);
		}
		fragmentTransaction.commit();
	}

	@SuppressLint("NewApi")
	private void showISODoseListPage() {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(fragmentTransaction);
		if (mISODoseListFragment != null) {
			fragmentTransaction.show(mISODoseListFragment);
		} else {
			mISODoseListFragment = new ISODoseListFragment(mWebInteraction);
			fragmentTransaction.add(R.id.fl_list_content,
					mISODoseListFragment);
		}
		fragmentTransaction.commit();
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (mStructureListFragment != null) {
			transaction.hide(mStructureListFragment);
		}
		if (mISODoseListFragment != null) {
			transaction.hide(mISODoseListFragment);
		}
	}

	@Override
	public void showDicomFragment(boolean state) {
		if (state) {
			mDicomInfoLayout.setVisibility(View.VISIBLE);
		} else {
			mDicomInfoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showEditTwoFragment(boolean state, String type) {
		if (state) {
			mFlEditebarTwo.setVisibility(View.VISIBLE);
			mEditoooTwoChangedListener.showEditChangeFragment(state, type);
		} else {
			mFlEditebarTwo.setVisibility(View.GONE);
		}
	}

	@Override
	public void changeView(String id,boolean flag) {
		// id is inserted as raw script text without quotes, so "0" becomes changeView(0) and is
		// evaluated as a JavaScript expression.
		String script = "javascript:changeView(" + id + ")";
		mWebInteraction.runJsInWebview(script);
	}

	@Override
	public void changeDisplay(int displayMode) {
		String script = "javascript:changeDisplay(" + displayMode + ")";
		mWebInteraction.runJsInWebview(script);
	}

	@SuppressLint("NewApi")
	@Override
	public void showDicomAttributs() {
		// Showing the same dialog instance while it is already added makes the fragment manager
		// reject it, so repeated requests while it is open are ignored.
		if (!mDicomAttributsDialog.isAdded()) {
			mDicomAttributsDialog.show(getFragmentManager(),
					"dicomattributs");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape maps to display mode 1 and portrait to 0; any other orientation value sends
		// nothing to the page.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changeDisplay(1);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			changeDisplay(0);
		}

	}
	/**
	 * Registered on the web view under the name "interaction"; the page calls these methods on a
	 * background bridge thread, not the UI thread, with JSON text as the argument.
	 */
	public class WNativeInteraction {

		@JavascriptInterface
		public void setISODosesData(String jstr) {
			if (mISODoseListFragment != null) {
				android.util.Log.i("json", jstr);
			}

			((ISODoseListFragment) mISODoseListFragment).setISODoseData(jstr);

		}

		@JavascriptInterface
		public void setStructuresData(String jstr) {
			android.util.Log.i("json", jstr);
			if (mStructureListFragment != null) {
				((StructuresListFragment) mStructureListFragment)
						.setStructureData(jstr);
			}
		}

		@JavascriptInterface
		public void setDicomAttributs(String jstr) {
			mDicomAttributsDialog.setValues(jstr);
		}
	}
	/**
	 * A full-screen share sheet: building it also shows it immediately at the bottom of the given
	 * parent view, so the caller just constructs it.
	 */
	public class PopupWindows extends PopupWindow {
        @SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
             
            View view = View
                    .inflate(mContext, R.layout.popupwindow_share, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));

            // Full width and height with outside touch enabled make the whole screen part of the
            // sheet, with the animated panel sliding in from the bottom.
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
             
            // The shared layout also has two invite rows that this screen hides, leaving only QQ,
            // WeChat and cancel.
            RelativeLayout item1=(RelativeLayout) view.findViewById(R.id.rl_invite_msg);
            item1.setVisibility(View.GONE);
            RelativeLayout item2=(RelativeLayout) view.findViewById(R.id.rl_invite_yyt);
            item2.setVisibility(View.GONE);

            RelativeLayout qqRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_qq);
            RelativeLayout wechatRow = (RelativeLayout) view
                    .findViewById(R.id.rl_invite_wechat);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindow_cancel);

            qqRow.setOnClickListener(new View.OnClickListener() {
 
				@Override
                public void onClick(View v) {
                	// Shares the url built in initWebData with the user-name text from content;
                	// the sheet is dismissed right after the share starts, and umShareListener
                	// reports the result later.
                	new ShareAction(MyYingXiangDetailActivity.this).setPlatform(SHARE_MEDIA.QQ)
                			.withTitle("影像分享")
                			.withTargetUrl(url)
                			.withText(content)
                			.setCallback(umShareListener).share();

                    dismiss();
                     
                }
            });
            wechatRow.setOnClickListener(new View.OnClickListener() {
                 
                @Override
                public void onClick(View v) {
                	new ShareAction(MyYingXiangDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                	.withTitle("影像分享")
                	.withTargetUrl(url)
                	.withText(content)
                	.setCallback(umShareListener).share();
                	dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                 
                @Override
                public void onClick(View v) {
                    dismiss();
                     
                }
            });
        }
	}
	/**
	 * Initialized when the activity is constructed, so it already exists before any popup can
	 * reference it; every outcome only shows a toast naming the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform"+platform);
            Toast.makeText(MyYingXiangDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyYingXiangDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error can arrive without a throwable, so the message is logged only when one is
            // present.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyYingXiangDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
