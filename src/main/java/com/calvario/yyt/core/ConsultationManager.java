/*
 * Wraps the consultation service's HTTP API for the app. Each public method builds HttpParams from
 * an access token plus its own fields, sends one GET or POST through a shared KJHttp instance, and
 * reports through one of the four listener interfaces declared at the bottom. Inside each callback
 * the response is read with fastjson, usually by checking its "status" flag, and handed to
 * ConsultationParser to build data objects. Some methods take the token from the "access_token"
 * preference and others from the Account captured by the constructor. Every transport failure
 * reaches the listener as the localized server-connection message, while parse or data exceptions
 * are caught and passed on as failures.
 */
package com.calvario.yyt.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.ConsultationParser;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class ConsultationManager {
    private static final String TAG = "ConsultationManager";

    /**
     * Endpoints for the request methods below. CONSULTATION is used by both list methods and
     * CONSULTATION_GROUPSHOW by both group-detail methods, so changing either one affects two
     * callers.
     */
    private static final String CONSULTATION = "https://www.consult-service.example/api/consultation";
    private static final String CONSULTATION_SHOW = "https://www.consult-service.example/api/consultation/show";
    private static final String CONSULTATION_INCHECK = "https://www.consult-service.example/api/consultation/incheck";
    private static final String CONSULTATION_REPORT = "https://www.consult-service.example/api/consultation/report";
    private static final String CONSULTATION_INREPORT = "https://www.consult-service.example/api/consultation/inreport";
    private static final String CONSULTATION_REPORTCHECK = "https://www.consult-service.example/api/consultation/reportcheck";
    private static final String CONSULTATION_GROUP = "https://www.consult-service.example/api/consultation/group";
    private static final String CONSULTATION_GROUPSHOW = "https://www.consult-service.example/api/consultation/groupshow";
    private static final String CONSULTATION_GROUPLIST = "https://www.consult-service.example/api/consultation/grouplist";
    private static final String CONSULTATION_IN = "https://www.consult-service.example/api/consultation/in";
    private static final String CONSULTATION_UPDATEDATE = "https://www.consult-service.example/api/consultation/updatedate";
    private static final String CONSULTATION_MYAPPLY = "https://www.consult-service.example/api/consultation/myapply";
    private static final String CONSULTATION_REIN = "https://www.consult-service.example/api/consultation/rein";
    private static final String CONSULTATION_SEARCHUSER = "https://www.consult-service.example/api/consultation/searchuser";
    private static final String CONSULTATION_NOTICE = "https://www.consult-service.example/api/consultation/notice";

    /**
     * Built once per manager from the app-wide HTTP configuration and shared by every request this
     * instance sends.
     */
    private KJHttp mHttp;
    private Context mContext;
    /**
     * Assigned only in the constructor, so methods that read the token from here keep using the
     * account that was current when this manager was created. A manager created before a session
     * change still sends the old account's token.
     */
    private Account mActiveAccount;

    /**
     * Construction does no network work. It only prepares the HTTP client and snapshots the
     * current session user, so the session should already be set up before a manager is created.
     */
    public ConsultationManager(Context context) {
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
        // The return value is discarded; only the call itself runs, before the current user is
        // read on the next line.
        SessionManager.getInstance();
        mActiveAccount = SessionManager.getCurrentUser();
        mContext = context;
    }

    /**
     * Fetches one page of consultations, ten per page, using the token stored in preferences. The
     * listener receives the server's total count and the parsed HuiZhenItem list.
     */
    public void getConsultationList(int page, final onConsultationAllManagerListener listener) {
        HttpParams params = new HttpParams();
        // If the preference is missing, the empty default is sent as the token rather than
        // skipping the request.
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        params.put("page", page);
        // The page size is fixed here; callers that page through results should step "page" by one
        // and compare the items received so far against totalCount.
        params.put("size", 10);
        mHttp.get(CONSULTATION, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // The superclass handler runs before any parsing, matching every other callback in
                // this class.
                super.onSuccess(response);
                int totalCount = 0;
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    // getBoolean returns a boxed value, so a response without "status" throws on
                    // unboxing and ends in the catch below instead of counting as false.
                    if (json.getBoolean("status")) {
                        // Stays 0 when status is false, yet the items are still parsed and
                        // onSuccess still fires. For example, {"status":false,...} gives
                        // onSuccess(0, whatever the parser extracts), while status true with
                        // "total":37 gives onSuccess(37, items).
                        totalCount = json.getInteger("total");
                    }
                    // Parses the whole raw response string, not the JSONObject above, so the
                    // parser applies its own rules for where the list sits.
                    List<HuiZhenItem> items = ConsultationParser.parseConsultation(response);
                    listener.onSuccess(totalCount, items);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This method reports parse failures with an empty message, unlike most
                    // methods here, which pass the exception text. Callers cannot tell a parse
                    // failure apart by its message.
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The framework's error number and message are dropped; every network failure
                // becomes the same localized string.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * Same response handling as getConsultationList, but it asks for up to 100 items with no page
     * parameter and uses the constructor-captured account's token instead of the preference.
     */
    public void getAllConsultationList(final onConsultationAllManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        // No page is sent, so only what the server returns for its default page, capped at 100, is
        // delivered.
        params.put("size", 100);
        mHttp.get(CONSULTATION, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                int totalCount = 0;
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        totalCount = json.getInteger("total");
                    }
                    List<HuiZhenItem> items = ConsultationParser.parseConsultation(response);
                    listener.onSuccess(totalCount, items);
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
     * Loads one consultation by cid and splits the single response into four objects: the
     * HuiZhenItem detail, its Expertgroup, MedicalRec and discussion GroupItem. They reach the
     * listener in that order.
     */
    public void detailConsultationShow(String cid, final onConsultationShowManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("cid", cid);
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        mHttp.get(CONSULTATION_SHOW, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // No "status" check happens here; whether a failed response throws or yields empty
                // objects depends entirely on the four parsers.
                try {
                    // All four parsers read the same raw string. If any one throws, none of the
                    // results is delivered and only onFailure fires.
                    HuiZhenItem item = ConsultationParser.parseConcultationDetail(response);
                    Expertgroup expertgroup = ConsultationParser.parseConsultationExpertgroup(response);
                    MedicalRec medicalRec = ConsultationParser.parseConsultationMedical(response);
                    GroupItem groupItem = ConsultationParser.parseConsultationDiscussgroup(response);
                    listener.onSuccess(item, expertgroup,medicalRec,groupItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    // getMessage can be null for some exceptions, so listeners must accept a null
                    // error string.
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
     * POSTs cid and cistate with the account token. The server's "msg" text goes to onSuccess when
     * "status" is true and to onFailure when it is false. Its meaning is defined by the server;
     * this code only forwards it.
     */
    public void incheckConsultation(String cid, String cistate, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("cid", cid);
        params.put("cistate", cistate);
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post(CONSULTATION_INCHECK, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // The parse result is cast to JSONObject, so a response whose top level is not
                    // a JSON object throws ClassCastException and is reported through the catch.
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    // This status/msg branch is repeated in every write method below. A missing
                    // "status" key throws on unboxing, and a missing "msg" passes null to the
                    // listener.
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Reached for transport-level errors only; a server reply with status false is
                // handled in onSuccess above.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }


    /**
     * POSTs a report text for consultation cid under the key "cireport" and forwards the server's
     * status and msg the same way incheckConsultation does.
     */
    public void reportConsultation(String cid, String cireport, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("cid", cid);
        params.put("cireport", cireport);
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post(CONSULTATION_REPORT, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * POSTs only cid and the account token to the in-report endpoint. The result handling is
     * identical to the other write calls: "msg" on success or on a false status.
     */
    public void inreportConsultation(String cid, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("cid", cid);
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post(CONSULTATION_INREPORT, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * POSTs cid with cirstate (note the extra "r" compared with incheck's cistate) to the
     * report-check endpoint. The field names are sent exactly as written, so they must match what
     * the server expects.
     */
    public void reportCheckConsultation(String cid, String cirstate, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("cid", cid);
        params.put("cirstate", cirstate);
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post(CONSULTATION_REPORTCHECK, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * GETs the expert group list with the preference token and passes the parsed List<Expertgroup>
     * to onSuccess(Object). Callers must cast the result accordingly.
     */
    public void groupConsultation(final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        mHttp.get(CONSULTATION_GROUP, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // No "status" check; a failed reply is passed straight to the parser, which
                    // decides whether to throw or return a list.
                    List<Expertgroup> items = ConsultationParser.parseConsultationGroup(response);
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
     * GETs one expert group by egid and delivers both the group itself and its users. This lets
     * one response fill a header and a member list.
     */
    public void groupDetailConsultation(String egid, final onConsultationDetailManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        params.put("egid", egid);
        mHttp.get(CONSULTATION_GROUPSHOW, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // Unlike the list calls, a false status here goes to onFailure with the
                    // server's msg and skips both parsers.
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        // Maps the top-level fields of the whole response onto Expertgroup through
                        // fastjson binding. Renaming either the JSON keys or the bean's properties
                        // silently leaves fields unset.
                        Expertgroup group = JSON.parseObject(response, Expertgroup.class);

                        // Uses the same CUser parser as searchuserConsultation, so a change to
                        // that parser affects both calls.
                        List<CUser> items = ConsultationParser.parseConsultationGroupDetail(response);
                        listener.onSuccess(group,items);
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * Hits the same group-show endpoint as groupDetailConsultation but extracts Member objects
     * instead of CUser, delivered as a List<Member> through onSuccess(Object).
     */
    public void groupDetailMembersConsultation(String egid, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        params.put("egid", egid);
        mHttp.get(CONSULTATION_GROUPSHOW, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        // The result is only the member list; the group's own fields from this
                        // response are not delivered by this method.
                        List<Member> items=ConsultationParser.parseConsultationGroupDetailMembers(response);
                        listener.onSuccess(items);
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * Pages through expert groups filtered by "type" using the preference token. No size is sent,
     * so the page length is whatever the server defaults to.
     */
    public void groupListConsultation(int page, String type, final onConsultationAllManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        params.put("type", type);
        params.put("page", page);
        mHttp.get(CONSULTATION_GROUPLIST, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                int totalCount = 0;
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    // As in the consultation list, a false status leaves totalCount at 0 while the
                    // parsed groups are still delivered through onSuccess.
                    if (json.getBoolean("status")) {
                        totalCount = json.getInteger("total");
                    }
                    // Reuses the parser from groupConsultation, so both calls expect the same
                    // group-list layout in the response.
                    List<Expertgroup> items = ConsultationParser.parseConsultationGroup(response);
                    listener.onSuccess(totalCount, items);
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
     * Submits a new consultation request to expert group egid for medical record mrid, with
     * complaints and aim. The server's msg is forwarded on success or on a false status.
     */
    public void inConsultation(String egid, String mrid, String complaints,
                               String aim, String citype, String ciolordertime, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("egid", egid);
        params.put("mrid", mrid);
        params.put("complaints", complaints);
        params.put("aim", aim);
        // The citype argument is sent under the key "type", not "citype".
        params.put("type", citype);
        // The time field is optional: null omits the key entirely, while an empty string would
        // still be sent.
        if (ciolordertime != null) {
            params.put("ciolordertime", ciolordertime);
        }
        mHttp.post(CONSULTATION_IN, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * POSTs a new order time for the consultation identified by ciid. Here the time is always
     * sent, so passing null is not treated as "omit" the way it is in inConsultation.
     */
    public void updatedateConsultation(String ciid, String ciolordertime, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("ciid", ciid);
        params.put("ciolordertime", ciolordertime);
        mHttp.post(CONSULTATION_UPDATEDATE, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * GETs one page of the current account's own applications and delivers totalCount plus a
     * HuiZhenItem list. It uses the same parser and zero-total rule as getConsultationList.
     */
    public void myApplyConsultation(int page, final onConsultationAllManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("page", page);
        mHttp.get(CONSULTATION_MYAPPLY, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                int totalCount = 0;
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    // A false status still reaches onSuccess with totalCount 0. Parse errors here
                    // pass the exception message rather than the empty string used by
                    // getConsultationList.
                    if (json.getBoolean("status")) {
                        totalCount = json.getInteger("total");
                    }
                    List<HuiZhenItem> items = ConsultationParser.parseConsultation(response);
                    listener.onSuccess(totalCount, items);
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
     * Resubmits an existing consultation cid with new complaints, aim and type. It mirrors
     * inConsultation but identifies the consultation by cid instead of egid and mrid.
     */
    public void reinConsultation(String cid, String complaints,
                               String aim, String citype, String ciolordertime, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("cid", cid);
        params.put("complaints", complaints);
        params.put("aim", aim);
        params.put("type", citype);
        // Same optional handling as in inConsultation: the time key is present only when the
        // argument is non-null.
        if (ciolordertime != null) {
            params.put("ciolordertime", ciolordertime);
        }
        mHttp.post(CONSULTATION_REIN, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * Searches users by region, department and keyword, sent as a POST. Each filter is optional,
     * so a call with all three null sends only the token.
     */
    public void searchuserConsultation(String uregionid, String udeptid, String keyword,
                                               final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        // Null skips a filter, while an empty string is still sent and may be treated by the
        // server as a real value.
        if (uregionid != null) {
            params.put("uregionid", uregionid);
        }
        if (udeptid != null) {
            params.put("udeptid", udeptid);
        }
        if (keyword != null) {
            params.put("keyword", keyword);
        }
        mHttp.post(CONSULTATION_SEARCHUSER, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // Parsed with the group-detail CUser parser and delivered as List<CUser>
                    // through onSuccess(Object). No "status" check happens before parsing.
                    List<CUser> items = ConsultationParser.parseConsultationGroupDetail(response);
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
     * POSTs a notice for discussion group dgid about application applyid and forwards the server's
     * status and msg like the other write calls.
     */
    public void noticeConsultation(String dgid, String applyid, final onConsultationManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("dgid", dgid);
        params.put("applyid", applyid);
        mHttp.post(CONSULTATION_NOTICE, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = (JSONObject) com.alibaba.fastjson.JSONObject.parse(response);
                    if (json.getBoolean("status")) {
                        listener.onSuccess(json.getString("msg"));
                    } else {
                        listener.onFailure(json.getString("msg"));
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
     * Callback for paged list calls. result is a List<HuiZhenItem> from getConsultationList,
     * getAllConsultationList and myApplyConsultation, and a List<Expertgroup> from
     * groupListConsultation. totalCount is 0 whenever the server's status was false.
     */
    public interface onConsultationAllManagerListener {
        public void onSuccess(int totalCount, Object result);

        public void onFailure(String error);
    }

    /**
     * Shared callback with two shapes of result. For write calls it is the server's "msg" String,
     * while groupConsultation, groupDetailMembersConsultation and searchuserConsultation pass a
     * List<Expertgroup>, List<Member> and List<CUser> respectively. The error may be the server's
     * msg, an exception message that can be null, or the localized connection message.
     */
    public interface onConsultationManagerListener {
        public void onSuccess(Object result);

        public void onFailure(String error);
    }

    /**
     * Receives the four objects parsed from one consultation-detail response, in the order
     * HuiZhenItem, Expertgroup, MedicalRec, GroupItem. All four come from a single request.
     */
    public interface onConsultationShowManagerListener {
        public void onSuccess(Object item, Object expertgroup,
                              Object medicalRec, Object groupItem);

        public void onFailure(String error);
    }

    /**
     * Receives the Expertgroup bound from the response's top level, then its users as a
     * List<CUser>. It is called only when the response status was true.
     */
    public interface onConsultationDetailManagerListener {
        public void onSuccess(Object expertgroup, Object members);

        public void onFailure(String error);
    }
}
