/*
 * Lists follow-up plans with checkboxes, lets several be ticked, and returns their fupid values as
 * one comma-ended string plus the count. Ticks are kept in two places: the adapter's
 * position-keyed map, and mrPositions, which holds the item objects. Both are updated in the same
 * click handler. The plan list is requested at the end of initWidget with the manager created in
 * initData, and it is refilled in place into mProjects, which the adapter shares.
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
import com.calvario.yyt.data.SuiFangProjectItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChooseSuiFangProjectActivity extends BaseActivity {
    SuiFangProjectAdapter adapter;
    SuiFangManager suiFangManager;
    @BindView(click = true,id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false,id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true,id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.lv_project)
    ListView lvProject;
    @BindView(click = true,id = R.id.tv_choose_project)
    TextView tvChooseProject;
    List<SuiFangProjectItem> mProjects=new ArrayList<>();
    /**
     * Holds the ticked plan objects in click order; removal relies on the items' equals.
     */
    List<SuiFangProjectItem> mrPositions=new ArrayList<>();
    /**
     * Grows on each click of the choose button by appending each chosen fupid and a comma; for
     * example, plans 3 and 7 give "3,7,".
     */
    String chooseProjectID="";
    /**
     * Incremented on each tick and decremented on each untick, so it tracks how many rows are
     * ticked.
     */
    private int checkNum;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_sui_fang_project_choose);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont=Typeface.createFromAsset(ChooseSuiFangProjectActivity.this.getAssets(),"iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        titleTextView.setText("选择方案");
        topButton.setVisibility(View.INVISIBLE);
        adapter=new SuiFangProjectAdapter(this,mProjects,"show_chooose");
        lvProject.setAdapter(adapter);
        lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuiFangProjectAdapter.ViewHolder holder = (SuiFangProjectAdapter.ViewHolder) view.getTag();
                // Flips the row's checkbox first; its new state then decides whether the plan is
                // added or removed.
                holder.cbChoose.toggle();
                // The position-keyed map lets the adapter redraw the tick when the row view is
                // reused.
                SuiFangProjectAdapter.getIsSelected().put(position, holder.cbChoose.isChecked());
                if (holder.cbChoose.isChecked()){
                    checkNum++;
                    mrPositions.add(mProjects.get(position));
                }else {
                    checkNum--;
                    // Removes the first element equal to the tapped plan.
                    mrPositions.remove(mProjects.get(position));
                }
            }
        });

            // The adapter is attached before the request, so the success callback always has an
            // adapter to notify.
            loadProjectList();

    }
    @Override
    public void initData() {
        super.initData();
        suiFangManager=new SuiFangManager(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_choose_project:
                for (int i=0;i<mrPositions.size();i++){
                    String projectid=mrPositions.get(i).getFupid();
                    chooseProjectID+=projectid+",";
                }
                Intent intent = getIntent();
                intent.putExtra("chooseProject",chooseProjectID);
                // The count is sent as a string, for example "2".
                intent.putExtra("chooseProjectNum",""+checkNum);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void loadProjectList(){
        suiFangManager.planList("1", new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The clear comes first so each successful load replaces the list instead of
                // appending to it.
                mProjects.clear();
                List<SuiFangProjectItem> items=(List<SuiFangProjectItem>)object;
                mProjects.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }
}
