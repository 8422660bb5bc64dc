/*
 * Shows the signed-in account's name and a QR code rendered on the device from its wxurl. It
 * overrides BaseActivity's setRootView, initData, initWidget and widgetClick hooks, and the back
 * button is the only view handled in widgetClick.
 */
package com.calvario.yyt.ui.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的二维码：同行扫描后把wxurl交给/api/friend/qr加为同行
 */
public class MyQRCodeActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.tv_uname)
    TextView tvUname;
    @BindView(id = R.id.iv_qrcode)
    ImageView ivQRCode;

    /**
     * Requested width and height in pixels for the encoded matrix, and so for the square bitmap
     * built from it.
     */
    private static final int QR_SIZE = 480;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_qrcode);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("我的二维码");
        Account account = SessionManager.getCurrentUser();
        tvUname.setText(account.getUname());
        // Without a wxurl the name still shows, the image view keeps whatever its layout gives it,
        // and a toast explains why.
        if (TextUtils.isEmpty(account.getWxurl())) {
            ViewInject.toast("暂无二维码");
            return;
        }
        try {
            ivQRCode.setImageBitmap(createQRCode(account.getWxurl()));
        } catch (WriterException e) {
            e.printStackTrace();
            ViewInject.toast("二维码生成失败");
        }
    }

    /**
     * Encodes the text as a QR_SIZE square BitMatrix, then maps each module bit to an opaque black
     * or white ARGB pixel, row by row.
     */
    private static Bitmap createQRCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: (x, y) goes to y * width + x, e.g. x = 3, y = 2 in
                // a 480-wide matrix is index 963.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
