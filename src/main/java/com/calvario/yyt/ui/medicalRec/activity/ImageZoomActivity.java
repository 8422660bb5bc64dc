/*
 * Shows the chosen images one at a time from the list passed in EXTRA_IMAGE_LIST, starting at
 * EXTRA_CURRENT_IMG_POSITION. Tapping the image advances cyclically, the top button deletes the
 * current image, and the title shows "n/total". Every exit goes through onBackPressed, which
 * returns the remaining list with RESULT_OK so the caller can replace its own list.
 */
package com.calvario.yyt.ui.medicalRec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.ui.medicalRec.util.IntentConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看已选图片：点图片看下一张，右上角删除当前图片；返回时把剩下的图片列表交回调用方（"image_list"）。
 */
public class ImageZoomActivity extends Activity {
    /**
     * Filled by addAll, so deletions change only this list and not the list object read from the
     * intent.
     */
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private int currentPosition;
    private ImageView mImageView;
    TextView backButton;
    TextView titleTextView;
    TextView topButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_zoom);
        backButton = (TextView) findViewById(R.id.ll_back_btn);
        titleTextView = (TextView) findViewById(R.id.ll_top_title);
        topButton = (TextView) findViewById(R.id.ll_top_btn);
        mImageView = (ImageView) findViewById(R.id.iv_zoom_image);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        topButton.setText("删除");

        List<ImageItem> list = (List<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
        if (list != null) {
            mDataList.addAll(list);
        }
        currentPosition = getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION, 0);
        // A negative or out-of-range start index falls back to the first image; with an empty list
        // it stays 0 and showCurrent draws nothing.
        if (currentPosition < 0 || currentPosition >= mDataList.size()) {
            currentPosition = 0;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCurrent();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDataList.isEmpty()) {
                    // Wraps around: with 3 images, position 2 becomes (2 + 1) % 3 = 0.
                    currentPosition = (currentPosition + 1) % mDataList.size();
                    showCurrent();
                }
            }
        });
        showCurrent();
    }

    private void showCurrent() {
        if (mDataList.isEmpty()) {
            return;
        }
        // Position is zero-based, so the second of five images shows "2/5".
        titleTextView.setText((currentPosition + 1) + "/" + mDataList.size());
        ImageLoader.getInstance().displayImage("file://" + mDataList.get(currentPosition).sourcePath, mImageView);
    }

    /**
     * 删除当前图片；删完最后一张就直接返回
     */
    private void removeCurrent() {
        if (mDataList.isEmpty()) {
            return;
        }
        mDataList.remove(currentPosition);
        if (mDataList.isEmpty()) {
            onBackPressed();
            return;
        }
        // The index only falls off the end when the last item was removed; removing index 2 of 3
        // leaves 2 items and moves to index 1. Removing from the middle keeps the same index,
        // which now shows the following image.
        if (currentPosition >= mDataList.size()) {
            currentPosition = mDataList.size() - 1;
        }
        showCurrent();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returned even when nothing was deleted, and possibly empty after the last image was
        // removed.
        intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) mDataList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
