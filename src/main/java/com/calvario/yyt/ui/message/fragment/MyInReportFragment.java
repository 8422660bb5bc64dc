/*
 * Shows the consultation's application page in a WebView, using the access token and consultation
 * id from the host activity's intent. It listens for JavaScript alerts from that page, and a
 * specific alert message makes the host's report radio button visible. When shown again after
 * being hidden, it re-binds the activity's top button to open chat settings with data from the
 * fragment arguments.
 */
package com.calvario.yyt.ui.message.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class MyInReportFragment extends Fragment {

    View frgView;
    TextView tvTopBtn, tvChange;
    /**
     * Although annotated, the field is assigned directly with findViewById in onCreateView.
     */
    @BindView(id = R.id.webview_inreport, click = false)
    WebView webView;

    HuiZhenItem huiZhenItem;
    Expertgroup expertgroup;
    GroupItem groupItem;
    String ciid;
    RadioButton mHuiZhenRadButton;

    /**
     * Replaced in initData by the list from the activity intent, and forwarded when the top button
     * is clicked.
     */
    List<Member> members = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgView = inflater.inflate(R.layout.fragment_my_in_report, container, false);
        webView = (WebView) frgView.findViewById(R.id.webview_inreport);
        initData();
        return frgView;
    }

    public void initData() {
        members = (List<Member>) getActivity().getIntent().getSerializableExtra("members");
        ciid = getActivity().getIntent().getStringExtra("huizhenciid");
        huiZhenItem = (HuiZhenItem) getActivity().getIntent().getSerializableExtra("huiZhenItem");
        String url = "http://www.consult-host.example/web/consultation/applyshow?access_token=" + SessionManager.getCurrentUser().getAccess_token() + "&cid=" + ciid + "&isapp=1";
        initWebView(url);
    }

    private void initWebView(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The page signals through alert(). The message "consulation_incheck_1" reveals the report
        // button, and every alert is handled here without a native dialog.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("TAGSALERT", "onJsAlert:" + message);
                if (message.equals("consulation_incheck_1")) {
                    showReportBtn();
                }
                // The alert must be confirmed, or the page's script stays blocked waiting for it
                // to close.
                result.confirm();// 处理结果为确定
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void showReportBtn() {
        // The radio button lives in the host activity's layout, so it is looked up there.
        mHuiZhenRadButton = (RadioButton) getActivity().findViewById(R.id.rb_show_huizhen);
        mHuiZhenRadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each time the host shows this fragment after hiding it, the shared top-bar buttons are
     * re-bound for this page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initFindViewById();
        }
    }

    public void initFindViewById() {
        tvChange = (TextView) getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.INVISIBLE);
        tvTopBtn = (TextView) getActivity().findViewById(R.id.ll_top_btn);
        tvTopBtn.setVisibility(View.VISIBLE);
        tvTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are read from the fragment arguments at click time, replacing the
                // huiZhenItem that initData loaded from the intent.
                expertgroup = (Expertgroup) getArguments().getSerializable("expertgroup");
                groupItem = (GroupItem) getArguments().getSerializable("groupItem");
                huiZhenItem = (HuiZhenItem) getArguments().getSerializable("huiZhenItem");

                Intent intent = new Intent(getActivity(), MyApplyHuiZhenChatSettingActivity.class);
                intent.putExtra("expertgroup", expertgroup);
                intent.putExtra("egid", expertgroup.getEgid());
                intent.putExtra("groupItem", groupItem);
                intent.putExtra("huiZhenItem", huiZhenItem);
                intent.putExtra("members", (Serializable) members);
                startActivity(intent);
            }
        });
    }
}
