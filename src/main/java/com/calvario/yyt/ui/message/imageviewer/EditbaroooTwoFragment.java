/*
 * Hosts the second-level image editing toolbars: picture zoom, canvas zoom, drawing, rotation,
 * windowing, sharpening, brightness and contrast, and playback. showType picks a bar from a key
 * string, and showBar hides every bar before showing that one together with the turn-back button.
 * Button clicks arrive at widgetClick, which first calls disableAllActions on the edit listener
 * and then lets each bar's response method turn the view id into one listener call with a fixed
 * argument. The seek bars and the play button call the same listener directly from their own
 * handlers. The turn-back button reports "close" to the fragment-changed listener and puts the
 * play toggle back into its stopped state.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseFragment;

import org.kymjs.kjframe.ui.BindView;

/**
 * @description:工具条二级的fragment
 */
@SuppressLint("ValidFragment")
public class EditbaroooTwoFragment extends BaseFragment implements OnEditoooTwoChangedListener {

    public static String TAG = "EditbaroooTwoFragment";
    /**
     * Each bar layout below is followed by the controls it holds; the layouts only change
     * visibility, while the controls marked click = true are the ones whose ids the response
     * methods match.
     */
    @BindView(id = R.id.rl_pic_zoom_bar, click = false)
    private RelativeLayout mPicZoombarLayout;
    @BindView(id = R.id.btn_pic_zoom_in, click = true)
    private Button mPicZoomInButton;
    @BindView(id = R.id.btn_pic_zoom_out, click = true)
    private Button mPicZoomOutButton;
    @BindView(id = R.id.btn_pic_resume, click = true)
    private Button mPicResumeZoomButton;

    @BindView(id = R.id.rl_canvas_zoom_bar, click = false)
    private RelativeLayout mCanvasZoombarLayout;
    @BindView(id = R.id.btn_canvas_zoom_in, click = true)
    private Button mCanvasZoomInButton;

    @BindView(id = R.id.btn_canvas_zoom_out, click = true)
    private Button mCanvasZoomOutButton;
    @BindView(id = R.id.btn_canvas_resume, click = true)
    private Button mCanvasResumeZoomButton;

    @BindView(id = R.id.rl_draw_bar, click = false)
    private RelativeLayout mDrawbarLayout;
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

    @BindView(id = R.id.rl_rotate_bar, click = false)
    private RelativeLayout mRotatebarLayout;
    @BindView(id = R.id.btn_rotate_left, click = true)
    private Button mRotateLeftButton;
    @BindView(id = R.id.btn_rotate_right, click = true)
    private Button mRotateRightButton;
    @BindView(id = R.id.btn_rotate_overturn, click = true)
    private Button mRotateOverButton;
    @BindView(id = R.id.btn_rotate_resume, click = true)
    private Button mRoataeResumeButton;

    @BindView(id = R.id.rl_window_bar, click = false)
    private RelativeLayout mWindowingbarLayout;
    @BindView(id = R.id.btn_head, click = true)
    private Button mShowHeadButton;
    @BindView(id = R.id.btn_brain, click = true)
    private Button mShowBrainButton;
    @BindView(id = R.id.btn_bone, click = true)
    private Button mShowBoneButton;
    @BindView(id = R.id.btn_lung, click = true)
    private Button mShowLungButton;
    @BindView(id = R.id.btn_belly, click = true)
    private Button mShowBellyButton;
    @BindView(id = R.id.btn_window_default, click = true)
    private Button mDefaultWindowButton;

    @BindView(id = R.id.rl_sharpen_bar, click = false)
    private RelativeLayout mSharpenAdjustbarLayout;
    @BindView(id = R.id.btn_sharpen0, click = true)
    private Button mSharp0Button;
    @BindView(id = R.id.btn_sharpen1, click = true)
    private Button mSharp1Button;
    @BindView(id = R.id.btn_sharpen2, click = true)
    private Button mSharp2Button;
    @BindView(id = R.id.btn_sharpen3, click = true)
    private Button mSharp3Button;

    @BindView(id = R.id.rl_brightness_bar, click = false)
    private RelativeLayout mBrightnessAdjustbarLayout;
    /**
     * These seek bars report through the change listeners set in initWidget, not through
     * widgetClick, since none of the response methods matches their ids.
     */
    @BindView(id = R.id.sb_contrast, click = true)
    private SeekBar mContrastSeekbar;
    @BindView(id = R.id.sb_brightness, click = true)
    private SeekBar mBrightnessSeekbar;

    @BindView(id = R.id.rl_play_bar, click = false)
    private RelativeLayout mPlaybarLayout;
    @BindView(id = R.id.btn_play, click = true)
    private Button mPlayButton;
    @BindView(id = R.id.sb_play_speed, click = true)
    private SeekBar mPlaySpeedSeekBar;

