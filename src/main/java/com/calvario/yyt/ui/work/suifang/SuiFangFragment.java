/*
 * Shows issues as expandable groups, each with its child group items, fetched through
 * SuiFangManager, and lets the user open, edit or delete rows. initWidget wires the refresh layout
 * and the adapter, then starts the first load. Loads are started by that first call, by
 * pull-to-refresh, by onResume and by a successful delete, and all of them go through
 * loadSuiFangData. Its result is copied into groupIssueArray and itemArray on mHandler before the
 * adapter is notified. The two lists stay index-aligned, and the click and long-press handlers
 * rely on that when they turn positions into items.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.message.ChooseMecActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 随访Fragment界面
 */
public class SuiFangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {
    private static String TAG = SuiFangFragment.class.getSimpleName();

    /**
     * Built once over groupIssueArray and itemArray; later loads refill those same lists and call
     * notifyDataSetChanged instead of creating a new adapter.
     */
    SuiFangAdapter  adapter;
    private AlertDialog.Builder builder;

    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;

    @BindView(id = R.id.ll_suifang_show)
    private RelativeLayout rlSuiFangShow;

    @BindView(id = R.id.lv_suifang)
    ExpandableListView lvSuiFang;// 随访所有项目链表

    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;

    /**
     * Records which of the progress container and rlSuiFangShow is visible, so showList only
     * touches the views when the state actually changes.
     */
    private boolean        mListShown;

    /**
     * Issues, one per expandable group, in the order getAllList delivered them.
     */
    private List<SuiFangIssueItem> groupIssueArray = new ArrayList<SuiFangIssueItem>();
    /**
     * Child lists, index-aligned with groupIssueArray: entry i is
     * groupIssueArray.get(i).getList(), added in the same loop.
     */
    List<List<SuiFangGroupItem>> itemArray = new ArrayList<List<SuiFangGroupItem>>();
    private List<SuiFangGroupItem> mSuiFangGroupData = new ArrayList<SuiFangGroupItem>();

