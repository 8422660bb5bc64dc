/*
 * Lets the user drill down a tree of regions and hospitals held by GlobelDataCenter, one level at
 * a time in a single ListView. mCurrentNode is the node whose children are listed. showNode
 * replaces it and rebuilds mNames, the adapter's backing list, so list positions match child
 * indexes. Tapping a childless node returns its id and text as hospitalid and hospitalname with
 * RESULT_OK, and tapping any other node descends into it. Back, from the button or the system key,
 * climbs one level and closes the screen only at the top.
 */
package com.calvario.yyt.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.IconTreeItemHolder;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 选择医院：逐级展开地区/医院树，选中叶子节点后返回hospitalid和hospitalname
 */
public class TreeChooseActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.lv_tree)
    ListView lvTree;

    // 当前显示的是这个节点的子节点
    private TreeNode mCurrentNode;
    /**
     * The adapter's backing list. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<String> mNames = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_tree_choose);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        // Starts at the tree's top node. showNode in initWidget then lists its children.
        mCurrentNode = GlobelDataCenter.create(MyApplication.getContext()).getmHospitalTreeList();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
        lvTree.setAdapter(mAdapter);
        lvTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCurrentNode's children directly, because showNode fills
                // mNames in the same order.
                TreeNode node = mCurrentNode.getChildren().get(position);
                // Any node with no children counts as a hospital, whatever its depth in the tree.
                if (node.getChildren().isEmpty()) {
                    IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) node.getValue();
                    Intent data = new Intent();
                    data.putExtra("hospitalid", item.id);
                    data.putExtra("hospitalname", item.text);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showNode(node);
                }
            }
        });
        // Must run after mAdapter exists, since showNode notifies it.
        showNode(mCurrentNode);
    }

    private void showNode(TreeNode node) {
        mCurrentNode = node;
        mNames.clear();
        for (TreeNode child : node.getChildren()) {
            mNames.add(((IconTreeItemHolder.IconTreeItem) child.getValue()).text);
        }
        mAdapter.notifyDataSetChanged();
        // A node without a value gets the fixed title. Every other level shows the node's own text
        // as the title.
        if (node.getValue() == null) {
            titleTextView.setText("选择医院");
        } else {
            titleTextView.setText(((IconTreeItemHolder.IconTreeItem) node.getValue()).text);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                // Routed through onBackPressed, so the on-screen button climbs levels the same way
                // as the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 返回上一级，已在最上一级时关闭
        if (mCurrentNode.getParent() != null) {
            showNode(mCurrentNode.getParent());
        } else {
            super.onBackPressed();
        }
    }
}
