/*
 * Shows a medical record's imaging items in an embedded web viewer, with native edit bars and
 * lists around it. onCreateView binds the views, and initData asks MedicalRecManager for the items
 * of the "mrid" intent extra. A non-empty result makes initViews build the web view, JavaScript
 * bridge and child fragments, load the first item's maid, and link the activity's change button to
 * a popup for switching items. The edit bar fragments call back through the listener methods here
 * to toggle panels or run JavaScript in the page. The page calls back through WNativeInteraction
 * to fill the lists and the attributes dialog, and orientation changes switch the page's display
 * mode.
 */
package com.calvario.yyt.ui.huizhenilive.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.weight.ProgressWebView;
import com.calvario.yyt.ui.weight.WebViewCallBack;
import com.calvario.yyt.common.MtitlePopupWindow;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.YingXiangItem;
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

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class YingXiangHZFragment extends Fragment implements OnViewsChangedListener,OnFragmentoooChangedListener {


    /**
     * Each annotated view field is also assigned by findViewById in onCreateView, which is where
     * the values used here come from.
     */
    @BindView(id = R.id.wb_msg_content)
    private FrameLayout mWebviewLayout;


    @BindView(click = true,id = R.id.tv_noPacs)
    TextView tvNoPacs;
    @BindView(click = true,id = R.id.ll_container)
    LinearLayout llContainer;

    @BindView(id = R.id.rg_select_type)
    private RadioGroup mRadGroup;
    @BindView(id = R.id.fl_dicom_info)
    private FrameLayout mDicomInfoLayout;
    @BindView(id = R.id.rb_show_iosdoses)
    private RadioButton mISODoseRadButton;
    @BindView(id = R.id.rb_show_structures)
    private RadioButton mStructureRadButton;
    @BindView(id = R.id.fl_editbar_two)
    private FrameLayout mFlEditebarTwo;

    /**
     * Created in initViews, filled by the page through setDicomAttributs and shown by
     * showDicomAttributs.
     */
    private DicomAttributsDialog mDicomAttributsDialog;
    private Fragment mEditbarFragment;
    private Fragment mEditTwobarFragment;
    /**
     * Both interaction objects wrap the same web view. mWebInteraction drives changeView,
     * changeDisplay, the first edit bar and both lists, while the second one belongs to the second
     * edit bar.
     */
    private WeboooInteraction mWebInteraction;
    private WeboootwoInteraction mWebTwoInteraction;

    private ProgressWebView mContentWebView;
    /**
     * Child manager set in initData; every show method below needs it to be set first.
     */
    private FragmentManager mFragmentManager;
    /**
     * The second edit bar, seen through its listener interface; showEditTwoFragment(true, ...)
     * relies on showEditTwobarFragment having set it.
     */
    private OnEditoooTwoChangedListener mEditoooTwoChangedListener;
    private BaseFragment mISODoseListFragment;
    private BaseFragment mStructureListFragment;

    View frgView;

    private MedicalRecManager medicalManager;

    /**
     * Filled by getPacs. Its size tells whether initViews ran and the web view exists, which
     * onDestroy and onHiddenChanged both depend on.
     */
    List<YingXiangItem> mPacsData=new ArrayList<YingXiangItem>();
    String mrId;
    HuiZhenItem huiZhenItem;

    MtitlePopupWindow mtitlePopupWindow;
    TextView tvChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgView= inflater.inflate(R.layout.fragment_ying_xiang_hz, container, false);
        tvNoPacs=(TextView) frgView.findViewById(R.id.tv_noPacs);
        llContainer=(LinearLayout) frgView.findViewById(R.id.ll_container);

        mWebviewLayout = (FrameLayout) frgView.findViewById(R.id.wb_msg_content);
        mRadGroup = (RadioGroup) frgView.findViewById(R.id.rg_select_type);
        mDicomInfoLayout = (FrameLayout) frgView.findViewById(R.id.fl_dicom_info);
        mStructureRadButton = (RadioButton) frgView.findViewById(R.id.rb_show_structures);
        mISODoseRadButton = (RadioButton) frgView.findViewById(R.id.rb_show_iosdoses);
        mFlEditebarTwo = (FrameLayout) frgView.findViewById((R.id.fl_editbar_two));
        // Runs after every view is bound, because the asynchronous result in getPacs writes to
        // those views.
        initData();
       return frgView;
    }

    /**
     * The interaction objects must exist before the edit bars and lists are built, since they go
     * into their constructors. Showing ISO doses and then structures adds both lists: the first
     * call adds the ISO list, and the second hides it and adds the structure list, so structures
     * end up visible.
     */
    private void initViews(String pid){

        mDicomAttributsDialog = new DicomAttributsDialog();
        mDicomInfoLayout.setVisibility(View.GONE);
        mFlEditebarTwo.setVisibility(View.GONE);

        // When the page finishes loading, the callback selects view 0, which sends the script
        // javascript:changeView(0).
        WebViewCallBack callBack = new WebViewCallBack(){
            @Override
            public void onFinish() {
                super.onFinish();
                changeView("0", true);
            }
        };

        mContentWebView = new ProgressWebView(getActivity(),callBack);
        mWebviewLayout.addView(mContentWebView);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches WNativeInteraction's methods through the object name "interaction".
        mContentWebView.addJavascriptInterface(new WNativeInteraction(), "interaction");
        mContentWebView.setBackgroundColor(getResources().getColor(android.R.color.black));
        mRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (mStructureRadButton.getId() == id) {
                    showStructureListPage();
                } else if (mISODoseRadButton.getId() == id) {
                    showISODoseListPage();
                }
            }
        });

        mWebInteraction = new WeboooInteraction(mContentWebView);
        mWebTwoInteraction = new WeboootwoInteraction(mContentWebView);

        showEditbarFragment();
        showISODoseListPage();
        showStructureListPage();
        initWebData(pid);
        showEditTwobarFragment();
    }

    @Override
    public void onDestroy() {
        // The web view is only built when data arrived, so an empty list means there is nothing to
        // destroy.
        if(mPacsData.size()!=0){
            mContentWebView.removeAllViews();
            mContentWebView.destroy();
        }
        super.onDestroy();
    }
    /**
     * The change button belongs to the host activity's layout, not to this fragment's view.
     */
    public void initFindViewById(){
        tvChange=(TextView) getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each reshow the activity's shared button gets this fragment's listener and a fresh
        // popup built from this fragment's items, replacing whatever listener it had.
        if(!hidden){
            if(mPacsData.size()!=0){
                initFindViewById();
                initControls();
            }
        }
    }

    private void initWebData(String pid){
        // pid is appended as the aid query parameter exactly as given, with no encoding.
        mContentWebView.loadUrl("https://www.dicom-viewer.example/dicom?aid=" + pid);
    }

    @SuppressLint("NewApi")
    private void showEditbarFragment(){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // this is passed twice because the fragment implements both listener interfaces.
        mEditbarFragment = new EditbaroooFragment(mWebInteraction,this,this);
        fragmentTransaction.add(R.id.fl_editbar, mEditbarFragment);
        fragmentTransaction.commit();
    }

    private void showEditTwobarFragment(){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mEditTwobarFragment = new EditbaroooTwoFragment(mWebTwoInteraction,this);
        // EditbaroooTwoFragment must implement OnEditoooTwoChangedListener, or this cast throws
        // ClassCastException.
        mEditoooTwoChangedListener = (OnEditoooTwoChangedListener)mEditTwobarFragment;
        fragmentTransaction.add(R.id.fl_editbar_two, mEditTwobarFragment);
        fragmentTransaction.commit();
    }

    @SuppressLint("NewApi")
    private void showStructureListPage() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        // Reuses the existing instance instead of adding a second copy into fl_list_content.
        if (mStructureListFragment != null) {
            fragmentTransaction.show(mStructureListFragment);
        } else {
            mStructureListFragment = new StructuresListFragment(mWebInteraction);
            fragmentTransaction.add(R.id.fl_list_content, mStructureListFragment);
        }
        fragmentTransaction.commit();
    }

    @SuppressLint("NewApi")
    private void showISODoseListPage() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        if (mISODoseListFragment != null) {
            fragmentTransaction.show(mISODoseListFragment);
        } else {
            mISODoseListFragment = new ISODoseListFragment(mWebInteraction);
            fragmentTransaction.add(R.id.fl_list_content, mISODoseListFragment);
        }
        fragmentTransaction.commit();
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        if (mStructureListFragment != null)
            transaction.hide(mStructureListFragment);

        if (mISODoseListFragment != null)
            transaction.hide(mISODoseListFragment);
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
    public void showEditTwoFragment(boolean state,String type) {
        // Only the visible case forwards the type to the second edit bar; hiding just collapses
        // its container.
        if (state){
            mFlEditebarTwo.setVisibility(View.VISIBLE);
            mEditoooTwoChangedListener.showEditChangeFragment(state,type);
        }else {
            mFlEditebarTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeView(String viewId, boolean isLayout6) {
        // viewId goes into the script without quotes, so "0" becomes the number 0 in
        // changeView(0).
        String script = "javascript:changeView(" + viewId + ")";
        mWebInteraction.runJsInWebview(script);
    }

    @Override
    public void changeDisplay(int mode) {
        // onConfigurationChanged passes 1 for landscape and 0 for portrait.
        String script = "javascript:changeDisplay(" + mode + ")";
        mWebInteraction.runJsInWebview(script);
    }

    @SuppressLint("NewApi")
    @Override
    public void showDicomAttributs() {
        // The isAdded guard stops a second show of an already added dialog while it is open.
        if (!mDicomAttributsDialog.isAdded()) {
            mDicomAttributsDialog.show(getFragmentManager(), "dicomattributs");
        }
    }

    private void initData(){
        // This is the child manager of this fragment. Edit bars and lists are added
        // through it into containers in this fragment's layout.
        mFragmentManager = getChildFragmentManager();
        medicalManager = new MedicalRecManager(getActivity());

        // mrid comes from the host activity's intent and is passed to detailPacs as it is, even
        // when the extra is absent.
        mrId=getActivity().getIntent().getStringExtra("mrid");
        getPacs();
    }

    public void getPacs(){
        medicalManager.detailPacs(mrId, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The result can arrive after the fragment is detached or its view destroyed, and
                // returning here keeps the code away from dead views.
                if (!isAdded() || getView() == null) {
                    return;
                }
                mPacsData.clear();
                // The success object of detailPacs is taken to be a List of YingXiangItem;
                // anything else would fail on this cast.
                List<YingXiangItem> items=(List<YingXiangItem>)object;

                mPacsData.addAll(items);

                if(mPacsData.size()!=0){
                    Log.i("pacsSizeTAG",mPacsData.size()+"size");
                    llContainer.setVisibility(View.VISIBLE);
                    tvNoPacs.setVisibility(View.GONE);
                    // The first item's maid is what the viewer loads first. The popup can later
                    // load others.
                    initViews(mPacsData.get(0).getMaid());
                    initFindViewById();
                    initControls();
                }else {
                    llContainer.setVisibility(View.GONE);
                    tvNoPacs.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
    /**
     * The click listener reads mtitlePopupWindow when clicked, so creating the popup after the
     * listener is set still works. Each call replaces the popup with a new one.
     */
    private void initControls(){
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mtitlePopupWindow.isShowing()){
                    mtitlePopupWindow.showAtLocation(tvChange, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        mtitlePopupWindow=new MtitlePopupWindow(getActivity());
        mtitlePopupWindow.changeData(mPacsData);
        mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int position) {
                // position indexes mPacsData, the same list given to the popup through changeData.
                // For example, position 2 loads the third item's maid.
                initWebData(mPacsData.get(position).getMaid());
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without mWebInteraction no viewer was built, so there is no page to switch.
        if (mWebInteraction == null) {
            return;
        }
        // Orientations other than landscape and portrait leave the display mode as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            changeDisplay(1);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            changeDisplay(0);
        }
    }

    /** Callbacks invoked from the page's JavaScript through the "interaction" bridge. */
    public class WNativeInteraction {
        /**
         * Bridge methods run on the WebView's background thread, not the UI thread. The JSON
         * string from the page goes directly to the ISO dose list.
         */
        @JavascriptInterface
        public void setISODosesData(String jstr) {
            if (mISODoseListFragment != null){
                Log.i("json",jstr);

            }
            ((ISODoseListFragment)mISODoseListFragment).setISODoseData(jstr);
        }

        @JavascriptInterface
        public void setStructuresData(String jstr) {
            Log.i("json",jstr);
            // Structure data that arrives before the structure list exists is logged and dropped.
            if (mStructureListFragment != null){
                ((StructuresListFragment)mStructureListFragment).setStructureData(jstr);
            }
        }
        @JavascriptInterface
        public void setDicomAttributs(String jstr){
            // The values are only stored here; the dialog shows them when showDicomAttributs opens
            // it.
            mDicomAttributsDialog.setValues(jstr);
        }
    }
}
