/*
 * Shows a patient follow-up chat in a ListView and sends text, plan and clinic messages through
 * MessageManager. onCreateView reads the two ids from the host activity's intent and wires the
 * views. onResume resets to page 1 and loads it, and each pull-to-refresh fetches the next page
 * and places it above the rows already shown. Loading, sending and returning from a started
 * activity all change the shared mData list. The inline adapter draws that list as left or right
 * bubbles with time headers, or as cards that open a web view.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.setting.MyMenZhenDetailActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.jianjian.keyboard.custom.CustomKeyBoardO;
import com.jianjian.keyboard.custom.SimpleCommonUtils;
import com.jianjian.keyboard.widget.EmoticonsEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChatSuiFangFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = ChatSuiFangFragment.class.getSimpleName();

	private CustomKeyBoardO ekBar;
	private ListView lvChat;

	/**
	 * One-based page index. Pull-to-refresh increments it, onResume resets it to 1, and a failed
	 * older-page load steps it back.
	 */
	private int currentPage = 1;

	View frgview;

	@BindView(id = R.id.swipeRefreshLayout)
	RefreshLayout refreshLayout;

	protected LayoutInflater mInflater;

	/**
	 * Rows in display order, with the earliest at the top. getConversation replaces this reference
	 * instead of editing it, so the adapter must read the field on every call rather than keep its
	 * own copy.
	 */
	protected List<PatientMsg> mData = new ArrayList<>();

	MessageManager messageManager;

	/**
	 * Read from the intent extras "eauserid" and "mrid". Both are passed to every MessageManager
	 * call, and mrid is also passed to the plan picker.
	 */
	String mfuserid, mrid;

	/**
	 * Request codes for started activities. On return, CLEAR and CLEAR_MENZHEN empty mData. The
	 * reload in onResume then rebuilds the list from the newest page.
	 */
	public static final int NO_CLEAR = 9999;
	public static final int CLEAR = 99999;
	public static final int CLEAR_MENZHEN = 99998;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		frgview = inflater.inflate(R.layout.fragment_chat_sui_fang, container,
				false);
		// initData runs before initViews so that messageManager and the ids exist before any
		// listener wired in initViews can send.
		initData();
		initViews();
		return frgview;
	}

	private void initViews() {
		refreshLayout = (RefreshLayout) frgview
				.findViewById(R.id.swipeRefreshLayout);
		ekBar = (CustomKeyBoardO) frgview.findViewById(R.id.ek_bar);
		lvChat = (ListView) frgview.findViewById(R.id.lv_chat);

		ekBar.invisibleType(0);
		mInflater = getActivity().getLayoutInflater();
		// Shows the doctor drawable while loading and on failure, and caches in memory and on
		// disk. RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctor)
				.showImageOnFail(R.drawable.doctor).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setChildView(lvChat);

		initEmoticonsKeyBoardBar();
		initListView();
	}

	private void initData() {
		messageManager = new MessageManager(getActivity());
		mfuserid = getActivity().getIntent().getStringExtra("eauserid");
		mrid = getActivity().getIntent().getStringExtra("mrid");
	}

	private void sendMsg(String mtype, String myTestMSG) {
		// The list is not reloaded on success. A local PatientMsg is built and appended instead.
		// Its sender is the current user and its mfuserid is the conversation id, so
		// getItemViewType draws it on the right whenever those two ids differ.
		messageManager.sendPatientMsg(mfuserid, myTestMSG, "1", mtype, mrid,
				new MessageManager.onMessageChatsManagerListener() {
					@Override
					public void onSuccess(Object object) {
						ViewInject.toast(object.toString());
						PatientMsg msgData = new PatientMsg();
						msgData.setMtype(mtype);
						msgData.setMcontent(myTestMSG);
						msgData.setMfuserid(mfuserid);
						msgData.setMtouserid(mfuserid);
						msgData.setMformuserid(SessionManager.getCurrentUser()
								.getUserid());
						msgData.setFuheadportrait(SessionManager
								.getCurrentUser().getUheadportrait());
						// Uses the same sdf pattern that getView parses, so local rows compare
						// correctly with their neighbours when time headers are decided.
						msgData.setMtime(msgtime(System.currentTimeMillis()));
						mData.add(msgData);
						adapter.notifyDataSetChanged();
						scrollToBottom();
					}

					@Override
					public void onFailure(String msg) {
						ViewInject.toast(msg);
					}
				});
	}

	private void initEmoticonsKeyBoardBar() {

		SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());

		// A size change, such as the keyboard opening, scrolls the list back to the newest row.
		ekBar.getEtChat().setOnSizeChangedListener(
				new EmoticonsEditText.OnSizeChangedListener() {
					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {
						scrollToBottom();
					}
				});

		ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is not sent, but the field is cleared either way. Whitespace-only
				// text has a length above zero, so it is sent.
				if (ekBar.getEtChat().getText().toString().length() > 0) {
					sendMsg("0", ekBar.getEtChat().getText().toString());
				}
				ekBar.getEtChat().setText("");
			}
		});

		// 发送计划按钮点击事件
		ekBar.setImageBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPlan();
			}
		});

		// 发送门诊信息按钮事件
		ekBar.setGiftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMenZhen();
			}
		});
	}

	// 选择计划列表
	public void sendPlan() {
		// Passes mrid to the plan picker. Request code CLEAR empties the list on return.
		Intent intent = new Intent(getActivity(),
				SuiFangProjectSendActivity.class);
		intent.putExtra("mrid", mrid);
		startActivityForResult(intent, CLEAR);
	}

	// 选择门诊列表
	public void sendMenZhen() {
		// The returned clinic url is handled in onActivityResult under CLEAR_MENZHEN.
		Intent intent = new Intent(getActivity(),
				MyMenZhenDetailActivity.class);
		startActivityForResult(intent, CLEAR_MENZHEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		currentPage = 1;
		mData.clear();
		adapter.notifyDataSetChanged();
		getConversation();
	}

	/**
	 * Loads page currentPage. The page is reversed, then the messages already shown are appended
	 * after it, so a fetched page always sits above the current list. Page 1 replaces the list.
	 * mData becomes the returned list object.
	 */
	private void getConversation() {
		// The requested page is captured so that the callbacks compare against it and not against
		// currentPage, which another refresh may have moved.
		final int page = currentPage;
		messageManager.getPatientMsgShowByPage(page, mfuserid, "1",
				mrid, new MessageManager.onMessageChatsManagerListener() {
					@Override
					public void onSuccess(Object object) {
						List<PatientMsg> msgList = (List<PatientMsg>) object;

						Collections.reverse(msgList);
						// Example: mData is [a, b] and page 2 returns [y, x]. Reversal gives [x,
						// y], and appending gives [x, y, a, b]. On page 1 the old rows are
						// dropped.
						if (page > 1) {
							msgList.addAll(mData);
						}
						mData = msgList;
						adapter.notifyDataSetChanged();
						// Called after every successful load, including older pages.
						scrollToBottom();
					}

					@Override
					public void onFailure(String msg) {
						ViewInject.toast(msg);
						// Steps back only if no later refresh has already advanced currentPage.
						// Page 1 is never decremented.
						if (page > 1 && currentPage == page) {
							currentPage--;
						}
						// Failure stops the spinner here. On success, onRefresh stops it.
						refreshLayout.setRefreshing(false);
					}
				});
	}

	@Override
	public void onRefresh() {
		// After a 3000 ms delay, advances the page and issues the request. The spinner is hidden
		// as soon as the request is issued, not when the response arrives.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage++;
				getConversation();
				refreshLayout.setRefreshing(false);
			}
		}, 3000);
	}

	private void initListView() {
		lvChat.setAdapter(adapter);
		// A touch-down anywhere on the list calls ekBar.reset. Returning false leaves scrolling to
		// the ListView.
		lvChat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ekBar.reset();
				}
				return false;
			}
		});
	}

	/**
	 * Two row layouts: type 0 is left and shows the nickname, type 1 is right and hides it.
	 * isEnabled returns false, so list rows never take item clicks. Cards handle their own clicks
	 * through flLayout.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			PatientMsg item = (PatientMsg) getItem(position);
			// Type 1 means the sender differs from mfuserid. A null item or a sender equal to
			// mfuserid gives type 0.
			if (item != null
					&& !item.getMformuserid().equals(item.getMfuserid())) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * 分5分钟显示消息时间
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PatientMsg item = (PatientMsg) getItem(position);
			final boolean isLeft = getItemViewType(position) == 0;
			ViewHolder holder;

			// The ListView only passes in a recycled view of the same type as the row. The holder
			// found in its tag therefore matches the layout being reused.
			if (convertView == null) {
				int id = isLeft ? R.layout.message_list_list_item_left
						: R.layout.message_list_list_item_right;
				convertView = mInflater.inflate(id, parent, false);

				holder = new ViewHolder();
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content_text);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.flLayout = (FrameLayout) convertView
						.findViewById(R.id.fl_medical);
				holder.medicalName = (TextView) convertView
						.findViewById(R.id.tv_medical_name);
				holder.medicalTitle = (TextView) convertView
						.findViewById(R.id.tv_medical_show);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The avatar url is a fixed host prefix plus the item's fuheadportrait path.
			String mencharurl = "http://www.app-host.example"
					+ (item.getFuheadportrait());
			ImageLoader.getInstance().displayImage(mencharurl, holder.avatar,
					options);

			if (getItemViewType(position) == 1) {
				holder.nickname.setVisibility(View.GONE);
			} else {
				holder.nickname.setVisibility(View.VISIBLE);
				holder.nickname.setText(item.getFuname());
			}

			// Content starting with "{" or ending with "}" is drawn as a card. The else-if test is
			// the exact complement, so every row takes one of the two branches.
			if (item.getMcontent().startsWith("{")
					|| item.getMcontent().endsWith("}")) {
				// parseContentMsg writes shared fields that the next bound row overwrites. The url
				// is therefore copied into itemUrl now, for use when the card is clicked later.
				parseContentMsg(item.getMcontent());
				// 记住本条消息的链接，点击时使用
				final String itemUrl = urlStr;
				holder.content.setVisibility(View.GONE);
				holder.flLayout.setVisibility(View.VISIBLE);
				holder.medicalName.setText(nameStr);
				holder.medicalTitle.setText(titleStr);
				// 设置点击事件
				holder.flLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                MyWebViewActivity.class);
                        // mtype "1", "2" and "3" choose the flag. Any other type starts the web
                        // view without a flag.
                        if (mData.get(position).getMtype().equals("1")) {
                            intent.putExtra("flag", "to_medical");
                        } else if (mData.get(position).getMtype().equals("2")) {
                            intent.putExtra("flag", "to_exec");
                        } else if (mData.get(position).getMtype().equals("3")) {
                            intent.putExtra("flag", "to_menzhen");
                        }
                        intent.putExtra("to_medical_url", itemUrl);
                        // Returning from the web view uses CLEAR, so the list is emptied and then
                        // reloaded in onResume.
                        startActivityForResult(intent,CLEAR);
                    }
                });
			} else if (!item.getMcontent().startsWith("{")
					&& !item.getMcontent().endsWith("}")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.flLayout.setVisibility(View.GONE);
				holder.content.setText(item.getMcontent());
			}

			// The first row always shows its time. Later rows hide it when under five minutes
			// after the previous row. Example: 10:00:00 then 10:04:59 is 299000 ms, so hidden;
			// 10:05:00 is shown. On a ParseException the recycled view keeps its earlier time
			// visibility.
			try {
				if (position != 0) {
					Date beforeDate = sdf.parse(mData.get(position - 1)
							.getMtime());
					Date nowDate = sdf.parse(item.getMtime());
					if (lessThanStandard(nowDate.getTime(), beforeDate.getTime())) {
						holder.time.setVisibility(View.GONE);
					} else {
						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText(item.getMtime());
					}
				} else {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(item.getMtime());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		// Strictly less than 300000 ms. A row earlier than its predecessor gives a negative
		// difference, so its time is also hidden.
		private boolean lessThanStandard(long selfTime, long lastTime) {
			if (selfTime - lastTime < 5 * 60 * 1000) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	};

	/**
	 * Shared by msgtime and getView, so stored times and parsed times use one pattern.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Posting defers setSelection until after the requested layout, so it sees the updated row
     * count.
     */
    private void scrollToBottom() {
		lvChat.requestLayout();
		lvChat.post(new Runnable() {
			@Override
			public void run() {
				lvChat.setSelection(lvChat.getBottom());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NO_CLEAR) {

		} else if (requestCode == CLEAR) {
			// CLEAR and CLEAR_MENZHEN both empty the list first. onResume, which runs after this
			// callback, reloads page 1.
			mData.clear();
			adapter.notifyDataSetChanged();
		} else if(requestCode == CLEAR_MENZHEN){
			mData.clear();
			adapter.notifyDataSetChanged();
			// The clinic link is sent as type "3" JSON, which starts
			// with "{" and so renders as a card.
			if(resultCode == Activity.RESULT_OK&&data!=null){
				menzhenurl = data.getStringExtra("menzhenurl");
				// addMenZhen builds the JSON, and String.valueOf turns it into its text form
				// before sending.
				sendMsg("3",String.valueOf(addMenZhen(menzhenurl)));
			}
		}
	}

	// 时间戳转换方法
	private String msgtime(long msgtimestamp) {
		String date = sdf.format(new Date(msgtimestamp));
		return date;
	}

	DisplayImageOptions options;

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row. flLayout,
	 * medicalName and medicalTitle are only filled for card rows.
	 */
	static class ViewHolder {
		TextView nickname;
		TextView content;
		ImageView avatar;
		TextView time;
		FrameLayout flLayout;
		TextView medicalName;
		TextView medicalTitle;

	}
	/**
	 * Scratch fields for the row being bound. They are valid only right after parseContentMsg and
	 * are overwritten for the next row.
	 */
	String urlStr, nameStr, titleStr;
	/**
	 * Last clinic url returned under CLEAR_MENZHEN.
	 */
	String menzhenurl;

	/**
	 * Sets urlStr, nameStr and titleStr for the row being drawn. getString throws when a key is
	 * missing, and any fields not yet assigned stay empty.
	 */
	public void parseContentMsg(String content) {
		JSONObject json = null;
		// Example: parsing a row whose JSON has only "url" and "name" sets urlStr and nameStr.
		// getString("title") then throws, so titleStr stays "" and nothing from the previous card
		// carries over.
		urlStr = "";
		nameStr = "";
		titleStr = "";

		try {
			json = new JSONObject(content);

			urlStr = json.getString("url");
			nameStr = json.getString("name");
			titleStr = json.getString("title");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a clinic url in the url, name and title keys that parseContentMsg reads back, using
	 * fixed display text for name and title.
	 */
	public JSONObject addMenZhen(String menzhenurl) {
		JSONObject json = new JSONObject();
		try {
			json.put("url",menzhenurl);
			json.put("name", "门诊信息");
			json.put("title", "点击查看门诊信息");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
