/*
 * Shows a patient record page in a WebView as one tab of a host activity, and lets the user link a
 * record to a chat group when none is set. The host intent's "dgtype" extra picks one of two
 * modes, and its "flag" extra picks whether the page or an add button shows first. The add button
 * opens a record picker. The returned id is written into the shared chooseMsg and sent through
 * MessageManager, and the page loads that id once the update succeeds. JavaScript on the page
 * calls back through a bridge, which switches the host to MyYXoooFragment. The host's top button
 * opens a detail or settings screen, depending on the mode.
 */
package com.calvario.yyt.ui.message.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.ui.message.MessageDetailActivity;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenChatSettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

public class MyPatientoooFragment extends Fragment implements View.OnClickListener {

    TextView btnAdd;
    WebView webView;
    /**
     * Id of the record being shown, sent as the cid query parameter; set from medicalRec, from
     * chooseMsg or from an activity result.
     */
    String mrId;
    /**
     * A prebuilt string that starts the URL query, so initWebView adds its other parameters with
     * &.
     */
    String access_token;
    MedicalRec medicalRec;
    /**
     * Group object taken from the host intent; getGroupItemBasic may replace it, and the chosen
     * record id is written into it before updateGroupMsg sends it.
     */
    GroupItem chooseMsg;
    private MessageManager messageManager;
    /**
     * Request code for the record picker; onActivityResult acts on any reply with data, whatever
     * the result code.
     */
    private final static int CHOOSE_MEC_REQ_CODE = 9999;
    /**
     * Request code for MessageDetailActivity; only a RESULT_OK reply carrying an mrId reloads the
     * page.
     */
    private final static int RETURN_MEC_REQ_CODE = 9998;
    List<Member> members;
    Expertgroup expertgroup;
    GroupItem groupItem;
    HuiZhenItem huiZhenItem;
    TextView tvTopBtn;
    TextView tvChange;
    /**
     * Root view inflated in onCreateView; initViews finds its children here.
     */
    View frgview;
    // 会话的单选按钮
    private RadioGroup mRadGroup;
    RadioButton yxRB;
    RadioButton medicalRB;
    // 会诊的单选按钮
    private RadioGroup mHuiZhenRadGroup;
    RadioButton mYingXiangHuiZhenRadButton;
    RadioButton mMedicalHuiZhenRadButton;

