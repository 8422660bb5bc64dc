/*
 * Lists follow-up plans and lets the user open, edit, delete or create them. loadPlanList fetches
 * the plans through SuiFangManager into mPlans, the list the adapter reads. It runs on every
 * onResume, after a pull-to-refresh and after a successful delete. A tap opens the plan's nodes by
 * fupid, and a long press offers edit or delete, where delete asks for confirmation before calling
 * the server. manager is created in initData and must exist before onResume triggers the first
 * load.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangProjectItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的随访方案
 */
public class MySuiFangPlanActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(click = true, id = R.id.ll_back_btn) TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn) TextView topButton;
    @BindView(click = false, id = R.id.ll_top_title) TextView titleTextView;
    @BindView(id = R.id.myempty_view) RelativeLayout rlEmptyShow;
    @BindView(id = R.id.lv_suifang_plan) ListView lvSuiFangPlan;
    @BindView(id = R.id.swipeRefreshLayout) RefreshLayout refreshLayout;

    /**
     * Holds the most recent option-dialog builder; each long press creates a new one.
     */
    private AlertDialog.Builder builder;
    /**
     * Shared by reference with the adapter and refilled in place, so the adapter sees each reload.
     */
    List<SuiFangProjectItem> mPlans = new ArrayList<>();
    MySuiFangPlanAdapter adapter;

    SuiFangManager manager;

    @Override
    public void setRootView() {
        super.setRootView();

        setContentView(R.layout.activity_my_sui_fang_plan);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        topButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setText("添加");
        topButton.setTextSize(16);
        titleTextView.setText("我的随访方案");

        // 更改刷新view的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvSuiFangPlan);//ListView子视图

        adapter = new MySuiFangPlanAdapter(mPlans, this);
        lvSuiFangPlan.setAdapter(adapter);
        lvSuiFangPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MySuiFangPlanActivity.this,
                        SuiFangProjectNodeActivity.class);
                intent.putExtra("nodeFlag", "node_detail");
                // position indexes mPlans directly, which matches the rows because the adapter was
                // built on the same list.
                intent.putExtra("fupid", mPlans.get(position).getFupid());
                startActivity(intent);
            }
        });
        lvSuiFangPlan.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showSimpleListDialog(view, position);
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });
    }

    private void showSimpleListDialog(final View view, final int position) {
        final SuiFangProjectItem item = mPlans.get(position);
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // Index 0 is edit and index 1 is delete; the click handler below relies on this order.
        final String[] Items = new String[]{"编辑","删除"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == 0) {
                    Intent intent = new Intent(MySuiFangPlanActivity.this,
                            UpdateSuiFangPlanActivity.class);
                    // The edit screen opens in update mode and receives fupid, fupname, fupsname
                    // and fuppublic from the chosen plan.
                    intent.putExtra("planFlag", "update");
                    // The plan is taken from mPlans at the long press, so a reload in between
                    // does not change which plan is used.
                    intent.putExtra("fupid", item.getFupid());
                    intent.putExtra("fupname", item.getFupname());
                    intent.putExtra("fupsname", item.getFupsname());
                    intent.putExtra("fuppublic", item.getFuppublic());
                    startActivity(intent);
                } else if(i == 1) {
                    showDeleteDialog(item);
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Resolves the position against mPlans at call time, then hands off to the item-based dialog.
     */
    private void showDeleteDialog(final int position) {
        showDeleteDialog(mPlans.get(position));
    }

    private void showDeleteDialog(final SuiFangProjectItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("您正在删除该条数据，确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only from the positive button. The negative button has no
                // listener and just closes the dialog.
                deletePlan(item);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void initData() {
        super.initData();

        manager = new SuiFangManager(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                Intent intent = new Intent(this, UpdateSuiFangPlanActivity.class);
                // The same edit screen opens in create mode, with no plan fields passed.
                intent.putExtra("planFlag", "create");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取随访方案列表
     */
    public void loadPlanList() {
        // Each call fetches the full plan list with the argument "0" and replaces the contents of
        // mPlans.
        manager.planList("0", new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Clearing before addAll keeps a reload from duplicating rows. The cast and addAll
                // expect the reply to be a list.
                mPlans.clear();
                List<SuiFangProjectItem> items = (List<SuiFangProjectItem>) object;
                mPlans.addAll(items);
                adapter.notifyDataSetChanged();
                // An empty reply shows the empty view. Otherwise the empty view is hidden and the
                // refresh layout made visible; for example, a reply of two plans hides the empty
                // view.
                if(mPlans==null ||mPlans.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure mPlans keeps its previous rows.
                ViewInject.toast(msg);
            }
        });
    }

    public void deletePlan(final int position) {
        // Looks up the plan by position in mPlans at call time, then deletes it.
        deletePlan(mPlans.get(position));
    }

    private void deletePlan(final SuiFangProjectItem item) {
        manager.planDelete(item.getFupid(), new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The success reply's string form is shown as a toast. The list is then reloaded
                // so the deleted plan disappears.
                ViewInject.toast(object.toString());
                loadPlanList();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here means the list is refreshed each time the activity returns, for example
        // after a plan was created or edited.
        loadPlanList();
    }

    @Override
    public void onRefresh() {
        // Waits 3000 ms, then starts a reload and stops the spinner immediately, without waiting
        // for the reply.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新随访方案列表
                loadPlanList();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }
}
