/*
 * Shows the user's imaging records in a swipe-menu list with pull-to-refresh and load-more paging,
 * and runs delete, link and unlink actions on them through MedicalRecManager. Rows report action
 * clicks through the handler, which stores the row's maid in aid and then either asks for
 * confirmation or starts ChooseMecActivity to pick a record id into mid. The confirmed or returned
 * action calls the manager and, on success, triggers onRefresh. mDatas is the one list shared with
 * the adapter: resets clear it and bump loadSeq, pages are appended to it, and successful
 * responses carrying an older loadSeq are dropped.
 */
package com.calvario.yyt.ui.work.yingxiang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.YingXiangItem;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class YingXiangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
    /**
     * Request code for choosing a medical record; request codes and the adapter's Message.what
     * codes are separate spaces, so sharing the value 9999 does not clash.
     */
    private static final int CHOOSE_MEC_REQ_CODE = 9999;
    /**
     * The Layout that contains the ListView and empty view.
     */
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    /**
     * Stores the state of the ListView showing.
     */
    private boolean mListShown;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView menuListView;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    /**
     * Same list object the adapter reads; it is created in initData and afterwards cleared and
     * appended to in place, which keeps the adapter in sync.
     */
    List<YingXiangItem> mDatas;
    /**
     * 1-based number of the last page requested.
     */
    private int currentPage = 1;
    /**
     * Total item count reported by the last successful load; onLoad compares pages against it.
     */
    private int totalNum;
    /**
     * Generation counter: each reset bumps it, and a success callback whose captured value differs
     * is discarded, so a slow page from before the reset is not appended to the fresh list.
     */
    private int loadSeq;
    MedicalRecManager medicalRecManager;
    YingXiangAdapter adapter;
    /**
     * mid holds the record id returned by ChooseMecActivity and aid the maid of the row last acted
     * on; the manager calls read both later, after a dialog or activity round trip.
     */
    String mid, aid;
    /**
     * msg.obj is the row position the adapter boxed as an Integer; it indexes mDatas, the same
     * list the adapter read when the row was clicked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Integer integer = (Integer) msg.obj;
            switch (msg.what) {
                case YingXiangAdapter.CLICK_ITEM_UNBIND:
                    Log.i("ClickTAG", "CLICK_ITEM_UNBIND ：integer" + integer);
                    aid = mDatas.get(integer).getMaid();
                    showDialog("unbind");
                    break;
                case YingXiangAdapter.CLICK_ITEM_BIND:
                    Log.i("ClickTAG", "CLICK_ITEM_BIND ：integer" + integer);
                    aid = mDatas.get(integer).getMaid();
                    Intent intent = new Intent(getActivity(), ChooseMecActivity.class);
                    intent.putExtra("goFlag", "back");
                    // The chosen id comes back in onActivityResult, which then performs the link.
                    startActivityForResult(intent, CHOOSE_MEC_REQ_CODE);
                    break;
                case YingXiangAdapter.CLICK_ITEM_DELETE:
                    Log.i("ClickTAG", "CLICK_ITEM_DELETE ：integer" + integer);
                    aid = mDatas.get(integer).getMaid();
                    showDialog("delete");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ying_xiang_list, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        //手动指定子View
        refreshLayout.setChildView(menuListView);
        // Needs mDatas already created, since the adapter keeps this reference and calls size() on
        // it.
        adapter = new YingXiangAdapter(getActivity(), mDatas, handler);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), MyYingXiangDetailActivity.class);
                // The detail screen receives the row's maid under the key pid.
                intent.putExtra("pid", mDatas.get(position).getMaid());
                startActivity(intent);
            }
        });
        initYingXiangData();
    }

    @Override
    protected void initData() {
        super.initData();
        medicalRecManager = new MedicalRecManager(getActivity());
        mDatas = new ArrayList<YingXiangItem>();
        mListShown = false;
    }

    private void initYingXiangData() {
        showList(false);
    }

    /**
     * Changes visibility only when the requested state differs from mListShown, so repeated calls
     * do nothing; showing the list hides the progress container, and hiding it does the reverse.
     */
    private void showList(boolean show) {
        if (mListShown != show) {
            mListShown = show;
            if (show) {
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from page 1 with an emptied list, and the loadSeq bump makes any
        // callback still pending from before the reset be ignored.
        currentPage = 1;
        mDatas.clear();
        loadSeq++;
        adapter.notifyDataSetChanged();
        loadYingXiangList();
    }

    public void loadYingXiangList() {
        // Captured so the success callback can tell whether a reset happened while the request was
        // in flight.
        final int seq = loadSeq;
        medicalRecManager.getYingXiangList(currentPage, new MedicalRecManager.onMedicalRecAllManagerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int total, Object object) {
                if (seq != loadSeq)
                    return;
                totalNum = total;
                List<YingXiangItem> mlist = (List<YingXiangItem>) object;
                // Appended, not replaced: page n adds to pages 1 through n-1 already in the list.
                mDatas.addAll(mlist);
                adapter.notifyDataSetChanged();
                // The empty view shows only when the list is still empty after this page is added.
                if (mDatas != null && mDatas.size() != 0)
                    rlEmptyShow.setVisibility(View.GONE);
                else
                    rlEmptyShow.setVisibility(View.VISIBLE);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                // Toasts the message and reveals the list, leaving mDatas and the empty view as
                // they were.
                ViewInject.toast(msg);
                showList(true);
            }
        });
    }

    @Override
    public void onLoad() {
        // Waits 3 seconds before deciding, then ends the loading indicator right after the request
        // is issued rather than when it answers.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Assumes 10 items per page; the test is the same as currentPage*10 < totalNum.
                // With totalNum 25, page 1 gives 20-25=-5 and page 2 gives 30-25=5, so pages 2 and
                // 3 load; page 3 gives 40-25=15, so the all-loaded toast shows instead.
                if (((currentPage + 1) * 10) - totalNum < 10) {
                    currentPage++;
                    loadYingXiangList();
                } else {
                    ViewInject.toast("数据已加载完！");
                }
                refreshLayout.setLoading(false);
            }
        }, 3000L);
    }

    @Override
    public void onRefresh() {
        // Also called after a successful delete, link or unlink, so those reloads likewise start 3
        // seconds later.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mDatas.clear();
                // Bumped together with the clear, so any page still in flight for the old list is
                // ignored when it returns.
                loadSeq++;
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadYingXiangList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_MEC_REQ_CODE:
                // Any returned intent proceeds, whatever the resultCode; a null intent does
                // nothing.
                if (data != null) {
                    mid = data.getStringExtra("chooseMecId");
                    lindMedical();
                }
                break;
            default:
                break;
        }
    }

    /**
     * type is delete or unbind and picks both the message and the action run on confirmation; any
     * other value gives a dialog with only the title and a confirm button that does nothing.
     */
    private void showDialog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("警告");
        if (type.equals("delete"))
            builder.setMessage("您正在删除该影像信息，确定删除吗？");
        else if (type.equals("unbind"))
            builder.setMessage("您正在取消绑定该病历，确定取消绑定吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // aid is read when the manager call is made, so it is the maid recorded by the
                // latest handler message.
                if (type.equals("delete"))
                    falgMedical();
                else if (type.equals("unbind"))
                    unlinkMedical();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    /**
     * Sends the delete request for aid; on success the list reloads and the returned object is
     * toasted as text, while on failure the message is toasted and the list is left alone.
     */
    public void falgMedical() {
        medicalRecManager.flagMedicalRec(aid, new MedicalRecManager.onMedicalRecManagerListener() {

            @Override
            public void onSuccess(Object object) {
                onRefresh();
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Links aid to mid, so both must already be set; the bind case of the handler sets aid and
     * onActivityResult sets mid just before calling this.
     */
    public void lindMedical() {
        medicalRecManager.linkMedicalRec(aid, mid, new MedicalRecManager.onMedicalRecManagerListener() {

            @Override
            public void onSuccess(Object object) {
                onRefresh();
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Removes the link for aid after the unbind confirmation; success reloads the list and toasts
     * the returned object.
     */
    public void unlinkMedical() {
        medicalRecManager.unlinkMedicalRec(aid, new MedicalRecManager.onMedicalRecManagerListener() {

            @Override
            public void onSuccess(Object object) {
                onRefresh();
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
}
