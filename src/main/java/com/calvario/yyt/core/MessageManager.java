/*
 * Wraps the server's group-chat and patient-message HTTP endpoints in asynchronous methods that
 * report parsed results to listeners supplied by the caller. Each method builds an HttpParams set,
 * usually starting with the access token of the account captured at construction. It sends the set
 * through this manager's own KJHttp client. In the callback it parses the JSON body with fastjson
 * or GroupParser and hands the result to the listener. Responses with a "status" flag are split
 * into onSuccess with a payload and onFailure with the server's "msg", and parse errors and
 * transport failures also end in onFailure.
 */
package com.calvario.yyt.core;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.GroupParser;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 聊天会话相关Api
 *
 */
public class MessageManager {

    /**
     * Log tag for the success messages logged with Log.i and for the connection error logged in
     * getMessageChats.
     */
    private static final String TAG = "MessageManager";

    /**
     * Read once from SessionManager in the constructor and never refreshed, so every method that
     * sends mActiveAccount's token keeps using the Account object this manager received when it
     * was built.
     */
    private Account mActiveAccount;
    /**
     * One HTTP client per manager, configured from the application-wide HttpConfig; every request
     * in this class goes through it.
     */
    private KJHttp mHttp;
    private Context mContext;

    /**
     * If getCurrentUser returned null, each method that reads mActiveAccount throws a
     * NullPointerException at the call site before any request is sent. Only getMsgMedName,
     * getPatientMsgChats and getPatientMsgShowByPage avoid reading it.
     */
    public MessageManager(Context context) {
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
        mActiveAccount = SessionManager.getInstance().getCurrentUser();
        mContext = context;
    }

    /**
     * Fetches the chat list with a GET that carries only the token. The whole body goes to
     * GroupParser.parseGroupChats, and the resulting List<GroupItem> is the onSuccess payload.
     * This method checks no status field itself.
     */
    public void getMessageChats(onMessageChatsManagerListener listener) {
        // The listener is copied into a final local so the anonymous HttpCallBack can reference
        // it, a pattern every method repeats. It must be non-null, because each callback path
        // calls it unconditionally.
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.get("http://www.clinicapp.example/api/group/chats", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // cl.onSuccess sits inside the try, so an exception thrown by the
                        // listener's own onSuccess is caught here and reported back through
                        // cl.onFailure. A listener can therefore see onSuccess followed by
                        // onFailure for one request; every callback below behaves the same way.
                        try {

                            List<GroupItem> datas = GroupParser
                                    .parseGroupChats(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // HTTP 500 is passed on as the literal string "500", which lets the caller
                        // tell a server error apart from other failures of this call.
                        if (errorNo == 500) {
                            cl.onFailure("500");
                        } else {
                            // Any other error code is logged with the transport's message and
                            // replaced by a fixed connection-error text, so the listener never
                            // receives strMsg itself.
                            KJLoger.log(TAG, strMsg);
                            cl.onFailure("服务器连接异常");
                        }

                    }
                });
    }

