/*
 * Wraps the app's account HTTP calls behind one lazily created singleton that owns a single KJHttp
 * client. These calls cover login, registration, profile lookup and update, password reset and
 * change, the version check and verification codes. Each public method builds HttpParams and sends
 * an asynchronous post or get. On completion it parses the JSON reply and reports through a small
 * listener interface whose onFailure takes a message string. The signed-in Account lives in a
 * static field shared by all callers, and its access token is mirrored into preferences. update,
 * update_pwd and getMsg with a join or follow type read the token from that in-memory user, so
 * login, register or getuser must have succeeded first.
 */
package com.calvario.yyt.core;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.UserParser;
import com.calvario.yyt.core.parser.VersionParser;
import com.calvario.yyt.data.UpdateInfo;
import com.calvario.yyt.utils.HttpUtils;
import com.calvario.yyt.utils.PreferenceUtils;
import com.calvario.yyt.utils.SHA;

import java.util.Date;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * session管理类
 *
 */
public class SessionManager {
    public final static String TAG = "SessionManager";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances and two clients.
     */
    private static SessionManager mInstance = null;

 

    /**
     * Static and shared by every caller; null until a successful login, register or getuser.
     * getuser replaces it outright, while login and register only set some fields on it.
     */
    private static Account mCurrentUser;
 
    /**
     * One client reused for every request, configured from AppConfig when the singleton is built.
     */
    private KJHttp mHttp;

    public synchronized static SessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    /**
     * Static, so it can be called without getInstance; it returns null before any successful
     * sign-in.
     */
    public static Account getCurrentUser() {
        return mCurrentUser;
    }

    private SessionManager() {
        mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
    }

