/*
 * Collects a phone number and an SMS code as the first step of registration. Sending a code and
 * moving on both check the number with RegisterStep2Activity.isMobileNO first. A send asks
 * SessionManager for a "reg" message and shows its reply or error as a toast. Next hands the
 * number and code to step 2 as extras. The static instance is set while the layout is built, so
 * later steps can reach and close this screen.
 */
package com.calvario.yyt.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 注册1：手机号和短信验证码
 */
public class RegisterStep1Activity extends BaseActivity {
    // 注册完成后由第2、3步关闭
    public static RegisterStep1Activity instance = null;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(id = R.id.et_phone)
    private EditText etPhone;
    @BindView(id = R.id.et_verifycode)
    private EditText etVerifyCode;
    @BindView(click = true, id = R.id.btn_send_code)
    private Button btnSendCode;
    @BindView(click = true, id = R.id.btn_next)
    private Button btnNext;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_register_step1);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
        // Overwritten each time a new instance is created, so it always points at the most
        // recently created step 1 screen.
        instance = this;
    }

    @Override
    public void initData() {
        super.initData();
        // The back button's text is an icon glyph from the bundled font asset. Binding has already
        // run before initData, so backButton is set here.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText(R.string.register_user);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Read once before the switch and trimmed, so surrounding spaces don't fail the format
        // check. The back branch ignores it.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_send_code:
                // A bad number toasts and breaks out of the switch before any request is made.
                if (!RegisterStep2Activity.isMobileNO(phone)) {
                    ViewInject.toast("请输入正确的手机号！");
                    break;
                }
                // The "reg" purpose goes with the number. Both callbacks only toast the string
                // they receive.
                SessionManager.getInstance().getMsg(phone, "reg", new SessionManager.OnUpdateListener() {
                    @Override
                    public void onSuccess(String str) {
                        ViewInject.toast(str);
                    }

                    @Override
                    public void onFailure(String e) {
                        ViewInject.toast(e);
                    }
                });
                break;
            case R.id.btn_next:
                String code = etVerifyCode.getText().toString().trim();
                // Checks run in order: number format first, then a non-empty code. The code's
                // content is not checked here, only passed on.
                if (!RegisterStep2Activity.isMobileNO(phone)) {
                    ViewInject.toast("请输入正确的手机号！");
                } else if (TextUtils.isEmpty(code)) {
                    ViewInject.toast("请输入验证码！");
                } else {
                    // 第2步从这两个extra读取账号和验证码
                    Intent intent = new Intent(this, RegisterStep2Activity.class);
                    intent.putExtra("uaccount", phone);
                    intent.putExtra("uverifycode", code);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
