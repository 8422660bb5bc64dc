/*
 * Wraps a friend-relationship web service. Each public method fills HttpParams and sends one
 * asynchronous GET or POST through the shared KJHttp client, then reports the outcome to the
 * caller's listener. List endpoints hand the body to FriendParser and pass the resulting
 * List<FriendItem> to onSuccess. Status endpoints parse a JSON object whose boolean "status"
 * chooses between onSuccess and onFailure, each given a string field. Every transport-level
 * failure is replaced by the same localized server-connection message.
 */
package com.calvario.yyt.core;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calvario.yyt.AppConfig;
import com.calvario.yyt.R;
import com.calvario.yyt.ResourceManage;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.parser.FriendParser;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.utils.PreferenceUtils;

import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Fields are only read after construction and each callback captures its own listener, so one
 * instance can have several requests in flight at once.
 */
public class FriendManager {

	/**
	 * One client for every request, configured from the app-wide HTTP settings in AppConfig.
	 */
	private KJHttp mHttp;
	private Context mContext;
	/**
	 * Snapshot taken once in the constructor. Methods that read it keep sending this account's
	 * token even if the session changes later. getFriendList, checkListFriend, relationshipFriend
	 * and relativeFriend instead read the "access_token" preference at call time.
	 */
	private Account mActiveAccount;
	private static final String TAG = "FriendManager";

	public FriendManager(Context context) {
		mHttp = new KJHttp(AppConfig.getInstance().getHttpConfig());
		// The returned instance is not kept; only the static getCurrentUser result is stored.
		SessionManager.getInstance();
		mActiveAccount = SessionManager.getCurrentUser();
		this.mContext = context;
	}

