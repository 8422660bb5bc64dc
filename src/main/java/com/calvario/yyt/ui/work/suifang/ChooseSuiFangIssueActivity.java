/*
 * Shows the follow-up issues in a single-choice list; tapping one returns that SuiFangIssueItem as
 * the "chooseIssue" extra and closes the screen. The load starts in initData, while the adapter is
 * created in initWidget. Because the success callback notifies that adapter, it relies on
 * initWidget having run by the time the reply arrives. The datas list is shared with the adapter
 * and is refilled in place.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChooseSuiFangIssueActivity extends BaseActivity {
    ChooseSuiFangIssueAdapter adapter;
    SuiFangManager manager;
    @BindView(click = true,id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false,id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true,id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.lv_issue)
    ListView lvIssue;
    /**
     * The adapter is built on this list object, so the load clears and refills it in place instead
     * of replacing it.
     */
    List<SuiFangIssueItem> datas=new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_choose_sui_fang_issue);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont=Typeface.createFromAsset(ChooseSuiFangIssueActivity.this.getAssets(),"iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        titleTextView.setText("选择随访课题");
        adapter=new ChooseSuiFangIssueAdapter(this,datas);
        lvIssue.setAdapter(adapter);

        lvIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // Returns the item at the tapped position of datas, which is the same list the
                // adapter displays.
                intent.putExtra("chooseIssue", datas.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }
    @Override
    public void initData() {
        super.initData();
        manager=new SuiFangManager(this);
        loadTaskList();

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

    public void loadTaskList(){
        manager.getIssueList(new SuiFangManager.onAllSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<SuiFangIssueItem> items=(List<SuiFangIssueItem>)object;
                // Clearing before adding replaces the previous contents instead of appending a
                // second copy.
                datas.clear();
                datas.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure only the message is shown as a toast, and the list keeps its current
                // items.
                ViewInject.toast(msg.toString());
            }
        });
    }
}
