/*
 * Creates or edits a group through SuiFangManager from two text fields, a name and a short name.
 * With groupFlag "create", the issue row is shown and a group can be added only after
 * ChooseSuiFangIssueActivity returns an issue id. With "update", the row is hidden and the fields
 * and fugid come from the intent. The activity watches both fields itself and disables the submit
 * button while either is empty. A successful call shows a toast and closes the screen.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Acts as its own TextWatcher so one afterTextChanged can check both fields together.
 */
public class UpdateSuiFangGroupActivity extends BaseActivity implements TextWatcher {
    SuiFangManager manager;
    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.btn_create, click = true)
    Button btnCreate;
    @BindView(id = R.id.et_fugname)
    EditText etfugName;
    @BindView(id = R.id.et_fugsname)
    EditText etfugsName;
    @BindView(id = R.id.tv_issue)
    TextView tvIssue;
    @BindView(id = R.id.top_bar1,click = true)
    RelativeLayout rlChooseIssue;

    String groupFlag;
    /**
     * Set only by onActivityResult; while null, create mode refuses to submit.
     */
    String fugfutid = null;
    String fugname = null;
    String fugsname = null;
    /**
     * Comes only from the update intent and identifies the group to change.
     */
    String fugid = null;

    private static final int CHOOSE_ISSUE = 0;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_create_sui_fang_group);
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
        // Both fields share this listener, which is why afterTextChanged reads both EditTexts
        // instead of its argument.
        etfugName.addTextChangedListener(this);
        etfugsName.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        manager = new SuiFangManager(this);
        groupFlag = getIntent().getStringExtra("groupFlag");
        // Any flag other than "create" or "update" leaves the layout's default texts, and the
        // submit click does nothing.
        if (groupFlag.equals("create")) {
            titleTextView.setText("创建随访分组");
            btnCreate.setText("创建分组");
            rlChooseIssue.setVisibility(View.VISIBLE);
        } else if (groupFlag.equals("update")) {
            titleTextView.setText("更新随访分组");
            btnCreate.setText("更新分组");
            // The issue row is hidden in update mode, so a group's issue cannot be changed here.
            rlChooseIssue.setVisibility(View.GONE);
            fugname = getIntent().getStringExtra("fugname");
            fugsname = getIntent().getStringExtra("fugsname");
            fugid = getIntent().getStringExtra("fugid");

            etfugName.setText(fugname);
            etfugsName.setText(fugsname);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.top_bar1:
                Intent intent = new Intent(this, ChooseSuiFangIssueActivity.class);
                startActivityForResult(intent, CHOOSE_ISSUE);
                break;
            case R.id.btn_create:
                // Current field text replaces any values prefilled from the intent before the
                // request is sent.
                fugname = etfugName.getText().toString();
                fugsname = etfugsName.getText().toString();
                if (groupFlag.equals("create")) {
                    // Only the issue choice is checked here; empty names are handled by the button
                    // state from afterTextChanged.
                    if (fugfutid != null) addGroup();
                    else ViewInject.toast("请选择课题");
                } else if (groupFlag.equals("update")) updateGroup();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply keeps any earlier issue choice.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_ISSUE && data != null) {
            SuiFangIssueItem item = (SuiFangIssueItem) data.getSerializableExtra("chooseIssue");
            fugfutid = item.getFutid();
            tvIssue.setText(item.getFutsname());
        }
    }

    /**
     * On success it toasts the result and closes the screen. On failure it toasts the message and
     * keeps the entered values for a retry.
     */
    public void addGroup() {
        manager.groupAdd(fugfutid, fugname, fugsname, new SuiFangManager.onSuiFangManagerListener() {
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
     * Sends fugid from the intent with the edited names; the callbacks behave as in addGroup.
     */
    public void updateGroup() {
        manager.groupUpdate(fugid, fugname, fugsname, new SuiFangManager.onSuiFangManagerListener() {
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
        // The button is enabled only when both fields are non-empty. A name "A" with an empty
        // short name disables it, while a lone space counts as text.
        if(TextUtils.isEmpty(etfugName.getText().toString()) || TextUtils.isEmpty(etfugsName.getText().toString()))  btnCreate.setEnabled(false);
        else btnCreate.setEnabled(true);
    }
}
