/*
 * Shows a form for creating or editing a follow-up plan's name, short name and public flag, and
 * submits it through SuiFangManager. initData picks create or update mode from the "planFlag"
 * extra and, in update mode, fills the fields and the switch from the intent. One shared
 * TextWatcher enables the submit button only while both text fields are non-empty, and the switch
 * listener keeps fuppublic at "1" or "0". On submit the fields are read again and sent to planAdd
 * or planUpdate.
 */
package com.calvario.yyt.ui.work.suifang;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class UpdateSuiFangPlanActivity extends BaseActivity implements TextWatcher {

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.et_fupname)
    TextView etFupname;
    @BindView(id = R.id.et_fupsname)
    EditText etFupsname;

    @BindView(id = R.id.btn_create, click = true)
    Button btnCreate;

    @BindView(id = R.id.switch_fuppublic)
    Switch switchFuppublic;

    /**
     * fuppublic starts at "0", so a new plan is sent as not public unless the switch is turned on;
     * fuplable has no input of its own and is copied from the short name on submit.
     */
    String fupname, fupsname, fuplable, fuppublic = "0";

    String planFlag;
    /**
     * Set only in update mode, where it names the plan that planUpdate changes.
     */
    String fupid;

    SuiFangManager manager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_sui_fang_plan);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);

        // Both fields share this activity as their watcher, so a change to either one rechecks
        // both in afterTextChanged.
        etFupname.addTextChangedListener(this);
        etFupsname.addTextChangedListener(this);

        switchFuppublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    fuppublic = "1";
                }else{
                    fuppublic = "0";
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        manager = new SuiFangManager(this);
        planFlag = getIntent().getStringExtra("planFlag");
        if(planFlag.equals("create")){
            titleTextView.setText("创建随访方案");
            btnCreate.setText("创建方案");
        }else if(planFlag.equals("update")){
            titleTextView.setText("更新随访方案");
            btnCreate.setText("更新方案");
            fupid = getIntent().getStringExtra("fupid");

            fupname = getIntent().getStringExtra("fupname");
            fupsname = getIntent().getStringExtra("fupsname");
            fuppublic = getIntent().getStringExtra("fuppublic");

            etFupname.setText(fupname);
            etFupsname.setText(fupsname);
            // A value other than "1" or "0" leaves the switch in its layout state while fuppublic
            // keeps the raw value from the intent.
            if(fuppublic.equals("1")){
                switchFuppublic.setChecked(true);
            }else if(fuppublic.equals("0")){
                switchFuppublic.setChecked(false);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_create:
                // Read from the views at click time so edits made after initData are the ones
                // sent.
                fupname = etFupname.getText().toString();
                fupsname = etFupsname.getText().toString();
                fuplable = fupsname;
                if(planFlag.equals("create")){
                    addPlan();
                }else if(planFlag.equals("update")){
                    updatePlan();
                }
                break;
        }
    }

    public void addPlan() {
        // planAdd gets the short name twice, once as fupsname and once as the label; the screen
        // closes only on success.
        manager.planAdd(fupname, fupsname, fuplable, fuppublic, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                UpdateSuiFangPlanActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    public void updatePlan() {
        // fupid picks the plan to change; no label is passed here, unlike in addPlan.
        manager.planUpdate(fupid, fupname, fupsname, fuppublic, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                UpdateSuiFangPlanActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields must hold text: a name of "A" with an empty short name disables the button.
        if(!TextUtils.isEmpty(etFupname.getText().toString()) && !TextUtils.isEmpty(etFupsname.getText().toString())){
            btnCreate.setEnabled(true);
        }else{
            btnCreate.setEnabled(false);
        }
    }
}
