/*
 * Lists doctor–patient chat threads with pull-to-refresh. Tapping a thread opens its chat, and the
 * top button opens the patient list. MessageManager.getPatientMsgChats fetches the threads. On
 * success, updataList copies them into mGroupItems through the handler, refreshes the adapter,
 * shows or hides the empty view, and swaps the progress container for the list through showList.
 * The list is fetched when the widgets are set up and again on every onResume, so returning from a
 * chat reloads it. Pull-to-refresh waits three seconds and then reloads; the load-more gesture
 * only clears its indicator after three seconds and fetches nothing.
 */
package com.calvario.yyt.ui.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.ui.message.EmptyMsgDetailActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MyPatientMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

    private static final String TAG = "MyPatientMsgActivity";

    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView lvTalk;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.myempty_view, click = true)
    RelativeLayout rlEmptyShow;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    /**
     * This list is shared with the adapter. It is cleared and refilled in place and never
     * replaced, so the adapter always sees the same object.
     */
    private List<PatientMsg> mGroupItems;
    PatientMsgAdapter adapter;
    PatientMsg group;
    private MessageManager messageManager;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    /**
     * Records which of the progress and list containers is showing, so that showList only changes
     * visibility when the state really changes.
     */
    private boolean mListShown;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_patient_msg);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();

        // initWidget uses messageManager and mGroupItems, so this setup has to run before it.
        messageManager = new MessageManager(MyPatientMsgActivity.this);
        mGroupItems = new ArrayList<PatientMsg>();
        mListShown = false;

        //设置字体
        Typeface face=Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backButton.setTypeface(face);
        topButton.setTypeface(face);
        topButton.setText(R.string.add_icon);

        titleTextView.setText("医患交流");

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The list view is looked up again by group_listview, replacing the view bound from
        // swipe_listView. The adapter, the item click listener and the refresh layout's child all
        // use this view.
        lvTalk = (SwipeMenuListView) findViewById(R.id.group_listview);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvTalk);

        adapter=new PatientMsgAdapter(this,mGroupItems);
        lvTalk.setAdapter(adapter);
        lvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes mGroupItems directly, because the adapter was built on that
                // same list.
                group = mGroupItems.get(position);
                Intent intent=new Intent(MyPatientMsgActivity.this, ChatPatientActivity.class);

                intent.putExtra("mfuserid",group.getMfuserid());
                startActivity(intent);

            }
        });
        initMessageData();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;

            case R.id.ll_top_btn:
                //添加医患交流
                Intent intent0=new Intent(this,MyPatientsActivity.class);
                startActivity(intent0);
                break;

            case R.id.myempty_view:
                //得到新消息的详细信息
                Intent intent=new Intent(this, EmptyMsgDetailActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    private void initMessageData() {
        loadMessageList();
        // mListShown starts out false, so this call changes nothing. The containers keep the
        // visibility set in the layout until a callback calls showList(true).
        showList(false);
    }

    private void showList(boolean shown) {
        // Nothing happens when the requested state already matches, so calling showList(true)
        // twice changes visibility only once.
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.GONE);
            }
        }
    }
    private void loadMessageList() {
        messageManager.getPatientMsgChats("0", new MessageManager.onMessageChatsManagerListener() {

            @Override
            public void onSuccess(Object object) {
                // The list is cleared here, and updataList only refills it when items are
                // non-empty. So a null or empty result leaves the list empty, and the empty view
                // is shown.
                mGroupItems.clear();
                // The unchecked cast relies on the manager returning a List of PatientMsg for this
                // request.
                List<PatientMsg> items = (List<PatientMsg>) object;
                updataList(items);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                // On failure, the refresh spinner is stopped and the list container is shown
                // through the handler. Any previously loaded threads stay on screen, because
                // nothing is cleared.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        showList(true);
                    }
                });
            }
        });
    }
    private void updataList(final List<PatientMsg> items) {
        // Adapter and view updates are posted to mHandler, so they run on that handler's thread no
        // matter which thread delivered the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty()) {
                    mGroupItems.clear();
                    mGroupItems.addAll(items);
                }
                adapter.notifyDataSetChanged();
                if(mGroupItems==null || mGroupItems.size()==0){
                    rlEmptyShow.setVisibility(View.VISIBLE);
                }
                else{
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the threads after the user comes back from a chat or
        // from the patient list. This is in addition to the load started by initMessageData.
        loadMessageList();
    }

    @Override
    public void onLoad() {
        // Only hides the load-more indicator after 3000 ms; no further page is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        // Waits 3000 ms, then starts a new fetch and stops the spinner straight away, without
        // waiting for that fetch to finish.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessageList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

}
