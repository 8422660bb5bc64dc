/*
 * Lists every image in the device's external MediaStore, grouped into albums by display name, so
 * the user can pick one album. onCreate reads how many more images may still be added, builds the
 * album list once with getImageBuckets, then initView turns each album into a "name(count)" row
 * and initListener wires the clicks. Tapping a row hands that album's ImageItem list, its name and
 * the remaining quota to ImageChooseActivity, then finishes this screen.
 */
package com.calvario.yyt.ui.medicalRec.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.util.CustomConstants;
import com.calvario.yyt.ui.medicalRec.util.ImageBucket;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;
import com.calvario.yyt.ui.medicalRec.util.IntentConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择：从MediaStore读出所有图片，按相册分组列出；点一个相册进入ImageChooseActivity选图。
 * 选好的图片由ImageChooseActivity存入SharedPreferences，本界面随即关闭，回到调用方。
 */
public class ImageBucketChooseActivity extends Activity {
    private ListView mListView;
    /**
     * Replaced wholesale in onCreate; its order is the row order of the ListView, which
     * onItemClick relies on to map a tapped position back to an album.
     */
    private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
    TextView backButton;
    TextView titleTextView;
    /**
     * 还可以选择的图片数，原样传给ImageChooseActivity
     */
    private int availableSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_bucket_choose);
        backButton = (TextView) findViewById(R.id.ll_back_btn);
        titleTextView = (TextView) findViewById(R.id.ll_top_title);
        backButton.setTypeface(Typeface.createFromAsset(getAssets(), "iconfont.ttf"));
        // When the intent carries no EXTRA_CAN_ADD_IMAGE_SIZE, the full
        // CustomConstants.MAX_IMAGE_SIZE quota is assumed.
        availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE,
                CustomConstants.MAX_IMAGE_SIZE);

        // The query runs on the main thread before the views are set up; it must come first
        // because initView copies the names once and the adapter is never refreshed afterwards.
        mDataList = getImageBuckets();
        initView();
        initListener();
    }

    private void initView() {
        titleTextView.setText("相册");
        mListView = (ListView) findViewById(R.id.bucket_listview);
        // 每行显示相册名和图片数
        List<String> names = new ArrayList<String>();
        for (ImageBucket bucket : mDataList) {
            // For example, an album "Camera" holding 12 images shows as "Camera(12)".
            names.add(bucket.bucketName + "(" + bucket.count + ")");
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataList directly, which holds because names was built from it
                // in the same order with no header rows.
                ImageBucket bucket = mDataList.get(position);
                Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
                // The cast to Serializable works because getImageBuckets always creates imageList
                // as an ArrayList.
                intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
                intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
                intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
                startActivity(intent);
                // Finishing here keeps the album list off the back stack once the image grid
                // opens.
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查询外部存储上的全部图片，按相册名分组，新图在前
     */
    private List<ImageBucket> getImageBuckets() {
        // LinkedHashMap keeps albums in first-seen order; since rows arrive newest first, the
        // album holding the most recent image comes first, and images inside each album are also
        // newest first.
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null, in which case an empty list is returned and the screen shows no
        // rows.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows without a file path are skipped, since the path is what later loads the
                    // image.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // All images with no album name are pooled together under the single "其他"
                    // album.
                    if (TextUtils.isEmpty(name)) {
                        name = "其他";
                    }
                    ImageBucket bucket = buckets.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<ImageItem>();
                        buckets.put(name, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    item.sourcePath = path;
                    bucket.imageList.add(item);
                    // count moves in step with imageList, one increment per added item, so it
                    // always equals imageList.size().
                    bucket.count++;
                }
            } finally {
                // In finally so the cursor is closed even if a column lookup throws.
                cursor.close();
            }
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
