/*
 * Shows a paged message list for the conversation named by the mfuserid extra, and sends typed
 * text and addMenZhen cards into it. onCreate binds the views and runs initView,
 * initEmoticonsKeyBoardBar and initListView. onResume clears mData and loads page 1, and each
 * pull-to-refresh loads the next page and puts it above the rows already shown. The anonymous
 * BaseAdapter draws mData, choosing a left or right layout by sender, turning JSON content into a
 * tappable card and hiding a time within five minutes of the previous row. Results from the
 * settings and picker screens return through onActivityResult, keyed by CLEAR and CLEAR_MENZHEN.
 */
package com.calvario.yyt.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.setting.MyMenZhenDetailActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.jianjian.keyboard.custom.CustomKeyBoard;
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

/**
 * Implements OnClickListener for the back and settings buttons, and OnRefreshListener for the pull
 * gesture that loads older pages.
 */
public class ChatPatientActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    String common;
    String mfuserid;

    TextView titleTextView;
    TextView backButton;
    TextView topButton;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    private CustomKeyBoard ekBar;
    private ListView lvChat;

    protected LayoutInflater mInflater;
    /**
     * Messages in display order, oldest at index 0. getConversation replaces this reference with a
     * new list, and the adapter reads the field on each call rather than keeping its own list.
     */
    protected List<PatientMsg> mData = new ArrayList<PatientMsg>();

    private static final String TAG = "ChatPatientActivity";
    MessageManager messageManager;
    FriendManager friendManager;

    DisplayImageOptions options;
    /**
     * Page requested from getPatientMsgShowByPage: reset to 1 by onResume and raised by one on
     * each refresh.
     */
    private int currentPage = 1;

    String menzhenurl;//从发送门诊界面返回的地址
    /**
     * Scratch output of parseContentMsg, overwritten for every card-like row getView draws; they
     * describe only the last row parsed.
     */
    String urlStr;
    String nameStr;
    String titleStr;

    /**
     * Request codes for startActivityForResult; onActivityResult clears mData for CLEAR and
     * CLEAR_MENZHEN and does nothing for NO_CLEAR.
     */
    public static final int CLEAR = 99999;
    public static final int CLEAR_MENZHEN = 99998;
    public static final int NO_CLEAR = 9999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);

        // Icon font whose glyphs render the settings and back button texts.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        ekBar = (CustomKeyBoard) findViewById(R.id.ek_bar);
        lvChat = (ListView) findViewById(R.id.lv_chat);

        backButton = (TextView)findViewById(R.id.ll_back_btn);
        titleTextView = (TextView)findViewById(R.id.ll_top_title);
        topButton = (TextView)findViewById(R.id.ll_top_btn);

        ekBar.invisibleType(0);

        topButton.setVisibility(View.VISIBLE);

        topButton.setText(R.string.setting_icon);
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        //解决嵌套滑动问题
        refreshLayout.setChildView(lvChat);

        messageManager = new MessageManager(this);
        friendManager = new FriendManager(this);
        // Identifies the conversation; every load and send request and the settings screen receive
        // this value.
        mfuserid = getIntent().getStringExtra("mfuserid");


        // initView must run first: it sets mInflater and the image options that the adapter's
        // getView uses once initListView attaches the adapter.
        initView();
        initEmoticonsKeyBoardBar();
        initListView();

        backButton.setOnClickListener(this);
        topButton.setOnClickListener(this);

    }

    private void initView(){
        mInflater = getLayoutInflater();
        titleTextView.setText("讨论");

        // Avatar loading: the doctor drawable is shown while loading and on failure, results are
        // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_back_btn:
                finish();
                break;

            case R.id.ll_top_btn:
                // Fetches the common flag from the server first; the settings screen opens only
                // once it arrives.
                getCommonPatient();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each return to the screen empties the list and redraws it before the asynchronous reload
        // of page 1, so old rows are not shown in the meantime.
        mData.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        getConversation();
    }

    public void getCommonPatient(){
        friendManager.getCommonPatient(mfuserid, new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                common = object.toString();
                // Started with CLEAR, so on return onActivityResult empties mData and the
                // following onResume reloads from page 1.
                Intent intent = new Intent(ChatPatientActivity.this, ChatPatientSettingActivity.class);
                intent.putExtra("common", common);
                intent.putExtra("mfuserid", mfuserid);
                startActivityForResult(intent, CLEAR);

            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private void getConversation(){
        messageManager.getPatientMsgShowByPage(currentPage, mfuserid, "0", null, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<PatientMsg> msgList = (List<PatientMsg>)object;
                // Reversing the page and appending the current mData after it places this page
                // above the messages already shown; e.g. with mData [c, d] and a page [b, a], the
                // result is [a, b, c, d].
                Collections.reverse(msgList);
                msgList.addAll(mData);
                mData = msgList;
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Waits 3000 ms, then requests the next older page; the spinner is stopped as soon as the
        // request is issued, not when its answer arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                getConversation();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * Callers pass mtype "0" for typed text and "3" for addMenZhen cards. On success the message
     * is appended locally instead of reloaded. Its sender is the current user and its mfuserid is
     * the conversation's, so getItemViewType returns 1 and the message is drawn on the right.
     */
    private void sendMsg(final String mtype, final String myTestMSG){
        messageManager.sendPatientMsg(mfuserid, myTestMSG, "0", mtype, null, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                PatientMsg msgData = new PatientMsg();
                msgData.setMtype(mtype);
                msgData.setMcontent(myTestMSG);
                msgData.setMfuserid(mfuserid);
                msgData.setMtouserid(mfuserid);
                msgData.setMformuserid(SessionManager.getCurrentUser().getUserid());
                msgData.setFuheadportrait(SessionManager.getCurrentUser().getUheadportrait());
                // Local clock time formatted with sdf, so getView can parse it to compare with the
                // previous row.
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
        ekBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Keeps the last message visible when the input box changes size.
                scrollToBottom();
            }
        });

        /**
         * 发送消息
         */
        ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg("0", ekBar.getEtChat().getText().toString());
                // The input is cleared at once, before the send result is known.
                ekBar.getEtChat().setText("");
            }
        });

        /**
         * 选择图片
         */
        ekBar.setImageBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChatPatientActivity.this, "点击了图片", Toast.LENGTH_SHORT).show();
            }
        });

        /**
         * 选择门诊
         */
        ekBar.setGiftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMenZhen();
            }
        });

    }

    /**
     * The picked address comes back in onActivityResult under CLEAR_MENZHEN, where addMenZhen
     * wraps it and sendMsg sends it with type "3".
     */
    public void sendMenZhen(){
        Intent intent = new Intent(this, MyMenZhenDetailActivity.class);
        startActivityForResult(intent, CLEAR_MENZHEN);
    }

    private void initListView() {
        lvChat.setAdapter(adapter);
        // A touch-down on the list resets the keyboard bar; returning false leaves the touch to
        // the ListView, so scrolling still works.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ekBar.reset();
                        break;
                }
                return false;
            }
        });
    }

    private void scrollToBottom() {
        // The selection is posted so it runs after the layout pass has picked up the new item
        // count.
        lvChat.requestLayout();
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                lvChat.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Created together with the activity instance, before onCreate, so onResume and initListView
     * can always reach it.
     */
    BaseAdapter adapter = new BaseAdapter() {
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

        @Override
        public int getItemViewType(int position) {
            PatientMsg item = (PatientMsg) getItem(position);
            // Type 1 (right side) when the sender differs from the conversation's mfuserid, else 0
            // (left); e.g. a message built in sendMsg has the current user as sender, so it is
            // type 1.
            if (item != null && !item.getMformuserid().equals(item.getMfuserid())) {
                // 显示方向为从右到左
                return 1;
            }
            // 显示方向为从左到右
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle left and right rows separately, so a reused
            // convertView always has the layout its type needs.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable; card taps use their own click listener.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PatientMsg item = (PatientMsg) getItem(position);
            boolean isLeft = getItemViewType(position) == 0;
            final ViewHolder holder;
            // Child views are looked up once per inflated row and kept in its tag for reuse.
            if (convertView == null) {
                int layout = isLeft ? R.layout.message_list_list_item_left
                        : R.layout.message_list_list_item_right;
                convertView = mInflater.inflate(layout, parent, false);
                holder = new ViewHolder();
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content_text);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.flLayout = (FrameLayout)convertView.findViewById(R.id.fl_medical);
                holder.medicalName = (TextView)convertView.findViewById(R.id.tv_medical_name);
                holder.medicalTitle = (TextView)convertView.findViewById(R.id.tv_medical_show);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The stored avatar path is appended to a fixed host prefix.
            ImageLoader.getInstance().displayImage("http://www.clinic.example"+item.getFuheadportrait(), holder.avatar, options);

            if(getItemViewType(position) == 1){
                // Own messages (type 1) hide the nickname.
                holder.nickname.setVisibility(View.GONE);
            }else{
                holder.nickname.setVisibility(View.VISIBLE);
                holder.nickname.setText(item.getFuname());
            }

            // Content that starts with "{", ends with "}" and parses is treated as a card built by
            // addMenZhen. parseContentMsg fills nameStr and titleStr, so it must run before they
            // are read.
            boolean isCard = item.getMcontent().startsWith("{") && item.getMcontent().endsWith("}");
            if(isCard){
                parseContentMsg(item.getMcontent());
                isCard = urlStr != null;
            }
            // Both branches set the visibility of both the text and the card, because a recycled
            // row may come from the other branch.
            if(isCard){
                // Copied into a final local because urlStr is overwritten when the next row is
                // parsed, and the click must open this row's address.
                final String cardUrl = urlStr;
                holder.content.setVisibility(View.GONE);
                holder.flLayout.setVisibility(View.VISIBLE);
                holder.medicalName.setText(nameStr);
                holder.medicalTitle.setText(titleStr);
                holder.flLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatPatientActivity.this, MyWebViewActivity.class);
                        intent.putExtra("flag", "to_medical");
                        intent.putExtra("to_medical_url", cardUrl);
                        startActivityForResult(intent, CLEAR);
                    }
                });

            }else{
                holder.content.setVisibility(View.VISIBLE);
                holder.flLayout.setVisibility(View.GONE);
                holder.content.setText(item.getMcontent());
            }

            try {
                // The first row always shows its time; later rows hide it when it is less than
                // five minutes after the previous row. E.g. previous 10:00:00 and this 10:04:59
                // differ by 299000 ms, below 300000, so the time is hidden; at 10:05:00 it shows.
                if(position != 0){
                    Date beforeDate = sdf.parse(mData.get(position - 1).getMtime());
                    Date nowDate = sdf.parse(item.getMtime());
                    if(lessThanStandard(nowDate.getTime(), beforeDate.getTime())){
                        holder.time.setVisibility(View.GONE);
                    }else {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(item.getMtime());
                    }
                }else{
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(item.getMtime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        // True when the gap is below 5*60*1000 = 300000 ms; a negative gap, from rows out of time
        // order, also counts.
        private boolean lessThanStandard(long selfTime, long lastTime){
            if(selfTime - lastTime < 5*60*1000){
                return true;
            }
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    };

    /**
     * Shared by msgtime and getView; time strings from the server must use this pattern, or
     * parsing throws and the error is only logged.
     */
    SimpleDateFormat sdf=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");

    static class ViewHolder {

        ImageView avatar;
        TextView nickname, content, time, medicalName, medicalTitle;
        FrameLayout flLayout;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on requestCode alone; resultCode and data are checked only for CLEAR_MENZHEN.
        switch (requestCode){
            case NO_CLEAR:
                break;

            case CLEAR:
                mData.clear();
                break;

            case CLEAR_MENZHEN:
                    // The list is emptied even when the picker was cancelled; onResume reloads it
                    // afterwards.
                    mData.clear();
                    if (resultCode == RESULT_OK && data != null) {
                        menzhenurl = data.getStringExtra("menzhenurl");
                        // String.valueOf yields the JSON text, which starts with { and ends with
                        // }, so getView draws it as a card.
                        sendMsg("3", String.valueOf(addMenZhen(menzhenurl)));
                    }
                break;
        }
    }
    //时间戳转换为时间字符串
    private String msgtime(long msgtimestamp){
        String date = sdf.format(new Date(msgtimestamp));
        return date;
    }

      /**
       * Reports through urlStr, nameStr and titleStr instead of a return value, so callers read
       * them right after the call.
       */
      public void parseContentMsg(String json){
          try {
              Log.i(TAG, json.toString() + "   ==  json.ToString()");
              // Bad JSON or a missing key is logged, and all three fields are set to null.
              JSONObject jsonObject = new JSONObject(json);
              urlStr = jsonObject.getString("url");
              nameStr = jsonObject.getString("name");
              titleStr = jsonObject.getString("title");
              Log.i(TAG, "urlStr:" + urlStr + ",nameStr:" + nameStr + ",titleStr:" + titleStr);
          } catch (JSONException e) {
              e.printStackTrace();
              urlStr = null;
              nameStr = null;
              titleStr = null;
          }
      }

    /**
     * Builds the card content that parseContentMsg reads back: the given address plus a fixed name
     * and title.
     */
    public JSONObject addMenZhen(String menzhenurl){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", menzhenurl);
            jsonObject.put("name", "门诊信息");
            jsonObject.put("title", "点击查看门诊信息");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
