/*
 * Shows the installed version name and rows that open the service agreement and about pages in
 * MyWebViewActivity, place a phone call, or open the to_yyt page. setRootView sets the layout and
 * status bar colour. initWidget applies the icon font to the back button and glyph views and fills
 * in the version from getVersion. widgetClick routes taps by view id. getVersion and
 * getVersionCode are static and need only a Context.
 */
package com.calvario.yyt.ui.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;

/**
 * 版本信息
 */
public class VersionActivity extends BaseActivity {
    public static final String TAG = "VersionActivity";

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    @BindView(id = R.id.tv_version_code, click = false)
    TextView tvVersionCode;

    @BindView(id = R.id.right_icon4, click = true)
    TextView rightIcon4;

    @BindView(id = R.id.right_icon5, click = true)
    TextView rightIcon5;

    @BindView(id = R.id.right_icon6, click = true)
    TextView rightIcon6;

    @BindView(id = R.id.rl_service, click = true)
    RelativeLayout rlService;

    @BindView(id = R.id.tv_service, click = true)
    TextView tvService;

    @BindView(id = R.id.rl_us, click = true)
    RelativeLayout rlUs;

    @BindView(id = R.id.tv_us, click = true)
    TextView tvUs;

    @BindView(id = R.id.tv_to_yyt, click = true)
    TextView tvToYYT;

    @BindView(id = R.id.rl_tel, click = true)
    RelativeLayout rlTel;

    @BindView(id = R.id.tv_tel, click = true)
    TextView tvTel;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_version);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);

        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The icon font is loaded from assets on each initWidget and applied to every view that
        // shows a font glyph.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.GONE);
        titleTextView.setText("当前版本");
        rightIcon4.setTypeface(iconfont);
        rightIcon5.setTypeface(iconfont);
        rightIcon6.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvUs.setTypeface(iconfont);
        tvTel.setTypeface(iconfont);
        tvVersionCode.setText(getVersion(this));

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the back button, the three row layouts and tv_to_yyt have cases here. Taps on the
        // other bound clickable views, such as tv_service or right_icon4, reach default and do
        // nothing.
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.rl_service:
                serviceclick();
                break;
            case R.id.rl_us:
                usclick();
                break;
            case R.id.rl_tel:
                callclick();
                break;
            case R.id.tv_to_yyt:
                Intent mIntent = new Intent(VersionActivity.this,
                        MyWebViewActivity.class);
                // This opens the same MyWebViewActivity as the rows, with "to_yyt" as the flag.
                // serviceclick and usclick send "agree" and "us", the same flags as the fragment's
                // bridge methods of those names.
                mIntent.putExtra("flag", "to_yyt");
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    public void serviceclick() {
        Intent mIntent = new Intent(VersionActivity.this,
                MyWebViewActivity.class);
        mIntent.putExtra("flag", "agree");
        startActivity(mIntent);
    }

    public void usclick() {
        Intent mIntent = new Intent(VersionActivity.this,
                MyWebViewActivity.class);
        mIntent.putExtra("flag", "us");
        startActivity(mIntent);
    }


    public void callclick() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
        // If CALL_PHONE is not granted, the method returns silently: no permission is requested
        // and nothing is shown. The intent is built first but is started only after the check
        // passes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        startActivity(intent);
    }

    /**
     * Returns the installed package's versionName. If the package manager cannot find its own
     * package, the version_unknown string resource is returned instead.
     */
    public static String getVersion(Context ctx) {
        String version = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = ctx.getString(R.string.version_unknown);
        }
        return version;
    }

    /**
     * Returns the integer versionCode, or 0 when the lookup fails, so callers see 0 for an unknown
     * version.
     */
    public static int getVersionCode(Context ctx) {
        int version = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
