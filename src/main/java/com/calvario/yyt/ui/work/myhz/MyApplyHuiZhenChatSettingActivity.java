/*
 * Shows and edits the settings of one consultation group chat. initData reads the group, expert
 * group, consultation and member list from the launching Intent, and initWidget uses that data to
 * build the member grid, so initData must run first. When the current user is listed with type
 * "2", an empty placeholder Member is appended to the list and the adapter draws the last cell as
 * an invite tile. That user can also long-press to remove members and open a wheel picker to set
 * the consultation time. removedUserId and ciolordertime carry values from the UI handlers into
 * the network calls and their callbacks.
 */
package com.calvario.yyt.ui.work.myhz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.friend.FriendDetailoooActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.ui.weight.MyGridView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.calvario.yyt.utils.wheelutil.adapter.NumericWheelAdapter;
import com.calvario.yyt.utils.wheelutil.widget.OnWheelScrollListener;
import com.calvario.yyt.utils.wheelutil.widget.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

//我的会诊：会诊设置
public class MyApplyHuiZhenChatSettingActivity extends BaseActivity {

	@BindView(id = R.id.ll_top_title)
	TextView titleTextView;

	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;

	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;

	@BindView(id = R.id.gv_members, click = true)
	MyGridView gvMembers;

	@BindView(id = R.id.tv_add_member, click = true)
	TextView tvAddMember;//添加成员

	@BindView(id = R.id.ll_group_time)
	LinearLayout llGroupTime;
	@BindView(id = R.id.tv_group_show, click = true)
	TextView tvGroupShow;

	@BindView(id = R.id.tv_group_time)
	TextView tvGroupTime;

	@BindView(id = R.id.tv_group_name, click = true)
	TextView tvGroupname;

	@BindView(id = R.id.tv_group_number, click = true)
	TextView tvGroupNum;

	@BindView(id = R.id.tv_group_time_more, click = true)
	TextView tvGroupTimeMore;

	@BindView(id = R.id.btn_delete_exit, click = true)
	Button btnDeleteExit;

