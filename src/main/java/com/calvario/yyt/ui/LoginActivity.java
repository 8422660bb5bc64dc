/*
 * Drives sign-in as a chain of asynchronous callbacks. login() checks the input and calls
 * SessionManager.login. On success it stores the account, the password and the auto-login flag,
 * then loadUser fetches the user. loadData then waits for the shared base data before skipActivity
 * opens MainActivity. One progress dialog spans the whole chain, and each failure path that ends
 * the chain closes it and toasts the error.
 */
package com.calvario.yyt.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvario.yyt.AppConfig;
import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.GlobelDataCenter;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.PreferenceUtils;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 登录：登录 → 获取用户信息 → 加载基础数据 → 主界面
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";

    @BindView(id = R.id.et_mobile)
    private EditText etMobile;

    @BindView(id = R.id.et_password)
    private EditText etPassword;

    @BindView(id = R.id.btn_login, click = true)
    private Button btnLogin;

    @BindView(id = R.id.tv_register, click = true)
    private TextView tvRegister;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_login);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        // 注册也要用医院、科室、职称：打开即加载基础数据，登录时的load接替正在进行的加载
        GlobelDataCenter.create(MyApplication.getContext()).load(null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // 上次登录的账号和密码（退出登录时密码已清空）
        etMobile.setText(PreferenceUtils.getStringValue(AppConfig.USER_ACCOUNT, ""));
        etPassword.setText(PreferenceUtils.getStringValue(AppConfig.USER_PWD, ""));
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the two views bound with click = true reach this switch.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterStep1Activity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // The mobile number is trimmed but the password is taken as typed, so leading or trailing
        // spaces stay part of it.
        final String mobile = etMobile.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // If either field is empty, nothing else happens: no request is sent and no dialog opens.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            ViewInject.toast("请输入手机号和密码！");
            return;
        }
        Account user = new Account();
        user.setUaccount(mobile);
        user.setUpassword(password);
        // The country code is fixed at +86 for every login.
        user.setNation("+86");
        // The dialog stays up through login, getuser and the data load, so every exit from the
        // chain must dismiss it.
        showProgressDialog("正在登录...");
        SessionManager.getInstance().login(user, new SessionManager.OnLoginListener() {
            @Override
            public void onSuccess(Account account) {
                // Saved only after the server accepts them, so initWidget refills the fields next
                // time; a failed login leaves the previous values in place.
                PreferenceUtils.setStringValue(AppConfig.USER_ACCOUNT, mobile);
                PreferenceUtils.setStringValue(AppConfig.USER_PWD, password);
                PreferenceUtils.setAutoLogin(true);
                // Continues the chain rather than opening the main screen directly.
                loadUser();
            }

            @Override
            public void onFailure(String e) {
                dismissProgressDialog();
                ViewInject.toast(e);
            }
        });
    }

    /**
     * 只有getuser保存userid和usersig，主界面要用
     */
    private void loadUser() {
        SessionManager.getInstance().getuser(new SessionManager.OnUserListener() {
            @Override
            public void onSuccess(Account u) {
                loadData();
            }

            @Override
            public void onFailure(String e) {
                dismissProgressDialog();
                ViewInject.toast(e);
            }
        });
    }

    /**
     * 加载科室、职称、医院等基础数据后进入主界面
     */
    private void loadData() {
        GlobelDataCenter.create(MyApplication.getContext()).load(new GlobelDataCenter.GlobelDataLoadCallback() {
            @Override
            public void onFinish() {
                dismissProgressDialog();
                skipActivity(LoginActivity.this, MainActivity.class);
            }

            // The dialog is not dismissed on this path, so the screen keeps waiting until onFinish
            // closes it.
            @Override
            public void onFailure(String string) {
                // 正在加载中：本回调接替等待中的onFinish
                Log.i(TAG, string);
            }
        });
    }
}
