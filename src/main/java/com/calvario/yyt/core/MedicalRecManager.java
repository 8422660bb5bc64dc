/*
 * Wraps the server's medical-record and imaging (pacs) HTTP API behind callback methods. Each
 * public method fills an HttpParams, usually with the current session's access token, sends one
 * GET or POST through the shared KJHttp client, and reports back only through one of the three
 * listener interfaces. Response bodies are parsed with fastjson. Most handlers check a boolean
 * "status" field and forward either a parsed payload or the server's "msg" text, while list and
 * detail bodies go to MedicalRecParser or GroupParser. The methods do not depend on each other and
 * need no call order; the only state they share is the HTTP client built in the constructor.
 */
package com.calvario.yyt.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.GroupParser;
import com.calvario.yyt.core.parser.MedicalRecParser;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Fields are written only in the constructor, so every request method reuses the same client. All
 * per-request data lives in locals and in the anonymous HttpCallBack each method creates.
 */
public class MedicalRecManager {

    private static final String TAG = "MedicalRecManager";

    /**
     * Built once from the app-wide HTTP configuration and used for every request this manager
     * sends.
     */
    private KJHttp mHttp;


    /**
     * Snapshot of the session user taken at construction. The request methods do not read it; they
     * call SessionManager.getCurrentUser() again on each call, so a login change after
     * construction reaches requests but not this field.
     */
    private Account mActiveAccount;

    private Context mContext;



    /**
     * Callback for paged list requests. total is the server's "total" field, or 0 when status is
     * false; items is the parsed list, which callers must cast to the element type the called
     * method documents.
     */
    public interface onMedicalRecAllManagerListener {
        public void onSuccess(int total, Object items);

        public void onFailure(String err);
    }

    /**
     * Shared callback whose success payload type depends on the method called: a String message, a
     * new record id, a MedicalRec, or a list of MedicalRec, AttachmentItem or YingXiangItem.
     * Callers cast according to the request they made.
     */
    public interface onMedicalRecManagerListener {
        public void onSuccess(Object items);

        public void onFailure(String err);
    }

    /**
     * Used only by getMedicalRecGroupChats, whose success payload is a List of GroupItem.
     */
    public interface onMedicalRecGroupChatsManagerListener {
        public void onSuccess(Object items);
        public void onFailure(String err);
    }

    /**
     * The context is stored, but no method shown here reads it.
     */
    public MedicalRecManager(Context context) {
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
        // The returned instance is discarded. The call runs before the static getCurrentUser read,
        // so any setup getInstance performs happens first.
        SessionManager.getInstance();
        this.mActiveAccount = SessionManager.getCurrentUser();
        mContext = context;
    }

