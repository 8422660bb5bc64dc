/*
 * Title bar of the image viewer. Its buttons open a drop-down menu of view modes (2D, DVH,
 * RTImage), ask the listener to show DICOM attributes, or confirm and close. Picking a menu item
 * passes the item's code to changeView, together with whether the two edit bars should show, then
 * dismisses the menu.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvario.yyt.R;
import com.calvario.yyt.common.ImageWork.PopMenu;
import com.calvario.yyt.common.ImageWork.PopMenuItem;
import com.calvario.yyt.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

@SuppressLint("ValidFragment")
public class TitlebarFragment extends BaseFragment {
    public static final String TAG = "TitlebarFragment";
    /**
     * These codes are inlined into page script by ImageViewerActivity.changeView without quotes,
     * so they must stay numeric strings.
     */
    public static final String VIEW_2D = "0";
    public static final String VIEW_DVH = "1";
    public static final String VIEW_RTIMAGE = "2";
    @BindView(id = R.id.btn_change_view, click = true)
    private Button mTurnViewButton;
    @BindView(id = R.id.btn_show_attributs, click = true)
    private Button mShowAttributsButton;
    @BindView(id = R.id.btn_close, click = true)
    private Button mCloseButton;
    @BindView(id = R.id.btn_save, click = true)
    private Button mSaveButton;
    private PopMenu mPopMenu;
    private List<PopMenuItem> mViewList;
    /**
     * Null with the no-argument constructor; the menu then only dismisses itself and the
     * attributes button does nothing.
     */
    private OnViewsChangedListener mViewsChangedListener;

    /** For the system, which re-creates the fragment after a turn of the device. */
    public TitlebarFragment() {
    }

    public TitlebarFragment(OnViewsChangedListener listener) {
        mViewsChangedListener = listener;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imageviewer_titlebar, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        initPopMenu();
    }

    @SuppressLint("NewApi")
    @Override
    protected void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            case R.id.btn_close:
                close();
                break;
            case R.id.btn_change_view:
                // The view menu drops down anchored to the change-view button.
                mPopMenu.showAsDrop(mTurnViewButton);
                break;
            case R.id.btn_show_attributs:
                if (mViewsChangedListener != null) mViewsChangedListener.showDicomAttributs();
                break;
        }
    }

    /**
     * 初始化弹出菜单
     */
    @SuppressLint("NewApi")
    private void initPopMenu() {
        mPopMenu = new PopMenu(getActivity());
        mPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopMenuItem item) {
                if (mViewsChangedListener != null) {
                    // True for 2D and RTImage, false for DVH, so ImageViewerActivity shows the
                    // main toolbar for the first two and hides all bars for DVH.
                    boolean showTwoBars = false;
                    if (item.code == VIEW_2D || item.code == VIEW_RTIMAGE)
                        showTwoBars = true;
                    mViewsChangedListener.changeView(item.code, showTwoBars);
                }
                // Dismissed whether or not a listener is set.
                mPopMenu.dismiss();
            }
        });
        // Menu order follows the codes 0, 1, 2.
        mViewList = new ArrayList<PopMenuItem>();
        PopMenuItem item1 = new PopMenuItem("2维视图", VIEW_2D);
        PopMenuItem item2 = new PopMenuItem("DVH视图", VIEW_DVH);
        PopMenuItem item3 = new PopMenuItem("RTImage视图", VIEW_RTIMAGE);

        mViewList.add(item1);
        mViewList.add(item2);
        mViewList.add(item3);
        mPopMenu.setItems(mViewList);
    }

    private void close() {
        // The dialog's listener calls System.exit(0), which ends the whole process rather than
        // only finishing this activity.
        ViewInject.create().getExitDialog(getActivity(), "确定关闭影像工作站?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        });
    }


}
