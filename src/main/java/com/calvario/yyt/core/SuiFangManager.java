/*
 * Wraps the /api/follow HTTP endpoints as callback-style methods. Each public method builds an
 * HttpParams with an access token plus its own fields, sends one GET or POST through the shared
 * mHttp client, and turns the response text into a single listener call. List calls hand the text
 * to a SuiFangParser method and deliver the typed List. Write calls read the JSON object's
 * "status" flag and pass its "msg" text to onSuccess or onFailure. Every transport failure reaches
 * the listener as the same localized resource string, and every method but medicalList uses the
 * token of the account captured at construction.
 */
package com.calvario.yyt.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.SuiFangParser;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.SuiFangContentItem;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.data.SuiFangNodeItem;
import com.calvario.yyt.data.SuiFangProjectItem;
import com.calvario.yyt.data.SuiFangRecordItem;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Keeps no per-request state: each method builds its own params and an anonymous HttpCallBack, and
 * the only fields those callbacks share are the HTTP client and the account read in the
 * constructor.
 */
public class SuiFangManager {
    private static final String TAG = "SuiFangManager";

    /**
     * Callback taken by getAllList, getIssueList and getGroupList. On success, the Object is the
     * List the parser returned. On failure, the String is either an exception message or the
     * connect-failure resource string.
     */
    public interface onAllSuiFangManagerListener {
        void onSuccess(Object object);

        void onFailure(String strMsg);
    }

    /**
     * Callback for every other method. onSuccess receives a parsed List from the read calls
     * (medicalList, planList, nodeList, mrPlanList, execList, contentList) and the server's "msg"
     * String from the write calls. Callers must therefore know which method they invoked before
     * casting the Object.
     */
    public interface onSuiFangManagerListener {
        void onSuccess(Object object);

        void onFailure(String strMsg);
    }

