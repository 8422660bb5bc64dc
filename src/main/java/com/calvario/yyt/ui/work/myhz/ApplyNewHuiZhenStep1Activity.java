/*
 * Runs the first step of a consultation request. The user picks a type, a medical record through
 * ChooseMecActivity and, for the real-time type, an order time from a wheel-based date-time
 * dialog. citype, mrid and ciolordertime are shared state: the dialogs and the picker result write
 * them, and checkMsg reads them. checkMsg then passes these values and the intent's egid to
 * MyWebViewActivity under the flag "consultation_in". The five WheelView fields are assigned each
 * time showDateAndTime runs, so the wheel helpers must only be called after that assignment. A
 * static instance field exposes the live screen.
 */
package com.calvario.yyt.ui.work.myhz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.calvario.yyt.utils.wheelutil.adapter.NumericWheelAdapter;
import com.calvario.yyt.utils.wheelutil.widget.OnWheelScrollListener;
import com.calvario.yyt.utils.wheelutil.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ApplyNewHuiZhenStep1Activity extends BaseActivity {
	@BindView(id = R.id.ll_back_btn, click = true)
	TextView backButton;
	
	@BindView(id = R.id.ll_top_title, click = false)
	TextView titleTextView;
	
	@BindView(id = R.id.ll_top_btn, click = true)
	TextView topButton;

	@BindView(id = R.id.top_bar1, click = true)
	RelativeLayout rlCiType;

	@BindView(id = R.id.top_bar2, click = true)
	RelativeLayout rlCiMedical;

	@BindView(id = R.id.top_bar3, click = true)
	RelativeLayout rlOrderTime;

	@BindView(id = R.id.tv_cimedical, click = true)
	TextView tvCiMedical;

	@BindView(id = R.id.tv_apply_hz, click = true)
	TextView tvApplyHZ;

	@BindView(id = R.id.tv_citype, click = true)
	TextView tvCiType;

	@BindView(id = R.id.tv_ordertime, click = true)
	TextView tvOrderTime;

	final String[] TypeItems = { "异步会诊", "实时会诊" };

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	private AlertDialog.Builder builder;

	private static final int CHOOSE_MEC_REQ_CODE = 9999;
	
	private LayoutInflater inflater = null;
	String egid;

	/**
	 * citype starts null, so a type must be chosen before submitting. The empty ciolordertime is
	 * what the asynchronous type sends.
	 */
	String citype = null, mrid = null, ciolordertime = "";
	/**
	 * Replaced by the picker's "chooseMec" extra whenever a record is chosen.
	 */
	MedicalRec medical = new MedicalRec();
	/**
	 * Set to the most recently created instance in setRootView. Cleared in onDestroy when that
	 * instance is destroyed.
	 */
	public static ApplyNewHuiZhenStep1Activity instance = null;

	/**
	 * 年
	 */
	private WheelView year;
	/**
	 * 月
	 */
	private WheelView month;
	/**
	 * 日
	 */
	private WheelView day;
	/**
	 * 时
	 */
	private WheelView hour;
	/**
	 * 分
	 */
	private WheelView mins;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_apply_new_hui_zhen_step1);
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance, destroyed after a newer one was created,
		// from clearing the newer reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		Typeface iconfont = Typeface
				.createFromAsset(getAssets(), "iconfont.ttf");
		backButton.setTypeface(iconfont);
		backButton.setText(R.string.back_icon);
		topButton.setVisibility(View.GONE);
		titleTextView.setText("会诊申请单");
	}

	@Override
	public void initData() {
		super.initData();
		egid = getIntent().getStringExtra("egid");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.ll_back_btn:
				finish();
				break;
			case R.id.tv_apply_hz:
				checkMsg();
				break;
			case R.id.top_bar1:
				showTypeListDialog();
				break;
			case R.id.top_bar2:
				Intent intent = new Intent(ApplyNewHuiZhenStep1Activity.this,
						ChooseMecActivity.class);
				intent.putExtra("goFlag", "back");
				startActivityForResult(intent, CHOOSE_MEC_REQ_CODE);
				break;
			case R.id.top_bar3:
				showDateAndTime();
				break;
			default:
				break;
		}
	}

	public void checkMsg() {
		// Both a type and a record are required. The real-time type ("1") also requires text in
		// tvOrderTime; the asynchronous type does not.
		if (citype == null || mrid == null
				|| (citype.equals("1") && tvOrderTime.getText().length() == 0)) {
			ViewInject.toast("请完善所有信息");
		} else if (citype.equals("1")) {
			// The dialog text carries no seconds, so ":00" is appended: hour 9 and minute 5 give "
			// 9:5" and then " 9:5:00".
			ciolordertime = tvOrderTime.getText().toString() + ":00";
			Intent intent = new Intent(ApplyNewHuiZhenStep1Activity.this,
					MyWebViewActivity.class);
			intent.putExtra("flag", "consultation_in");
			intent.putExtra("mrid", mrid);
			intent.putExtra("citype", citype);
			intent.putExtra("ciolordertime", ciolordertime);
			intent.putExtra("egid", egid);
			startActivity(intent);
		} else {
			// The asynchronous type always sends an empty order time, even if a time was picked
			// earlier.
			ciolordertime = "";
			Intent intent = new Intent(ApplyNewHuiZhenStep1Activity.this,
					MyWebViewActivity.class);
			intent.putExtra("flag", "consultation_in");
			intent.putExtra("mrid", mrid);
			intent.putExtra("citype", citype);
			intent.putExtra("ciolordertime", ciolordertime);
			intent.putExtra("egid", egid);
			startActivity(intent);

		}
	}

	private void showTypeListDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo);
		builder.setTitle("请选择会诊类型");
		builder.setItems(TypeItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					citype = "0";
					// Choosing the asynchronous type hides the time row and clears ciolordertime.
					// tvOrderTime keeps its text, but checkMsg ignores it for type "0".
					rlOrderTime.setVisibility(View.GONE);
					ciolordertime = "";
				} else if (which == 1) {
					citype = "1";
					rlOrderTime.setVisibility(View.VISIBLE);
				}
				tvCiType.setText(TypeItems[which]);

			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned intent replaces mrid, medical and the shown
		// name.
		switch (requestCode) {
			case CHOOSE_MEC_REQ_CODE:
				if (data != null) {
					mrid = data.getStringExtra("chooseMecId");
					String mrName = data.getStringExtra("chooseMecName");
					medical = (MedicalRec) data.getSerializableExtra("chooseMec");
					tvCiMedical.setText(mrName);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * @param year
	 * @param month
	 * @return 该年该月的天数（考虑闰年）
	 */
	private int getDay(int year, int month) {
		// Uses the Gregorian leap rule (divisible by 4 and not by 100, or by 400), so month 2
		// gives 28 in 1900 and 29 in 2000. Any month outside 1 to 12 falls to the default of 30.
		int day = 30;
		boolean flag = false;
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			flag = true;
		} else {
			flag = false;
		}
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

	private void initYear(int curYear) {
		// Item index i shows year 1950 + i. showDateAndTime and both scroll listeners rely on this
		// offset of 1950.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1950, curYear + 50);
		numericWheelAdapter.setLabel(" 年");
		year.setViewAdapter(numericWheelAdapter);
		year.setCyclic(true);
	}

	private void initMonth() {
		// Item index i shows month i + 1.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, 12, "%02d");
		numericWheelAdapter.setLabel(" 月");
		month.setViewAdapter(numericWheelAdapter);
		month.setCyclic(true);
	}

	private void initDay(int selectedYear, int selectedMonth) {
		// day adapter
		int days = getDay(selectedYear, selectedMonth);
		// Clamps the selection before the adapter shrinks. For example, index 30 (day 31) moved to
		// a 30-day month becomes index 29 (day 30).
		if (day.getCurrentItem() >= days) {
			day.setCurrentItem(days - 1);
		}
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, days, "%02d");
		numericWheelAdapter.setLabel(" 日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
	}

	/**
	 * Item index i shows hour i, so 24 items cover 0 to 23.
	 */
	private void initHour() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				0, 23, "%02d");
		numericWheelAdapter.setLabel(" 时");
		hour.setViewAdapter(numericWheelAdapter);
		hour.setCyclic(true);
	}

	/**
	 * Item index i shows minute i, so item 30 shows "30".
	 */
	private void initMins() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				0, 59, "%02d");
		numericWheelAdapter.setLabel(" 分");
		mins.setViewAdapter(numericWheelAdapter);
		mins.setCyclic(true);
	}

	
	
	
	private void showDateAndTime() {
		Calendar c = Calendar.getInstance();

		int curYear = c.get(Calendar.YEAR);

		// Calendar.MONTH counts from 0, so 1 is added to get the 1-to-12 month that getDay and the
		// wheels use.
		int curMonth = c.get(Calendar.MONTH) + 1;

		int curDate = c.get(Calendar.DATE);

		int curHour = c.get(Calendar.HOUR_OF_DAY);

		int curMinute = c.get(Calendar.MINUTE);

		// The dialog is shown first, and then its window content is replaced with the wheel
		// layout. The wheel lookups below depend on that layout being set.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.show();

		Window window = dialog.getWindow();

		window.setContentView(R.layout.my_new_pop_layout);



		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		window.setWindowAnimations(R.style.AnimBottom);

		year = (WheelView) window.findViewById(R.id.new_year);

		initYear(curYear);

		month = (WheelView) window.findViewById(R.id.new_month);

		initMonth();

		day = (WheelView) window.findViewById(R.id.new_day);

		// The day wheel is sized from today's year and month, so setting it to curDate - 1 below
		// stays within range.
		initDay(curYear, curMonth);

		hour = (WheelView) window.findViewById(R.id.new_hour);

		initHour();

		mins = (WheelView) window.findViewById(R.id.new_mins);

		initMins();



		// Each index follows its adapter's offset: year - 1950, month - 1 and date - 1. Hour and
		// minute indexes equal their values.
		year.setCurrentItem(curYear - 1950);

		month.setCurrentItem(curMonth - 1);

		day.setCurrentItem(curDate - 1);

		hour.setCurrentItem(curHour);

		mins.setCurrentItem(curMinute);



		year.setVisibleItems(7);

		month.setVisibleItems(7);

		day.setVisibleItems(7);

		hour.setVisibleItems(7);

		mins.setVisibleItems(7);



		// 月份改变后重新设置日
		month.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {

			}



			// Rebuilds the day wheel after a month or year scroll so its length matches that month, e.g.
			// 28 or 29 for month 2.
			public void onScrollingFinished(WheelView wheel) {

				int n_year = year.getCurrentItem() + 1950;// 年

				int n_month = month.getCurrentItem() + 1;// 月

				initDay(n_year, n_month);

			}

		});



		// A year change can change February's length, for example 29 days in 2000 against 28 in
		// 1900, so the day wheel is rebuilt here too.
		year.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.set);

		TextView cancel = (TextView) window.findViewById(R.id.cancel);

		ok.setOnClickListener(new View.OnClickListener() {



			@Override

			public void onClick(View v) {



				// The text is built from the indexes without zero padding, so month index 2 and
				// day index 4 give "-3-5". checkMsg later appends the seconds.
				String date = (year.getCurrentItem() + 1950) + "-"

						+ (month.getCurrentItem() + 1) + "-"

						+ (day.getCurrentItem() + 1);

				String time = " " + hour.getCurrentItem() + ":"

						+ mins.getCurrentItem();

				tvOrderTime.setText(date + time);

				dialog.cancel();

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				// Cancelling leaves tvOrderTime unchanged; only the set button writes it.
				dialog.cancel();

			}

		});

	}
}