    // 构造方法
    public MyPatientoooFragment() {
        // Built once from the session user, so the token stays fixed for this fragment's lifetime.
        access_token = "?access_token=" + SessionManager.getInstance().getCurrentUser().getAccess_token();
        // 提供默认的成员列表
        members = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_my_patientooo, container, false);
        // Replaces the default empty list with the host intent's members extra.
        members = (List<Member>) getActivity().getIntent().getSerializableExtra("members");
        // initViews must run first, because initData may call initWebView, which uses webView and
        // btnAdd.
        initViews();
        initData();
        return frgview;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The top and change buttons belong to the host activity, so they are set up each time
        // this tab becomes visible.
        if (!hidden) {
            initFindViewById();
        }
    }
    public void initFindViewById(){

        tvChange = (TextView) getActivity().findViewById(R.id.ll_change_btn);
        tvChange.setVisibility(View.INVISIBLE);
        tvTopBtn = (TextView) getActivity().findViewById(R.id.ll_top_btn);
        tvTopBtn.setVisibility(View.VISIBLE);


        tvTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode "0", MessageDetailActivity is opened for a result, and a record picked
                // there comes back through onActivityResult. In mode "1", the settings screen gets
                // this fragment's argument objects and no result is expected.
                if (getActivity().getIntent().getStringExtra("dgtype").equals("0")) {
                    Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                    intent.putExtra("chooseMsg", chooseMsg);
                    intent.putExtra("members", (Serializable) members);
                    startActivityForResult(intent, RETURN_MEC_REQ_CODE);
                } else if (getActivity().getIntent().getStringExtra("dgtype").equals("1")) {
                    // Kept in fields so that initFragment can copy them into the arguments of a
                    // new MyYXoooFragment.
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
            }
        });

    }

    private void initData() {
        messageManager = new MessageManager(getActivity());
        medicalRec = (MedicalRec) getActivity().getIntent().getSerializableExtra("medicalRec");
        chooseMsg = (GroupItem) getActivity().getIntent().getSerializableExtra("chooseMsg");
        //当传过来的标识符为1时表示是会诊界面拉取过来的会诊成员的病历信息
        //否则是会话界面拉取过来的会话成员的病历信息
        if (getActivity().getIntent().getStringExtra("dgtype").equals("1")) {
            // In mode "1" the record comes from the medicalRec extra. In mode "0" the page loads
            // here only when flag is "1"; otherwise onResume or a later choice loads it.
            expertgroup = (Expertgroup) getArguments().getSerializable("expertgroup");
            mrId = medicalRec.getMrid();
            initWebView();

        } else if (getActivity().getIntent().getStringExtra("dgtype").equals("0")&&
                getActivity().getIntent().getStringExtra("flag").equals("1")) {
            mrId = chooseMsg.getDgmrecordid();
            initWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getIntent().getStringExtra("dgtype").equals("0")) {
            // Requests a fresh copy of the group; its callback replaces chooseMsg, while the check
            // below reads whatever chooseMsg holds at that moment.
            getGroupItemBasic();
            // A stored record id reloads the page on every resume in mode "0", including on return
            // from the picker or the detail screen.
            if (chooseMsg.getDgmrecordid() != null) {
                mrId = chooseMsg.getDgmrecordid();
                initWebView();
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The radio buttons live in the host's layout, so they are looked up only when the host is
        // a ChatooooActivity; otherwise these fields stay null.
        if (activity instanceof ChatooooActivity) {
            ChatooooActivity activity1 = (ChatooooActivity) activity;
            mRadGroup = (RadioGroup) activity1.findViewById(R.id.rg_select_type_huihua);
            yxRB = (RadioButton) activity1.findViewById(R.id.rb_show_yingxiang_huihua);
            medicalRB = (RadioButton) activity1.findViewById(R.id.rb_show_medical_huihua);
            mHuiZhenRadGroup = (RadioGroup) activity1.findViewById(R.id.rg_select_type_huizhen);
            mMedicalHuiZhenRadButton = (RadioButton) activity1.findViewById(R.id.rb_show_medical_huizhen);
            mYingXiangHuiZhenRadButton = (RadioButton) activity1.findViewById(R.id.rb_show_yingxiang_huizhen);
        }
    }

    private void initWebView() {
        // Shows the page and hides the add button before loading, so callers only need to set mrId
        // first.
        webView.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.GONE);
        webView.loadUrl("http://www.casecloud.example/webui/case/casedetail" + access_token + "&cid=" + mrId + "&isapp=1");

        // Loading the link itself and returning true keeps navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings websettings = webView.getSettings();
        // JavaScript is enabled so that the page can reach JsInterface under the name interaction.
        websettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(getActivity()), "interaction");
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Checks the radio button for the current mode (mYingXiangHuiZhenRadButton when dgtype is "1",
     * otherwise yxRB), hides patientFragment and shows the host's MyYXoooFragment.
     */
    public void initFragment() {
        // 切换 Fragment
        ChatooooActivity chatooooActivity = (ChatooooActivity) getActivity();
        (getActivity().getIntent().getStringExtra("dgtype").equals("1") ? mYingXiangHuiZhenRadButton : yxRB).setChecked(true);
        FragmentManager fm = chatooooActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Reuses the fragment the host already holds. On first use it is created, given the stored
        // expertgroup, groupItem and huiZhenItem only in mode "1", and added under the tag
        // yingxiangFragment.
        if (chatooooActivity.yingxiangFragment != null) {
            transaction.hide(chatooooActivity.patientFragment);
            transaction.show(chatooooActivity.yingxiangFragment);
        } else {
            transaction.hide(chatooooActivity.patientFragment);
            chatooooActivity.yingxiangFragment = new MyYXoooFragment();
            if (getActivity().getIntent().getStringExtra("dgtype").equals("1")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("expertgroup", expertgroup);
                bundle.putSerializable("groupItem", groupItem);
                bundle.putSerializable("huiZhenItem", huiZhenItem);
                chatooooActivity.yingxiangFragment.setArguments(bundle);
            }
            transaction.add(R.id.fragment_content, chatooooActivity.yingxiangFragment, "yingxiangFragment");
        }
        // commit schedules the change on the main thread rather than applying it at once.
        transaction.commit();
    }

    private void initViews() {
        btnAdd = (TextView) frgview.findViewById(R.id.btn_medical_add);
        webView = (WebView) frgview.findViewById(R.id.medical_webview);

        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        btnAdd.setTypeface(iconfont);

        // flag "1" shows the page area at start; any other value shows the add button. In mode
        // "1", initData then shows the page anyway through initWebView.
        if (getActivity().getIntent().getStringExtra("flag").equals("1")) {
            webView.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
        }
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_medical_add:
                Intent intent = new Intent(getActivity(), ChooseMecActivity.class);
                // The chosen record id comes back in the chooseMecId extra.
                intent.putExtra("goFlag", "back");
                startActivityForResult(intent, CHOOSE_MEC_REQ_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_MEC_REQ_CODE:
                // Any reply with data links the returned id to the group, fills in the attributes
                // and sends the update; the page reloads only when the update succeeds.
                if (data != null) {
                    mrId = data.getStringExtra("chooseMecId");
                    chooseMsg.setDgmrecordid(mrId);
                    buildParams();
                    updateGroupMsg();
                }
                break;

        }
        // The detail screen reports a changed record as mrId; the page reloads with it, and it is
        // stored on chooseMsg so later resumes keep it.
        if (requestCode == RETURN_MEC_REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("mrId") != null) {
                chooseMsg.setDgmrecordid(data.getStringExtra("mrId"));
                mrId = data.getStringExtra("mrId");
                initWebView();
            }
        }
    }

    /**
     * Copies dgid and, when it is set, dgmrecordid into chooseMsg's attributes for updateGroupMsg
     * to send; it must run after setDgmrecordid.
     */
    private void buildParams() {
        // 群组 ID
        chooseMsg.setAttribut("dgid", chooseMsg.getDgid());
        // 病历 ID
        if (chooseMsg.getDgmrecordid() != null) {
            chooseMsg.setAttribut("dgmrecordid", chooseMsg.getDgmrecordid());
        }

    }

    private void updateGroupMsg() {
        messageManager.updateGroupMsg(chooseMsg, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // On success the page replaces the add button and loads the current mrId; the
                // reply object is shown as a toast.
                webView.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                initWebView();
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private void getGroupItemBasic() {
        messageManager.getMsgDetailBasic(chooseMsg.getDgid(), new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Later picks and updates use this copy; on failure the previous chooseMsg stays
                // unchanged.
                chooseMsg = (GroupItem) object;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Bridge exposed to the page as interaction; only methods annotated with JavascriptInterface
     * can be called from JavaScript.
     */
    private class JsInterface {

        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void setPacs(String pacsId) {
            // pacsId is only logged; the call's effect is to switch the host to MyYXoooFragment.
            Log.i("TAGPacs", "setPacs---" + pacsId);
            // Called on the page's bridge thread; the tabs and fragments change on the main thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    initFragment();
                }
            });
        }
    }
}
