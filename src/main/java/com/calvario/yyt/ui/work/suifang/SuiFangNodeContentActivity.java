/*
 * Lists the content items fetched for the fuctype passed in the launching intent and returns the
 * tapped item to the caller as a result. initData reads fuctype and starts loadContents. Its
 * callback refills mContents, the same list the adapter was built over, then notifies the adapter.
 * Picking a row ends the activity with RESULT_OK.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangContentItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class SuiFangNodeContentActivity extends BaseActivity {
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(id = R.id.lv_node_content)
    ListView lvContent;

    SuiFangNodeContentAdapter adapter;

    SuiFangManager manager;

    List<SuiFangContentItem> mContents = new ArrayList<SuiFangContentItem>();

    /**
     * Read from the "fuctype" extra, and 0 when that extra is absent.
     */
    int fuctype;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_sui_fang_node_content);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);

        topButton.setText("添加");
        topButton.setTextSize(16);

        titleTextView.setText("节点内容列表");
        // The adapter keeps mContents itself, so loadContents changes this list in place instead
        // of handing the adapter a new one.
        adapter = new SuiFangNodeContentAdapter(this, mContents);
        lvContent.setAdapter(adapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent as the result, so extras such as fuctype travel back
                // alongside "chooseContent".
                Intent intent = getIntent();
                intent.putExtra("chooseContent", mContents.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        manager = new SuiFangManager(this);
        fuctype = getIntent().getIntExtra("fuctype", 0);
        loadContents();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        // Only the back button is handled here; it closes without calling setResult, so the caller
        // gets RESULT_CANCELED.
        case R.id.ll_back_btn:
            this.finish();
            break;
        }
    }

    public void loadContents() {
        manager.contentList(fuctype, new SuiFangManager.onSuiFangManagerListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object object) {
                // Clearing first makes each load replace the rows rather than append to them.
                mContents.clear();
                List<SuiFangContentItem> items = (List<SuiFangContentItem>) object;
                mContents.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
}
