/*
 * Lists follow-up chat conversations and opens a chat for the one tapped. loadMessageList fetches
 * the conversations through MessageManager, and each reply is posted to mHandler. The posted
 * update clears and refills mGroupItems, notifies the adapter, toggles the empty view and shows
 * the list container. A tap first fetches that conversation's MedicalRec by its fid, and only then
 * starts ChatSuiFangActivity with the user id, the record id and the record. The list reloads on
 * every onResume and after a pull-to-refresh. initWidget relies on initData having already created
 * mGroupItems and the managers.
 */
package com.calvario.yyt.ui.work.suifang;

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
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatSuiFangActivity;
import com.calvario.yyt.ui.message.EmptyMsgDetailActivity;
import com.calvario.yyt.ui.setting.PatientMsgAdapter;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 随访交流
 */
public class MySuiFangMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {
    private static final String TAG = "MySuiFangMsgActivity";

    @BindView(click = true, id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView lvTalk;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.swipeRefreshLayout) RefreshLayout refreshLayout;

    /**
     * Owned here and shared by reference with the adapter. It is only changed inside the updates
     * that updataList posts.
     */
    private List<PatientMsg> mGroupItems;
    PatientMsgAdapter adapter;
    /**
     * Records which of the progress and list containers is visible, so that showList can skip
     * calls that change nothing.
     */
    private boolean mListShown;
    private MessageManager messageManager;
    /**
     * The row last tapped, set before the record lookup starts.
     */
    PatientMsg group;
    private MedicalRecManager medicalRecManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_sui_fang_msg);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();

        messageManager = new MessageManager(this);
        medicalRecManager = new MedicalRecManager(this);
        mGroupItems = new ArrayList<>();
        mListShown = false;

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        topButton.setTypeface(iconfont);
        topButton.setText(R.string.add_icon);
        titleTextView.setText("随访交流");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Replaces the bound lvTalk with the view found by group_listview. The refresh layout, the
        // adapter and the item clicks all use this view.
        lvTalk = (SwipeMenuListView) findViewById(R.id.group_listview);
        // 更改刷新view的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvTalk);

        adapter = new PatientMsgAdapter(this, mGroupItems);
        lvTalk.setAdapter(adapter);

        // 跳转会话界面
        lvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The lookup's success callback reads ids from its argument, so the intent matches
                // the row whose record was fetched.
                group = mGroupItems.get(position);

                loadMedicalRec(group);
            }
        });

        // Loading starts only after the adapter is attached, so a reply always has an adapter to
        // notify.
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
                Intent intent = new Intent(this, UpdateSuiFangActivity.class);
                // The update screen opens in create mode.
                intent.putExtra("suifangFlag", "create");
                startActivity(intent);
                break;
            case R.id.myempty_view:
                Intent intent2 = new Intent(this, EmptyMsgDetailActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Because mListShown starts false, showList(false) changes nothing on the first load. The
     * containers keep their layout visibility until a reply calls showList(true).
     */
    private void initMessageData() {
        loadMessageList();
        showList(false);
    }

    private void showList(boolean shown) {
        // Acts only when the state changes. For example, two calls to showList(true) set the
        // visibility once.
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
        // Each call replaces the whole list with the server reply; there is no paging.
        messageManager.getPatientMsgChats("1", new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The posted update clears the list. A null or empty reply therefore leaves the
                // list empty and brings up the empty view.
                List<PatientMsg> items = (List<PatientMsg>) object;
                updataList(items);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                // The toast appears immediately, while the refresh indicator and the list state
                // change inside the posted runnable.
                ViewInject.toast(msg);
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and refilled in the same step that notifies the adapter.
                mGroupItems.clear();
                if (items != null && !items.isEmpty()) {
                    mGroupItems.addAll(items);
                }
                adapter.notifyDataSetChanged();

                // The empty view shows exactly when no conversation was added, for example after a
                // reply with zero items.
                if(mGroupItems==null || mGroupItems.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }

    public void loadMedicalRec(final PatientMsg patient) {
        // The chat opens only after the record lookup succeeds. On failure only a toast appears
        // and nothing starts.
        medicalRecManager.detailMedicalRecByID(patient.getFid(), new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                MedicalRec medical = (MedicalRec) object;
                Intent intentSF = new Intent(MySuiFangMsgActivity.this, ChatSuiFangActivity.class);
                intentSF.putExtra("eauserid", patient.getMfuserid());
                intentSF.putExtra("mrid", patient.getFid());
                // The MedicalRec travels as a serializable extra, alongside its id under mrid.
                intentSF.putExtra("medicalRec", medical);
                startActivity(intentSF);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the activity resumes, so conversations that changed while it was in
        // the background appear on return.
        loadMessageList();
    }

    @Override
    public void onLoad() {
        // The load-more gesture fetches nothing. It only hides the loading indicator after 3000
        // ms.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        // Waits 3000 ms, then starts a reload and stops the spinner at once, without waiting for
        // the reply.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新会话列表
                loadMessageList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }
}
