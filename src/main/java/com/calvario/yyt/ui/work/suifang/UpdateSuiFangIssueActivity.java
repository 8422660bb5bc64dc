/*
 * Creates or renames an issue through SuiFangManager from a name and a short name. The intent's
 * issueFlag picks the mode, and in update mode it also supplies the futid and the texts to
 * prefill. The activity listens to both fields and keeps the submit button disabled while either
 * is empty. On click, the current texts go to taskAdd or taskUpdate, whose success callback shows
 * a toast and closes the screen.
 */
package com.calvario.yyt.ui.work.suifang;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Acts as its own TextWatcher so both fields feed one enable check.
 */
public class UpdateSuiFangIssueActivity extends BaseActivity implements TextWatcher {
    SuiFangManager manager;
    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.btn_create, click = true)
    Button btnCreate;
    @BindView(id = R.id.et_futname)
    EditText etfutName;
    @BindView(id = R.id.et_futsname)
    EditText etfutsName;
    String issueFlag;
    String futname = null;
    String futsname = null;
    /**
     * Set only from the update intent; it identifies the issue that taskUpdate changes.
     */
    String futid = null;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_create_sui_fang_issue);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
        // Registering both fields means editing either one re-evaluates the submit button.
        etfutName.addTextChangedListener(this);
        etfutsName.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        manager = new SuiFangManager(this);
        issueFlag = getIntent().getStringExtra("issueFlag");
        // Any other flag leaves the layout's default texts, and the submit click does nothing.
        if (issueFlag.equals("create")) {
            titleTextView.setText("创建随访课题");
            btnCreate.setText("创建课题");
        } else if (issueFlag.equals("update")) {
            titleTextView.setText("更新随访课题");
            btnCreate.setText("更新课题");
            // The existing names prefill the fields so an update starts from the current values.
            futname = getIntent().getStringExtra("futname");
            futsname = getIntent().getStringExtra("futsname");
            futid = getIntent().getStringExtra("futid");
            etfutName.setText(futname);
            etfutsName.setText(futsname);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_create:
                // Field text is read at click time, replacing any values prefilled from the
                // intent.
                futname = etfutName.getText().toString();
                futsname = etfutsName.getText().toString();
                // Create needs no id, since the new issue is described by its two names alone.
                if (issueFlag.equals("create")) addTask();
                else if(issueFlag.equals("update")) updateTask();
                break;
        }
    }

    /**
     * On success it toasts the result and closes the screen. On failure it toasts the message and
     * stays open for another try.
     */
    public void addTask() {
        manager.taskAdd(futname, futsname, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    /**
     * Sends the futid from the intent with the edited names; the callbacks match addTask.
     */
    public void updateTask() {
        manager.taskUpdate(futid, futname, futsname, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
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
        // Disables the button when either field is empty; for example, clearing the short name
        // disables it even if the name remains.
        if(TextUtils.isEmpty(etfutName.getText().toString()) || TextUtils.isEmpty(etfutsName.getText().toString()))  btnCreate.setEnabled(false);
        else btnCreate.setEnabled(true);
    }
}
