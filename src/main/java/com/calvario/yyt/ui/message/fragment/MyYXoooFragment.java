/*
 * Shows the imaging items of one medical record in a WebView viewer inside a host activity.
 * onCreateView reads the intent extras, and initData picks a record id from either the MedicalRec
 * extra or the chosen GroupItem. getPacs then fetches the record's item list asynchronously; only
 * a non-empty list builds the WebView, the two edit bars and the structure and ISO dose list
 * fragments, and loads the first item. Page script calls back through WNativeInteraction to fill
 * the lists and the DICOM attributes dialog, while the edit bars call back through the listener
 * interfaces to run script functions in the page.
 */
package com.calvario.yyt.ui.message.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.message.MessageDetailActivity;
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
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MyYXoooFragment extends Fragment implements OnViewsChangedListener, OnFragmentoooChangedListener {
    /**
     * Request code for the MessageDetailActivity launch; onActivityResult refetches only when the
     * result matches this code, is RESULT_OK and carries an "mrId" extra.
     */
    private static final int RETURN_MEC_REQ_CODE = 9998;
    /**
     * Popup listing the fetched items; initControls builds a new one on each call and hands it
     * mPacsData.
     */
    MtitlePopupWindow mtitlePopupWindow;
    View frgview;
    TextView tvChange;
    TextView tvTopBtn;
    /**
     * onCreateView assigns the annotated view fields itself with findViewById, so they are set
     * before initData runs.
     */
    @BindView(id = R.id.fl_editbar_two)
    private FrameLayout mFlEditebarTwo;

    @BindView(id = R.id.rb_show_structures)
    private RadioButton mStructureRadButton;
    @BindView(id = R.id.rb_show_iosdoses)
    private RadioButton mISODoseRadButton;
    @BindView(id = R.id.fl_dicom_info)
    private FrameLayout mDicomInfoLayout;
    @BindView(id = R.id.wb_msg_content)
    private FrameLayout mWebviewLayout;
    @BindView(id = R.id.rg_select_type)
    private RadioGroup mRadGroup;
    /**
     * Set in initData; every show and hide transaction below runs on it, so initData must run
     * before initViews.
     */
    private FragmentManager mFragmentManager;
    private ProgressWebView mContentWebView;
    private BaseFragment mStructureListFragment;
    private BaseFragment mISODoseListFragment;

    /**
     * mEditTwobarFragment is also kept, cast, as mEditoooTwoChangedListener.
     */
    private Fragment mEditbarFragment,mEditTwobarFragment;
    private WeboooInteraction mWebInteraction;
    private WeboootwoInteraction mWebTwoInteraction;

    private DicomAttributsDialog mDicomAttributsDialog;
    private OnEditoooTwoChangedListener mEditoooTwoChangedListener;

    @BindView(click = true, id = R.id.ll_container)
    LinearLayout llContainer;
    @BindView(click = true, id = R.id.tv_noPacs)
    TextView tvNoPacs;

    private MessageManager messageManager;
    private MedicalRecManager medicalManager;
    GroupItem chooseMsg;
    String mrId;
    /**
     * The current record's image items. Whether this list is empty decides between the viewer and
     * the tvNoPacs label, whether onDestroy tears down the WebView, and which branch
     * onHiddenChanged takes.
     */
    List<YingXiangItem> mPacsData=new ArrayList<YingXiangItem>();
    Expertgroup expertgroup;
    GroupItem groupItem;
    MedicalRec medicalRec;
    HuiZhenItem huiZhenItem;

    /**
     * Passed on to the activities launched from the top button.
     */
    List<Member> members = new ArrayList<Member>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_my_yxooo, container, false);
        tvNoPacs = (TextView) frgview.findViewById(R.id.tv_noPacs);
        llContainer= (LinearLayout) frgview.findViewById(R.id.ll_container);
        mWebviewLayout= (FrameLayout) frgview.findViewById(R.id.wb_msg_content);
        mRadGroup= (RadioGroup) frgview.findViewById(R.id.rg_select_type);
        mDicomInfoLayout= (FrameLayout) frgview.findViewById(R.id.fl_dicom_info);
        mStructureRadButton= (RadioButton) frgview.findViewById(R.id.rb_show_structures);
        mISODoseRadButton= (RadioButton) frgview.findViewById(R.id.rb_show_iosdoses);
        mFlEditebarTwo = (FrameLayout) frgview.findViewById(R.id.fl_editbar_two);

        // Unchecked cast of the "members" intent extra; the list it yields replaces the empty
        // initial one.
        members = (List<Member>) getActivity().getIntent().getSerializableExtra("members");
        // The view fields above must be found first, because initData's fallback branch and the
        // fetch callback both toggle llContainer and tvNoPacs.
        initData();
        return frgview;
    }

    /**
     * Both buttons are looked up in the host activity's layout, not in frgview. While there are
     * items, the change button is shown and opens the item popup, and the top button is hidden.
     */
    public void initFindViewById() {
        tvChange = (TextView) getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.VISIBLE);
        tvTopBtn = (TextView) getActivity().findViewById(R.id.ll_top_btn);
        tvTopBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the viewer for item pid. The two interaction objects must exist before the edit bar
     * and list fragments are created, because their constructors receive mWebInteraction or
     * mWebTwoInteraction.
     */
    private void initViews(String pid) {
        mDicomAttributsDialog = new DicomAttributsDialog();
        mDicomInfoLayout.setVisibility(View.GONE);
        mFlEditebarTwo.setVisibility(View.GONE);

        // When the page finishes loading, view "0" is selected through the page's changeView
        // function.
        WebViewCallBack callBack = new WebViewCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                changeView("0", true);

            }
        };
        mContentWebView = new ProgressWebView(getActivity(),callBack);

        mWebviewLayout.addView(mContentWebView);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes WNativeInteraction to page script under the name "interaction"; its callbacks
        // only work because JavaScript is enabled on the line before.
        mContentWebView.addJavascriptInterface(new WNativeInteraction(), "interaction");
        mContentWebView.setBackgroundColor(getResources().getColor(android.R.color.black));

        // Switches the shared list container between the structure list and the ISO dose list.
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
        mWebTwoInteraction=new WeboootwoInteraction(mContentWebView);
        showEditbarFragment();
        // Showing ISO doses first and then structures creates both list fragments; the second call
        // hides the ISO list, so the structure list is what appears at start.
        showISODoseListPage();
        showStructureListPage();

        initWebData(pid);

        showEditTwobarFragment();
    }

    /**
     * The WebView only exists when a non-empty item list built it, so teardown is guarded by the
     * same size check.
     */
    @Override
    public void onDestroy() {
        if(mPacsData.size() != 0) {
            mContentWebView.removeAllViews();
            mContentWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * pid is sent as the aid query parameter. This is also called from the popup, so picking an
     * item reloads the same WebView.
     */
    private void initWebData(String pid) {
        mContentWebView.loadUrl("https://www.imaging-host.example/dicom?aid=" + pid);
        Log.i("TAGURL", "https://www.imaging-host.example/dicom?aid=" + pid);
    }

    @SuppressLint("NewApi")
    private void showEditbarFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mEditbarFragment = new EditbaroooFragment(mWebInteraction, this, this);
        fragmentTransaction.add(R.id.fl_editbar, mEditbarFragment);
        fragmentTransaction.commit();

    }

    /**
     * The cast requires EditbaroooTwoFragment to implement OnEditoooTwoChangedListener; otherwise
     * it throws ClassCastException before the transaction is committed.
     */
    private void showEditTwobarFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mEditTwobarFragment =new EditbaroooTwoFragment(mWebTwoInteraction,this);
        mEditoooTwoChangedListener= (OnEditoooTwoChangedListener) mEditTwobarFragment;
        fragmentTransaction.add(R.id.fl_editbar_two,mEditTwobarFragment);
        fragmentTransaction.commit();
    }

    @SuppressLint("NewApi")
    private void showStructureListPage() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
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
            mEditoooTwoChangedListener.showEditChangeFragment(state,type);
        } else {
            mFlEditebarTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeView(String id, boolean state) {
        String script = "javascript:changeView(" + id + ")";
        mWebInteraction.runJsInWebview(script);
    }

    @Override
    public void changeDisplay(int showNum) {
        String script = "javascript:changeDisplay(" + showNum + ")";
        mWebInteraction.runJsInWebview(script);
    }

    @Override
    @SuppressLint("NewApi")
    public void showDicomAttributs() {
        if(!mDicomAttributsDialog.isAdded())
            mDicomAttributsDialog.show(getFragmentManager(), "dicomattributs");
    }


    /**
     * When dgtype is "1" and flag is "1", the record id comes from the MedicalRec extra; when
     * dgtype is "0" and flag is "1", it comes from chooseMsg. Any other pair shows the no-items
     * label and skips the fetch. Calling equals on both extras requires both to be present in the
     * intent.
     */
    private void initData() {
        this.mFragmentManager = getFragmentManager();
        medicalManager = new MedicalRecManager(getActivity());
        messageManager = new MessageManager(getActivity());
        chooseMsg = (GroupItem) getActivity().getIntent().getSerializableExtra("chooseMsg");
        if (getActivity().getIntent().getStringExtra("dgtype").equals("1") && getActivity().getIntent().getStringExtra("flag").equals("1")) {
            medicalRec = (MedicalRec) getActivity().getIntent().getSerializableExtra("medicalRec");
            Log.i("TAG____1",medicalRec.getMrid()+"medicalRec.getMrid()  yx");
            mrId = medicalRec.getMrid();
            getPacs();
        } else if(getActivity().getIntent().getStringExtra("dgtype").equals("0") && getActivity().getIntent().getStringExtra("flag").equals("1")){
            mrId = chooseMsg.getDgmrecordid();
            getPacs();
        }else {
            llContainer.setVisibility(View.GONE);
            tvNoPacs.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces mPacsData with the fetched list. A non-empty result builds the viewer for the first
     * item, then wires the activity buttons, then builds the popup. onActivityResult calls this
     * again after the record id changes.
     */
    public void getPacs(){
        medicalManager.detailPacs(mrId, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                mPacsData.clear();
                List<YingXiangItem> items = (List<YingXiangItem>) object;
                mPacsData.addAll(items);
                if(mPacsData.size() != 0) {
                    Log.i("pacsSizeTAG",mPacsData.size()+"size");
                    llContainer.setVisibility(View.VISIBLE);
                    tvNoPacs.setVisibility(View.GONE);

                    initViews(mPacsData.get(0).getMaid());
                    initFindViewById();
                    initControls();
                } else {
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


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(mPacsData.size() != 0) {
                initFindViewById();
                initControls();
            }else {
                tvChange= (TextView) getActivity().findViewById(R.id.ll_change_btn);
                tvChange.setVisibility(View.INVISIBLE);
                tvTopBtn= (TextView) getActivity().findViewById(R.id.ll_top_btn);
                tvTopBtn.setVisibility(View.VISIBLE);
                tvTopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity().getIntent().getStringExtra("dgtype").equals("0")){
                            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                            intent.putExtra("chooseMsg",chooseMsg);
                            intent.putExtra("members", (Serializable)members);
                            startActivityForResult(intent,RETURN_MEC_REQ_CODE);
                        }else if(getActivity().getIntent().getStringExtra("dgtype").equals("1")){
                            // These objects come from the fragment's arguments, not the intent;
                            // the egid extra is read from the expertgroup loaded here.
                            expertgroup = (Expertgroup) getArguments().getSerializable("expertgroup");
                            groupItem=(GroupItem)getArguments().getSerializable("groupItem");
                            huiZhenItem=(HuiZhenItem)getArguments().getSerializable("huiZhenItem");
                            Intent intent=new Intent(getActivity(), MyApplyHuiZhenChatSettingActivity.class);
                            intent.putExtra("expertgroup",expertgroup);
                            intent.putExtra("egid", expertgroup.getEgid());
                            intent.putExtra("groupItem",groupItem);
                            intent.putExtra("huiZhenItem",huiZhenItem);
                            intent.putExtra("members", (Serializable)members);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * The click listener reads mtitlePopupWindow only when clicked, so assigning the popup after
     * setting the listener still works.
     */
    private void initControls(){

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mtitlePopupWindow.isShowing()) {
                    mtitlePopupWindow.showAtLocation(tvChange, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        mtitlePopupWindow = new MtitlePopupWindow(getActivity());
        mtitlePopupWindow.changeData(mPacsData);
        mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int postion) {
                // postion indexes mPacsData, the same list handed to the popup through changeData.
                initWebData(mPacsData.get(postion).getMaid());
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mWebInteraction stays null until a non-empty fetch builds the viewer, so orientation
        // changes before that send no script.
        if(mWebInteraction == null){
            return;
        }
        // Landscape maps to display mode 1 and portrait to 0; other orientation values send
        // nothing.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            changeDisplay(1);
        } else if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
            changeDisplay(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned id is written back into chooseMsg so both it and mrId name the new record
        // before the refetch.
        if(requestCode == RETURN_MEC_REQ_CODE && resultCode == Activity.RESULT_OK && data.getStringExtra("mrId") != null){
            chooseMsg.setDgmrecordid(data.getStringExtra("mrId"));
            mrId = chooseMsg.getDgmrecordid();
            getPacs();
        }
    }

    private void getGroupItemBasic() {
        // On success, chooseMsg is replaced by the fetched GroupItem; on failure it is left
        // unchanged.
        messageManager.getMsgDetailBasic(chooseMsg.getDgid(), new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                chooseMsg = (GroupItem) object;
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    public class WNativeInteraction {

        @JavascriptInterface
        public void setISODosesData(String jstr) {
            if(mISODoseListFragment != null) {
                Log.i("json", jstr);
            }
            ((ISODoseListFragment)mISODoseListFragment).setISODoseData(jstr);
        }

        @JavascriptInterface
        public void setStructuresData(String jstr) {
            Log.i("json", jstr);
            if(mStructureListFragment != null){
                ((StructuresListFragment)mStructureListFragment).setStructureData(jstr);
            }
        }

        @JavascriptInterface
        public void setDicomAttributs(String jstr) {

            mDicomAttributsDialog.setValues(jstr);
        }
    }
}
