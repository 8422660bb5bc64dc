/*
 * Shows the nodes of one follow-up project, identified by the fupid extra, and lets the nodeFlag
 * extra pick what the list does. In node_choose mode a tap sends the tapped node with the furid
 * extra through SuiFangManager.sendExec and then closes the screen. In node_show and node_detail a
 * tap opens MyWebViewActivity with a nodeId. Only node_detail shows the add button and the
 * long-press edit/delete menu. initData must run before initWidget, because the widget setup reads
 * nodeFlag. The node list mNodes is refilled by loadNodes on every onResume, after a
 * pull-to-refresh and after a successful delete.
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
import com.calvario.yyt.data.SuiFangNodeItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class SuiFangProjectNodeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.lv_nodes)
    ListView lvNodes;
    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;

    SuiFangProjectNodeAdapter adapter;
    SuiFangManager suiFangManager;
    private AlertDialog.Builder builder;
    List<SuiFangNodeItem> mNodes = new ArrayList<>();
    /**
     * Project id from the intent. It keys the node list, the create screen and, in node_show mode,
     * the web page.
     */
    String fupid;
    /**
     * Set only when a node is tapped in node_choose mode, from the furid extra at that moment.
     */
    String furid;

    /**
     * Mode string from the intent: node_choose, node_show or node_detail. Any other value makes
     * row taps do nothing and keeps the top button hidden.
     */
    String nodeFlag;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_sui_fang_project_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);

        titleTextView.setText("节点查看");
        // Hidden by default and shown again only for node_detail below. INVISIBLE keeps the
        // button's space in the title bar.
        topButton.setVisibility(View.INVISIBLE);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvNodes);

        // The adapter gets mNodes itself rather than a copy, so loadNodes must refill that list in
        // place instead of assigning a new one.
        adapter = new SuiFangProjectNodeAdapter(this, mNodes);
        lvNodes.setAdapter(adapter);

        // If the nodeFlag extra was missing, initData stored null and this call throws.
        if (nodeFlag.equals("node_detail")) {
            topButton.setVisibility(View.VISIBLE);
            topButton.setText("添加");
            topButton.setTextSize(16);

            lvNodes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showSimpleListDialog(position);
                    // Returning true consumes the long press, so no item click fires after it.
                    return true;
                }
            });
        }

        lvNodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // furid is read here, at tap time, so only this mode needs that extra.
                if (nodeFlag.equals("node_choose")) {
                    furid = getIntent().getStringExtra("furid");
                    sendExec(position);
                } else if (nodeFlag.equals("node_show")) {
                    Intent intent = new Intent(SuiFangProjectNodeActivity.this, MyWebViewActivity.class);
                    intent.putExtra("flag", "follow_node");
                    // This mode passes the project id fupid as nodeId, whichever row was tapped.
                    intent.putExtra("nodeId", fupid);
                    startActivity(intent);
                } else if (nodeFlag.equals("node_detail")) {
                    Intent intent = new Intent(SuiFangProjectNodeActivity.this, MyWebViewActivity.class);
                    intent.putExtra("flag", "follow_node");
                    // Here the tapped node's own funid is sent instead of the project id.
                    intent.putExtra("nodeId", mNodes.get(position).getFunid());
                    startActivity(intent);

                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        suiFangManager = new SuiFangManager(SuiFangProjectNodeActivity.this);
        fupid = getIntent().getStringExtra("fupid");
        nodeFlag = getIntent().getStringExtra("nodeFlag");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up nodes that were added or edited in
        // UpdateSuiFangNodeActivity once the user returns.
        loadNodes();
    }

    @Override
    public void onRefresh() {
        // The reload starts 3000 ms after the pull, and the spinner is cleared right after
        // loadNodes is called, not from its callback.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNodes();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                // Create mode sends only the parent project id, as funfupid, so the new node is
                // tied to this project.
                Intent intent = new Intent(this, UpdateSuiFangNodeActivity.class);
                intent.putExtra("newNodeFlag", "create");
                intent.putExtra("funfupid", fupid);
                startActivity(intent);
                break;
        }
    }

    public void loadNodes() {

        // On success the rows are replaced in place and the empty view follows the new size. On
        // failure the current rows stay and the message is toasted.
        suiFangManager.nodeList(fupid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<SuiFangNodeItem> list = (List<SuiFangNodeItem>) object;
                mNodes.clear();
                mNodes.addAll(list);
                adapter.notifyDataSetChanged();
                // Zero nodes shows the empty view. refreshLayout is made visible only in the other
                // branch and is never hidden here.
                if (mNodes==null || mNodes.size()==0)
                    rlEmptyShow.setVisibility(View.VISIBLE);
                else {
                    rlEmptyShow.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });

    }

    public void sendExec(int position) {
        // The node id comes from the row at the tapped position and furid from the intent. The
        // screen closes after either outcome, once the message is toasted.
        suiFangManager.sendExec(mNodes.get(position).getFunid(), furid,new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
                finish();
            }
        });
    }

    public void deleteNode(final SuiFangNodeItem item) {
        // A successful delete reloads the whole list through loadNodes instead of removing the row
        // locally. A failure only shows the message.
        suiFangManager.nodeDelete(item.getFunid(), new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                loadNodes();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    private void showSimpleListDialog(final int position) {
        // The node is taken at the long press, so a reload before an option is chosen does not
        // change which node is edited or deleted.
        final SuiFangNodeItem item = mNodes.get(position);

        // Each long press builds a new builder, which replaces the one kept in the field.
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);

        final String[] Items = {"编辑", "删除"};

        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is the edit option and 1 the delete option, in the order of Items.
                if (i == 0) {
                    Intent intent = new Intent(SuiFangProjectNodeActivity.this, UpdateSuiFangNodeActivity.class);
                    // Update mode passes the node's id and its current values under keys named
                    // after the getters that supply them.
                    intent.putExtra("newNodeFlag", "update");
                    intent.putExtra("funid", item.getFunid());
                    intent.putExtra("funfupid", item.getFunfupid());
                    intent.putExtra("funtype", item.getFuntype());
                    intent.putExtra("funscore", item.getFunscore());
                    intent.putExtra("funinterval", item.getFuninterval());
                    intent.putExtra("funfucid", item.getFunfucid());
                    intent.putExtra("fucname", item.getFucname());
                    startActivity(intent);
                } else if (i == 1) { //删除节点
                    showDeleteDialog(item);
                }
            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteDialog(final SuiFangNodeItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("您正在删除该条数据，确定删除吗？");
        // Deletion starts only from the positive button. The negative button has no listener and
        // just closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteNode(item);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


}
