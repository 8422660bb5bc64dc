/*
 * Lists the current user's imaging records page by page and opens MyYingXiangDetailActivity for
 * the tapped record, passing its maid as "pid". onResume and pull-to-refresh clear mDatas, reset
 * to page 1 and increment loadSeq; load-more bumps currentPage; each then calls loadYingXiangList,
 * whose results are appended to mDatas. loadSeq is captured per request so results from a request
 * issued before the latest reset are discarded.
 */
package com.calvario.yyt.ui.work.yingxiang;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的影像列表
 */
public class MyYingXiangListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    /**
     * Backing list shared with the adapter; clearing or appending here must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    List<YingXiangItem> mDatas = new ArrayList<>();

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;


    MyYingXiangListAdapter adapter;


    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;// 显示为空的图片

    @BindView(id = R.id.lv_yingxiang)
    ListView lvYingXiang;

    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;

    MedicalRecManager medicalRecManager;

    private int currentPage = 1;
    /**
     * Incremented on every reset; a response whose captured value differs from this belongs to an
     * older load and is ignored.
     */
    private int loadSeq;
    /**
     * Total record count from the last accepted response; it stays 0 until then, which makes
     * onLoad report no more data.
     */
    private int totalNum;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_ying_xiang);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.GONE);
        titleTextView.setText("我的影像");
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setChildView(lvYingXiang);
        //初始化adapter
        adapter = new MyYingXiangListAdapter(this, mDatas);
        lvYingXiang.setAdapter(adapter);
        lvYingXiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到查看影像界面
                Intent intent = new Intent(MyYingXiangListActivity.this,MyYingXiangDetailActivity.class);
                // position indexes mDatas directly because the list view is backed by the same
                // list through the adapter.
                intent.putExtra("pid",mDatas.get(position).getMaid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        medicalRecManager = new MedicalRecManager(this);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                this.finish();
                break;
        }
    }

    /**
     * Runs on first display too, so this is where the initial page is loaded; returning from the
     * detail screen also reloads from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        loadSeq++;
        mDatas.clear();
        adapter.notifyDataSetChanged();
        loadYingXiangList();
    }

    /**
     * 获取影像列表
     */
    public void loadYingXiangList() {
        final int seq = loadSeq;
        medicalRecManager.getYingXiangList(currentPage, new MedicalRecManager.onMedicalRecAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                // Example: a page-1 request goes out with seq 1, the user refreshes and loadSeq
                // becomes 2, so when the first response arrives it is dropped instead of being
                // appended to the cleared list.
                if (seq != loadSeq)
                    return;
                totalNum = total;
                List<YingXiangItem> items = (List<YingXiangItem>) object;
                mDatas.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // Failures are not checked against loadSeq, so a stale request's error message is
                // still shown.
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void onLoad() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Assumes 10 records per page. With totalNum 25: on page 1, 20-25=-5 loads page 2;
                // on page 2, 30-25=5 loads page 3; on page 3, 40-25=15 stops with the done
                // message.
                if ((currentPage + 1) * 10 - totalNum < 10) {
                    currentPage++;
                    loadYingXiangList();
                } else {
                    ViewInject.toast("数据已加载完！");
                }
                // The loading indicator is cleared as soon as the request starts, not when its
                // response arrives.
                refreshLayout.setLoading(false);
            }
        }, 3000);

    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bumping loadSeq before clearing keeps any still-pending load-more response from
                // refilling the cleared list.
                loadSeq++;
                mDatas.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadYingXiangList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }
}
