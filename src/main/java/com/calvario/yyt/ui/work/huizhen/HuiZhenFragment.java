/*
 * Shows a paged list of consultations fetched through ConsultationManager, with pull-down refresh,
 * pull-up paging and a tap that opens the detail screen. The adapter wraps the same mHuiZhenData
 * instance that initData creates, so initData must run before initWidget builds the adapter. Every
 * reset (resume or refresh) clears that list, returns to page 1 and bumps loadGeneration. A
 * success callback from an older generation is dropped, so a stale page is not appended after a
 * clear. Results are appended through mHandler, and totalNum from the last success decides whether
 * pull-up may request another page.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.HuiZhenItem;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.ui.work.myhz.MyApplyHuiZhenActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class HuiZhenFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
    @BindView(id = R.id.tv_right_icon)
    TextView rightIcon;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView menuListView;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    HuiZhenAdapter adapter;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;

    /**
     * Records which of the progress and list containers is visible, so showList only touches the
     * views when the requested state differs.
     */
    private boolean mListShown;
    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    @BindView(click = true, id = R.id.rl_my_hz)
    RelativeLayout rlMyHz;
    @BindView(id = R.id.tv_my_hz)
    TextView tvMyHz;

    ConsultationManager consultationManager;//会诊接口管理类
    List<HuiZhenItem> mHuiZhenData;//会诊列表
    private int currentPage = 1;
    /**
     * Each success callback captures this value when its request starts and ignores its result if
     * a reset has since incremented it.
     */
    private int loadGeneration;
    /**
     * Total item count reported by the last successful response; onLoad compares it with the page
     * size of 10 to decide whether another page exists.
     */
    private int totalNum;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_hui_zhen, viewgroup, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // 设置字体图标
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        rightIcon.setTypeface(iconfont);
        // 设置下拉刷新
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);//上拉加载更多数据
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(menuListView);
        // The adapter keeps this exact list, so updates must go through clear/addAll on it
        // followed by notifyDataSetChanged; assigning a new list would leave the adapter on the
        // old one.
        adapter = new HuiZhenAdapter(getActivity(), mHuiZhenData);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
// 调整页面到会诊详情页
                Intent intent = new Intent(getActivity(), HuiZhenDetailActivity.class);
                // The position indexes mHuiZhenData directly, so rows and list entries must stay
                // one-to-one.
                intent.putExtra("huizhenItem", mHuiZhenData.get(position));
                intent.putExtra("huizhenciid", mHuiZhenData.get(position).getCiid());
                startActivity(intent);
            }
        });
        initHuiZhenData();
    }

    @Override
    protected void initData() {
        super.initData();
        mListShown = false;
        consultationManager = new ConsultationManager(getActivity());
        mHuiZhenData = new ArrayList<HuiZhenItem>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returning from the detail screen, so the list is always
        // rebuilt from page 1 rather than kept.
        currentPage = 1;
        // Invalidates any request still in flight, so its page cannot land in the list that is
        // cleared next.
        loadGeneration++;
        mHuiZhenData.clear();
        adapter.notifyDataSetChanged();
        loadConsuktationList();
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.rl_my_hz:
                Intent intent = new Intent(getActivity(), MyApplyHuiZhenActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initHuiZhenData() {
        showList(false);
    }

    private void showList(boolean shown) {
        // Repeated calls with the same value leave the views alone.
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

    /**
     * 获取会诊数据
     */
    private void loadConsuktationList() {
        // Snapshot of the generation this request belongs to, compared in onSuccess.
        final int generation = loadGeneration;
        consultationManager.getConsultationList(currentPage, new ConsultationManager.onConsultationAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                if (generation != loadGeneration) {
                    return;
                }
                List<HuiZhenItem> huiZhenItems = (List<HuiZhenItem>) object;
                // updataList only posts the append, so totalNum and showList below run before the
                // new items are in the list.
                updataList(huiZhenItems);
                totalNum = total;
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back the page that onLoad advanced, so the next pull-up asks for
                        // the same page again; page 1 never goes below 1.
                        if (currentPage > 1)
                            currentPage--;
                        refreshLayout.setRefreshing(false);
                        showList(true);
                    }
                });
            }
        });
    }

    private void updataList(final List<HuiZhenItem> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty()) {
                    mHuiZhenData.addAll(items);
                }
                adapter.notifyDataSetChanged();
                // The empty view reflects the whole list after the append, e.g. page 1 returning
                // no items shows it, while an empty later page leaves it hidden.
                if (mHuiZhenData == null || mHuiZhenData.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The reset and request start 3000 ms after the pull, and the spinner is stopped as soon
        // as the request is issued, not when its response arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGeneration++;
                mHuiZhenData.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadConsuktationList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    // 上拉加载
    @Override
    public void onLoad() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Equivalent to currentPage * 10 < totalNum with 10 items per page: for totalNum
                // 25 and currentPage 2, 30 - 25 = 5 < 10 so page 3 loads; at currentPage 3, 40 -
                // 25 = 15 and the toast is shown instead.
                if ((currentPage + 1) * 10 - totalNum < 10) {
                    currentPage++;
                    loadConsuktationList();
                } else {
                    ViewInject.toast("数据已加载完！");
                }
                // The loading indicator is cleared in both branches, whether or not a request was
                // sent.
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }
}
