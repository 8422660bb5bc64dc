/*
 * Edits a consultation report. initData reads the consultation id and the existing text from the
 * starting intent, and initWidget puts that text in the editor. The top button sends the edited
 * text through ConsultationManager and returns it as the activity result on success.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 会诊报告编辑页面：编辑 "mcireport"，保存时提交会诊 "mcid" 的报告，成功后以 "backcireport" 交回新报告。
 */
public class HuiZhenReportActivity extends BaseActivity {
    @BindView(id = R.id.ll_top_title)
    TextView titleTv;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.et_report)
    EditText etReport;

    /**
     * Both come from the intent in initData; mcireport is null when that extra is absent, and
     * setText shows null as empty.
     */
    String mcid;
    String mcireport;
    ConsultationManager consultationManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_report);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
        mcid = getIntent().getStringExtra("mcid");
        mcireport = getIntent().getStringExtra("mcireport");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setText("保存");
        titleTv.setText("编辑会诊报告");
        etReport.setText(mcireport);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                saveReport();
                break;
        }
    }

    private void saveReport() {
        // Captured once as final, so the callback returns exactly the text that was submitted,
        // even if the editor changes while the request is pending.
        final String cireport = etReport.getText().toString();
        consultationManager.reportConsultation(mcid, cireport, new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Toasts the success object's text, then returns RESULT_OK with the report under
                // backcireport and closes; the caller reads that extra from the result intent.
                ViewInject.toast(object.toString());
                Intent intent = new Intent();
                intent.putExtra("backcireport", cireport);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the screen stays open with the edits intact, so saving can be tried
                // again.
                ViewInject.toast(msg);
            }
        });
    }
}