	/**
	 * Used only to format the stored consultation time for display; the time chosen in the picker
	 * is sent and shown as a separately built string.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_my_apply_hui_zhen_chat_setting);
		// Tints the status bar with the app's blue color after the content view is set.
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	Typeface iconfont;//图标字体

	@Override
	public void initWidget() {
		super.initWidget();
		// The icon font is loaded from assets so the back, time and add-member views draw glyphs
		// from string resources instead of images.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backButton.setTypeface(iconfont);
		tvGroupTimeMore.setTypeface(iconfont);
		tvAddMember.setTypeface(iconfont);

		backButton.setText(R.string.back_icon);
		titleTextView.setText("会诊设置");
		// INVISIBLE rather than GONE, so the button still takes its space in the title bar.
		topButton.setVisibility(View.INVISIBLE);
		topButton.setText("发起会诊");
		topButton.setTextSize(16f);

		gvMembers = (MyGridView) findViewById(R.id.gv_members);
		//设置适配器
		adapter = new GridAdapter(this, members);
		gvMembers.setAdapter(adapter);
		// The empty view must be added to the grid's parent so it is in the view hierarchy;
		// setEmptyView then shows it in place of the grid whenever the adapter reports zero items.
		// Its text is empty, so an empty list shows a blank area.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("");
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		((ViewGroup) gvMembers.getParent()).addView(emptyView);
		gvMembers.setEmptyView(emptyView);

		gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked member is copied into a new friendItem before the lookup, and
				// getRelationship keeps that one for its callback.
				friendItem = new FriendItem();
				// The member's remark is stored as the FriendItem remark, and only these four
				// fields are copied.
				friendItem.setFremark(members.get(position).getUdremark());
				friendItem.setUheadportrait(members.get(position).getUheadportrait());
				friendItem.setUaccount(members.get(position).getUaccount());
				friendItem.setUserid(members.get(position).getUserid());
				getRelationship();
			}
		});
		// Looks for the current user among members with type "2", the index of "管理者" in RoleTypes;
		// break stops after the first match, so at most one placeholder is added.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getType().equals("2") && members.get(i).getUserid().equals(
					SessionManager.getCurrentUser().getUserid())) {
				tvGroupTimeMore.setVisibility(View.VISIBLE);
				tvGroupTimeMore.setTypeface(iconfont);
				AddFlag = true;
				// The empty Member only fills the last grid position; getView never reads its
				// fields when AddFlag is true.
				Member m = new Member();
				members.add(m);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		if (AddFlag) {
			// The long-press removal listener is registered only for a type-2 viewer; other users
			// can only tap members.
			gvMembers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The id of the long-pressed member is stored in removedUserId, because the confirm
					// dialog's callback calls deleteMember, which reads it.
					removedUserId = members.get(position).getUserid();
					showDeleteDialog();
					return true;
				}
			});

		}
	}

	/**
	 * Asks for confirmation before deleteMember runs; the negative button has no listener, so it
	 * only closes the dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setMessage("您正在删除该条数据，确定删除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMember();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public void getRelationship() {
		// The field is copied into a final local so the callback opens the member that was tapped,
		// even if friendItem is replaced before the reply arrives.
		final FriendItem item = friendItem;
		friendManager.relationshipFriend(item.getUserid(), new FriendManager.onFriendManagerListener() {
			@Override
			public void onSuccess(Object object) {
				String relationship = object.toString();
				// Relationship "1" opens the friend detail screen with the copied FriendItem; "2"
				// opens the web view with only the user id; any other value does nothing.
				if (relationship.equals("1")) {
					Intent intent = new Intent(MyApplyHuiZhenChatSettingActivity.this, FriendDetailoooActivity.class);
					intent.putExtra("KEY", "detail");
					intent.putExtra("relationship", relationship);
					intent.putExtra("friendItem", item);
					startActivity(intent);
				} else if (relationship.equals("2")) {
					Intent intentAdd = new Intent(MyApplyHuiZhenChatSettingActivity.this, MyWebViewActivity.class);
					intentAdd.putExtra("flag", "userinfo");
					intentAdd.putExtra("uid", item.getUserid());
					startActivity(intentAdd);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Failures are only shown as a toast; no screen is opened.
				ViewInject.toast(msg);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// These new objects are all replaced by the Intent extras below, and the lines after them
		// read expertgroup, groupItem and huiZhenItem without null checks, so the caller must
		// supply those extras.
		huiZhenItem = new HuiZhenItem();
		expertgroup = new Expertgroup();
		groupItem = new GroupItem();
		friendItem = new FriendItem();
		friendManager = new FriendManager(this);
		consultationManager = new ConsultationManager(this);
		messageManager = new MessageManager(this);
		calendar = Calendar.getInstance();
		egid = getIntent().getStringExtra("egid");
		expertgroup = (Expertgroup) getIntent().getSerializableExtra("expertgroup");
		// This replaces the initial empty list; the adapter built later in initWidget holds this
		// list object.
		members = (List<Member>) getIntent().getSerializableExtra("members");
		groupItem = (GroupItem) getIntent().getSerializableExtra("groupItem");
		huiZhenItem = (HuiZhenItem) getIntent().getSerializableExtra("huiZhenItem");
		tvGroupname.setText(expertgroup.getEgname());
		tvGroupShow.setText(groupItem.getDgnotification());
		// Shows the member count from the group data, e.g. 5 gives "(5人)", not the size of the
		// members list.
		tvGroupNum.setText("(" + groupItem.getDgmembernum() + "人)");
		// A missing order time shows a placeholder text in place of a formatted date.
		if (huiZhenItem.getCiolordertime() != null) {
			String dateFormat = sdf.format(huiZhenItem.getCiolordertime());
			tvGroupTime.setText(dateFormat);
		} else {
			tvGroupTime.setText("暂未设置会诊时间");
		}


	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.ll_back_btn:
				finish();
				break;
			case R.id.btn_delete_exit://点击删除
				// Leaving the group reuses deleteMember with the current user's id and skips the
				// confirm dialog; the success callback sees that id and closes the screens.
				removedUserId = SessionManager.getCurrentUser().getUserid();
				deleteMember();
				break;
			case R.id.tv_group_time_more:
				showDateAndTime();
				break;
			default:
				break;
		}
	}

	public void updateDate() {
		// ciolordertime must already be set by the picker's OK button; on success the label shows
		// that exact string, not a value passed through sdf.
		consultationManager.updatedateConsultation(huiZhenItem.getCiid(), ciolordertime,
				new ConsultationManager.onConsultationManagerListener() {
					@Override
					public void onSuccess(Object object) {
						ViewInject.toast(object.toString());
						tvGroupTime.setText(ciolordertime);
					}
					@Override
					public void onFailure(String msg) {
						ViewInject.toast(msg);
					}
				});
	}

	private void deleteMember() {
		messageManager.deleteMembers(groupItem.getDgid(), removedUserId, new MessageManager.onMessageChatsManagerListener() {
			@Override
			public void onSuccess(Object object) {
				// Removing oneself means leaving the group, so the chat screen held in
				// ChatooooActivity.instance is closed along with this one.
				if (removedUserId.equals(SessionManager.getCurrentUser().getUserid())) {
					ViewInject.toast("退群成功！");
					ChatooooActivity.instance.finish();
					finish();
				} else {
					ViewInject.toast("成员已退群！");
					// Only the first member with a matching id is removed; the placeholder at the
					// end stays in place, so the invite tile remains last.
					for (int i = 0; i < members.size(); i++) {
						if (removedUserId.equals(members.get(i).getUserid())) {
							members.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg) {
				ViewInject.toast(msg);
			}
		});
	}

	public void loadMembers() {
		messageManager.getMsgDetail(groupItem.getDgid(), new MessageManager.onMessageDetailManagerListener() {
			@Override
			public void onSuccess(Object object, int common) {
				// The list is cleared and refilled in place, not replaced, because the adapter
				// keeps a reference to this same list object. On failure the list is left
				// unchanged.
				members.clear();
				List<Member> items = (List<Member>) object;
				members.addAll(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}

	ConsultationManager consultationManager;
	String ciolordertime;
	GridAdapter adapter;
	String egid;
	Expertgroup expertgroup;
	MessageManager messageManager;
	List<Member> members = new ArrayList<Member>();
	GroupItem groupItem;

	Calendar calendar;
	FriendItem friendItem;
	FriendManager friendManager;

	HuiZhenItem huiZhenItem;

	/**
	 * True only when the current user has type "2". It makes getView treat the last list position
	 * as the invite tile.
	 */
	boolean AddFlag = false;//默认显示不添加按钮
	/**
	 * Written by the long-press handler or the exit button, then read by deleteMember and again in
	 * its success callback to pick the self-exit or member-removal branch.
	 */
	String removedUserId = "";
	/**
	 * Indexed by Member type parsed as an int: "0" member, "1" applicant, "2" manager. Any other
	 * value fails in Integer.parseInt or the array lookup.
	 */
	String[] RoleTypes = new String[]{"成员 ", "申请人", "管理者"};