    /**
     * 登录
     *
     */
    public void login(Account user, final OnLoginListener listener) {
        HttpParams params = new HttpParams();
        params.put("uaccount", user.getUaccount());
        // Rewrites the caller's Account in place: a country code such as +86 becomes %2B86, so the
        // plus sign is sent in encoded form.
        user.setNation(user.getNation().replace("+", "%2B"));
        params.put("nation", user.getNation());
        // Only the SHA digest of the password is sent, not the plain text.
        params.put("upassword", SHA.encryptToSHA(user.getUpassword()));
        mHttp.post("https://www.api-host.example/api/login", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // The raw body goes through HttpUtils.getTextResponse before parsing, as in
                    // getuser and getUserMsg; the other handlers parse t directly.
                    String json = HttpUtils.getTextResponse(t);
                    JSONObject obj = (JSONObject) JSONObject.parse(json);
                    // status alone decides the branch; on false the server's msg text is passed to
                    // the listener.
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        // An existing Account is reused so fields set earlier stay in place; only
                        // its access token is replaced.
                        if (mCurrentUser == null) {
                            mCurrentUser = new Account();
                        }
                        mCurrentUser.setAccess_token(obj.getString("access_token"));

                        // The token is persisted because getuser, getUserMsg and update_version
                        // read it from preferences rather than from mCurrentUser.
                        PreferenceUtils.setStringValue("access_token", mCurrentUser.getAccess_token());
                        listener.onSuccess(mCurrentUser);

                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A reply that fastjson cannot parse reaches the listener as a failure
                    // carrying the parser's message.
                    KJLoger.log(TAG, e.getMessage());
                    listener.onFailure(e.getMessage());
                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, strMsg);
                // The transport error text only goes to the log; the listener gets a fixed
                // connection-error message.
                listener.onFailure("服务器连接异常");
            }


        });

    }

    /**
     * 注册
     *
     */
    public void register(final Account user, final OnRegisterListener listener) {
        HttpParams params = new HttpParams();
        // utype is fixed to 0 for every registration.
        params.put("utype", "0");
        params.put("uaccount", user.getUaccount());
        params.put("upassword", SHA.encryptToSHA(user.getUpassword()));

        // Extra profile fields carried by the Account are copied verbatim into the request as
        // key/value parameters.
        Map<String, String> attributs = user.getAttributs();
        for (String key : attributs.keySet()) {
            params.put(key, attributs.get(key));
        }
        mHttp.post("https://www.api-host.example/api/reg", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        String msg = obj.getString("msg");
                        if (mCurrentUser == null) {
                            mCurrentUser = new Account();
                        }
                        // Copies the account name and the unhashed password from the submitted
                        // Account. The reply yields no token, so the token saved next is whatever
                        // the current user already held.
                        mCurrentUser.setUaccount(user.getUaccount());
                        mCurrentUser.setUpassword(user.getUpassword());
                        PreferenceUtils.setStringValue("access_token", mCurrentUser.getAccess_token());
                        listener.onSuccess(mCurrentUser);
                        // The server's msg is toasted after the listener has run.
                        ViewInject.toast(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike login, the transport message goes to the listener unchanged.
                listener.onFailure(strMsg);
            }
        });
    }

    /**
     * 登录返回用户信息
     *
     */
    public void getuser(final OnUserListener listener) {
        HttpParams params = new HttpParams();
        // The token comes from preferences, so this works right after login has stored it.
        String access_token = PreferenceUtils.getStringValue("access_token", "");
        params.put("access_token", access_token);
        mHttp.get("https://www.api-host.example/api/user", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                String json = HttpUtils.getTextResponse(t);
                // The parsed Account replaces mCurrentUser entirely. Its token, user id and
                // signature are written back to preferences for later calls.
                Account account = UserParser.parseAccount(json);
                PreferenceUtils.setStringValue("access_token", account.getAccess_token());
                PreferenceUtils.setStringValue("userid", account.getUserid());
                PreferenceUtils.setStringValue("usersig", account.getSig());
                mCurrentUser = account;
                listener.onSuccess(mCurrentUser);

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // HTTP 500 is reported as the literal string "500", so callers can tell it apart
                // from the generic connection message used for every other error.
                if (errorNo == 500) {
                    listener.onFailure("500");
                } else {
                    KJLoger.log(TAG, strMsg);
                    listener.onFailure("服务器连接异常");
                }
            }


        });
    }

    /**
     * Callback for getuser and getUserMsg; onFailure receives either "500" or the fixed
     * connection-error text.
     */
    public interface OnUserListener {

        public void onSuccess(Account u);

        public void onFailure(String e);
    }

    public interface OnLoginListener {
        public void onSuccess(Account account);

        public void onFailure(String e);
    }

    /**
     * Receives the UpdateInfo that VersionParser builds from the version reply.
     */
    public interface OnUpdateVersionListener {
        public void onSuccess(UpdateInfo uInfo);

        public void onFailure(String e);
    }

    public interface OnRegisterListener {
        public void onSuccess(Account account);

        public void onFailure(String e);
    }

    /**
     * 好友他人资料
     *
     */
    public void getUserMsg(String UserId, final OnUserListener listener) {
        // Same endpoint as getuser with an added userid. The parsed Account goes only to the
        // listener and leaves mCurrentUser and preferences untouched.
        HttpParams params = new HttpParams();
        String access_token = PreferenceUtils.getStringValue("access_token", "");
        params.put("access_token", access_token);
        params.put("userid", UserId);
        mHttp.get("https://www.api-host.example/api/user", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String json = HttpUtils.getTextResponse(t);
                Account account = UserParser.parseAccount(json);
                listener.onSuccess(account);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (errorNo == 500) {
                    listener.onFailure("500");
                } else {
                    KJLoger.log(TAG, strMsg);
                    listener.onFailure("服务器连接异常");
                }
            }


        });

    }

    /**
     * These three callbacks share one shape: success carries a message string, taken from the
     * server or fixed in code.
     */
    public interface OnForgetSendListener {

        public void onSuccess(String str);

        public void onFailure(String e);
    }


    public interface OnForgetListener {

        public void onSuccess(String str);

        public void onFailure(String e);
    }

    public interface OnUpdateListener {

        public void onSuccess(String str);

        public void onFailure(String e);
    }

    public void forgetSend(String query, final OnForgetSendListener listener) {
        HttpParams params = new HttpParams();
        params.put("uaccount", query);
        // The current time in milliseconds since the epoch is sent as a decimal string, for
        // example a 13-digit value.
        Date date = new Date();
//        这回时间戳
        String time = date.getTime() + "";
        params.put("time", time);
        mHttp.post("https://www.api-host.example/api/resetpwd/send", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        String msg = obj.getString("msg");
                        listener.onSuccess(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }

        });

    }

    /**
     * Completes a reset in one post that carries the received code, the country code with +
     * encoded as %2B, and the SHA digest of the new password.
     */
    public void forget(String query, String number, String countryCode, String pwd, final OnForgetListener listener) {
        HttpParams params = new HttpParams();
        params.put("uaccount", query);
        params.put("code", number);
        countryCode = countryCode.replace("+", "%2B");
        params.put("nation", countryCode);
        params.put("upassword", SHA.encryptToSHA(pwd));
        mHttp.post("https://www.api-host.example/api/resetpwd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        String msg = obj.getString("msg");
                        listener.onSuccess(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }

        });
    }

    public void update(final Account user, final OnUpdateListener listener) {
        HttpParams params = new HttpParams();
        // getCurrentUser() must be non-null here; the token is read from the in-memory user, not
        // from preferences.
        params.put("access_token", getCurrentUser().getAccess_token());
        Map<String, String> attributs = user.getAttributs();
        for (String key : attributs.keySet()) {
            params.put(key, attributs.get(key));
        }
        mHttp.post("https://www.api-host.example/api/user/update", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        // A fixed success text replaces the server's msg.
                        String msg = "更新成功！";
                        listener.onSuccess(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }
        });
    }

    public void update_pwd(String oldPwd, String newPwd, final OnUpdateListener listener) {
        HttpParams params = new HttpParams();
        params.put("access_token", getCurrentUser().getAccess_token());
        // password carries the old digest and upassword the new one, the same name login and
        // register use for the password.
        params.put("password", SHA.encryptToSHA(oldPwd));
        params.put("upassword", SHA.encryptToSHA(newPwd));
        mHttp.post("https://www.api-host.example/api/user/resetpwd", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        String msg = obj.getString("msg");
                        // The token returned with the reply is stored both in memory and in
                        // preferences, so later calls on either path use it.
                        String access_token = obj.getString("access_token");
                        mCurrentUser.setAccess_token(access_token);
                        PreferenceUtils.setStringValue("access_token", access_token);
                        listener.onSuccess(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }
        });
    }

    /**
     * 检查版本更新
     *
     */
    public void update_version(final OnUpdateVersionListener listener) {
        HttpParams params = new HttpParams();
        String access_token = PreferenceUtils.getStringValue("access_token", "");
        params.put("access_token", access_token);
        mHttp.post("https://www.api-host.example/api/version", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        // VersionParser parses the whole body again; obj is used only for the
                        // status check.
                        UpdateInfo uInfo = VersionParser.parseVersion(t);
                        listener.onSuccess(uInfo);


                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }


        });
    }

    /**
     * 验证码
     *
     * @param phone
     * @param type
     * @param listener
     */
    public void getMsg(String phone, String type, final OnUpdateListener listener) {
        HttpParams params = new HttpParams();
        params.put("phone", phone);
        // The country code is fixed as an encoded +86 for every code request.
        params.put("nation", "%2B86");
        params.put("type", type);

        // Only join and follow requests carry the token, and only these need a current user.
        if (type.equals("join") || type.equals("follow")) {
            params.put("access_token", getCurrentUser().getAccess_token());
        }
        mHttp.post("https://www.api-host.example/api/send", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    JSONObject obj = (JSONObject) JSONObject.parse(t);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        String msg = obj.getString("msg");
                        listener.onSuccess(msg);
                    } else {
                        listener.onFailure(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onFailure(strMsg);
            }


        });
    }
}