    /**
     * Declared as a TextView rather than a Button; initWidget gives it the typeface from
     * iconfont.ttf and the close listener.
     */
    @BindView(id = R.id.btn_turn_back, click = true)
    private TextView mTurnBackButton;

    /**
     * Receives every editing command; the no-arg constructor leaves it null, and then the seek
     * bars, the play toggle and widgetClick do nothing.
     */
    private OnEditoootwoActionListener mEditActionListener;
    /**
     * Told with the key "close" when the turn-back button is pressed, so the host can hide this
     * toolbar.
     */
    private OnFragmentoooChangedListener mFragmentChangedListener;

    /** For the system, which re-creates the fragment after a turn of the device. */
    public EditbaroooTwoFragment() {
    }

    /**
     * Takes both listeners at creation; a fragment re-created by the system through the empty
     * constructor has neither.
     */
    @SuppressLint("ValidFragment")
    public EditbaroooTwoFragment(OnEditoootwoActionListener listener, OnFragmentoooChangedListener fragmentChangedListener) {
        mEditActionListener = listener;
        mFragmentChangedListener = fragmentChangedListener;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_imageviewer_editebarooo_two, viewGroup, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The font is loaded from the activity's assets on every widget setup, so getActivity()
        // must be attached by the time initWidget runs.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        mTurnBackButton.setTypeface(typeface);
        mTurnBackButton.setOnClickListener(closeClickListener);

        mContrastSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mEditActionListener != null) {
                    // Integer division makes contrast move in steps of ten progress units:
                    // progress 0 to 9 sends 0, 25 sends 2, and 100 sends 10.
                    mEditActionListener.changeContrast(progress / 10);
                }
            }
        });
        mBrightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mEditActionListener != null) {
                    // Shifts progress so that 100 is neutral: progress 0 sends -100, 100 sends 0,
                    // and 150 sends 50.
                    mEditActionListener.changeBrightness(progress - 100);
                }
            }
        });
        // The play button starts on playClickListener; the play and stop listeners then swap each
        // other on every click.
        mPlayButton.setOnClickListener(playClickListener);
        mPlaySpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mEditActionListener != null) {
                    // Speed is passed as the raw progress value, with no scaling or offset.
                    mEditActionListener.setPlaySpeed(progress);
                }
            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        int id = v.getId();
        if (mEditActionListener != null) {
            // Runs before the id is matched, so whatever the listener has active is disabled
            // first; a click that matches none of the ids still disables it.
            mEditActionListener.disableAllActions();
            // Each response method switches over its own bar's ids and ignores the rest, so with
            // distinct ids at most one of these six calls acts.
            responsePicZoomBarAction(id);
            responseCanvasZoomBarAction(id);
            responseDrawBarAction(id);
            responseRotateBarAction(id);
            responseWindowBarAction(id);
            responseSharpeBarAction(id);
            mTurnBackButton.setOnClickListener(closeClickListener);
        }
    }

    /**
     * 显示不同的二级工具条
     */
    @Override
    public void showEditChangeFragment(boolean killfragment, String press) {
        Log.i("EditbarTAG", press + "---------");
        showType(press);
    }

    public void showType(String press) {
        // An unmatched key such as "close" changes no bar; "btn_reset" calls reset and leaves the
        // visible bar as it is.
        switch (press) {
            case "btn_zoom":
                showBar(mPicZoombarLayout);
                break;
            case "btn_canvas":
                showBar(mCanvasZoombarLayout);
                break;
            case "btn_draw":
                showBar(mDrawbarLayout);
                break;
            case "btn_rotate":
                showBar(mRotatebarLayout);
                break;
            case "btn_adjust_brightness":
                showBar(mBrightnessAdjustbarLayout);
                break;
            case "btn_adjust_window":
                showBar(mWindowingbarLayout);
                break;
            case "btn_adjust_sharpen":
                showBar(mSharpenAdjustbarLayout);
                break;
            case "btn_show_playbar":
                showBar(mPlaybarLayout);
                break;
            case "btn_reset":
                mEditActionListener.reset();
                break;
        }

    }

    /**
     * Maps the three picture zoom buttons to zoom in, zoom out and resume on the listener; the
     * canvas method below does the same for the canvas.
     */
    private void responsePicZoomBarAction(int id) {
        switch (id) {
            case R.id.btn_pic_zoom_in:
                mEditActionListener.zoomImageIn();
                break;
            case R.id.btn_pic_zoom_out:
                mEditActionListener.zoomImageOut();
                break;
            case R.id.btn_pic_resume:
                mEditActionListener.resumeImage();
                break;
        }
    }

    private void responseCanvasZoomBarAction(int id) {
        switch (id) {
            case R.id.btn_canvas_zoom_in:
                mEditActionListener.zoomCanvasIn();
                break;
            case R.id.btn_canvas_zoom_out:
                mEditActionListener.zoomCanvasOut();
                break;
            case R.id.btn_canvas_resume:
                mEditActionListener.resumeCanvas();
                break;
        }
    }

    /**
     * The forward and backward buttons share this bar with the drawing tools, so they are matched
     * here as well.
     */
    private void responseDrawBarAction(int id) {
        switch (id) {
            case R.id.btn_draw_line:
                mEditActionListener.drawLine();
                break;
            case R.id.btn_draw_curve:
                mEditActionListener.drawCurve();
                break;
            case R.id.btn_text:
                mEditActionListener.insertText();
                break;
            case R.id.btn_distance:
                mEditActionListener.measureDistance();
                break;
            case R.id.btn_forward:
                mEditActionListener.forward();
                break;
            case R.id.btn_backward:
                mEditActionListener.backward();
                break;
        }
    }

    private void responseRotateBarAction(int id) {
        switch (id) {
            case R.id.btn_rotate_resume:
                // The buttons send fixed angles: 0 for resume, -90 for left, 90 for right and 180
                // for overturn; whether these add to the current angle is left to the listener.
                mEditActionListener.rotate(0);
                break;
            case R.id.btn_rotate_left:
                mEditActionListener.rotate(-90);
                break;
            case R.id.btn_rotate_right:
                mEditActionListener.rotate(90);
                break;
            case R.id.btn_rotate_overturn:
                mEditActionListener.rotate(180);
                break;
        }
    }

    /**
     * Each preset button sends one fixed settings string to setWindowing; the string is passed on
     * as text and is not parsed here.
     */
    private void responseWindowBarAction(int id) {
        switch (id) {
            case R.id.btn_head:
                mEditActionListener.setWindowing("{wc: 90,ww:350}");
                break;
            case R.id.btn_brain:
                mEditActionListener.setWindowing("{wc: 40,ww:80}");
                break;
            case R.id.btn_lung:
                mEditActionListener.setWindowing("{wc: -400,ww:1500}");
                break;
            case R.id.btn_belly:
                mEditActionListener.setWindowing("{wc: 60,ww:400}");
                break;
            case R.id.btn_bone:
                mEditActionListener.setWindowing("{wc: 400,ww:1800}");
                break;
            case R.id.btn_window_default:
                // The text "null", as the first sharpen button sends, returns to the image's own window.
                mEditActionListener.setWindowing("null");
                break;
        }
    }

    /**
     * Level 0 sends the text "null"; levels 1 to 3 send strings whose amount, radius and threshold
     * rise with the level: 150, 1, 3, then 250, 1.5, 5, then 300, 2, 8.
     */
    private void responseSharpeBarAction(int id) {
        switch (id) {
            case R.id.btn_sharpen0:
                mEditActionListener.sharp("null");
                break;
            case R.id.btn_sharpen1:
                mEditActionListener.sharp("{amount: 150,radius: 1,threshold: 3}");
                break;
            case R.id.btn_sharpen2:
                mEditActionListener.sharp("{amount: 250,radius: 1.5,threshold: 5}");
                break;
            case R.id.btn_sharpen3:
                mEditActionListener.sharp("{amount: 300,radius: 2,threshold: 8}");
                break;
        }
    }

    /**
     * 收起所有二级工具条
     */
    public void hideAllBar() {
        // Also hides the turn-back button, so after this call the fragment shows no bar and no way
        // back.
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

    /**
     * 收起所有二级工具条，在页面上显示一个指定的二级工具条
     */
    private void showBar(RelativeLayout rl) {
        // Hiding everything first means showing one bar never leaves another visible; the
        // turn-back button must be shown again because hideAllBar hid it.
        hideAllBar();
        rl.setVisibility(View.VISIBLE);
        mTurnBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * 开始播放
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEditActionListener != null) {
                // Starts playback, then relabels the button and points its next click at
                // stopClickListener; with no edit listener the click changes nothing, including
                // the label.
                mEditActionListener.autoPlay(true);
                mPlayButton.setText("停止");
                mPlayButton.setOnClickListener(stopClickListener);
            }
        }
    };

    /**
     * 停止播放
     */
    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEditActionListener != null) {
                // The mirror of playClickListener: stops playback, restores the play label and
                // points the next click back at playClickListener.
                mEditActionListener.autoPlay(false);
                mPlayButton.setText("播放");
                mPlayButton.setOnClickListener(playClickListener);
            }
        }
    };
    /**
     * 关闭二级工具栏
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // After reporting "close", playback is forced off and the play label and listener are
            // restored, so a reopened bar starts in the stopped state even if it closed while
            // playing.
            mFragmentChangedListener.showEditTwoFragment(false, "close");
            mEditActionListener.autoPlay(false);
            mPlayButton.setText("播放");
            mPlayButton.setOnClickListener(playClickListener);
        }
    };
}
