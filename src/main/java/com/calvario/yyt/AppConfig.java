/*
 * Gathers the app's fixed settings: string keys for per-user values, role names, and the server
 * endpoint URLs, all but a few of them formed by appending a path to SERVER_PATH. Every one of
 * these is a static final compile-time constant, so its value is fixed at build time and copied
 * into any class that reads it. The only runtime state is a lazily created shared instance. Its
 * init sets the kjframe HTTP timeout and the HTTP and image cache paths, and getHttpConfig reruns
 * init before returning the HttpConfig it just created.
 */
package com.calvario.yyt;

import android.content.Context;

import org.kymjs.kjframe.bitmap.BitmapConfig;
import org.kymjs.kjframe.http.HttpConfig;

public class AppConfig {

    public static final String TAG = "AppConfig";

    /**
     * Null until getInstance first runs; from then on it holds the instance that call built, and
     * every later call returns it.
     */
    private static AppConfig mInstance;

    /**
     * Constant names and their string values differ (USER_ACCOUNT holds "mobile", USER_PWD holds
     * "pwd"), so whatever saves or looks up data under these keys depends on the values. Renaming
     * a constant is harmless, but editing a value would no longer match data keyed by the old
     * text.
     */
    public static final String USER_ACCOUNT = "mobile";//用户账号
    public static final String ACCESS_TOKEN = "access_token";//秘钥
    public static final String USER_NAME = "username";//用户名
    public static final String USER_PWD = "pwd";//用户密码
    public static final String USER_NICKNAME = "nickname";//用户昵称
    public static final String VERSION_CODE = "versionCode";//版本号
    public static final String USER_ID = "userid";//用户id
    public static final String USER_SIG = "usersig";//用户登录标识
    public static final String USER_SEX = "usersex";//用户性别

    public static final String APP_NAME = "";
    public static final String APP_FILE_NAME = ".apk";
    /**
     * Both values are the camel-case forms of their names; a lookup by them must match that exact
     * text, case included.
     */
    public static final String IS_FIRST_USE = "isFirstUse";
    public static final String IS_AUTO_LOGIN = "isAutoLogin";

    public static final int ACCOUNT_TYPE = 0;
    public static final int SDK_APPID = 0;
    /**
     * Role names are exact, case-sensitive strings; "Guest" and "LiveGuest" are different values
     * even though one ends with the other.
     */
    public static final String HOST_ROLE = "LiveMaster";
    public static final String NORMAL_MEMBER_ROLE = "Guest";
    public static final String VIDEO_MEMBER_ROLE = "LiveGuest";

