/*
 * Shows a paged list of the consultations the user applied for, with pull-to-refresh and
 * load-more. onResume and onRefresh reset to page one, bump a generation counter and clear the
 * list, then ask ConsultationManager for a page; onLoad asks for the next page instead. Results
 * from an older generation are dropped, and accepted pages are appended on the UI thread through
 * mHandler. A failure rolls the page counter back. Tapping a row opens a detail screen for that
 * item.
 */
package com.calvario.yyt.ui.work.myhz;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.ui.work.myhz.adapter.MyApplyHuiZhenAdapter;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我申请的会诊
 */
public class MyApplyHuiZhenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView lvMyHz;

    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;//申请 空列表布局
    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    MyApplyHuiZhenAdapter adapter;
    /**
     * Passed to the adapter at creation and changed in place, cleared or appended, so the adapter
     * is notified after each change.
     */
    List<HuiZhenItem> mHuiZhenData = new ArrayList<>();

    ConsultationManager consultationManager;

    //总数量
    private int totalNum;
    //当前页
    private int currentPage = 1;
    /**
     * Raised on every list reset; each request captures the value so that a success arriving after
     * a reset is not appended to the new list.
     */
    private int loadGeneration;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_apply);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconFont);
        backButton.setText(R.string.back_icon);
        titleTextView.setText("我申请的会诊列表");
        topButton.setVisibility(View.INVISIBLE);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvMyHz);
        adapter = new MyApplyHuiZhenAdapter(this, mHuiZhenData);
        lvMyHz.setAdapter(adapter);
        lvMyHz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyApplyHuiZhenActivity.this, MyApplyHuiZhenDetailActivity.class);
                // position indexes mHuiZhenData directly, so this list must match what the adapter
                // shows.
                intent.putExtra("huizhenItem", mHuiZhenData.get(position));
                intent.putExtra("huizhenciid", mHuiZhenData.get(position).getCiid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, such as back from the detail
        // screen, so the list always reloads from page one.
        currentPage = 1;
        loadGeneration++;
        mHuiZhenData.clear();
        // Notifying right after clearing empties the visible list before the new page arrives.
        adapter.notifyDataSetChanged();
        loadConsuktationList();
    }

    private void loadConsuktationList() {
        final int generation = loadGeneration;
        consultationManager.myApplyConsultation(currentPage, new ConsultationManager.onConsultationAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                // The list was reset after this request was sent, so its page belongs to an old
                // list.
                if (generation != loadGeneration) {
                    return;
                }
                List<HuiZhenItem> huiZhenItems = (List<HuiZhenItem>) object;
                updataList(huiZhenItems);
                // The server's total count, which onLoad uses to decide whether another page
                // exists.
                totalNum = total;
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment made in onLoad, so the next load asks for the same
                        // page again; page one is never lowered.
                        if (currentPage > 1)
                            currentPage--;
                        refreshLayout.setRefreshing(false);
                    }
                });

            }
        });
    }

    private void updataList(final List<HuiZhenItem> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty page adds nothing, but the adapter is still notified and the
                // empty view appears when no items are loaded at all.
                if (items != null && !items.isEmpty())
                    mHuiZhenData.addAll(items);
                adapter.notifyDataSetChanged();
                if (mHuiZhenData == null || mHuiZhenData.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);

                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onLoad() {
        // After 3 seconds it checks for more data. With totalNum 25 on page 2, 30 - 25 = 5 < 10,
        // so page 3 is fetched. On page 3, 40 - 25 = 15, so the end toast shows. Before any total
        // arrives, totalNum is 0 and no next page is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // pages hold 10 items; load the next one while it still has data
                if (((currentPage + 1) * 10) - totalNum < 10) {
                    currentPage++;
                    loadConsuktationList();
                } else
                    ViewInject.toast("数据已加载完！");
                // The loading indicator is cleared as soon as the request is sent, not when its
                // result comes back.
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same reset as onResume, but delayed by 3 seconds; raising the generation
                // discards any page still in flight.
                loadGeneration++;
                mHuiZhenData.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadConsuktationList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);

    }
}
