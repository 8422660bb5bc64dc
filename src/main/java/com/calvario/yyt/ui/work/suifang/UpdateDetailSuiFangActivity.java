/*
 * Shows one medical record's patient details and its follow-up plans, and opens
 * UpdateSuiFangActivity either to edit a plan or to create one for the record. The record arrives
 * as the serialized medicalRec extra and fills the header in initData. The plans are fetched by
 * the separate mrid extra and refilled in place on every onResume, so edits made on the next
 * screen appear on return. Both the list tap and the add button read medicalRec, so that extra
 * must be present.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class UpdateDetailSuiFangActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.tv_add)
    TextView tvAdd;
    @BindView(click = true, id = R.id.rl_suifang_medical)
    RelativeLayout rlMedical;
    @BindView(id = R.id.tv_suifang_medical_icon)
    TextView tvMedicalIcon;
    @BindView(id = R.id.tv_suifang_patient_name)
    TextView tvPatientName;
    @BindView(id = R.id.tv_suifang_time)
    TextView tvPatientTime;
    @BindView(id = R.id.tv_suifang_phone)
    TextView tvPatientPhone;
    @BindView(id = R.id.lv_suifang_project)
    ListView lvsfProject;

    DetailSuifangPlanAdapter adapter;

    SuiFangManager suiFangManager;
    String mrid;
    /**
     * Used both for the record date in the header and for the start date passed to the edit
     * screen.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    MedicalRec medicalRec;
    /**
     * The same list object the adapter holds; loadProjectList clears and refills it.
     */
    List<SuiFangMrPlanItem> projectList = new ArrayList<>();
    String furid = null;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_detail_sui_fang);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setVisibility(View.GONE);
        backButton.setTypeface(iconfont);
        tvMedicalIcon.setTypeface(iconfont);
        tvMedicalIcon.setText(R.string.right_icon);

        adapter = new DetailSuifangPlanAdapter(UpdateDetailSuiFangActivity.this, projectList);
        lvsfProject.setAdapter(adapter);

        lvsfProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UpdateDetailSuiFangActivity.this, UpdateSuiFangActivity.class);
                // Update mode identifies the plan by furid. The other extras are display strings
                // built from the plan and the record.
                intent.putExtra("suifangFlag", "update");
                intent.putExtra("furid", projectList.get(position).getFurid());
                // Joins the two names with a hyphen, so names A and B give "A-B".
                intent.putExtra("issueGroup", projectList.get(position).getFutsname() + "-" + projectList.get(position).getFugsname());
                intent.putExtra("medicalChoose", medicalRec.getMrname());
                intent.putExtra("projectChoose", projectList.get(position).getFupsname());
                // The plan date is formatted to text here, so the next screen receives a string
                // rather than a date.
                String startDate = sdf.format(projectList.get(position).getFurdate());
                intent.putExtra("startTime", startDate);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        suiFangManager = new SuiFangManager(this);
        mrid = getIntent().getStringExtra("mrid");
        // If this extra is missing, medicalRec is null and the next line throws.
        medicalRec = (MedicalRec) getIntent().getSerializableExtra("medicalRec");

        // A record with no date shows the fixed placeholder text instead of a formatted date.
        String time = medicalRec.getMrtdate() == null ? "暂未填写" : sdf.format(medicalRec.getMrtdate());
        tvPatientName.setText(medicalRec.getMrname());
        tvPatientTime.setText(time);
        tvPatientPhone.setText(medicalRec.getMrphone());


    }

    public void loadProjectList() {

        // Success replaces the rows in place, while failure keeps the current rows and toasts the
        // message.
        suiFangManager.mrPlanList(mrid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<SuiFangMrPlanItem> list = (List<SuiFangMrPlanItem>) object;
                projectList.clear();
                projectList.addAll(list);
                adapter.notifyDataSetChanged();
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
        // This also performs the first load, because initData does not fetch the list.
        loadProjectList();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;

            // The add button starts a new plan for this record.
            case R.id.tv_add:
                createByMedical();
                break;
        }
    }

    public void createByMedical() {
        Intent intent = new Intent(this, UpdateSuiFangActivity.class);
        // Create mode sends the record's name and the mrid taken from medicalRec, not the mrid
        // extra used for listing.
        intent.putExtra("suifangFlag", "createByMedical");
        intent.putExtra("medicalName", medicalRec.getMrname());
        intent.putExtra("mrid", medicalRec.getMrid());
        startActivity(intent);
    }

}