    /**
     * Created in initWidget; every load and delete goes through it and answers through listener
     * callbacks.
     */
    SuiFangManager manager;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_sui_fang_ooo, viewgroup, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        manager = new SuiFangManager(getActivity());
        // Set the colors of the SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvSuiFang);
        adapter = new SuiFangAdapter(groupIssueArray, itemArray, getActivity());
        lvSuiFang.setAdapter(adapter);
        // Long presses arrive through the flat ListView listener, so their positions are flat and
        // must be unpacked in onItemLongClickListener.
        lvSuiFang.setOnItemLongClickListener(onItemLongClickListener);
        setListeners();
        // Hides the list behind the progress view and starts the first fetch.
        initSuiFangData();
    }

    private void setListeners() {
        lvSuiFang.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing to ExpandableListView's default
                // handling.
                return false;
            }
        });

        lvSuiFang.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        lvSuiFang.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index itemArray directly, so they must match the
                // data the adapter is showing.
                Intent intent = new Intent(getActivity(), ChooseMecActivity.class);
                intent.putExtra("goFlag", "next_detail");
                intent.putExtra("fugid", itemArray.get(groupPosition).get(childPosition).getFugid());
                // The label joins the issue's futsname and the group's fugsname with a dash; for
                // example, futsname "A" and fugsname "B" give "A-B".
                intent.putExtra("issueGroup", groupIssueArray.get(groupPosition).getFutsname() + "-" + itemArray.get(groupPosition).get(childPosition).getFugsname());
                startActivity(intent);
                return false;
            }
        });

    }

    /**
     * 长按显示编辑删除的对话框
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat position counts every visible header and child row, and
            // getExpandableListPosition turns it into a packed group/child pair. For a group
            // header getPackedPositionChild yields -1, which showSimpleListDialog treats as an
            // issue row.
            long packedPosition = lvSuiFang.getExpandableListPosition(position);
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            showSimpleListDialog(view, groupPosition, childPosition);
            // Returning true consumes the press so it is not also handled as a click.
            return true;
        }
    };

    private void showSimpleListDialog(View view, final int groupPosition, final int childPosition) {
        // The rows are taken at the long press, so a reload before an option is chosen does not
        // change which topic or group is edited or deleted.
        final SuiFangIssueItem issue = groupIssueArray.get(groupPosition);
        final SuiFangGroupItem group = childPosition == -1 ? null : itemArray.get(groupPosition).get(childPosition);
        builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.logo);
        // Index 0 edits and index 1 deletes; onClick matches on these indices, so reordering the
        // array changes what each option does.
        String[] Items = new String[] { "编辑", "删除" };
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    // childPosition -1 means the press hit an issue header, so the issue screen is
                    // opened; otherwise the group screen is opened. Both get the "update" flag and
                    // the row's names and id.
                    if (childPosition == -1) {
                        Intent intent = new Intent(getActivity(), UpdateSuiFangIssueActivity.class);
                        intent.putExtra("issueFlag", "update");
                        intent.putExtra("futname", issue.getFutname());
                        intent.putExtra("futsname", issue.getFutsname());
                        intent.putExtra("futid", issue.getFutid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), UpdateSuiFangGroupActivity.class);
                        intent.putExtra("groupFlag", "update");
                        intent.putExtra("fugname", group.getFugname());
                        intent.putExtra("fugsname", group.getFugsname());
                        intent.putExtra("fugid", group.getFugid());
                        startActivity(intent);
                    }

                } else if (which == 1) {
                    // Deletion needs a second confirmation before any request is sent.
                    showDeleteDialog(issue, group);
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteDialog(final SuiFangIssueItem issue, final SuiFangGroupItem group) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("警告");
        builder.setMessage("您正在删除该条数据，确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the edit branch, a topic row (no group) deletes the whole issue by futid,
                // and a child row deletes one group by fugid.
                if (group == null) {
                    deleteTask(issue.getFutid());
                } else {
                    deleteGroup(group.getFugid());
                }
            }
        });
        // A null listener makes 取消 simply dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Resets to "list hidden" so that the next showList(true) reveals the list.
        mListShown = false;
    }

    private void initSuiFangData() {
        showList(false);
        loadSuiFangData();
    }

    /**
     * Only switches visibility when shown differs from mListShown, so repeated calls with the same
     * value do nothing.
     */
    private void showList(boolean shown) {
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
                rlSuiFangShow.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                rlSuiFangShow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes a whole issue by futid. On success the returned object's text is toasted and the
     * entire list is reloaded; on failure only the message is shown and the list stays as it was.
     */
    public void deleteTask(String futid) {
        manager.taskDelete(futid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                loadSuiFangData();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });

    }

    /**
     * Same flow as deleteTask, but removes a single group by fugid.
     */
    public void deleteGroup(String fugid) {
        manager.groupDelete(fugid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                loadSuiFangData();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });

    }

    /**
     * Fetches every issue together with its child groups and casts the result to a list of
     * SuiFangIssueItem for updataIssueList. On failure it stops the spinner and shows the list
     * through mHandler, so the progress view does not stay up.
     */
    private void loadSuiFangData() {
        manager.getAllList(new SuiFangManager.onAllSuiFangManagerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object object) {
                List<SuiFangIssueItem> IssueArray = (List<SuiFangIssueItem>) object;
                updataIssueList(IssueArray);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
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

    /**
     * Replaces the contents of the shared lists inside one runnable posted to mHandler, so the
     * list changes and the adapter notification happen in the same handler step. A null or empty
     * result clears every list and leaves the view empty.
     */
    private void updataIssueList(final List<SuiFangIssueItem> items) {
        mHandler.post(new Runnable() {
            public void run() {
                groupIssueArray.clear();
                mSuiFangGroupData.clear();
                itemArray.clear();
                mSuiFangGroupData.clear();
                if (items != null && !items.isEmpty()) {
                    groupIssueArray.addAll(items);
                    for (int i = 0; i < groupIssueArray.size(); i++) {
                        mSuiFangGroupData.clear();
                        // Each issue's own child list is appended in the same order, keeping index
                        // i of both lists paired; for example, three issues give three child
                        // lists.
                        itemArray.add(groupIssueArray.get(i).getList());
                    }
                }
                adapter.notifyDataSetChanged();
                showList(true);
            }
        });
    }

    @Override
    public void onLoad() {
        // 上拉加载时的业务逻辑,并没实现
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewInject.toast("数据已加载完！");
                // 加载完数据设置为不加载状态，将加载进度收起来
                refreshLayout.setLoading(false);
            }
        }, 3 * 1000);
    }

    @Override
    public void onRefresh() {
        // 设置下拉刷新时的操作
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSuiFangData();
                refreshLayout.setRefreshing(false);
            }
        }, 3 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this fragment, such as coming back from an edit or detail screen,
        // triggers the delayed reload so that changes made there appear.
        onRefresh();
    }

}
