/*
 * Drives an image viewer's tool bar: it binds the layout's bars, buttons and seek bars, and turns
 * each click or slider move into a call on OnEditActionListener. OnFragmentChangedListener
 * receives DICOM-panel requests and OnViewsChangedListener receives view-switch requests. Main
 * toolbar buttons open one sub-bar at a time through showBar, and the turn-back button returns to
 * the main toolbar. The play and DICOM-info buttons keep their state by swapping click listeners
 * rather than flags. Listeners come only from the three-argument constructor; with the empty
 * constructor they stay null and most actions are skipped.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calvario.yyt.R;
import com.calvario.yyt.common.ImageWork.PopMenu;
import com.calvario.yyt.common.ImageWork.PopMenuItem;
import com.calvario.yyt.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 编辑栏,响应数据集
 */
@SuppressLint("ValidFragment")
public class EditbarFragment extends BaseFragment {

	public static final String TAG = EditbarFragment.class.getSimpleName();

	/**
	 * These are the codes of the two popup menu items; the 2D code also decides the flag passed to
	 * changeView.
	 */
	public static final String VIEW_2D = "0";
	public static final String VIEW_DVH = "1";

	// 槽
	private OnEditActionListener mEditActionListener;
	private OnFragmentChangedListener mFragmentChangedListener;
	private OnViewsChangedListener mViewsChangedListener;

	// 视图
	// 按钮
	@BindView(id = R.id.rl_main_toolbar, click = false)
	private RelativeLayout mMainToolbarLayout;
	@BindView(id = R.id.rl_pic_zoom_bar, click = false)
	private RelativeLayout mPicZoombarLayout;
	@BindView(id = R.id.rl_canvas_zoom_bar, click = false)
	private RelativeLayout mCanvasZoombarLayout;
	@BindView(id = R.id.rl_draw_bar, click = false)
	private RelativeLayout mDrawbarLayout;
	@BindView(id = R.id.rl_rotate_bar, click = false)
	private RelativeLayout mRotatebarLayout;
	@BindView(id = R.id.rl_brightness_bar, click = false)
	private RelativeLayout mBrightnessAdjustbarLayout;
	@BindView(id = R.id.rl_sharpen_bar, click = false)
	private RelativeLayout mSharpenAdjustbarLayout;
	@BindView(id = R.id.rl_window_bar, click = false)
	private RelativeLayout mWindowingbarLayout;
	@BindView(id = R.id.rl_play_bar, click = false)
	private RelativeLayout mPlaybarLayout;
	@BindView(id = R.id.sb_contrast, click = true)
	private SeekBar mContrastSeekbar;
	@BindView(id = R.id.sb_brightness, click = true)
	private SeekBar mBrightnessSeekbar;
	@BindView(id = R.id.sb_play_speed, click = true)
	private SeekBar mPlaySpeedSeekBar;
	// 主栏目
	@BindView(id = R.id.btn_move, click = true)
	private Button mMoveButton;
	@BindView(id = R.id.btn_lookover, click = true)
	private Button mLookoverButton;
	@BindView(id = R.id.btn_zoom, click = true)
	private Button mZoomPicButton;
	@BindView(id = R.id.btn_canvas, click = true)
	private Button mZoomCanvasButton;
	@BindView(id = R.id.btn_draw, click = true)
	private Button mDrawButton;
	@BindView(id = R.id.btn_rotate, click = true)
	private Button mRotateButton;
	@BindView(id = R.id.btn_adjust_brightness, click = true)
	private Button mShowBrightnessbarButton;
	@BindView(id = R.id.btn_adjust_window, click = true)
	private Button mShowWindowingbarButton;
    @BindView(id=R.id.btn_adjust_sharpen,click = true)
    private Button mShowSharpenbarButton;
	@BindView(id = R.id.btn_show_playbar, click = true)
	private Button mShowPlaybarButton;
	@BindView(id = R.id.btn_reset, click = true)
	private Button mResetButton;
	@BindView(id = R.id.btn_turn_back, click = true)
	private Button mTurnBackButton;