    /**
     * Has no trailing slash, and each suffix appended below starts with one, so SERVER_PATH +
     * "/api/login" yields a single separator; a slash added here would give "//api/login" in every
     * joined URL.
     */
    public static final String SERVER_PATH = "http://www.server.example";
    /**
     * A constant plus a literal is itself a compile-time constant, so each joined URL is stored
     * whole in the classes that use it, and those classes must be recompiled for a changed
     * SERVER_PATH to reach them.
     */
    public static final String URL_USER_LOGIN = SERVER_PATH + "/api/login";
    public static final String URL_USER_REGISTER = SERVER_PATH + "/api/reg";
    public static final String URL_USER_FORGET = SERVER_PATH + "/api/resetpwd";
    public static final String URL_USER_FORGET_SEND = SERVER_PATH + "/api/resetpwd/send";
    public static final String URL_USER_GET = SERVER_PATH + "/api/user";
    public static final String URL_USER_UPDATE = SERVER_PATH + "/api/user/update";
    public static final String URL_USER_UPDATE_PWD = SERVER_PATH + "/api/user/resetpwd";
    public static final String URL_GET_MSG = SERVER_PATH + "/api/send";
    public static final String URL_UPDATE_VERSION = SERVER_PATH + "/api/version";
    /**
     * Holds only a path and query string with no host in front, unlike its neighbours, so on its
     * own it is a relative address.
     */
    public static final String URL_UPLOAD = "/api/upload?action=uploadimage";
    /**
     * These lookups share the /api/data segment and differ only in their last segment.
     */
    public static final String DEPT_LIST = SERVER_PATH + "/api/data/dept";
    public static final String UDEPT_LIST = SERVER_PATH + "/api/data/udept";
    public static final String UTITLE_LIST = SERVER_PATH + "/api/data/utitle";
    public static final String UDIAGNOSIS_URL = SERVER_PATH + "/api/data/udiagnosis";
    public static final String UNATION_LIST = SERVER_PATH + "/api/data/unation";
    public static final String UREGION_LIST = SERVER_PATH + "/api/data/uregion";
    /**
     * COMMOND_LIST_FRIEND is the bare /api/friend prefix; each friend URL after it adds exactly
     * one more segment.
     */
    public static final String COMMOND_LIST_FRIEND = SERVER_PATH + "/api/friend";
    public static final String COMMOND_RELATIVE_FRIEND = SERVER_PATH + "/api/friend/relative";
    public static final String COMMOND_FIND_FRIEND = SERVER_PATH + "/api/friend/find";
    public static final String COMMOND_LEGAL_FRIEND = SERVER_PATH + "/api/friend/legal";
    public static final String COMMOND_ADD_FRIEND = SERVER_PATH + "/api/friend/add";
    public static final String COMMOND_DELETE_FRIEND = SERVER_PATH + "/api/friend/delete";
    public static final String COMMOND_CHECK_FRIEND = SERVER_PATH + "/api/friend/check";
    public static final String COMMOND_ISCOMMON_FRIEND = SERVER_PATH + "/api/friend/iscommon";
    public static final String COMMOND_CHECKLIST_FRIEND = SERVER_PATH + "/api/friend/checklist";
    public static final String COMMOND_PATIENT_FRIEND = SERVER_PATH + "/api/friend/list";
    public static final String COMMOND_RELATIONSHIP_FRIEND = SERVER_PATH + "/api/friend/relationship";
    public static final String COMMOND_COMMONLIST_FRIEND = SERVER_PATH + "/api/friend/commonlist";
    public static final String COMMOND_COMMON_FRIEND = SERVER_PATH + "/api/friend/common";
    public static final String COMMOND_QR_FRIEND = SERVER_PATH + "/api/friend/qr";
    /**
     * Message URLs all sit under /api/msg, with no constant for the bare prefix as the friend and
     * case groups have.
     */
    public static final String COMMOND_PATIENT_MSG_SHOWPAGE = SERVER_PATH + "/api/msg/showpage";
    public static final String COMMOND_PATIENT_MSG_SHOW = SERVER_PATH + "/api/msg/show";
    public static final String COMMOND_SEND_PATIENT_MSG = SERVER_PATH + "/api/msg/send";
    public static final String COMMOND_PATIENT_MSG_DELETE = SERVER_PATH + "/api/msg/delete";
    public static final String COMMOND_PATIENT_MSG_DELETECHAT = SERVER_PATH + "/api/msg/deletechat";
    public static final String COMMOND_PATIENT_MSG_NOREAD = SERVER_PATH + "/api/msg/noread";
    public static final String COMMOND_LIST_MSG = SERVER_PATH + "/api/msg/list";
    /**
     * COMMOND_QUERY_CASE is the bare /api/case prefix the other case URLs extend, and
     * COMMOND_ADD_ATTACH is likewise the bare /api/attach prefix.
     */
    public static final String COMMOND_ADD_CASE = SERVER_PATH + "/api/case/add";
    public static final String COMMOND_UPDATE_CASE = SERVER_PATH + "/api/case/update";
    public static final String COMMOND_QUERY_CASE = SERVER_PATH + "/api/case";
    public static final String COMMOND_SEARCH_CASE = SERVER_PATH + "/api/case/search";
    public static final String COMMOND_DELAIL_CASE = SERVER_PATH + "/api/case/detail";
    public static final String COMMOND_DISCASSGROUP_CASE = SERVER_PATH + "/api/case/discussgroup";
    public static final String COMMOND_DEL_CASE = SERVER_PATH + "/api/case/delete";
    public static final String COMMOND_ADD_ATTACH = SERVER_PATH + "/api/attach";
    public static final String COMMOND_UPDATE_ATTACH = SERVER_PATH + "/api/attach/update";
    public static final String COMMOND_DEL_ATTACH = SERVER_PATH + "/api/attach/delete";
    public static final String COMMOND_SHARE_CASE = SERVER_PATH + "/api/case/share";
    /**
     * Listing uses /api/group/list, while the bare /api/group prefix is held separately in
     * COMMOND_GROUP.
     */
    public static final String COMMOND_QUERY_GROUP = SERVER_PATH + "/api/group/list";
    public static final String COMMOND_CREATE_GROUP = SERVER_PATH + "/api/group/create";
    public static final String COMMOND_UPDATE_GROUP = SERVER_PATH + "/api/group/update";
    public static final String COMMOND_QUERY_CHATS = SERVER_PATH + "/api/group/chats";
    /**
     * Points at the bare /api/follow prefix that the follow URLs further down extend.
     */
    public static final String COMMOND_ALL_LIST = SERVER_PATH + "/api/follow";
    public static final String COMMOND_ADDMEMBERS_GROUP = SERVER_PATH + "/api/group/addmembers";
    public static final String COMMOND_DELETEMEMBERS_GROUP = SERVER_PATH + "/api/group/deletemembers";
    public static final String COMMOND_COMMON_GROUP = SERVER_PATH + "/api/group/common";
    public static final String COMMOND_COMMONCHATS_GROUP = SERVER_PATH + "/api/group/commonchats";
    public static final String COMMOND_GROUP = SERVER_PATH + "/api/group";
    /**
     * COMMOND_PACS is the bare /api/pacs prefix; the next three add one segment each.
     */
    public static final String COMMOND_PACS = SERVER_PATH + "/api/pacs";
    public static final String COMMOND_PACS_FLAG = SERVER_PATH + "/api/pacs/flag";
    public static final String COMMOND_PACS_LINK = SERVER_PATH + "/api/pacs/link";
    public static final String COMMOND_PACS_UNLINK = SERVER_PATH + "/api/pacs/unlink";
    /**
     * Follow operations are flat segments such as plan, planadd and plandelete rather than nested
     * paths, so the action name is part of a single segment.
     */
    public static final String COMMOND_FOLLOW_LIST = SERVER_PATH + "/api/follow/list";
    public static final String COMMOND_FOLLOW_MRPLAN = SERVER_PATH + "/api/follow/mrplan";
    public static final String COMMOND_FOLLOW_PLAN = SERVER_PATH + "/api/follow/plan";
    public static final String COMMOND_FOLLOW_PLANADD = SERVER_PATH + "/api/follow/planadd";
    public static final String COMMOND_FOLLOW_PLANDELETE = SERVER_PATH + "/api/follow/plandelete";
    public static final String COMMOND_FOLLOW_PLANUPDATE = SERVER_PATH + "/api/follow/planupdate";
    public static final String COMMOND_FOLLOW_EXEC = SERVER_PATH + "/api/follow/exec";
    public static final String COMMOND_FOLLOW_EXECADD = SERVER_PATH + "/api/follow/execadd";
    public static final String COMMOND_FOLLOW_GROUP = SERVER_PATH + "/api/follow/group";
    public static final String COMMOND_FOLLOW_GROUPADD = SERVER_PATH + "/api/follow/groupadd";
    public static final String COMMOND_FOLLOW_NODE = SERVER_PATH + "/api/follow/node";
    public static final String COMMOND_FOLLOW_NODEADD = SERVER_PATH + "/api/follow/nodeadd";
    public static final String COMMOND_FOLLOW_NODEUPDATE = SERVER_PATH + "/api/follow/nodeupdate";
    public static final String COMMOND_FOLLOW_NODEDELETE = SERVER_PATH + "/api/follow/nodedelete";
    public static final String COMMOND_FOLLOW_TASK = SERVER_PATH + "/api/follow/task";
    public static final String COMMOND_FOLLOW_TASKADD = SERVER_PATH + "/api/follow/taskadd";
    public static final String COMMOND_FOLLOW_TASKUPDATE = SERVER_PATH + "/api/follow/taskupdate";
    public static final String COMMOND_FOLLOW_TASKDELETE = SERVER_PATH + "/api/follow/taskdelete";
    public static final String COMMOND_FOLLOW_CONTENT = SERVER_PATH + "/api/follow/content";
    public static final String COMMOND_FOLLOW_ADD = SERVER_PATH + "/api/follow/add";
    public static final String COMMOND_FOLLOW_UPDATE = SERVER_PATH + "/api/follow/update";
    public static final String COMMOND_FOLLOW_GROUPUPDATE = SERVER_PATH + "/api/follow/groupupdate";
    public static final String COMMOND_FOLLOW_GROUPDELETE = SERVER_PATH + "/api/follow/groupdelete";
    /**
     * COMMOND_CONSULTATION_LIST is the bare /api/consultation prefix that the other consultation
     * API URLs extend.
     */
    public static final String COMMOND_CONSULTATION_LIST = SERVER_PATH + "/api/consultation";
    public static final String COMMOND_CONSULTATION_IN = SERVER_PATH + "/api/consultation/in";
    public static final String COMMOND_CONSULTATION_REPORT = SERVER_PATH + "/api/consultation/report";
    public static final String COMMOND_CONSULTATION_REIN = SERVER_PATH + "/api/consultation/rein";
    public static final String COMMOND_CONSULTATION_REPORTCHECK = SERVER_PATH + "/api/consultation/reportcheck";
    public static final String COMMOND_CONSULTATION_INCHECK = SERVER_PATH + "/api/consultation/incheck";
    public static final String COMMOND_CONSULTATION_INREPORT = SERVER_PATH + "/api/consultation/inreport";
    public static final String COMMOND_CONSULTATION_GROUP = SERVER_PATH + "/api/consultation/group";
    public static final String COMMOND_CONSULTATION_GROUPLIST = SERVER_PATH + "/api/consultation/grouplist";
    /**
     * Sits under /webui, not /api, although its name groups it with the consultation API entries
     * around it.
     */
    public static final String COMMOND_CONSULTATION_GROUP_REPORT = SERVER_PATH + "/webui/consultation/report";
    public static final String COMMOND_CONSULTATION_GROUP_SHOW = SERVER_PATH + "/api/consultation/groupshow";
    public static final String COMMOND_CONSULTATION_SHOW = SERVER_PATH + "/api/consultation/show";
    public static final String COMMOND_CONSULTATION_MYAPPLY = SERVER_PATH + "/api/consultation/myapply";
    public static final String COMMOND_CONSULTATION_SEARCHUSER = SERVER_PATH + "/api/consultation/searchuser";
    public static final String COMMOND_CONSULTATION_UPDATEDATE = SERVER_PATH + "/api/consultation/updatedate";
    /**
     * Sits under /web rather than /api or /webui.
     */
    public static final String COMMOND_CONSULTATION_GROUP_LOGGING = SERVER_PATH + "/web/consultation/process";
    public static final String COMMOND_CONSULTATION_NOTICE = SERVER_PATH + "/api/consultation/notice";
    /**
     * These three end with a slash, so text appended to them becomes a new path segment with no
     * separator to add.
     */
    public static final String USER_TIMETABLE = SERVER_PATH + "/web/user/timetable/";
    public static final String USER_TIMETABLESHOW = SERVER_PATH + "/web/follow/timetableshow/";
    public static final String USER_TIMETABLEUPDATE = SERVER_PATH + "/web/user/timetableupdate/";
    public static final String WEB_CONSULTATION_IN = SERVER_PATH + "/web/consultation/in";
    public static final String WEB_CONSULTATION_APPLYSHOW = SERVER_PATH + "/web/consultation/applyshow";
    public static final String WEB_CONSULTATION_REPORTWRITE = SERVER_PATH + "/web/consultation/reportwrite";
    public static final String WEB_CONSULTATION_APPLYUPDATE = SERVER_PATH + "/web/consultation/applyupdate";