    private Context mContext;
    /**
     * One client built from the app-wide HTTP config and reused by every request this instance
     * sends.
     */
    private KJHttp mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());

    /**
     * Read once in the constructor and never refreshed. If the current user changes later, these
     * methods keep sending the old account's token until a new manager is created.
     */
    private Account mActiveAccount;

    public SuiFangManager(Context context) {
        // The value returned by getInstance is discarded; the call is made only for its effect
        // before the static getCurrentUser is read.
        SessionManager.getInstance();
        // Precondition for every later call except medicalList: a current user must exist here,
        // because those methods call getAccess_token on this field without a null check.
        mActiveAccount = SessionManager.getCurrentUser();
        mContext = context;
    }

    /**
     * 获取随访管理列表
     */
    public void getAllList(final onAllSuiFangManagerListener listener) {
        // Sends only the token. Unlike the other list fetches, which use GET, this one uses POST.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        mHttp.post("https://www.medfollow.example/api/follow", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // super runs before the listener is told, so the base callback's own handling of
                // the response happens first; every callback in this class keeps this order.
                super.onSuccess(t);
                try {
                    // The parse step sits inside the try, so a malformed body or a parser
                    // exception reaches the listener as the exception's own message rather than
                    // any server text.
                    List<SuiFangIssueItem> medicals = SuiFangParser.parseAllSuiFangListItems(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // errorNo and strMsg are dropped. A timeout and an HTTP 500 therefore look
                // identical to the caller, who only ever sees the fixed server_connect_faild
                // string.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * 获取随访任务列表
     */
    public void getIssueList(final onAllSuiFangManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        // "my" is hard-wired to "1" here, whereas planList lets the caller choose the value it
        // sends under the same key.
        params.put("my", "1");
        mHttp.get("https://www.medfollow.example/api/follow/task", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Yields the same element type as getAllList, but through a different parser
                    // entry point that matches this endpoint's response. Errors are reported with
                    // the exception message, as in getAllList.
                    List<SuiFangIssueItem> issueItems = SuiFangParser.parseSuiFangIssueItems(t);
                    listener.onSuccess(issueItems);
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
     * 获取随访任务组列表
     */
    public void getGroupList(String futid, final onAllSuiFangManagerListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        // futid selects which task's groups are returned. It is forwarded exactly as the caller
        // passed it.
        params.put("futid", futid);
        mHttp.get("https://www.medfollow.example/api/follow/group", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Failures follow getAllList's rule: the exception message, not a server
                    // "msg", goes to the listener.
                    List<SuiFangGroupItem> issueItems = SuiFangParser.parseSuiFangGroupItems(t);
                    listener.onSuccess(issueItems);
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
     * 新建随访任务
     */
    public void taskAdd(String futname, String futsname,
                        final onSuiFangManagerListener listener) {
        // Write call whose only result is the server's "msg" text, routed by the "status" flag
        // below. No id of the new task is handed back to the caller.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("futname", futname);
        params.put("futsname", futsname);
        // The public flag is always sent as "1". Neither taskAdd nor taskUpdate lets the caller
        // change it.
        params.put("futpublic", "1");
        mHttp.post("https://www.medfollow.example/api/follow/taskadd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject object = (JSONObject) JSONObject.parse(t);
                // The branch depends only on "status". For example, {"status":true,"msg":"ok"}
                // yields onSuccess("ok") and {"status":false,"msg":"duplicate"} yields
                // onFailure("duplicate"). Every write method below repeats this routing.
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Transport failures are reported to the listener.
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * 修改随访任务
     */
    public void taskUpdate(String futid, String futname, String futsname,
                           final onSuiFangManagerListener listener) {
        // Takes the same fields as taskAdd plus futid, which identifies the task being changed.
        // futpublic is again fixed at "1".
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("futid", futid);
        params.put("futname", futname);
        params.put("futsname", futsname);
        params.put("futpublic", "1");
        mHttp.post("https://www.medfollow.example/api/follow/taskupdate", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Routing of status and msg is identical to taskAdd.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // As in taskAdd, transport failures are reported to the listener.
                super.onFailure(errorNo, strMsg);
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     *随访任务删除
     */
    public void taskDelete(String futid,final onSuiFangManagerListener listener) {
        // Besides the id, a delete flag of "1" is sent. groupDelete, planDelete and nodeDelete
        // follow the same id-plus-flag pattern, each with its own key prefix.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("futid", futid);
        params.put("futdelflag", "1");
        mHttp.post("https://www.medfollow.example/api/follow/taskdelete", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // As in taskAdd and taskUpdate, the delete call reports transport failures to the
                // listener.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

    /**
     * 新建随访任务组
     */
    public void groupAdd(String fugfutid, String fugname, String fugsname,
                         final onSuiFangManagerListener listener) {
        // fugfutid carries the owning task's id for the new group. Unlike taskAdd, no public flag
        // is part of this request.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fugfutid", fugfutid);
        params.put("fugname", fugname);
        params.put("fugsname", fugsname);
        mHttp.post("https://www.medfollow.example/api/follow/groupadd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A successful add reports only the server's text, not the new group's id, because
                // onSuccess is given object.getString("msg").
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 修改随访任务组
     */
    public void groupUpdate(String fugid, String fugname, String fugsname,
                            final onSuiFangManagerListener listener) {
        // Only the name and short name are sent along with fugid. The owning task id given to
        // groupAdd is not resent, so this call cannot move a group.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fugid", fugid);
        params.put("fugname", fugname);
        params.put("fugsname", fugsname);
        mHttp.post("https://www.medfollow.example/api/follow/groupupdate", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as the other write calls.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     *删除随访任务组
     */
    public void groupDelete(String fugid,final onSuiFangManagerListener listener) {
        // The fugdelflag of "1" accompanies the id, mirroring taskDelete.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fugid", fugid);
        params.put("fugdelflag", "1");
        mHttp.post("https://www.medfollow.example/api/follow/groupdelete", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The response is handled exactly as in groupUpdate.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 获取患者列表
     */
    public void medicalList(String fugid, final onSuiFangManagerListener listener) {
        // This is the only method that reads the token from stored preferences rather than from
        // the account captured at construction. It can therefore pick up a token saved after this
        // manager was created.
        HttpParams params = new HttpParams();
        // The second argument is the default used when no "access_token" preference is stored; the
        // request is sent either way.
        params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
        params.put("fugid", fugid);
        mHttp.get("https://www.medfollow.example/api/follow/list", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The text is parsed before the main try so that its catch can report the server's
                // "msg". Malformed text is reported through onFailure with the exception message.
                JSONObject object;
                try {
                    // For example, a non-JSON body such as an HTML error page fails here. The
                    // listener gets the parse exception message, and the return keeps the parser
                    // step from running.
                    object = (JSONObject) JSONObject.parse(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                    return;
                }
                try {
                    // Reached only when the body is a JSON object. If parseMedicalRecs throws, the
                    // catch reports that object's "msg" instead of the exception text.
                    List<MedicalRec> medicals = SuiFangParser.parseMedicalRecs(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    // fastjson's getString returns null for a missing key. A body without "msg"
                    // therefore yields onFailure(null).
                    listener.onFailure(object.getString("msg"));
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
     * 获取随访管理项目列表
     */
    public void planList(String mytype, final onSuiFangManagerListener listener) {
        // mytype is forwarded as the "my" filter. The only other call that sends this key,
        // getIssueList, hard-wires it to "1".
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("my", mytype);
        mHttp.get("https://www.medfollow.example/api/follow/plan", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The body is parsed before the try so that, when parseProjects throws, the catch
                // can pass along the server's "msg" instead of the exception text. nodeList,
                // mrPlanList, execList and contentList use the same arrangement.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                try {
                    List<SuiFangProjectItem> medicals = SuiFangParser.parseProjects(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the JSON lacks a "msg" key, getString yields null and the listener
                    // receives null as the failure text.
                    listener.onFailure(object.getString("msg"));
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
     * 查看节点列表
     */
    public void nodeList(String fupid, final onSuiFangManagerListener listener) {
        // Reads the nodes for the given fupid. It is the list counterpart of nodeAdd, nodeUpdate
        // and nodeDelete.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fupid", fupid);
        mHttp.get("https://www.medfollow.example/api/follow/node", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Errors are routed as in planList: a parser failure reports the server's "msg".
                JSONObject object = (JSONObject) JSONObject.parse(t);
                try {
                    List<SuiFangNodeItem> medicals = SuiFangParser.parseNodes(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(object.getString("msg"));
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
     * 加入随访
     */
    public void suifangAdd(String furfugid, String furmrid, String furfupid, String furdate,
                           final onSuiFangManagerListener listener) {
        // Three ids and a date are forwarded unchanged. furdate is sent as the caller's string,
        // with no formatting or validation in this method.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("furfugid", furfugid);
        params.put("furmrid", furmrid);
        params.put("furfupid", furfupid);
        params.put("furdate", furdate);
        mHttp.post("https://www.medfollow.example/api/follow/add", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The status flag decides the branch as in taskAdd. Only the server's "msg"
                // reaches onSuccess, not the created entry.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 修改随访时间
     */
    public void suifangUpdate(String furid, String furdate,
                              final onSuiFangManagerListener listener) {
        // Sends only the entry id and a new date. The group, record and plan ids given to
        // suifangAdd are not resent, so they cannot be changed here.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("furid", furid);
        params.put("furdate", furdate);
        mHttp.post("https://www.medfollow.example/api/follow/update", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as suifangAdd.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 获取患者已加入计划
     */
    public void mrPlanList(String mrid, final onSuiFangManagerListener listener) {
        // mrid selects whose joined plans are listed, and the parsed SuiFangMrPlanItem list is
        // what onSuccess receives.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("mrid", mrid);
        mHttp.get("https://www.medfollow.example/api/follow/mrplan", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Parsed up front so the catch below can read "msg", as in planList.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                try {
                    List<SuiFangMrPlanItem> medicals = SuiFangParser.parseMrPlans(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(object.getString("msg"));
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
     * 获取随访执行记录
     */
    public void execList(String furid, final onSuiFangManagerListener listener) {
        // Keyed by furid, the same key that suifangUpdate and sendExec send.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("furid", furid);
        mHttp.get("https://www.medfollow.example/api/follow/exec", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Error routing matches planList: parser exceptions surface as the server's "msg".
                JSONObject object = (JSONObject) JSONObject.parse(t);
                try {
                    List<SuiFangRecordItem> medicals = SuiFangParser.parseRecords(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(object.getString("msg"));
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
     * 录入执行记录内容
     */
    public void sendExec(String funid, String furid,
                         final onSuiFangManagerListener listener) {
        // Sends only the node id and the entry id. No content or value fields are part of this
        // request.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("funid", funid);
        params.put("furid", furid);
        mHttp.post("https://www.medfollow.example/api/follow/execadd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as the other write calls.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 添加随访计划
     */
    public void planAdd(String fupname, String fupsname, String fuplable, String fuppublic,
                        final onSuiFangManagerListener listener) {
        // Unlike taskAdd, the public flag here comes from the caller as fuppublic rather than
        // being fixed at "1".
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fupname", fupname);
        params.put("fupsname", fupsname);
        // planUpdate has no fuplable parameter, so with these methods this value can only be set
        // when the plan is created.
        params.put("fuplable", fuplable);
        params.put("fuppublic", fuppublic);
        mHttp.post("https://www.medfollow.example/api/follow/planadd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // status and msg are routed as in taskAdd.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 修改随访计划
     */
    public void planUpdate(String fupid, String fupname, String fupsname, String fuppublic,
                           final onSuiFangManagerListener listener) {
        // Resends the name, short name and public flag for the plan identified by fupid. The label
        // set in planAdd is left out.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fupid", fupid);
        params.put("fupname", fupname);
        params.put("fupsname", fupsname);
        params.put("fuppublic", fuppublic);
        mHttp.post("https://www.medfollow.example/api/follow/planupdate", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as planAdd.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 随访计划删除
     */
    public void planDelete(String fupid,
                           final onSuiFangManagerListener listener) {
        // The fupdelflag of "1" accompanies the id, as in the other delete calls.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fupid", fupid);
        params.put("fupdelflag", "1");
        mHttp.post("https://www.medfollow.example/api/follow/plandelete", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Handled like every other write response: "status" picks the listener method and
                // "msg" is its argument.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 随访模板
     */
    public void contentList(int fuctype, final onSuiFangManagerListener listener) {
        // fuctype is an int and goes through HttpParams' int overload of put. nodeAdd and
        // nodeUpdate do the same with funscore.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("fuctype", fuctype);
        mHttp.get("https://www.medfollow.example/api/follow/content", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Parsed before the try so that a parseContent failure is reported with the
                // server's "msg", as in planList.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                try {
                    List<SuiFangContentItem> medicals = SuiFangParser.parseContent(t);
                    listener.onSuccess(medicals);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(object.getString("msg"));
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
     * 新增节点
     */
    public void nodeAdd(String funfupid, String funtype, int funscore, String funfucid,
                        final onSuiFangManagerListener listener) {
        // Mixes String ids with the int funscore. funtype is sent only here, never in nodeUpdate.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("funfupid", funfupid);
        params.put("funtype", funtype);
        params.put("funscore", funscore);
        params.put("funfucid", funfucid);
        mHttp.post("https://www.medfollow.example/api/follow/nodeadd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as the other write calls.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 修改节点
     */
    public void nodeUpdate(String funid, int funscore, String funfucid,
                           final onSuiFangManagerListener listener) {
        // funtype is not resent, so a node's type can only be chosen in nodeAdd. The score and
        // funfucid can be replaced here.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("funid", funid);
        params.put("funscore", funscore);
        params.put("funfucid", funfucid);
        mHttp.post("https://www.medfollow.example/api/follow/nodeupdate", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Same status and msg routing as nodeAdd.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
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
     * 删除节点
     */
    public void nodeDelete(String funid,final onSuiFangManagerListener listener) {
        // The fundelflag of "1" accompanies the id, completing the delete pattern shared with
        // tasks, groups and plans.
        HttpParams params = new HttpParams();
        params.put("access_token", mActiveAccount.getAccess_token());
        params.put("funid", funid);
        params.put("fundelflag", "1");
        mHttp.post("https://www.medfollow.example/api/follow/nodedelete", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The response is handled as in the other delete calls.
                JSONObject object = (JSONObject) JSONObject.parse(t);
                boolean isSuccess = object.getBoolean("status");
                if (isSuccess) {
                    listener.onSuccess(object.getString("msg"));
                } else {
                    listener.onFailure(object.getString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // As everywhere in this class, the transport error code and text stop at super,
                // and the listener sees only the fixed resource string.
                listener.onFailure(ResourceManage.create().getString(R.string.server_connect_faild));
            }
        });
    }

}
