/*
 * Edits an existing attachment by reusing AddAttachmentActivity's screen and its fields item, sdf,
 * spAddType, tvCreateTime, etAddBook and gdAddPhoto. initData loads the attachment from the intent
 * and, if it lacks a maid, looks that up among the case's attachments. initWidget fills the form
 * from it. The top button copies the form into the item and its attribute map, then posts that map
 * with the stored access token. A successful reply returns the updated item as "attachmentItem"
 * with RESULT_OK.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.KeyValuePair;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.utils.PreferenceUtils;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 编辑附件：沿用添加附件的界面，修改"attachmentItem"的记录时间、类型和摘要，保存到服务器后把它放回结果交给调用方。
 */
public class EditAttachmentActivity extends AddAttachmentActivity {

    private MedicalRecManager medicalRecManager;
    private KJHttp mHttp;

    @Override
    public void initData() {
        super.initData();
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
        medicalRecManager = new MedicalRecManager(this);
        // Replaces the item the parent set up and runs after super.initData. The extra must be
        // present, or the null checks on the next line fail.
        item = (AttachmentItem) getIntent().getSerializableExtra("attachmentItem");
        // 刚添加的附件没有maid，从病案的附件列表里找回它
        if (TextUtils.isEmpty(item.getMaid()) && !TextUtils.isEmpty(item.getMrid())) {
            // The lookup is asynchronous. If the user saves before the reply arrives, the update
            // goes out without maid.
            findAttachmentId();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("编辑附件");
        // 图片在新建附件时已上传，这里只改文字信息
        gdAddPhoto.setVisibility(View.GONE);
        // Compares each spinner entry's key with the stored type. There is no break, so with
        // duplicate keys the last match stays selected; with no match, the parent's default stays.
        for (int i = 0; i < spAddType.getCount(); i++) {
            if (((KeyValuePair) spAddType.getItemAtPosition(i)).getKey().equals(item.getMatype())) {
                spAddType.setSelection(i);
            }
        }
        if (item.getMarecordtime() != null) {
            tvCreateTime.setText(sdf.format(item.getMarecordtime()));
        }
        etAddBook.setText(item.getMaabstract());
    }

    @Override
    public void widgetClick(View v) {
        // The top button is taken over for saving; every other click, including back, goes to
        // AddAttachmentActivity.
        if (v.getId() == R.id.ll_top_btn) {
            buildParams();
            updateAttachment();
        } else {
            super.widgetClick(v);
        }
    }

    private void findAttachmentId() {
        MedicalRec mr = new MedicalRec();
        mr.setMrid(item.getMrid());
        medicalRecManager.detailAttachment(mr, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<AttachmentItem> items = (List<AttachmentItem>) object;
                if (items == null) {
                    return;
                }
                for (AttachmentItem a : items) {
                    // With no id to match on, an attachment is identified by url, type and
                    // abstract, with null treated as empty. The first match wins.
                    if (same(a.getMaurl(), item.getMaurl()) && same(a.getMatype(), item.getMatype())
                            && same(a.getMaabstract(), item.getMaabstract())) {
                        item.setMaid(a.getMaid());
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private static boolean same(String a, String b) {
        // For example, same(null, "") is true and same("a", null) is false.
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    private void buildParams() {
        // maid is sent only when it is known.
        if (!TextUtils.isEmpty(item.getMaid())) {
            item.setAttribut("maid", item.getMaid());
        }
        item.setAttribut("mrid", item.getMrid());
        try {
            String createStr = tvCreateTime.getText().toString();
            // If the shown text doesn't parse, the record time is neither changed nor sent, and
            // the other fields are still copied.
            item.setMarecordtime(sdf.parse(createStr).getTime());
            item.setAttribut("marecordtime", createStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        item.setMaabstract(etAddBook.getText().toString());
        item.setAttribut("maabstract", item.getMaabstract());
        // The type sent is the key of the spinner's selected KeyValuePair, not its display value.
        item.setMatype(((KeyValuePair) spAddType.getSelectedItem()).getKey());
        item.setAttribut("matype", item.getMatype());
    }

    private void updateAttachment() {
        HttpParams params = new HttpParams();
        // The token comes from preferences, and is empty if none is stored.
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        Map<String, String> attributs = item.getAttributs();
        // Every entry in the item's attribute map is posted, including any set earlier by the
        // parent class.
        for (String key : attributs.keySet()) {
            params.put(key, attributs.get(key));
        }
        mHttp.post("http://www.medrec.example/api/attach/update", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(t);
                    ViewInject.toast(object.getString("msg"));
                    // The reply's msg is always toasted. Only a true status closes the screen;
                    // otherwise the user stays on it and can retry.
                    if (object.getBoolean("status")) {
                        Intent intent = new Intent();
                        intent.putExtra("attachmentItem", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewInject.toast(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Network errors show a generic message; errorNo and strMsg go only to the
                // superclass.
                ViewInject.toast(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }
}