	/**
	 * Caches a cell's child views in the cell's tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		private CircleImageView imageIv;
		LinearLayout llMsg;
		private TextView nameTv;
		private TextView roleTv;
	}

	class GridAdapter extends BaseAdapter {
		private Context mContext;
		private List<Member> memberslist = new ArrayList<Member>();
		DisplayImageOptions options;

		public GridAdapter(Context mContext, List<Member> memberslist) {
			this.mContext = mContext;
			// The adapter keeps the caller's list, not a copy, so changes to members show after
			// notifyDataSetChanged.
			this.memberslist = memberslist;
			// Shows the doctor drawable while an avatar loads or when it fails, caching images in
			// memory and on disk in RGB_565 to use less memory.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.doctor)            // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.doctor)                // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)                            // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)                                // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {

			// A null list counts as empty, so the grid shows its empty view.
			return memberslist == null ? 0 : memberslist.size();
		}

		@Override
		public Object getItem(int position) {

			return memberslist.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Item ids are just positions, so they shift when a member is removed.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The invite tile is inflated fresh each time and never tagged with a holder; its
			// click opens the add-member screen for this group's id.
			if (AddFlag == true && position == (memberslist.size() - 1)) {
				convertView = View.inflate(mContext, R.layout.message_member_item, null);
				CircleImageView iv = (CircleImageView) convertView.findViewById(R.id.iv_member_avatar);
				TextView tv = (TextView) convertView.findViewById(R.id.tv_member_name);
				iv.setImageResource(R.drawable.icon_addpic_focused);
				tv.setText("邀请");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyApplyHuiZhenChatSettingActivity.this, AddHuiZhenMemberActivity.class);
						intent.putExtra("dgid", groupItem.getDgid());
						startActivity(intent);
					}
				});
			} else {
				ViewHolder mHolder;
				// Member cells create and tag a holder only when no view is recycled; otherwise
				// the holder is read back from the tag.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.message_member_item, null);
					mHolder = new ViewHolder();
					mHolder.imageIv = (CircleImageView) convertView.findViewById(R.id.iv_member_avatar);
					mHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_member_name);
					mHolder.roleTv = (TextView) convertView.findViewById(R.id.tv_member_role);
					mHolder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				//设置头像
				ImageLoader.getInstance().displayImage("http://www.app-server.example" + memberslist.get(position).getUheadportrait(), mHolder.imageIv, options);
				//设置名字
				if (members.get(position).getUname() != null) {
					mHolder.nameTv.setText(memberslist.get(position).getUname());
				} else {
					mHolder.nameTv.setText(memberslist.get(position).getUdremark());
				}
				//设置角色
				mHolder.roleTv.setVisibility(View.VISIBLE);
				// E.g. type "1" shows "(申请人)".
				mHolder.roleTv.setText("(" + RoleTypes[Integer.parseInt(memberslist.get(position).getType())] + ")");
			}
			return convertView;
		}
	}

	private LayoutInflater inflater = null;

	private void initYear(int curYear) {
		// For 2024 the wheel runs from 1950 to 2074, 125 values, and wraps around at both ends.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, curYear + 50);
		numericWheelAdapter1.setLabel(" 年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);
	}

	private void initMonth() {
		// "%02d" pads single digits, so March shows as "03".
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel(" 月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
	}

	private void initDay(int curYear, int curMonth) {
		// The day count depends on both year and month, so this is called again whenever the month
		// or year changes.
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, getDay(curYear, curMonth), "%02d");
		numericWheelAdapter3.setLabel(" 日");
		day.setViewAdapter(numericWheelAdapter3);
		day.setCyclic(true);
	}

	private void initHour() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		numericWheelAdapter.setLabel(" 时");
		hour.setViewAdapter(numericWheelAdapter);
		hour.setCyclic(true);
	}

	private void initMins() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		numericWheelAdapter.setLabel(" 分");
		mins.setViewAdapter(numericWheelAdapter);
		mins.setCyclic(true);
	}

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView mins;

	// 弹出日期时间选择框方法
	@SuppressLint("InflateParams")
	private void showDateAndTime() {
		// The picker opens at the current date and time, not at the stored consultation time.
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_new_pop_layout);
		// The window fills the screen and slides with the AnimBottom style.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.AnimBottom);
		year = (WheelView) window.findViewById(R.id.new_year);
		initYear(curYear);
		month = (WheelView) window.findViewById(R.id.new_month);
		initMonth();
		day = (WheelView) window.findViewById(R.id.new_day);
		initDay(curYear, curMonth);
		hour = (WheelView) window.findViewById(R.id.new_hour);
		initHour();
		mins = (WheelView) window.findViewById(R.id.new_mins);
		initMins();
		// Each wheel index is its value minus the wheel's first value. The year wheel starts at
		// 1950, so 2024 is index 74. Month and day wheels start at 1, so their index is the value
		// minus 1. Hour and minute wheels start at 0, so their index is the value itself.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		hour.setCurrentItem(curHour);
		mins.setCurrentItem(curMinute);
		// Each wheel shows seven rows at once.
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		mins.setVisibleItems(7);

		// The same listener is shared by the month and year wheels; only the end of a scroll
		// matters, so the start handler is empty.
		OnWheelScrollListener dayUpdater = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {


			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The day wheel is rebuilt after the month or year wheel stops so the day count
				// matches the chosen month. For example, February 2024 gives 29 days.
				initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
			}
		};
		// The day wheel has no listener, since the day does not change the other wheels' ranges.
		month.addScrollingListener(dayUpdater);
		year.addScrollingListener(dayUpdater);
		TextView ok = (TextView) window.findViewById(R.id.set);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Indexes are converted back to values without padding, e.g. year index 74, month
				// index 2, day index 4, hour 9, minute 7 give "2024-3-5 9:7:00".
				String date = (year.getCurrentItem() + 1950) + "-" + (month.getCurrentItem() + 1) + "-"
						+ (day.getCurrentItem() + 1);
				String time = " " + hour.getCurrentItem() + ":" + mins.getCurrentItem();
				ciolordertime = date + time + ":00";
				// The time is sent before the dialog closes; the label changes only when the
				// server reports success.
				updateDate();
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Returns the number of days in a month numbered 1 to 12. A year is a leap year when it is
	 * divisible by 4 but not by 100, or when it is divisible by 400, so 1900 gives 28 days for
	 * February and 2000 gives 29.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			flag = true;
		} else {
			flag = false;
		}
		// The listed months have 31 days, February depends on the leap flag, and every other
		// value, including months outside 1 to 12, gives 30.
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = flag ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}
}