    /**
     * Posts the group's changes: the token first, then every entry of msg.getAttributs() as its
     * own form field. In both status branches the listener receives the server's "msg" string.
     */
    public void updateGroupMsg(GroupItem msg,
                               onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        // The map's keys become the field names sent to the server, in whatever iteration order
        // the map's implementation gives. An empty map sends the token alone, and a null map
        // throws here before any request is made.
        Map<String, String> _params = msg.getAttributs();
        for (String key1 : _params.keySet()) {
            params.put(key1, _params.get(key1));
        }
        mHttp.post("http://www.clinicapp.example/api/group/update", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            // The body must be a JSON object. An array makes this cast throw, and
                            // a missing "status" makes the unboxing of getBoolean's null result
                            // throw. Both cases land in the catch and reach onFailure with the
                            // exception's message.
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {
                                cl.onSuccess(object.getString("msg"));
                            } else {
                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Transport failures discard errorNo and strMsg and report only the
                        // localized server_connect_faild string; every method after
                        // getMessageChats handles failures this way.
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }

    /**
     * Same parsing and payload as getMessageChats but from the group list endpoint. Here every
     * transport failure, a 500 included, is reported with the localized connection-error text.
     */
    public void getGroupList(onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.get("http://www.clinicapp.example/api/group/list", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {

                            List<GroupItem> datas = GroupParser
                                    .parseGroupChats(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Loads a group's members by the id sent as "dgid". Only when status is true does it parse. It
     * then passes the List<Member> from GroupParser.parseMembers together with the "common" value
     * to the two-argument onSuccess.
     */
    public void getMsgDetail(String id,
                             onMessageDetailManagerListener listener) {
        final onMessageDetailManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", id);
        mHttp.get("http://www.clinicapp.example/api/group", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject obj = (JSONObject) JSONObject
                                    .parse(content);
                            if (obj.getBoolean("status")) {
                                List<Member> datas = GroupParser
                                        .parseMembers(content);
                                // getIntValue yields 0 when "common" is absent, so a response
                                // without the field still succeeds and is reported with isCommon
                                // 0.
                                int common = obj.getIntValue("common");
                                cl.onSuccess(datas, common);
                            } else {
                                cl.onFailure(obj.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Hits the same endpoint with the same parameters as getMsgDetail, but parses only the group's
     * basic data with parseGroupItemBasic and delivers a single GroupItem.
     */
    public void getMsgDetailBasic(String id,
                                  onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", id);
        mHttp.get("http://www.clinicapp.example/api/group", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject obj = (JSONObject) JSONObject
                                    .parse(content);
                            if (obj.getBoolean("status")) {
                                GroupItem item = GroupParser
                                        .parseGroupItemBasic(content);
                                cl.onSuccess(item);
                            } else {
                                cl.onFailure(obj.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Reads the medical record attached to group id. On a true status the "mrecord" object is
     * mapped onto MedicalRec with JSON.toJavaObject and delivered as the payload.
     */
    public void getMsgMedName(String id,
                              onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("dgid", id);
        mHttp.get("http://www.clinicapp.example/api/group", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject obj = (JSONObject) JSONObject
                                    .parse(content);
                            if (obj.getBoolean("status")) {
                                MedicalRec rec = JSON
                                        .toJavaObject(
                                                obj.getJSONObject("mrecord"),
                                                MedicalRec.class);
                                cl.onSuccess(rec);
                            } else {

                                // A false status is not reported as an error here: the listener
                                // gets onSuccess(null). Callers must treat a null payload as "no
                                // record", and they see onFailure only for parse or transport
                                // errors.
                                cl.onSuccess(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }

    /**
     * Removes users from group dgid. The users argument travels as one value under "users[]", so
     * the caller decides how several ids are packed into that string. The payload is the server's
     * "msg" in both branches.
     */
    public void deleteMembers(String dgid, String users,
                              onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", dgid);
        // A single put stores one value for "users[]"; a caller passing several ids must already
        // have joined them into this string.
        params.put("users[]", users);
        mHttp.post("http://www.clinicapp.example/api/group/deletemembers",
                params, false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {
                                cl.onSuccess(object.getString("msg"));
                            } else {
                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Adds users to group gid, sending the ids the same way as deleteMembers. On success the body
     * is parsed into a GroupItem, which is delivered along with the server message through the
     * two-argument listener.
     */
    public void addMembersGroup(String gid, String userids,
                                onMessageGroupManagerListener listener) {
        final onMessageGroupManagerListener cl = listener;
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", gid);
        params.put("users[]", userids);
        mHttp.post("http://www.clinicapp.example/api/group/addmembers", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {

                                Log.i(TAG, object.getString("msg"));

                                // The GroupItem is parsed from the full response body, not from a
                                // nested field.
                                GroupItem item = GroupParser.parseGroupItem(content);
                                cl.onSuccess(item, object.getString("msg"));

                            } else {
                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }

    /**
     * Creates a group whose type is fixed at "0", with the given user ids under "users[]". A null
     * name or patId leaves out dgname or dgmrecordid entirely rather than sending an empty value.
     * On success the payload is the GroupItem from parseGroupItem.
     */
    public void createGroup(String name, String patId, String userIds,
                            onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgtype", "0");
        params.put("users[]", userIds);

        // Example: name "Ward A" with patId null sends access_token, dgtype, users[] and dgname,
        // and omits dgmrecordid.
        if (name != null) {
            params.put("dgname", name);
        }

        if (patId != null) {
            params.put("dgmrecordid", patId);
        }

        mHttp.post("http://www.clinicapp.example/api/group/create", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {
                                Log.i(TAG, object.getString("msg"));
                                GroupItem item = GroupParser.parseGroupItem(content);
                                cl.onSuccess(item);
                            } else {

                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Lists patient messages of the given type. The payload is the List<PatientMsg> from
     * parsePatientList, with no status check in this method.
     */
    public void getPatientMsgChats(String type,
                                   onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        // The token comes from the stored "access_token" preference, not from mActiveAccount. An
        // empty string is sent when nothing is stored, so the call never throws for a missing
        // account.
        params.put("access_token",
                PreferenceUtils.getStringValue("access_token", ""));
        params.put("type", type);
        mHttp.get("http://www.clinicapp.example/api/msg/list", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {

                            List<PatientMsg> datas = GroupParser
                                    .parsePatientList(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }

    /**
     * Asks the server for the unread-message total using only the token.
     */
    public void getNoReadPatientMsg(
            onMessageChatsManagerListener listener) {

        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());

        mHttp.get("http://www.clinicapp.example/api/msg/noread", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {

                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {
                                // "total" is passed without conversion, so the payload is whatever
                                // fastjson parsed. For {"status":true,"total":3} that is an
                                // Integer 3, and it is null if the key is missing, so callers must
                                // cast it themselves.
                                cl.onSuccess(object.get("total"));
                            } else {
                                cl.onFailure(object.getString("msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Sends a message to mtouserid with its content, type and mtype. On success it logs and
     * delivers the server's "msg" string.
     */
    public void sendPatientMsg(String mtouserid, String mcontent,
                               String type, String mtype, String fid,
                               onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("mtouserid", mtouserid);
        params.put("mcontent", mcontent);
        params.put("type", type);
        params.put("mtype", mtype);
        // fid is added only when type is "1"; for any other type it is ignored and may be null.
        // type itself must be non-null, because this equals call runs before the request and
        // throws otherwise.
        if (type.equals("1")) {
            params.put("fid", fid);
        }
        mHttp.post("http://www.clinicapp.example/api/msg/send", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {

                                Log.i(TAG, object.getString("msg"));
                                cl.onSuccess(object.getString("msg"));

                            } else {
                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }

    /**
     * Loads the conversation with one user, sent as "mfuserid", and delivers the parsed
     * List<PatientMsg> without checking status.
     */
    public void getPatientMsgShow(String userid,
                                  onMessageChatsManagerListener listener) {

        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("mfuserid", userid);
        mHttp.get("http://www.clinicapp.example/api/msg/show", params, false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {

                            List<PatientMsg> datas = GroupParser
                                    .parsePatientList(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Queries the same conversation through the showpage endpoint with the account token and a
     * fixed size of 200. mrid is added only when type is "1", and type must be non-null for the
     * same reason as in sendPatientMsg.
     */
    public void getPatientMsgShowPage(String mfuserid, String type,
                                      String mrid, onMessageChatsManagerListener listener) {

        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("mfuserid", mfuserid);
        params.put("type", type);
        if (type.equals("1")) {
            params.put("mrid", mrid);
        }
        // Size is fixed, so this method can return no more than what the server sends for one
        // 200-row request.
        params.put("size", 200);
        mHttp.get("http://www.clinicapp.example/api/msg/showpage", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {

                            List<PatientMsg> datas = GroupParser
                                    .parsePatientList(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Page-based variant of getPatientMsgShowPage that sends "page" instead of "size" and reads
     * the token from preferences like getPatientMsgChats. Example: page 2, type "1", mrid "m7"
     * sends access_token, mfuserid, type, mrid "m7" and page 2.
     */
    public void getPatientMsgShowByPage(int page, String mfuserid,
                                        String type, String mrid, onMessageChatsManagerListener listener) {
        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token",
                PreferenceUtils.getStringValue("access_token", ""));
        params.put("mfuserid", mfuserid);
        params.put("type", type);
        // With type "0" the mrid argument is skipped, so it can be null; a null type throws here
        // before any request.
        if (type.equals("1")) {
            params.put("mrid", mrid);
        }
        params.put("page", page);
        mHttp.get("http://www.clinicapp.example/api/msg/showpage", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {

                            List<PatientMsg> datas = GroupParser
                                    .parsePatientList(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Sets the common flag of group gid, sending is_common unchanged under "common". The payload
     * is the server's "msg" string in both status branches.
     */
    public void saveCommonGroup(String gid, String is_common,
                                onMessageChatsManagerListener listener) {

        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", gid);
        params.put("common", is_common);
        mHttp.post("http://www.clinicapp.example/api/group/common", params,
                false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject object = (JSONObject) JSONObject
                                    .parse(content);
                            if (object.getBoolean("status")) {
                                cl.onSuccess(object.getString("msg"));
                            } else {
                                cl.onFailure(object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });

    }


    /**
     * Reads the common chats with a POST that carries only the token, parsing the body the same
     * way as getMessageChats into a List<GroupItem> with no status check.
     */
    public void getCommonChats(onMessageChatsManagerListener listener) {

        final onMessageChatsManagerListener cl = listener;

        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post("http://www.clinicapp.example/api/group/commonchats",
                params, false, new HttpCallBack() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            List<GroupItem> datas = GroupParser
                                    .parseGroupChats(content);
                            cl.onSuccess(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cl.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        super.onFailure(errorNo, strMsg);
                        cl.onFailure(ResourceManage.create().getString(
                                R.string.server_connect_faild));
                    }
                });
    }

    /**
     * Listener used by most methods, whose onSuccess payload depends on the call. It is a
     * List<GroupItem> for the chat lists, a List<PatientMsg> for patient messages, and a GroupItem
     * for getMsgDetailBasic and createGroup. It is a MedicalRec or null for getMsgMedName, the raw
     * "total" for getNoReadPatientMsg, and the server's msg String otherwise. onFailure gets a
     * server msg, an exception message, "500" or a connection-error text.
     */
    public interface onMessageChatsManagerListener {
        void onSuccess(Object patients);

        void onFailure(String strMsg);
    }

    /**
     * Used only by getMsgDetail: the first argument is the List<Member> and isCommon is the
     * response's "common" value, 0 when absent.
     */
    public interface onMessageDetailManagerListener {
        void onSuccess(Object patient, int isCommon);

        void onFailure(String strMsg);
    }

    /**
     * Used only by addMembersGroup: the first argument is the parsed GroupItem and msg is the
     * server's "msg" string.
     */
    public interface onMessageGroupManagerListener {
        void onSuccess(Object patient, String msg);

        void onFailure(String strMsg);
    }
}