    /**
     * Fetches one page of the user's medical records and reports the server total together with
     * the parsed list.
     */
    public void getMedicalRec(int page, final onMedicalRecAllManagerListener listener) {
        HttpParams params = new HttpParams();
        // Unlike the other methods, the token comes from the preference store rather than the
        // session account. An empty string is sent when no token is stored.
        params.put("access_token", PreferenceUtils.getStringValue("access_token",""));
        params.put("page", page);
        // Current time in milliseconds makes every request URL different, so a cache keyed on the
        // full URL cannot return an earlier response.
        params.put("t", "" + new Date().getTime());
        mHttp.get("http://www.medrec.example/api/case", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    // The cast throws ClassCastException if the body is a JSON array, and parse
                    // throws if the body is not JSON. Both land in the catch below and become a
                    // failure callback.
                    JSONObject rootObject = (JSONObject) JSONObject.parse(jsonString);
                    int total = 0;
                    // getBoolean returns a Boolean, so a body without "status" unboxes null and
                    // throws into the catch. With {"status":true,"total":37} total becomes 37;
                    // with status false it stays 0, yet the list is still parsed and onSuccess is
                    // still called.
                    if (rootObject.getBoolean("status"))
                        total = rootObject.getInteger("total");
                    // The parser receives the raw text, not rootObject, so it parses the body a
                    // second time itself.
                    List<MedicalRec> medicals = MedicalRecParser.parseMedicalRecs(jsonString);
                    listener.onSuccess(total, medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reach the listener as an empty string, which lets the caller
                    // tell them apart from the non-empty connection message used for transport
                    // failures.
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport-level failures, with the error number and the library's message, are
                // replaced by the localized server-connection string from resources.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Same endpoint and response handling as getMedicalRec, but requests size 100 with no page
     * number and takes the token from the current session account.
     */
    public void getAllMedicalRec(final onMedicalRecAllManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("size", 100);
        params.put("t", "" + new Date().getTime());
        mHttp.get("http://www.medrec.example/api/case", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject rootObject = (JSONObject) JSONObject.parse(jsonString);
                    int total = 0;
                    if (rootObject.getBoolean("status"))
                        total = rootObject.getInteger("total");
                    List<MedicalRec> medicals = MedicalRecParser.parseMedicalRecs(jsonString);

                    listener.onSuccess(total, medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Here parse errors forward the exception's message instead of an empty
                    // string.
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Posts a keyword search. On success the listener gets the list built by
     * parseSearchMedicalRecs; otherwise it gets the server's "msg".
     */
    public void searchMedicalRec(String keyword, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("keyword", keyword);
        mHttp.post("http://www.medrec.example/api/case/search", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String jsonString = t;
                try {
                    JSONObject rootObject = (JSONObject) JSONObject.parse(jsonString);

                    // Only a true status reaches the search parser. A false status forwards the
                    // server's explanation, and a missing status throws into the catch.
                    if (rootObject.getBoolean("status")) {
                        List<MedicalRec> medicals = MedicalRecParser.parseSearchMedicalRecs(jsonString);
                        listener.onSuccess(medicals);
                    } else
                        listener.onFailure(rootObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are reported with the same localized connection message used
                    // elsewhere for transport failures, not with the exception text.
                    listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Posts the share type and record id with the token. On success the listener receives the
     * server's "msg" string as its payload.
     */
    public void shareMedicalRec(String type, String mrid, String touser, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("type", type);
        params.put("mrid", mrid);
        mHttp.post("http://www.medrec.example/api/case/share", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status")) {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });

    }

    /**
     * Creates a record on the server from the record's attribute map. On success the payload is
     * the new record id, not a message.
     */
    public void addMedicalRec(MedicalRec medicalRec, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());

        Map<String, String> medicalRecAttributs = medicalRec.getAttributs();
        // Every entry of getAttributs becomes a form field of the same name, added after the
        // access token. An empty map sends only the token.
        for (String key : medicalRecAttributs.keySet()) {
            params.put(key, medicalRecAttributs.get(key));
        }
        mHttp.post("http://www.medrec.example/api/case/add", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))  //成功
                    {
                        // For a reply such as {"status":true,"mrid":"42","msg":"ok"}, onSuccess
                        // receives "42". The msg value is read but not forwarded.
                        String mrid = object.getString("mrid");
                        String msg = object.getString("msg");
                        listener.onSuccess(mrid);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }


    /**
     * Sends the full attribute map, built the same way as in addMedicalRec, to the update endpoint
     * and forwards the server's "msg" on success.
     */
    public void updateMedicalRec(MedicalRec medicalRec, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());

        Map<String, String> medicalRecAttributs = medicalRec.getAttributs();
        for (String key : medicalRecAttributs.keySet()) {
            params.put(key, medicalRecAttributs.get(key));
        }
        mHttp.post("http://www.medrec.example/api/case/update", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Deletes by the record's id through a GET request. It behaves exactly like
     * deleteMedicalRecByMrId, which takes the id string directly.
     */
    public void deleteMedicalRec(MedicalRec medicalRec, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("mrid", medicalRec.getMrid());
        mHttp.get("http://www.medrec.example/api/case/delete", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Same request and reply handling as deleteMedicalRec for callers that hold only the id.
     */
    public void deleteMedicalRecByMrId(String mrid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("mrid", mrid);
        mHttp.get("http://www.medrec.example/api/case/delete", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }


    /**
     * Loads the full record. The request carries only mrid and a timestamp, and the body goes
     * straight to parseMedicalRecDetail.
     */
    public void detailMedicalRec(MedicalRec medicalRec, final onMedicalRecManagerListener listener) {

        HttpParams params = new HttpParams();
        params.put("mrid", medicalRec.getMrid());
        params.put("t", "" + new Date().getTime());
        mHttp.get("http://www.medrec.example/api/case/detail", params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String jsonString = t;
                try {
                    // No "status" check happens here, so the outcome depends on the parser: a
                    // returned record, even one built from an error reply, goes to onSuccess, and
                    // only a thrown exception reaches onFailure.
                    MedicalRec medical = MedicalRecParser.parseMedicalRecDetail(jsonString);
                    listener.onSuccess(medical);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Same detail request keyed by a raw id, without the timestamp field and using the KJHttp
     * overload with the extra false argument.
     */
    public void detailMedicalRecByID(String mrid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("mrid", mrid);
        mHttp.get("http://www.medrec.example/api/case/detail", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String jsonString = t;
                try {
                    MedicalRec medical = MedicalRecParser.parseMedicalRecDetail(jsonString);
                    listener.onSuccess(medical);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Hits the same detail endpoint as detailMedicalRec but keeps only the attachment list parsed
     * from the reply.
     */
    public void detailAttachment(MedicalRec medicalRec, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("mrid", medicalRec.getMrid());
        params.put("t", "" + new Date().getTime());
        mHttp.get("http://www.medrec.example/api/case/detail", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String jsonString = t;
                try {
                    List<AttachmentItem> items = MedicalRecParser.parseMedicalRecAttachment(jsonString);
                    listener.onSuccess(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });

    }

    /**
     * Hits the same detail endpoint again, this time extracting the imaging entries as
     * YingXiangItem objects.
     */
    public void detailPacs(String mrid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("mrid", mrid);
        params.put("t", "" + new Date().getTime());
        mHttp.get("http://www.medrec.example/api/case/detail", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String jsonString = t;
                try {
                    List<YingXiangItem> items = MedicalRecParser.parseMedicalRecPacs(jsonString);
                    listener.onSuccess(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Lists the discussion groups tied to a record. The body is parsed by GroupParser, and any
     * exception it throws becomes a failure carrying the exception's message.
     */
    public void getMedicalRecGroupChats(MedicalRec mr, final onMedicalRecGroupChatsManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("mrid", mr.getMrid());
        mHttp.get("http://www.medrec.example/api/case/discussgroup", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;
                try {
                    List<GroupItem> items = GroupParser.parseGroupChats(jsonString);
                    listener.onSuccess(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Paged imaging list from the pacs endpoint. It mirrors getMedicalRec: total comes from
     * "total" only when status is true, and parse errors are reported as an empty string.
     */
    public void getYingXiangList(int page, final onMedicalRecAllManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("page", page);
        mHttp.get("http://www.medrec.example/api/pacs", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject rootObject = (JSONObject) JSONObject.parse(jsonString);
                    int total = 0;
                    // Example: {"status":false} keeps total at 0 and still hands the parsed list
                    // to onSuccess, while a true status with no "total" unboxes null and fails.
                    if (rootObject.getBoolean("status"))
                        total = rootObject.getInteger("total");
                    List<YingXiangItem> yingxiangItems = MedicalRecParser.parseYingXiangList(jsonString);
                    listener.onSuccess(total, yingxiangItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Posts an imaging id (aid) together with a second id (mid) to the link endpoint and forwards
     * the server's "msg" on success.
     */
    public void linkMedicalRec(String aid, String mid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("aid", aid);
        params.put("mid", mid);
        mHttp.post("http://www.medrec.example/api/pacs/link", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;

                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Sends only the imaging id to the unlink endpoint, with the same status and msg handling as
     * linkMedicalRec.
     */
    public void unlinkMedicalRec(String aid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("aid", aid);
        mHttp.post("http://www.medrec.example/api/pacs/unlink", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Marks an imaging entry through the flag endpoint and forwards the server's "msg" on success.
     */
    public void flagMedicalRec(String aid, final onMedicalRecManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", SessionManager.getCurrentUser().getAccess_token());
        params.put("aid", aid);
        // The flag value is always the literal "1". No method shown here sends any other value for
        // this field.
        params.put("flag", "1");
        mHttp.post("http://www.medrec.example/api/pacs/flag", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = t;
                try {
                    JSONObject object = (JSONObject) JSONObject.parse(jsonString);
                    if (object.getBoolean("status"))   //成功
                    {
                        String msg = object.getString("msg");
                        listener.onSuccess(msg);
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
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }
}
