/*
 * Lists the follow-up plans of one medical record, keyed by the mrid extra, so that one can be
 * chosen for sending. A tap opens SuiFangProjectNodeActivity in node_choose mode with that plan's
 * project id and plan id, then closes this screen. The list is fetched once, from initData, and is
 * not reloaded on resume.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class SuiFangProjectSendActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.lv_projects)
    ListView lvProjects;

    DetailSuifangPlanAdapter adapter;
    SuiFangManager suiFangManager;
    /**
     * Shared with the adapter, so loadProjectList refills this same list object.
     */
    List<SuiFangMrPlanItem> projectList = new ArrayList<SuiFangMrPlanItem>();
    String mrid;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_sui_fang_project_send);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);

        titleTextView.setText("随访方案");
        // widgetClick has no case for the right title button, so it is removed from the layout
        // with GONE.
        topButton.setVisibility(View.GONE);

        adapter = new DetailSuifangPlanAdapter(SuiFangProjectSendActivity.this, projectList);
        lvProjects.setAdapter(adapter);

        lvProjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SuiFangProjectSendActivity.this, SuiFangProjectNodeActivity.class);
                intent.putExtra("nodeFlag", "node_choose");
                // getFurfupid goes in as fupid, the project whose nodes get listed. getFurid goes
                // in as furid, which the node screen sends along with the chosen node.
                intent.putExtra("fupid", projectList.get(position).getFurfupid());
                intent.putExtra("furid", projectList.get(position).getFurid());
                startActivity(intent);
                // Because this screen finishes here, backing out of the node screen skips this
                // list.
                finish();
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        suiFangManager = new SuiFangManager(SuiFangProjectSendActivity.this);
        mrid = getIntent().getStringExtra("mrid");
        // The success callback uses adapter, which initWidget creates, so a reply must not arrive
        // before the widgets are set up.
        loadProjectList();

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

    public void loadProjectList() {

        suiFangManager.mrPlanList(mrid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The unchecked cast relies on the manager returning a List of SuiFangMrPlanItem
                // for this call.
                List<SuiFangMrPlanItem> list = (List<SuiFangMrPlanItem>) object;
                projectList.clear();
                projectList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            // On failure the list is left as it was and the message is shown.
            @Override
            public void onFailure(String msg) {
                Toast.makeText(SuiFangProjectSendActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
