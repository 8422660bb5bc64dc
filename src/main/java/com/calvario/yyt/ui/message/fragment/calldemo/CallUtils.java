/*
 * Initialises the Tencent iLive SDK and its call manager, and opens AcceptCallActivity for an
 * incoming call. parseUserInfo reads two ids from a JSON string into instance fields before it
 * calls toAcceptView. toAcceptView then puts those ids into the intent, along with the call
 * details. Calling toAcceptView directly sends whatever the fields hold at that moment, which is
 * null if nothing has been parsed yet.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.ILiveSDK;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallUtils {

    private static String TAG = "CallUtils";
    // iLive SDK 应用标识与账号类型
    private static final int SDK_APP_ID = 0;
    private static final int ACCOUNT_TYPE = 0;
    /**
     * userDgId and userDgGroupId are written by parseUserInfo and read by toAcceptView.
     */
    String userDgId;
    String userDgGroupId;
    String userInfo;

    //初始化
    public void initIlive( Activity context) {
        ILiveSDK.getInstance().initSdk(context.getApplicationContext(), SDK_APP_ID, ACCOUNT_TYPE);

        // The call manager is set up after the base SDK, with automatic busy replies enabled.
        ILVCallManager.getInstance().init(new ILVCallConfig()
                .setTimeOut(300L)
                .setAutoBusy(true));
        Log.i(TAG, "Init CallSDK...");
    }

    //准备跳转至被叫页面
    public void toAcceptView(Activity context, int mCurIncomingId, int mCallType, ArrayList<String> targets, String sender) {
        Intent intent = new Intent(context, AcceptCallActivity.class);
        intent.putExtra("sender", sender);
        intent.putStringArrayListExtra("targets", targets);
        intent.putExtra("mCurIncomingId", mCurIncomingId);
        intent.putExtra("CallType", mCallType);
        intent.putExtra("dgid", userDgId);
        intent.putExtra("dggroupid", userDgGroupId);
        context.startActivity(intent);
    }

    public void parseUserInfo(String userInfo, Activity context, int mCurIncomingId, int mCallType, ArrayList<String> targets, String sender) {
        try {
            Log.i(TAG, userInfo.toString() + "   ==  json.ToString()");
            JSONObject jobJo = new JSONObject(userInfo);
            // getString throws JSONException when a key is missing, so no activity is started and
            // the only trace is the printed stack.
            userDgId = jobJo.getString("dgid");
            userDgGroupId = jobJo.getString("dggroupid");
            toAcceptView(context, mCurIncomingId, mCallType, targets, sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