	/**
	 * Sends the preference token and a timestamp, and delivers the parsed friend list. If no token
	 * is stored, an empty string is sent.
	 */
	public void getFriendList(final onFriendManagerListener listener) {
		HttpParams params = new HttpParams();
		params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
		// Current time in milliseconds since the epoch, concatenated with "" to make it a string,
		// so the value differs between calls.
		params.put("time", "" + new Date().getTime());

		mHttp.get("https://www.friend-service.example/api/friend", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The try covers both parsing and the listener's own onSuccess. An
						// exception thrown by either reaches onFailure with getMessage(), which
						// can be null, so a listener that throws after succeeding is also told it
						// failed.
						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 删除好友
	 *
	 * @param id
	 * @param listener
	 */

	public void deleteFriend(String id,
			final onFriendDeleteManagerListener listener) {
		// Unlike the other methods, deletion reports through onFriendDeleteManagerListener, but
		// with the same status/msg handling.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("id", id);

		mHttp.post("https://www.friend-service.example/api/friend/delete", params, false,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("ttttt", t.toString());
						// The body must be a JSON object carrying a boolean "status". No try block
						// surrounds this parse. If parsing or the getBoolean unboxing throws,
						// neither listener callback is reached from this method.
						JSONObject jsonObject = (JSONObject) JSONObject
								.parse(t);
						// In both branches the listener gets the server's "msg" text, so callers
						// can tell success from failure only by which callback runs.
						if (jsonObject.getBoolean("status")) {
							String message = jsonObject.getString("msg");
							listener.onSuccess(message);
						} else {
							listener.onFailure(jsonObject.getString("msg"));
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 根据关键字查询好友列表
	 *
	 * @param listener
	 */
	public void getFriendFind(String keyWord,
			final onFriendManagerListener listener) {

		// Keyword search is sent as a POST carrying the name, a timestamp and the snapshot token.
		// The result is parsed into the same FriendItem list as getFriendList.
		HttpParams params = new HttpParams();
		params.put("name", keyWord);
		params.put("time", "" + new Date().getTime());
		params.put("access_token", mActiveAccount.getAccess_token());

		mHttp.post("https://www.friend-service.example/api/friend/find", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Logs the raw body with a trailing marker, which makes an empty response
						// visible in the log.
						Log.i(TAG, t + "^^^^^^");
						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 申请添加好友
	 *
	 * @param id
	 * @param listener
	 */
	public void addFriend(String id, final onFriendManagerListener listener) {
		// Friend request by user id. It is sent as a GET without a timestamp, and the server's
		// "msg" text comes back through onSuccess or onFailure.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("id", id);
		mHttp.get("https://www.friend-service.example/api/friend/add", params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject jsonObject = (JSONObject) JSONObject
								.parse(t);
						if (jsonObject.getBoolean("status")) {
							listener.onSuccess(jsonObject.getString("msg"));
						} else {
							listener.onFailure(jsonObject.getString("msg"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 添加或者是拒绝好友申请
	 *
	 * @param id
	 * @param agree
	 * @param listener
	 */
	public void checkFriend(String id, String agree,
			final onFriendManagerListener listener) {

		// The agree value is passed through as given, without checking. The server decides whether
		// it means accept or refuse.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("id", id);
		params.put("agree", agree);
		params.put("time", "" + new Date().getTime());
		mHttp.get("https://www.friend-service.example/api/friend/check", params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject jsonObject = (JSONObject) JSONObject
								.parse(t);
						// Same status/msg split as addFriend, so on success the listener receives
						// a String, not a list.
						if (jsonObject.getBoolean("status")) {

							listener.onSuccess(jsonObject.getString("msg"));
						} else {
							listener.onFailure(jsonObject.getString("msg"));
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});

	}

	/**
	 * 获取好友申请列表
	 *
	 * @param listener
	 */

	public void checkListFriend(final onFriendManagerListener listener) {

		// Fetches pending friend requests and parses them with the same FriendParser call as the
		// friend list. The response therefore has to share that list format.
		HttpParams params = new HttpParams();
		params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
		params.put("time", "" + new Date().getTime());
		mHttp.get("https://www.friend-service.example/api/friend/checklist", params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});

	}

	/**
	 * 根据id查询是否是好友关系
	 *
	 * @param id
	 * @param listener
	 */

	public void relationshipFriend(String id,
			final onFriendManagerListener listener) {

		HttpParams params = new HttpParams();
		params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));
		params.put("id", id);
		// Answers whether the given id is related to the current user.
		mHttp.get("https://www.friend-service.example/api/friend/relationship", params, false,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						JSONObject jsonObject = (JSONObject) JSONObject
								.parse(t);
						if (jsonObject.getBoolean("status")) {
							// On success the listener receives the "fstatus" field instead of
							// "msg". The caller must cast the Object to String and interpret its
							// value itself.
							listener.onSuccess(jsonObject.getString("fstatus"));
						} else {
							listener.onFailure(jsonObject.getString("msg"));
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});

	}

	/**
	 * 获取关联用户列表
	 */
	public void relativeFriend(final onFriendManagerListener listener) {
		// Only the preference token is sent, with no timestamp or other filter.
		HttpParams params = new HttpParams();
		params.put("access_token", PreferenceUtils.getStringValue("access_token", ""));

		mHttp.get("https://www.friend-service.example/api/friend/relative", params, false,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							List<FriendItem> items = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(items);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}
				});
	}

	/**
	 * 根据类型获取好友列表
	 *
	 * @param type
	 * @param listener
	 */

	public void getListFriend(String type,
			final onFriendManagerListener listener) {
		// type is forwarded unchanged as a query parameter to select which list the server
		// returns.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());

		params.put("type", type);

		mHttp.get("https://www.friend-service.example/api/friend/list", params, false,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 获取合法用户列表
	 *
	 * @param phones
	 * @param listener
	 */
	public void getLegalFriend(String phones,
			final onFriendManagerListener listener) {
		// Sends no access token, only the phone numbers and a timestamp. phones is a single string
		// whose separator format is set by the caller, not checked here.
		HttpParams params = new HttpParams();
		params.put("phones", phones);
		params.put("time", "" + new Date().getTime());
		mHttp.get("https://www.friend-service.example/api/friend/legal", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 通过扫一扫获取好友
	 *
	 * @param wxurl
	 * @param listener
	 */
	public void getFriendByQr(String wxurl,
			final onFriendManagerListener listener) {
		// wxurl is the text obtained from a scanned code and is forwarded as-is together with the
		// snapshot token.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("wxurl", wxurl);
		mHttp.get("https://www.friend-service.example/api/friend/qr", params, false,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject jsonObject = (JSONObject) JSONObject
								.parse(t);
						if (jsonObject.getBoolean("status")) {
							// Success yields the server's "msg" string, not a parsed FriendItem.
							listener.onSuccess(jsonObject.getString("msg"));
						} else {
							listener.onFailure(jsonObject.getString("msg"));
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 常用就诊人列表
	 *
	 * @param listener
	 */
	public void getCommonList(final onFriendManagerListener listener) {
		// Returns the current account's common-patient list, parsed with the same FriendItem
		// parser.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		mHttp.get("https://www.friend-service.example/api/friend/commonlist", params, false,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							List<FriendItem> friendItems = FriendParser
									.parseFriendItems(t);
							listener.onSuccess(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 保存分组人员
	 *
	 * @param fuserid
	 * @param common
	 * @param listener
	 */
	public void saveCommonPatient(String fuserid, String common,
			final onFriendManagerListener listener) {
		// Saves whether fuserid belongs to a common group, using the common value supplied by the
		// caller.
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("fuserid", fuserid);
		params.put("common", common);
		mHttp.post("https://www.friend-service.example/api/friend/common", params,
				false, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Here the try covers the JSON parse and both listener calls. A malformed
						// body or a missing "status" therefore reaches onFailure with the
						// exception message.
						try {
							JSONObject jsonObject = (JSONObject) JSONObject
									.parse(t);
							if (jsonObject.getBoolean("status")) {
								listener.onSuccess(jsonObject
										.getString("msg"));
							} else {
								listener.onFailure(jsonObject
										.getString("msg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * 查询是否为常用就诊人
	 *
	 * @param fuserid
	 * @param listener
	 */
	public void getCommonPatient(String fuserid,
			final onFriendManagerListener listener) {
		HttpParams params = new HttpParams();
		params.put("access_token", mActiveAccount.getAccess_token());
		params.put("fuserid", fuserid);
		mHttp.post("https://www.friend-service.example/api/friend/iscommon", params, false,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = (JSONObject) JSONObject
									.parse(t);
							if (jsonObject.getBoolean("status")) {
								// On success the listener receives the "common" field as a String,
								// the same kind of value saveCommonPatient sends.
								listener.onSuccess(jsonObject.getString("common"));
								
							} else {
								listener.onFailure(jsonObject.getString("msg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onFailure(ResourceManage.create().getString(
								R.string.server_connect_faild));
					}

				});
	}

	/**
	 * onSuccess takes Object because its argument depends on the method: a List<FriendItem> from
	 * the list endpoints, or a String (msg, fstatus or common) from the status endpoints. Callers
	 * cast according to the method they called.
	 */
	public interface onFriendManagerListener {

		public void onSuccess(Object object);

		public void onFailure(String errormsg);

	}

	/**
	 * Used only by deleteFriend, whose onSuccess argument is the server's "msg" String.
	 */
	public interface onFriendDeleteManagerListener {

		public void onSuccess(Object object);

		public void onFailure(String errormsg);

	}

}
