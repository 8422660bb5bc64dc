/*
 * Shows one patient's follow-up details. The header is filled from the MedicalRec carried by the
 * hosting activity's intent, and the list below holds that record's plan items, fetched through
 * SuiFangManager by mrid. onCreateView inflates the layout and wires the views, then calls
 * initWidget before initData so that the adapter exists when the reply from loadProjectList
 * arrives. projectList is the same list object the adapter reads, so each reply refills it in
 * place and notifies the adapter. Tapping a plan item opens its record by furid, and tapping the
 * medical-record row opens a web view for the same mrid.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.SuiFangMrPlanItem;
import com.calvario.yyt.ui.MyWebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 随访方案详情 - {@link #projectList} 项目信息
 */
public class DetailSuiFangPlanFragment extends Fragment implements View.OnClickListener {
    View frgView;
    /**
     * Formats dates as a four-digit year, a month and a day joined by hyphens. It is used for the
     * header date.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    @BindView(id = R.id.tv_suifang_medical_icon)
    TextView tvMedicalIcon;
    @BindView(id = R.id.tv_suifang_patient_name) TextView tvPatientName;
    @BindView(id = R.id.tv_suifang_time) TextView tvPatientTime;
    @BindView(id = R.id.tv_suifang_phone) TextView tvPatientPhone;
    @BindView(click = true, id = R.id.rl_suifang_medical) RelativeLayout rlMedical;
    @BindView(id = R.id.lv_suifang_project) ListView lvsfProject;

    DetailSuifangPlanAdapter adapter;

    SuiFangManager suiFangManager;
    /**
     * Shared by reference with the adapter. It must be changed in place with clear and addAll,
     * never reassigned, or the list view keeps showing the old object.
     */
    List<SuiFangMrPlanItem> projectList = new ArrayList<>();
    String mrid;
    MedicalRec medicalRec;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgView = inflater.inflate(R.layout.fragment_detail_sui_fang, container, false);
        // Loaded from assets each time the view is created. Only the medical icon uses it here.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");

        // The views are looked up from the inflated layout here, so they are non-null before
        // initWidget and initData use them.
        tvMedicalIcon = (TextView) frgView.findViewById(R.id.tv_suifang_medical_icon);
        tvPatientName = (TextView) frgView.findViewById(R.id.tv_suifang_patient_name);
        tvPatientTime = (TextView) frgView.findViewById(R.id.tv_suifang_time);
        tvPatientPhone = (TextView) frgView.findViewById(R.id.tv_suifang_phone);
        rlMedical = (RelativeLayout) frgView.findViewById(R.id.rl_suifang_medical);
        lvsfProject = (ListView) frgView.findViewById(R.id.lv_suifang_project);

        tvMedicalIcon.setTypeface(iconfont);
        tvMedicalIcon.setText(R.string.right_icon);
        rlMedical.setOnClickListener(this);

        // Must run before initData, because initData ends by requesting the list and that
        // request's success handler calls adapter.notifyDataSetChanged.
        initWidget();

        initData();
        return frgView;
    }

    public void initWidget() {
        adapter = new DetailSuifangPlanAdapter(getActivity(), projectList);
        lvsfProject.setAdapter(adapter);

        lvsfProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SuiFangDetailRecordActivity.class);
                // position indexes projectList directly, which matches the adapter rows because
                // both use the same list.
                intent.putExtra("furid", projectList.get(position).getFurid());
                startActivity(intent);
            }
        });
    }

    public void initData() {
        suiFangManager = new SuiFangManager(getActivity());
        // Both extras come from the hosting activity's intent, not from fragment arguments.
        // medicalRec must be present, since its getters are called without a null check.
        mrid = getActivity().getIntent().getStringExtra("mrid");
        medicalRec = (MedicalRec) getActivity().getIntent().getSerializableExtra("medicalRec");

        tvPatientName.setText(medicalRec.getMrname());
        tvPatientPhone.setText(medicalRec.getMrphone());
        // A missing mrtdate shows a fixed placeholder text instead of a formatted date.
        if(medicalRec.getMrtdate() != null) {
            String dateFormat = sdf.format(medicalRec.getMrtdate());
            tvPatientTime.setText(dateFormat);
        } else {
            tvPatientTime.setText("暂未填写");
        }

        loadProjectList();
    }

    public void loadProjectList() {
        suiFangManager.mrPlanList(mrid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The reply is cast to a list of plan items. Clearing before addAll replaces the
                // old rows instead of appending, so a repeated load does not duplicate items.
                List<SuiFangMrPlanItem> items = (List<SuiFangMrPlanItem>) object;
                projectList.clear();
                projectList.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the current rows stay as they were and only a toast is shown.
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the medical-record row is registered with this listener, so any other id falls
        // through without action.
        switch (v.getId()) {
            case R.id.rl_suifang_medical:
                Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                intent.putExtra("flag", "case_show");
                // The web view receives the record id under the key cid, together with a case_show
                // flag.
                intent.putExtra("cid", mrid);
                startActivity(intent);
                break;
        }
    }
}
