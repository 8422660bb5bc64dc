/*
 * Runs a call among group members through the call SDK. With "CallId" 0 it starts a multi-party
 * call to the "CallNumbers" extra; otherwise it accepts call "CallId" and reads the participants
 * from "targets". initData builds nums, with the host first and then each callee once. initWidget
 * registers this activity as call listener, starts or accepts the call, then loads the group
 * members, of which those in nums fill the grid. Ending the call locally, or an onCallEnd for this
 * call id, finishes the screen, and onDestroy unregisters the listener.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 通话界面（action "call.intent.action.tel"）。"CallId"为0时向"CallNumbers"发起多人通话
 * （ContactoooActivity），否则接听该来电（AcceptCallActivity，"targets"为被叫）。
 * 右上角"邀请"把更多群成员邀请进本通话（InviteContactActivity）。挂断或对方结束时关闭。
 */
public class CallActivity extends BaseActivity implements ILVCallListener {

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.gv_call_members)
    GridView gvMembers;
    @BindView(id = R.id.btn_end_call, click = true)
    Button btnEndCall;

    /**
     * The host's id: first entry of nums and the id given to ILVCallOption.
     */
    String hostId;
    /**
     * 0 means a new outgoing call; it is then replaced by the id makeMutiCall returns, which
     * endCall, onCallEnd and the invite intent use.
     */
    int mCallId;
    int mCallType;
    String userDgId, userDgGroupId;
    /**
     * 通话中的人：发起人加被叫
     */
    ArrayList<String> nums = new ArrayList<>();
    /**
     * 群成员和其中在通话中的成员
     */
    List<Member> members = new ArrayList<>();
    List<Member> callMembers = new ArrayList<>();
    CallOnLineMemberAdapter adapter;
    MessageManager messageManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_call);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TranslucentStatusUtils.setColor(this, getResources().getColor(R.color.buleColor));
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        hostId = intent.getStringExtra("HostId");
        mCallId = intent.getIntExtra("CallId", 0);
        // Call type 1 when the intent gives none.
        mCallType = intent.getIntExtra("CallType", 1);
        userDgId = intent.getStringExtra("dgid");
        userDgGroupId = intent.getStringExtra("dggroupid");
        // The extra that holds the other participants depends on direction: "CallNumbers" when
        // placing a call, "targets" when accepting one.
        ArrayList<String> callees = intent.getStringArrayListExtra(mCallId == 0 ? "CallNumbers" : "targets");
        // The host goes in first; initWidget's subList(1, ...) relies on that index.
        nums.add(hostId);
        if (callees != null) {
            for (String id : callees) {
                // Duplicates and the host itself are skipped, so nums holds each id once; host "a"
                // with callees ["b","a","b"] gives ["a","b"].
                if (!nums.contains(id)) {
                    nums.add(id);
                }
            }
        }
        messageManager = new MessageManager(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        // Back is hidden, so the screen closes only by ending the call or through onCallEnd.
        backButton.setVisibility(View.INVISIBLE);
        titleTextView.setText("通话");
        topButton.setText("邀请");
        adapter = new CallOnLineMemberAdapter(this, callMembers);
        gvMembers.setAdapter(adapter);

        // Registered before the call is made or accepted, so events for this call reach onCallEnd.
        ILVCallManager.getInstance().addCallListener(this);
        ILVCallOption option = new ILVCallOption(hostId)
                .callTips("会话视频通话")
                .customParam(String.valueOf(addCustom()))
                .setCallType(mCallType);
        if (mCallId == 0) {
            // 发起通话
            mCallId = ILVCallManager.getInstance().makeMutiCall(new ArrayList<>(nums.subList(1, nums.size())), option);
        } else {
            // 接听来电
            ILVCallManager.getInstance().acceptCall(mCallId, option);
        }
        // Runs after the call is started, so the member grid fills in when the request returns.
        loadMembers();
    }

    /**
     * 通话附带的群信息，被叫方据此打开接听界面
     */
    private JSONObject addCustom() {
        JSONObject custom = new JSONObject();
        try {
            custom.put("dgid", userDgId);
            custom.put("dggroupid", userDgGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return custom;
    }

    private void loadMembers() {
        messageManager.getMsgDetail(userDgId, new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object, int common) {
                // The full list is kept for the invite screen; callMembers is refilled in place,
                // not reassigned, because that list object was handed to the adapter.
                members = (List<Member>) object;
                callMembers.clear();
                for (Member m : members) {
                    // Only members whose userid appears in nums are shown in the grid.
                    if (nums.contains(m.getUserid())) {
                        callMembers.add(m);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_end_call:
                // Ends the current call id, which for an outgoing call is the one makeMutiCall
                // returned.
                ILVCallManager.getInstance().endCall(mCallId);
                finish();
                break;
            case R.id.ll_top_btn:
                // 邀请更多群成员加入本通话
                Intent invite = new Intent(this, InviteContactActivity.class);
                invite.putExtra("members", (Serializable) members);
                // Hands over the whole member list and the current participant ids under
                // "invites", together with the call id and both group ids.
                invite.putStringArrayListExtra("invites", nums);
                invite.putExtra("CallId", mCallId);
                invite.putExtra("dgid", userDgId);
                invite.putExtra("dggroupid", userDgGroupId);
                startActivity(invite);
                break;
        }
    }

    /**
     * 对方挂断或通话结束
     */
    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        // Events for any other call id are ignored.
        if (callId == mCallId) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addCallListener in initWidget.
        ILVCallManager.getInstance().removeCallListener(this);
        super.onDestroy();
    }
}
