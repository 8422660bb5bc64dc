/*
 * Hosts a WebView image viewer and the native panels that drive it. initWidget builds a
 * ProgressWebView whose callback serves some script files from the app's assets. It exposes
 * WNativeInteraction to page script as "interaction" and wraps the WebView in a WebInteraction,
 * which the title bar, edit bar and list fragments use to run script commands. Page script pushes
 * iso-dose, structure and DICOM attribute data back through that bridge into the list fragments
 * and the attributes dialog. The page URL comes from the FLAG_IMAGESTATION_URL extra, and the
 * callback's onFinish selects the 2D view with the main toolbar shown.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.weight.ProgressWebView;
import com.calvario.yyt.ui.weight.WebViewCallBack;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class ImageViewerActivity extends BaseActivity implements OnViewsChangedListener, OnFragmentChangedListener {
    public static final String TAG = "ImageViewerActivity";
    /**
     * Intent extra key whose string value is the page URL loaded by initWebData; with no extras or
     * an empty value, nothing is loaded.
     */
    public static final String FLAG_IMAGESTATION_URL = "nurl";
    @BindView(id = R.id.wb_msg_content)
    private FrameLayout mWebviewLayout;
    private ProgressWebView mContentWebView;
    private FragmentManager mFragmentManager;
    @BindView(id = R.id.rb_show_structures)
    private RadioButton mStructureRadButton;
    @BindView(id = R.id.rb_show_iosdoses)
    private RadioButton mISODoseRadButton;
    @BindView(id = R.id.rg_select_type)
    private RadioGroup mRadGroup;
    @BindView(id = R.id.fl_dicom_info)
    private FrameLayout mDicomInfoLayout;
    /**
     * Both list pages are created lazily by their show methods and afterwards only hidden or
     * shown, so each keeps one instance. The bridge drops data while its fragment is still null.
     */
    private BaseFragment mStructureListFragment;
    private BaseFragment mISODoseListFragment;
    private WebInteraction mWebInteraction;
    private Fragment mTitlebarFragment;
    private Fragment mEditbarFragment;
    /**
     * Receives attribute values from setDicomAttributs whether or not it is showing;
     * showDicomAttributs only displays it.
     */
    private DicomAttributsDialog mDicomAttributsDialog;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_imageviewer);
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        super.initData();
        // The show methods called in initWidget begin transactions on this manager, so it has to
        // be set before they run.
        mFragmentManager = getFragmentManager();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mDicomAttributsDialog = new DicomAttributsDialog();

        WebViewCallBack callBack = new WebViewCallBack() {
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse onInterceptRequest(WebView view, String url) {
                // Null leaves the request to the WebView's normal loading. A response is built
                // only when the URL contains a name from image_view_js_files, and then the asset
                // js/<name> is served instead. For example, entry viewer.js and a URL ending in
                // /lib/viewer.js give js/viewer.js. If several names match, the last successful
                // one wins; if opening an asset fails, the trace is printed and any earlier match
                // stays.
                WebResourceResponse rs = null;
                String[] replacedJS = getResources().getStringArray(R.array.image_view_js_files);
                for (int i = 0; i < replacedJS.length; i++) {
                    if (url.contains(replacedJS[i])) {
                        String strPath = "js/" + replacedJS[i];
                        try {
                            InputStream isReplace = getAssets().open(strPath);
                            rs = new WebResourceResponse("text/html", "UTF-8", isReplace);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return rs;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // VIEW_2D is "0", so this runs changeView(0) in the page and shows the edit bar's
                // main toolbar.
                changeView(TitlebarFragment.VIEW_2D, true);
            }
        };
        mContentWebView = new ProgressWebView(this, callBack);
        mWebviewLayout.addView(mContentWebView);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        // Page script calls the annotated WNativeInteraction methods through the global name
        // interaction.
        mContentWebView.addJavascriptInterface(new WNativeInteraction(), "interaction");
        mContentWebView.setBackgroundColor(getResources().getColor(android.R.color.black));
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

        // Made after the WebView exists and before the fragments, because the edit bar and both
        // list fragments receive it in their constructors.
        mWebInteraction = new WebInteraction(mContentWebView);
        showEditbarFragment();
        // Each show method hides the other page. After these two calls the structure list is
        // visible, and the iso-dose fragment exists hidden and can already receive bridge data.
        showISODoseListPage();
        showStructureListPage();
        // Loaded last, so the bridge, WebInteraction and fragments are in place before the page
        // can call back.
        initWebData();
    }

    @Override
    public void changeDisplay(int display) {
        // The number is inlined into a javascript: URL, for example display 3 gives
        // javascript:changeDisplay(3).
        String jsStr = "javascript:changeDisplay(" + display + ")";
        mWebInteraction.runJsInWebview(jsStr);
    }

    @Override
    protected void onDestroy() {
        mContentWebView.removeAllViews();
        mContentWebView.destroy();
        super.onDestroy();
    }

    /**
     * 加载远程数据
     */
    private void initWebData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null && !StringUtils.isEmpty(bundle.getString(FLAG_IMAGESTATION_URL))) {
            String urlStr = bundle.getString(FLAG_IMAGESTATION_URL);
            mContentWebView.loadUrl(urlStr);
        }

    }


    /**
     * 加载标题栏和编辑工具
     */
    @SuppressLint("NewApi")
    private void showEditbarFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Title bar and edit bar are added in one transaction. The edit bar gets mWebInteraction,
        // so this must run after that field is set.
        mTitlebarFragment = new TitlebarFragment(this);
        transaction.add(R.id.fl_titlebar, mTitlebarFragment);
        mEditbarFragment = new EditbarFragment(mWebInteraction, this, this);
        transaction.add(R.id.fl_editbar, mEditbarFragment);
        transaction.commit();
    }

    /**
     * 显示勾画结构列表
     */
    @SuppressLint("NewApi")
    private void showStructureListPage() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The two list pages share fl_list_content, so whichever exist are hidden before the
        // requested one is shown or added.
        hideFragments(transaction);
        if (mStructureListFragment != null) {
            transaction.show(mStructureListFragment);
        } else {
            mStructureListFragment = new StructuresListFragment(mWebInteraction);
            transaction.add(R.id.fl_list_content, mStructureListFragment);
        }
        transaction.commit();
    }

    /**
     * 显示剂量列表
     */
    @SuppressLint("NewApi")
    private void showISODoseListPage() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (mISODoseListFragment != null) {
            transaction.show(mISODoseListFragment);
        } else {
            mISODoseListFragment = new ISODoseListFragment(mWebInteraction);
            transaction.add(R.id.fl_list_content, mISODoseListFragment);
        }
        transaction.commit();
    }

    /**
     * 隐藏fragment
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks cover the first call, when one or both pages have not been created yet.
        if (mStructureListFragment != null) transaction.hide(mStructureListFragment);
        if (mISODoseListFragment != null) transaction.hide(mISODoseListFragment);
    }

    @Override
    public void showDicomFragment(boolean show) {
        // GONE rather than INVISIBLE, so the hidden info frame takes no layout space.
        if (show) mDicomInfoLayout.setVisibility(View.VISIBLE);
        else mDicomInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void changeView(String viewCode, boolean flag) {
        // viewCode is inlined without quotes, so the codes from TitlebarFragment reach the page as
        // numbers; VIEW_DVH gives javascript:changeView(1). The cast relies on mEditbarFragment
        // having been set to an EditbarFragment in showEditbarFragment.
        String jsStr = "javascript:changeView(" + viewCode + ")";
        mWebInteraction.runJsInWebview(jsStr);
        if (flag) ((EditbarFragment) mEditbarFragment).showMainToolbar();
        else ((EditbarFragment) mEditbarFragment).hideAllBar();
    }

    @SuppressLint("NewApi")
    @Override
    public void showDicomAttributs() {
        // isAdded stops a second show while the dialog is already attached, for example on a quick
        // double tap.
        if (!mDicomAttributsDialog.isAdded())
            mDicomAttributsDialog.show(getFragmentManager(), "dicomattributs");
    }

    /**
     * Page script calls these methods on the WebView's bridge thread, not the UI thread. Each
     * hands its JSON string to the matching fragment or dialog, which has to post any view work to
     * the main thread itself, as StructuresListFragment does.
     */
    public class WNativeInteraction {
        @JavascriptInterface
        public void setISODosesData(String jstr) {
            if (mISODoseListFragment != null)
                ((ISODoseListFragment) mISODoseListFragment).setISODoseData(jstr);
        }

        @JavascriptInterface
        public void setStructuresData(String jstr) {
            if (mStructureListFragment != null)
                ((StructuresListFragment) mStructureListFragment).setStructureData(jstr);
        }

        @JavascriptInterface
        public void setDicomAttributs(String jstr) {
            mDicomAttributsDialog.setValues(jstr);
        }
    }
}