    /**
     * Most URLs in this block sit under /webui rather than /api.
     */
    public static final String MINE_URL = SERVER_PATH + "/webui/user/info";
    public static final String SAFE_URL = SERVER_PATH + "/webui/user/resetpwd";
    public static final String UPDATE_MINE_URL = SERVER_PATH + "/webui/user/change";
    public static final String CHAGE_IMG_URL = SERVER_PATH + "/webui/user/changeportrait";
    public static final String US_URL = SERVER_PATH + "/info";
    /**
     * Not built on SERVER_PATH, so changing the host leaves it unchanged; it ends with the ticket=
     * query parameter, so text appended to it becomes that parameter's value.
     */
    public static final String MY_QRCODE_URL = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=";//二维码
    public static final String FRIEND_ADD_URL = SERVER_PATH + "/webui/friend/add";
    public static final String FRIEND_NEWS_URL = SERVER_PATH + "/webui/friend/news";
    public static final String FRIEND_CHECK_URL = SERVER_PATH + "/webui/friend/check";
    public static final String FRIEND_SEARCH_URL = SERVER_PATH + "/webui/friend/search";
    public static final String FRIEND_ADD_USER_URL = SERVER_PATH + "/webui/friend/adduser";
    public static final String AGREE_URL = SERVER_PATH + "/agreement";
    public static final String COMMON_INVITE_DOCOTOR = SERVER_PATH + "/app";
    public static final String COMMON_INVITE_PATIENT = SERVER_PATH + "/wechat";
    public static final String DOC_RECOGNIZE_URL = SERVER_PATH + "/webui/user/recognize";

