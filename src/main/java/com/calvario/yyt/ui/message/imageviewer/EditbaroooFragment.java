/*
 * Shows the bottom toolbar of the large-image viewer and turns each tap into a call on one of
 * three listeners handed in by the constructor. Taps on bound buttons reach widgetClick, which
 * first clears the current action through OnEditoooActionListener. It then either fires a direct
 * action (move, lookover, reset) or asks OnFragmentoooChangedListener to show a second bar keyed
 * by the button's resource name. The dicom-info button instead alternates between two listeners
 * that show and hide an info fragment. A dropdown built in initWidget picks between the 2D and DVH
 * views through OnViewsChangedListener, and the more button opens a popup repeating the bar's
 * actions.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.ImageWork.PopMenu;
import com.calvario.yyt.common.ImageWork.PopMenuItem;
import com.calvario.yyt.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

// 大图痊的底部工具栏 mainbar
@SuppressLint("ValidFragment")
public class EditbaroooFragment extends BaseFragment {

    /**
     * 切换到2D
     */
    public static final String VIEW_2D = "0";
    /**
     * 切换到DVH
     */
    public static final String VIEW_DVH = "1";

    public static String TAG = "EditbaroooFragment";
    /**
     * With click = true the binding framework routes this button's taps to widgetClick, where
     * responseMainBarAction maps its id to an action.
     */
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
    @BindView(id = R.id.btn_adjust_sharpen, click = true)
    private Button mShowSharpenbarButton;
    @BindView(id = R.id.btn_adjust_window, click = true)
    private Button mShowWindowingbarButton;
    @BindView(id = R.id.btn_show_playbar, click = true)
    private Button mShowPlaybarButton;
    @BindView(id = R.id.btn_reset, click = true)
    private Button mResetButton;
    @BindView(id = R.id.btn_change_view, click = true)
    private Button mTurnViewButton;
    /**
     * Bound like the other buttons, but initWidget then gives it showClickListener, so its taps go
     * through the show/hide pair below and not through responseMainBarAction.
     */
    @BindView(id = R.id.btn_show_dicominfo, click = true)
    private Button mShowDicomInfoButton;


    /**
     * A TextView drawn with the icon font whose id reaches responseMainBarAction, which opens
     * PopupWindows.
     */
    @BindView(id = R.id.btn_more_choose, click = true)
    private TextView mMoreChoose;
    /**
     * 切换2D DVH下拉框
     */
    private PopMenu mPopMenu;
    /**
     * Holds the two view choices, 2D first and DVH second, that initPopMenu hands to mPopMenu.
     */
    private List<PopMenuItem> mViewList;
    /**
     * All three listeners are set only by the three-argument constructor; after the no-argument
     * one they stay null.
     */
    private OnEditoooActionListener mEditActionListener;
    private OnFragmentoooChangedListener mFragmentChangedListener;
    private OnViewsChangedListener mViewsChangedListener;
    /**
     * Shows the info fragment, then swaps in hideClickListener so the next tap hides it; each tap
     * thus alternates between the two listeners and flips the state reported to dicomInfoShow.
     */
    private View.OnClickListener showClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            mFragmentChangedListener.showDicomFragment(true);
            mShowDicomInfoButton.setOnClickListener(hideClickListener);
            mEditActionListener.dicomInfoShow(true);
        }
    };
    /**
     * Mirror of showClickListener: hides the fragment, restores showClickListener for the next
     * tap, and reports false.
     */
    private View.OnClickListener hideClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            mFragmentChangedListener.showDicomFragment(false);
            mShowDicomInfoButton.setOnClickListener(showClickListener);
            mEditActionListener.dicomInfoShow(false);
        }
    };

    /** For the system, which re-creates the fragment after a turn of the device. */
    public EditbaroooFragment() {
    }

    /**
     * Used when the bar is created in code; the listeners are kept as given and never replaced
     * afterwards.
     */
    public EditbaroooFragment(OnEditoooActionListener editActionListener,
                              OnFragmentoooChangedListener fragmentChangedListener,
                              OnViewsChangedListener viewsChangedListener) {
        this.mEditActionListener = editActionListener;
        this.mFragmentChangedListener = fragmentChangedListener;
        this.mViewsChangedListener = viewsChangedListener;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_imageviewer_editebarooo, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The icon font gives mMoreChoose its glyph; a new Typeface is read from the asset on
        // every call.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(),
                "iconfont.ttf");
        mMoreChoose.setTypeface(iconfont);
        // mPopMenu must exist before widgetClick handles the change-view button, which calls
        // showAsDrop on it.
        initPopMenu();
        // This replaces any listener set earlier on the button, so later dicom-info taps run
        // showClickListener or hideClickListener.
        mShowDicomInfoButton.setOnClickListener(showClickListener);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        int actionId = v.getId();
        // The view dropdown opens even when mEditActionListener is null, since this check sits
        // outside the null guard below.
        if (actionId == R.id.btn_change_view) {
            mPopMenu.showAsDrop(mTurnViewButton);
        }

        // Every handled tap first clears the active action through disableAllActions and then
        // dispatches; for the change-view button the switch falls to the default case, so that tap
        // only clears.
        if (mEditActionListener != null) {
            mEditActionListener.disableAllActions();
            responseMainBarAction(actionId);
        }

    }

    /**
     * Tools with a second bar pass their resource entry name as the key to showEditTwoFragment,
     * e.g. R.id.btn_zoom sends "btn_zoom"; move, lookover and reset act at once.
     */
    private void responseMainBarAction(int actionId) {
        // 直接响应的返回
        switch (actionId) {
            case R.id.btn_move:
                mEditActionListener.move();

                break;
            case R.id.btn_lookover:
                mEditActionListener.lookover();
                break;
            case R.id.btn_zoom:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_zoom");
                break;
            case R.id.btn_canvas:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_canvas");
                break;
            case R.id.btn_draw:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_draw");
                break;
            case R.id.btn_rotate:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_rotate");
                break;
            case R.id.btn_adjust_brightness:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_brightness");
                break;
            case R.id.btn_adjust_sharpen:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_sharpen");
                break;
            case R.id.btn_adjust_window:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_window");
                break;
            case R.id.btn_show_playbar:
                mFragmentChangedListener.showEditTwoFragment(true, "btn_show_playbar");
                break;
            case R.id.btn_reset:
                mEditActionListener.reset();
                break;
            // The popup displays itself from its own constructor, so no reference to it is kept.
            case R.id.btn_more_choose:
                new PopupWindows(getActivity(), mMoreChoose);
                break;
            default:
                break;
        }
    }

    /**
     * A full-width popup listing the same actions as the main bar; constructing it also shows it.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.editbar_popwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_editbar_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
            // Spans the full width and is only as tall as its content.
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // Focusable with outside touches off, so it closes only through tv_close or after one
            // of its action buttons.
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);

            // Anchored below the activity's ll_top_layout view, not below the fragment; update
            // applies the size and focus settings made above.
            showAsDropDown(EditbaroooFragment.this.getActivity().findViewById(R.id.ll_top_layout));
            update();
            // 关闭事件
            TextView tvclose = (TextView) view.findViewById(R.id.tv_close);
            Typeface iconfont = Typeface.createFromAsset(EditbaroooFragment.this.getActivity().getAssets(),
                    "iconfont.ttf");
            tvclose.setTypeface(iconfont);
            Button btmove = (Button)view.findViewById(R.id.btn_move);
            Button btlookover = (Button)view.findViewById(R.id.btn_lookover);
            Button btzoom = (Button)view.findViewById(R.id.btn_zoom);
            Button btcanvas = (Button)view.findViewById(R.id.btn_canvas);
            Button btdraw = (Button)view.findViewById(R.id.btn_draw);
            Button btrotate = (Button)view.findViewById(R.id.btn_rotate);
            Button btadjustbrightness = (Button)view.findViewById(R.id.btn_adjust_brightness);
            Button btadjustsharpen = (Button)view.findViewById(R.id.btn_adjust_sharpen);
            Button btajustwindow = (Button)view.findViewById(R.id.btn_adjust_window);
            Button btshowplaybar = (Button)view.findViewById(R.id.btn_show_playbar);
            Button btreset = (Button)view.findViewById(R.id.btn_reset);

            // The close glyph only dismisses and sends no action.
            tvclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Each action button dismisses the popup before forwarding the same listener call as
            // its main-bar counterpart; unlike widgetClick, this path does not call
            // disableAllActions first.
            btmove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mEditActionListener.move();
                }
            });
            btlookover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mEditActionListener.lookover();
                }
            });
            btzoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_zoom");
                }
            });
            btcanvas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_canvas");
                }
            });
            btdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_draw");
                }
            });
            btrotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_rotate");
                }
            });
            btadjustbrightness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_brightness");
                }
            });
            btadjustsharpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_sharpen");
                }
            });
            btajustwindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_adjust_window");
                }
            });
            btshowplaybar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mFragmentChangedListener.showEditTwoFragment(true, "btn_show_playbar");
                }
            });
            btreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mEditActionListener.reset();
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void initPopMenu() {
        // A new PopMenu is built each time initWidget runs, so a recreated view gets fresh menu
        // state.
        mPopMenu = new PopMenu(getActivity());
        //  监听menu选择事件
        mPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
            public void onItemClick(PopMenuItem item) {
                // The view switch is reported only when a listener exists, but the menu is
                // dismissed in either case.
                if (mViewsChangedListener != null) {
                    boolean is2dVeiw = false;
                    if (item.code == VIEW_2D) {
                        is2dVeiw = true;
                    }
                    // Passes the chosen item's code, VIEW_2D or VIEW_DVH, along with the flag
                    // computed above.
                    mViewsChangedListener.changeView(item.code, is2dVeiw);
                }
                mPopMenu.dismiss();

            }
        });
        // The order of adding sets the menu order: the 2D item first, then DVH.
        mViewList = new ArrayList<>();

        PopMenuItem view2DItem = new PopMenuItem("2维视图", VIEW_2D);
        PopMenuItem dvh = new PopMenuItem("DVH视图", VIEW_DVH);
        mViewList.add(view2DItem);
        mViewList.add(dvh);

        mPopMenu.setItems(mViewList);
    }

}
