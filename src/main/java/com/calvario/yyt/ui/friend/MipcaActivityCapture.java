/*
 * Reads a QR code from a still image rather than a live preview. The user either takes a photo,
 * written to a timestamped file under myimage on external storage, or picks an image from the
 * gallery. onActivityResult turns either result into a Uri and decode scans it with ZXing. Found
 * text is returned as "result" with RESULT_OK. Otherwise a toast is shown and the screen stays
 * open for another try.
 */
package com.calvario.yyt.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 扫一扫：拍下或选取一张二维码图片，识别出的文字以"result"返回
 */
public class MipcaActivityCapture extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.btn_capture_camera)
    Button btnCamera;
    @BindView(click = true, id = R.id.btn_capture_album)
    Button btnAlbum;

    /**
     * The two request codes tell onActivityResult which source the image came from.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int PICK_PICTURE = 1;
    // 图片最长边，过大的照片按2的倍数缩小后再识别
    private static final int MAX_SIDE = 1024;
    /**
     * Holds the photo's file path, since a camera result given EXTRA_OUTPUT may carry no data. It
     * stays empty until a photo is requested.
     */
    private String path = "";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_capture);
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
        titleTextView.setText("扫一扫");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.btn_capture_camera:
                File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", System.currentTimeMillis() + ".jpg");
                // Creates the folder, so the camera app can write the file into it.
                file.getParentFile().mkdirs();
                path = file.getPath();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // With EXTRA_OUTPUT the camera writes the full-size image to the file, and decode
                // later reads it back through path.
                startActivityForResult(camera, TAKE_PICTURE);
                break;
            case R.id.btn_capture_album:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PICTURE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture or pick returns quietly, without a toast.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        // An empty path means no photo was requested in this instance. uri then stays null and the
        // toast is shown.
        if (requestCode == TAKE_PICTURE && !TextUtils.isEmpty(path)) {
            uri = Uri.fromFile(new File(path));
        } else if (requestCode == PICK_PICTURE && data != null) {
            uri = data.getData();
        }
        // decode returns null on any failure, so a null here covers a missing Uri, an unreadable
        // image and no code found.
        String text = uri == null ? null : decode(uri);
        if (text == null) {
            ViewInject.toast("未识别到二维码");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @return 二维码的文字，识别不出时为null
     */
    private String decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits, using integer division. For
            // example, a 4000x3000 image gives 4000 at 1, 2000 at 2 and 1000 at 4, which is within
            // 1024, so inSampleSize is 4 and the bitmap is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, which RGBLuminanceSource converts to brightness values.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER trades speed for a more thorough search, and CHARACTER_SET sets how the
            // code's bytes become text.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                return new QRCodeReader().decode(binaryBitmap, hints).getText();
            } catch (ReaderException e) {
                // 截图等没有透视变形的整张二维码图片
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                // Retries with the same bitmap and hints plus PURE_BARCODE. A second
                // ReaderException reaches the outer catch, which returns null.
                return new QRCodeReader().decode(binaryBitmap, hints).getText();
            }
        } catch (Exception e) {
            // Also reached when the image can't be decoded: bitmap is then null and the next
            // dereference throws.
            e.printStackTrace();
            return null;
        }
    }
}