	// 图像放大
	@BindView(id = R.id.btn_pic_zoom_in, click = true)
	private Button mPicZoomInButton;
	@BindView(id = R.id.btn_pic_zoom_out, click = true)
	private Button mPicZoomOutButton;
	@BindView(id = R.id.btn_pic_resume, click = true)
	private Button mPicResumeZoomButton;

	// 视图放大
	@BindView(id = R.id.btn_canvas_zoom_in, click = true)
	private Button mCanvasZoomInButton;
	@BindView(id = R.id.btn_canvas_zoom_out, click = true)
	private Button mCanvasZoomOutButton;
	@BindView(id = R.id.btn_canvas_resume, click = true)
	private Button mCanvasResumeZoomButton;

	// 涂画栏目
	@BindView(id = R.id.btn_draw_line, click = true)
	private Button mDrawLineButton;
	@BindView(id = R.id.btn_draw_curve, click = true)
	private Button mDrawCurveButton;
	@BindView(id = R.id.btn_text, click = true)
	private Button mDrawTextButton;
	@BindView(id = R.id.btn_distance, click = true)
	private Button mMeasureDistanceButton;
	@BindView(id = R.id.btn_forward, click = true)
	private Button mForwardButton;
	@BindView(id = R.id.btn_backward, click = true)
	private Button mBackwordButton;

	// 旋转栏目
	@BindView(id = R.id.btn_rotate_left, click = true)
	private Button mRoataeResumeButton;
	@BindView(id = R.id.btn_rotate_right, click = true)
	private Button mRotateLeftButton;
	@BindView(id = R.id.btn_rotate_overturn, click = true)
	private Button mRotateRightButton;
	@BindView(id = R.id.btn_rotate_resume, click = true)
	private Button mRotateOverButton;

	// 窗宽窗位选择
	@BindView(id = R.id.btn_head, click = true)
	private Button mShowHeadButton;
	@BindView(id = R.id.btn_brain, click = true)
	private Button mShowBrainButton;
	@BindView(id = R.id.btn_lung, click = true)
	private Button mShowLungButton;
	@BindView(id = R.id.btn_belly, click = true)
	private Button mShowBellyButton;
	@BindView(id = R.id.btn_bone, click = true)
	private Button mShowBoneButton;
	@BindView(id = R.id.btn_window_default, click = true)
	private Button mDefaultWindowButton;
    @BindView(id=R.id.btn_show_dicominfo, click = true)
    private Button mShowDicomInfoButton;
    
  //二级界面选择
    @BindView(id=R.id.btn_change_view, click = true)
    private Button mTurnViewButton;
    
    //锐化
    @BindView(id=R.id.btn_sharpen0, click = true)
    private Button mSharp0Button;
    @BindView(id=R.id.btn_sharpen1, click = true)
    private Button mSharp1Button;
    @BindView(id=R.id.btn_sharpen2, click = true)
    private Button mSharp2Button;
    @BindView(id=R.id.btn_sharpen3, click = true)
    private Button mSharp3Button;
    
	// 播放
	@BindView(id = R.id.btn_play, click = true)
	private Button mPlayButton;

	/**
	 * This popup is opened by the change-view button and lists the two views built in initPopMenu.
	 */
	private PopMenu mPopMenu;
	private List<PopMenuItem> mViewList;

	public EditbarFragment() {
		super();
	}

