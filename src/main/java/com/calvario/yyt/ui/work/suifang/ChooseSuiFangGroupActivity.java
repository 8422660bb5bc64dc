/*
 * Loads follow-up issues, each carrying its own list of groups, into an expandable list and
 * returns the tapped group together with its issue. groupIssueArray holds the issues, which are
 * the group rows. itemArray holds each issue's child list in the same order, so index i in both
 * lists refers to the same issue. The adapter is built once on these lists, which are later
 * refilled in place. The load starts at the end of initWidget and uses the manager that initData
 * creates.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChooseSuiFangGroupActivity extends BaseActivity {
    SuiFangAdapter adapter;
    SuiFangManager manager;
    @BindView(click = true,id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false,id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true,id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.lv_suifang)
    ExpandableListView lvSuiFang;
    /**
     * Kept index-aligned with itemArray, since child clicks look up both lists by groupPosition.
     */
    private List<SuiFangIssueItem> groupIssueArray=new ArrayList<>();
    List<List<SuiFangGroupItem>> itemArray=new ArrayList<>();
    private List<SuiFangGroupItem> mSuiFangGroupData=new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_choose_sui_fang_group);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont=Typeface.createFromAsset(ChooseSuiFangGroupActivity.this.getAssets(),"iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTextView.setText("选择随访分组");

        adapter=new SuiFangAdapter(groupIssueArray,itemArray,this);
        lvSuiFang.setAdapter(adapter);
        setListeners();
        loadSuiFangData();
    }
    private void setListeners() {
        lvSuiFang.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour to
                // ExpandableListView.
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
                Intent intent = getIntent();
                // The cast to Serializable selects that putExtra overload for the issue. Both the
                // issue and the group come from the same groupPosition.
                intent.putExtra("chooseIssue", (Serializable)groupIssueArray.get(groupPosition));
                intent.putExtra("chooseGroup", itemArray.get(groupPosition).get(childPosition));
                setResult(Activity.RESULT_OK, intent);
                finish();
                // The result is set and the activity finishing before the click is reported as
                // unhandled.
                return false;
            }
        });

    }
    @Override
    public void initData() {
        super.initData();
        manager=new SuiFangManager(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;

        }
    }

    private void loadSuiFangData(){
        manager.getAllList(new SuiFangManager.onAllSuiFangManagerListener() {
            @Override

            public void onSuccess(Object object) {
                // updataIssueList clears the lists in the same posted step that notifies the adapter.
                List<SuiFangIssueItem> IssueArray = (List<SuiFangIssueItem>) object;
                updataIssueList(IssueArray);

            }
            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });

    }
    private void updataIssueList(final List<SuiFangIssueItem> items){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                groupIssueArray.clear();
                mSuiFangGroupData.clear();
                itemArray.clear();
                mSuiFangGroupData.clear();
                // A null or empty reply leaves both lists empty, and the adapter then shows no
                // groups.
                if (items!=null && !items.isEmpty()){
                    groupIssueArray.addAll(items);
                    for (int i=0;i<groupIssueArray.size();i++){
                        mSuiFangGroupData.clear();
                        // Adds each issue's getList() in issue order, keeping itemArray aligned
                        // with groupIssueArray.
                        itemArray.add(groupIssueArray.get(i).getList());
                    }

                }
                adapter.notifyDataSetChanged();

            }
        });
    }
}
