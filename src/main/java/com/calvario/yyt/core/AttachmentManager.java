/*
 * Posts a medical-record attachment through KJHttp and reduces the JSON reply to a single success
 * or failure message for the caller.
 */
package com.calvario.yyt.core;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 病历附件接口管理类
 */
public class AttachmentManager {

    private KJHttp mHttp;

    public interface OnAddListener {
        public void onSuccess(String msg);

        public void onFailure(String msg);
    }

    public AttachmentManager() {
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
    }

    /**
     * 添加附件：提交access_token和附件的全部属性，结果在主线程回调。
     */
    public void addAttachment(AttachmentItem item, final OnAddListener listener) {
        HttpParams params = new HttpParams();
        // An empty string is sent when no token is stored.
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        Map<String, String> attributs = item.getAttributs();
        // Each attribute of the item becomes a form field under its own name.
        for (String key : attributs.keySet()) {
            params.put(key, attributs.get(key));
        }
        mHttp.post("http://www.medrec.example/api/attach", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(t);
                    // The reply must be a JSON object with a boolean status and a msg; when status
                    // is false, msg goes to onFailure.
                    if (object.getBoolean("status")) {
                        listener.onSuccess(object.getString("msg"));
                    } else {
                        listener.onFailure(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Network and HTTP errors give the user one fixed localized message; errorNo and
                // strMsg are not passed on.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }
}