	public EditbarFragment(OnEditActionListener editActionListener,
			OnFragmentChangedListener fragmentChangedListener,
			OnViewsChangedListener viewsChangedListener) {
		super();
		mEditActionListener = editActionListener;
		mFragmentChangedListener = fragmentChangedListener;
		mViewsChangedListener = viewsChangedListener;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
		// The layout is inflated without attaching it to viewGroup, so the returned root is the
		// toolbar layout itself.
		return inflater.inflate(R.layout.fragment_imageviewer_editebar,
				viewGroup, false);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// The popup is built here, before any click can reach widgetClick, because widgetClick
		// calls mPopMenu.showAsDrop.
		initPopMenu();
       
            // The button starts in its show state; each press swaps it to the other listener.
            mShowDicomInfoButton.setOnClickListener(showClickListener);
		mContrastSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mEditActionListener != null) {
							// Integer division scales the slider down by ten and drops the
							// remainder: progress 57 sends 5, and progress 0 to 9 all send 0.
							mEditActionListener.changeContrast(progress / 10);
						}
					}
				});
		mBrightnessSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mEditActionListener != null) {
							// Shifts the progress so that 100 sends 0; progress 0 sends -100 and
							// progress 150 sends 50.
							mEditActionListener.changeBrightness(progress - 100);
						}
					}
				});
		// 图像播放和正在播放
		mPlayButton.setOnClickListener(playClickListener);
		// 播放速度
		mPlaySpeedSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mEditActionListener != null) {
							// The raw slider value is passed on, unscaled.
							mEditActionListener.setPlaySpeed(progress);
						}
					}
				});

	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		// Every click calls disableAllActions before the responders run, so the listener's
		// previous mode is cleared even for buttons that only open a bar. Each responder matches
		// only its own ids and ignores the rest, so at most one of them acts on a given click.
		int id = v.getId();
        
		// This is handled outside the listener check, so the view menu opens even when no edit
		// listener is set.
		if (id == R.id.btn_change_view) {
			mPopMenu.showAsDrop(mTurnViewButton);
		}

		if (mEditActionListener != null) {
			// 使所有功能不可用
			mEditActionListener.disableAllActions();
			// 主功能区控制
			responseMainBarAction(id);
			// 图像缩放控制
			responsePicZoomBarAction(id);
			// 图像画布控制
			responseCanvasZoomBarAction(id);
			// 绘画控制栏
			responseDrawBarAction(id);
			// 旋转控制栏
			responseRotateBarAction(id);
			// 窗口控制栏
			responseWindowBarAction(id);
			// 锐化设置栏
			responseSharpeBarAction(id);
		}

	}

	/* 按钮基本相应 */
	/**
	 * 主功能响应
	 * 
	 * @param id
	 */
	private void responseMainBarAction(int id) {
		// Sub-bar buttons only change which bar is visible, while move, lookover and reset act at
		// once on the listener.
		switch (id) {
		case R.id.btn_move: {
			mEditActionListener.move();
			break;
		}
		case R.id.btn_lookover: {
			mEditActionListener.lookover();
			break;
		}
		case R.id.btn_zoom: {
			showBar(mPicZoombarLayout);
			break;
		}
		case R.id.btn_canvas: {
			showBar(mCanvasZoombarLayout);
			break;
		}
		case R.id.btn_draw: {
			showBar(mDrawbarLayout);
			break;
		}
		case R.id.btn_rotate: {
			showBar(mRotatebarLayout);
			break;
		}
		case R.id.btn_adjust_brightness: {
			showBar(mBrightnessAdjustbarLayout);
			break;
		}
		case R.id.btn_adjust_sharpen: {
			showBar(mSharpenAdjustbarLayout);
			break;
		}
		case R.id.btn_adjust_window: {
			showBar(mWindowingbarLayout);
			break;
		}
		case R.id.btn_show_playbar: {
			showBar(mPlaybarLayout);
			break;
		}
		case R.id.btn_reset: {
			mEditActionListener.reset();
			break;
		}
        // Stops playback and puts the play button back to its play label and listener, so the play
        // bar starts fresh when reopened; then the main toolbar replaces the sub-bar.
        case R.id.btn_turn_back:{
        	mEditActionListener.autoPlay(false);
        	mPlayButton.setText("播放");
			mPlayButton.setOnClickListener(playClickListener);
        	 showMainToolbar();
        	
        }
        
		default:
			break;
		}
	}

	/**
	 * 图像缩放响应
	 * 
	 * @param id
	 */
	private void responsePicZoomBarAction(int id) {
		switch (id) {
		case R.id.btn_pic_zoom_in: {
			mEditActionListener.zoomImageIn();
			break;
		}
		case R.id.btn_pic_zoom_out: {
			mEditActionListener.zoomImageOut();
			break;
		}
		case R.id.btn_pic_resume: {
			mEditActionListener.resumeImage();
			break;
		}

		default:
			break;
		}

	}

	/**
	 * 图像视图缩放响应
	 * 
	 * @param id
	 */
	private void responseCanvasZoomBarAction(int id) {
		switch (id) {
		case R.id.btn_canvas_zoom_in: {
			mEditActionListener.zoomCanvasIn();
			break;
		}
		case R.id.btn_canvas_zoom_out: {
			mEditActionListener.zoomCanvasOut();
			break;
		}
		case R.id.btn_canvas_resume: {
			mEditActionListener.resumeCanvas();
			break;
		}

		default:
			break;
		}

	}

	/**
	 * 绘画响应
	 * 
	 * @param id
	 */
	private void responseDrawBarAction(int id) {
		switch (id) {
		case R.id.btn_draw_line: {
			mEditActionListener.drawLine();
			break;
		}

		case R.id.btn_draw_curve: {
			mEditActionListener.drawCurve();
			break;
		}

		case R.id.btn_text: {
			mEditActionListener.insertText();
			break;
		}

		case R.id.btn_distance: {
			mEditActionListener.measureDistance();
			break;
		}
		case R.id.btn_forward: {
			mEditActionListener.forward();
			break;
		}
		case R.id.btn_backward: {
			mEditActionListener.backward();
			break;
		}

		default:
			break;
		}

	}

	/**
	 * 旋转响应
	 * 
	 * @param id
	 */
	private void responseRotateBarAction(int id) {
		// Resume maps to angle 0, left to -90, right to 90 and overturn to 180.
		switch (id) {
		case R.id.btn_rotate_resume: {
			mEditActionListener.rotate(0);
			break;
		}
		case R.id.btn_rotate_left: {
			mEditActionListener.rotate(-90);
			break;
		}
		case R.id.btn_rotate_right: {
			mEditActionListener.rotate(90);
			break;
		}
		case R.id.btn_rotate_overturn: {
			mEditActionListener.rotate(180);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * 窗口相应
	 * 
	 * @param id
	 */
	private void responseWindowBarAction(int id) {
		// Each body-part button sends a fixed preset as JSON-like text with wc and ww keys.
		switch (id) {
		case R.id.btn_head: {
			mEditActionListener.setWindowing("{wc: 90,ww:350}");
			break;
		}
		case R.id.btn_brain: {
			mEditActionListener.setWindowing("{wc: 40,ww:80}");
			break;
		}
		case R.id.btn_lung: {
			mEditActionListener.setWindowing("{wc: -400,ww:1500}");
			break;
		}
		case R.id.btn_belly: {
			mEditActionListener.setWindowing("{wc: 60,ww:400}");
			break;
		}
		case R.id.btn_bone: {
			mEditActionListener.setWindowing("{wc: 400,ww:1800}");
			break;
		}
		case R.id.btn_window_default: {
			// The text "null", as the first sharpen button sends, returns to the image's own window.
			mEditActionListener.setWindowing("null");
			break;
		}

		default:
			break;
		}

	}

	/**
	 * 锐化响应
	 */
	private void responseSharpeBarAction(int id) {
		// The sharpen0 button sends the text "null"; the other three send amount, radius and
		// threshold presets that rise from button 1 to button 3.
		switch (id) {
		case R.id.btn_sharpen0: {
			mEditActionListener.sharp("null");
			break;
		}
		case R.id.btn_sharpen1: {
			mEditActionListener
					.sharp("{amount: 150,radius: 1,threshold: 3}");
			break;
		}
		case R.id.btn_sharpen2: {
			mEditActionListener
					.sharp("{amount: 250,radius: 1.5,threshold: 5}");
			break;
		}
		case R.id.btn_sharpen3: {
			mEditActionListener
					.sharp("{amount: 300,radius: 2,threshold: 8}");
			break;
		}

		default:
			break;
		}

	}
    // 显示主工具栏
    public void showMainToolbar(){
    	// showBar also makes the turn-back button visible, so it has to be hidden again on the
    	// main toolbar.
    	showBar(mMainToolbarLayout);
    	mTurnBackButton.setVisibility(View.GONE);
    }
	/**
	 * 隐藏所有Bar
	 */
	public void hideAllBar() {
		// This also hides the main toolbar and the turn-back button, so showBar leaves exactly one
		// bar on screen.
		mMainToolbarLayout.setVisibility(View.GONE);
		mPicZoombarLayout.setVisibility(View.GONE);
		mCanvasZoombarLayout.setVisibility(View.GONE);
		mWindowingbarLayout.setVisibility(View.GONE);
		mSharpenAdjustbarLayout.setVisibility(View.GONE);
		mBrightnessAdjustbarLayout.setVisibility(View.GONE);
		mDrawbarLayout.setVisibility(View.GONE);
		mRotatebarLayout.setVisibility(View.GONE);
		mPlaybarLayout.setVisibility(View.GONE);
		mTurnBackButton.setVisibility(View.GONE);
	}

	// 隐藏其他bar，显示本bar
	private void showBar(RelativeLayout bar) {
		// The order matters: hiding after showing would hide the chosen bar as well.
		hideAllBar();
		bar.setVisibility(View.VISIBLE);
		mTurnBackButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化视图切换菜单
	 */
	@SuppressLint("NewApi")
	private void initPopMenu() {
		// The menu is built from the activity, so this must run while the fragment is attached, as
		// it does from initWidget.
		mPopMenu = new PopMenu(getActivity());
		mPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(PopMenuItem item) {
				if (mViewsChangedListener != null) {
					boolean flag = false;
					// The flag is true only when item.code is the same String reference as
					// VIEW_2D; it is passed to changeView along with the code.
					if (item.code == VIEW_2D) {
						flag = true;
					}

					mViewsChangedListener.changeView(item.code, flag);
				}
				// The menu closes after every pick, even when no views listener is set.
				mPopMenu.dismiss();
			}
		});

		mViewList = new ArrayList<PopMenuItem>();
		PopMenuItem view2d = new PopMenuItem("2维视图", VIEW_2D);
		PopMenuItem viewDvh = new PopMenuItem("DVH视图", VIEW_DVH);
		mViewList.add(view2d);
		mViewList.add(viewDvh);
		mPopMenu.setItems(mViewList);

	}
    
	
    /**
     * 关闭操作
     */
    private void close(){
    	ViewInject.create().getExitDialog(getActivity(), "确定关闭影像工作站?", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				System.exit(0);

			}
			
		});
    }
    
    
    /**
     * These two listeners swap each other in, so the button alternates between showing and hiding
     * the DICOM fragment. Either listener may be null, and its call is then skipped.
     */
    private View.OnClickListener showClickListener=new View.OnClickListener(){

		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			// The fragment change runs before the listener swap and the edit listener is told
			// after it; the swap happens even when both listeners are null.
			if (mFragmentChangedListener != null) {
				mFragmentChangedListener.showDicomFragment(true);
			}
			mShowDicomInfoButton.setOnClickListener(hideClickListener);
			if (mEditActionListener != null) {
				mEditActionListener.dicomInfoShow(true);
			}
		}
    	
    };
    


    private View.OnClickListener hideClickListener=new View.OnClickListener(){

		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			if (mFragmentChangedListener != null) {
				mFragmentChangedListener.showDicomFragment(false);
			}
			mShowDicomInfoButton.setOnClickListener(showClickListener);
			if (mEditActionListener != null) {
				mEditActionListener.dicomInfoShow(false);
			}
            
		}
    	
    };

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Unlike the DICOM toggle, the label and listener change only when an edit listener
			// exists, so without one the button stays in its play state.
			if (mEditActionListener != null) {
			    mEditActionListener.autoPlay(true);
			    mPlayButton.setText("\u0363\u05b9");
				mPlayButton.setOnClickListener(stopClickListener);
			}
		}
	};

	private View.OnClickListener stopClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Puts back the play label and listener, the same reset that the turn-back button
			// performs.
			if (mEditActionListener != null) {
			     mEditActionListener.autoPlay(false);
			     mPlayButton.setText("播放");
			
			     mPlayButton.setOnClickListener(playClickListener);
			}
		}
	};
}