    /**
     * Trailing slashes again, so an appended segment joins directly.
     */
    public static final String FOLLOW_CONTENT_URL = SERVER_PATH + "/webui/follow/content/";
    public static final String FOLLOW_NODE_URL = SERVER_PATH + "/webui/follow/node/";
    public static final String FOLLOW_EXEC_URL = SERVER_PATH + "/webui/follow/exec/";

    public static final String CASE_ADD_URL = SERVER_PATH + "/webui/case/add";
    public static final String CASE_EDIT_URL = SERVER_PATH + "/webui/case/change";
    public static final String CASE_DETAIL_URL = SERVER_PATH + "/webui/case/casedetail";

    /**
     * PACS_URL is the prefix of PACS_SHARE_URL, and both sit under /dicom, outside /api.
     */
    public static final String PACS_URL = SERVER_PATH + "/dicom";
    public static final String PACS_SHARE_URL = SERVER_PATH + "/dicom/web";


    /**
     * Holds only the /api/data segment with no host, the same segment DEPT_LIST and the other data
     * URLs place after SERVER_PATH.
     */
    public static final String DEPT_LIST_SERVER_PATH_STUFF = "/api/data";

    /**
     * Read by init, which copies them into the kjframe HttpConfig.CACHEPATH and
     * BitmapConfig.CACHEPATH static fields.
     */
    public static final String HTTP_CACHE_PATH = "/httpCache";
    public static final String IMAGE_CACHE_PATH = "/imageCache";
    public static final String CHARA_PREFS = "charades_prefs";
    /**
     * Null until init runs; each init call replaces it with a new HttpConfig, dropping the
     * previous object.
     */
    private HttpConfig mHttpConfig;
    public static boolean isStopped = false;





    private Context mContext;

    /**
     * Lazily creates the shared instance; synchronized so two threads making the first call cannot
     * each build one and overwrite the field.
     */
    public static synchronized AppConfig getInstance() {
        if (mInstance == null) {
            mInstance = new AppConfig();
        }

        return mInstance;
    }

    /**
     * Creates a new HttpConfig and sets three static values, so the timeout and cache paths apply
     * to all kjframe code that reads them, not just mHttpConfig.
     */
    public void init() {
        mHttpConfig = new HttpConfig();
        // 5000 is written to a static field, so it replaces whatever timeout any other code set
        // before this call.
        HttpConfig.TIMEOUT = 5000;
        HttpConfig.CACHEPATH = HTTP_CACHE_PATH;
        BitmapConfig.CACHEPATH = IMAGE_CACHE_PATH;
    }

    /**
     * Returns the same compile-time constant as reading SERVER_PATH directly.
     */
    public String getServerPath() {
        return SERVER_PATH;
    }

    /**
     * Runs init on every call, so each call returns a different HttpConfig and reapplies the
     * static timeout and cache paths, overwriting any changes made to them since.
     */
    public HttpConfig getHttpConfig() {
        init();
        return mHttpConfig;
    }

}
