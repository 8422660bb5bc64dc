/*
 * Lets the signed-in user change the password by sending the old and new passwords to
 * SessionManager.update_pwd. The phone field is filled from the stored mobile preference and
 * disabled. The update button first copies both fields into newPwdStr and oldPwdStr through
 * checkInputValid, and only then does updatePWD send them. Success sends the user to LoginActivity
 * and closes both MainActivity and this screen.
 */
package com.calvario.yyt.ui.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.LoginActivity;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.PreferenceUtils;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 更新密码
 */
public class UpdatePwdActivity extends BaseActivity {
    @BindView(id = R.id.btn_update, click = true)
    Button btnUpdate;

    @BindView(id = R.id.et_phone, click = false)
    TextView etPhone;

    @BindView(id = R.id.et_old_pwd, click = true)
    EditText etOldPwd;

    @BindView(id = R.id.et_new_pwd, click = true)
    EditText etNewPwd;

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    /**
     * Refilled by checkInputValid on every update tap, before updatePWD reads them, so they hold
     * the text from the latest tap.
     */
    String newPwdStr;
    String oldPwdStr;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_pwd);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();

        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText(R.string.update_password);
        topButton.setVisibility(View.GONE);
        etPhone.setText(PreferenceUtils.getStringValue("mobile", ""));
        etPhone.setEnabled(false);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_update:
                if (!checkInputValid()) {
                    ViewInject.toast("请填写完整信息");
                } else {
                    updatePWD(oldPwdStr, newPwdStr);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkInputValid() {
        newPwdStr = etNewPwd.getText().toString();
        oldPwdStr = etOldPwd.getText().toString();

        // Only emptiness is checked: a single space passes, and the two passwords are never
        // compared.
        return !TextUtils.isEmpty(newPwdStr)
                && !TextUtils.isEmpty(oldPwdStr);
    }

    private void updatePWD(String oldStr, String newStr) {
        // The progress dialog is dismissed in both callbacks, so it stays up until the server
        // answers.
        showProgressDialog("正在修改...");
        SessionManager.getInstance().update_pwd(oldStr, newStr, new SessionManager.OnUpdateListener() {
            @Override
            public void onSuccess(String info) {
                ViewInject.toast(info);
                dismissProgressDialog();

                Intent mIntent = new Intent(
                        com.calvario.yyt.ui.setting.UpdatePwdActivity.this,
                        LoginActivity.class);
                startActivity(mIntent);
                // After a password change the user must sign in again. LoginActivity is started,
                // and both the static MainActivity.instance and this screen are finished.
                MainActivity.instance.finish();
                UpdatePwdActivity.this.finish();
            }

            @Override
            public void onFailure(String info) {
                // On failure the screen stays open with the typed passwords kept, so the user can
                // correct them and tap again.
                ViewInject.toast(info);
                dismissProgressDialog();
            }
        });
    }

}
