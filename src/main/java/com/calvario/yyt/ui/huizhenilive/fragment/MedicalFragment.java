/*
 * Shows a case-detail web page in a WebView, its address built from the current user's access
 * token and the host activity's "mrid" intent extra. The page loads as the view is created and
 * links open inside the same WebView. Showing the fragment again hides the host activity's change
 * button.
 */
package com.calvario.yyt.ui.huizhenilive.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.HuiZhenItem;

import org.kymjs.kjframe.ui.BindView;

public class MedicalFragment extends Fragment {
    View frgView;
    HuiZhenItem huiZhenItem;
    TextView tvChange;
    String mrId;
    /**
     * Full page address, built in initData and read by initWebView, so initData must run first.
     */
    String url;

    @BindView(id = R.id.webview_medical, click = false)
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frgView = inflater.inflate(R.layout.fragment_medical, container, false);

        webView = (WebView) frgView.findViewById(R.id.webview_medical);

        initData();

        return frgView;
    }

    public void initData(){
        mrId = getActivity().getIntent().getStringExtra("mrid");
        // The "mrid" extra is sent as the cid query parameter; a missing extra becomes the text
        // "null".
        url = "http://www.medcloud.example/webui/case/casedetail?access_token="
                +SessionManager.getCurrentUser().getAccess_token()+"&cid="+mrId;

        initWebView();
    }

    private void initWebView(){
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true; //在WebView中打开链接
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

    }

    public void initFindViewById(){
        tvChange = (TextView)getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Skipped on first creation; needs ll_change_btn in the activity's current layout.
        if (!hidden){
            initFindViewById();
        }
    }
}
