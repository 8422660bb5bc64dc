/*
 * Shows a grid of images passed in through the intent and lets the user select up to a limit of
 * them. Each tap flips the item's isSelected flag and adds or removes the item, keyed by imageId,
 * in selectedImgs, then refreshes the counter on the finish button. The finish button copies the
 * selection into selectedImgList, stores it as JSON in the "myApp" preferences, and closes. The
 * back button closes without saving.
 */
package com.calvario.yyt.ui.medicalRec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calvario.yyt.R;
import com.calvario.yyt.ui.medicalRec.adapter.ImageGridAdapter;
import com.calvario.yyt.ui.medicalRec.util.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends Activity {
    private String mBucketName;
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private GridView mGridView;
    private ImageGridAdapter mAdapter;  // 自定义的适配器
    // 已经选择了的图片列表
    private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();
    private Button mFinishBtn;
    TextView backButton;
	TextView titleTextView;
	TextView topButton;
    /**
     * Read from "can_add_image_size", defaulting to 9 when the extra is missing.
     */
    private int availableSize;      // 还可以选择的图片数
    
    ArrayList<ImageItem> selectedImgList = new ArrayList<ImageItem>();
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_choose);
        backButton = (TextView) findViewById(R.id.ll_back_btn);
		titleTextView = (TextView) findViewById(R.id.ll_top_title);
		topButton = (TextView) findViewById(R.id.ll_top_btn);
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		topButton.setTypeface(iconfont);
		backButton.setTypeface(iconfont);
        mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }
        mBucketName = getIntent().getStringExtra("buck_name");
        if (TextUtils.isEmpty(mBucketName)) {
            mBucketName = "请选择";
        }

        availableSize = getIntent().getIntExtra("can_add_image_size", 9);

        initView();
        initListener();
    }

    private void initView() {
    	
        titleTextView.setText(mBucketName);
        topButton.setVisibility(View.GONE);
        mGridView = (GridView) findViewById(R.id.gridview);
        // 去掉GridView的点击背景色
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 自定义适配器
        mAdapter = new ImageGridAdapter(ImageChooseActivity.this, mDataList);
        mGridView.setAdapter(mAdapter);

        mFinishBtn = (Button) findViewById(R.id.finish_btn);

        // Label format is "完成(selected/limit)", for example 完成(0/9) on first show.
        mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
        mAdapter.notifyDataSetChanged();// 数据改变，更新GridView
    }
    /**
     * commit writes synchronously before finish runs, so a screen that reads
     * "pref_selected_images" afterwards sees the new value. Items come from HashMap values, so the
     * saved order is not the order in which they were tapped.
     */
    private void saveTempToPref() {
		addImg(selectedImgs);
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		String prefStr = JSON.toJSONString(selectedImgList);
		sp.edit().putString("pref_selected_images", prefStr).commit();
	}
    
	/**
	 * Builds a fresh list from the map on every call, so saving twice never duplicates entries.
	 */
	private void addImg(HashMap<String, ImageItem> selectedImgs) {
		selectedImgList = new ArrayList<ImageItem>(selectedImgs.values());
    }
	private void initListener() {
    	
        mFinishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	saveTempToPref();
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into mDataList because the adapter was built on the
                // same list.
                ImageItem item = mDataList.get(position);
                if (item.isSelected) {   // 如果当前点击的图片被选择了
                    item.isSelected = false; // 改变当前的选择状态
                    // Deselecting is always allowed, even when the limit is already reached.
                    selectedImgs.remove(item.imageId);
                } else {   // 点击图片时如果当前没有被选择
                    // With a limit of 3 and two selected, the next tap selects a third and shows
                    // 完成(3/3). A further tap on an unselected image sees 3 >= 3, shows the toast
                    // and returns before any state or label changes.
                    if (selectedImgs.size() >= availableSize) {  // 已选数量达到上限
                        Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    item.isSelected = true;
                    selectedImgs.put(item.imageId, item);
                }

                mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
                mAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
