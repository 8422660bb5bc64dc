/*
 * Lists dose entries received from a web page as a JSON string and lets the user choose which ones
 * to show. setISODoseData parses the array into ISODoseInfo entries, then, through mHandler,
 * replaces the displayed list and swaps the progress view for the list. Every change of selection,
 * whether from a row checkbox through the adapter or from the select-all box, ends in update,
 * which sends the checked entries back as a JavaScript call through OnJavascriptRunnerListener.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.ISODoseInfo;
import com.calvario.yyt.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

@SuppressLint("ValidFragment")
public class ISODoseListFragment extends BaseFragment implements ISODoseListAdapter.OnDoseCheckedListener {

    public final static String TAG = "ISODoseListFragment";
    @BindView(id = R.id.cb_select_all)
    private CheckBox mSelectAllCheckBox;
    @BindView(id = R.id.lv_isodose)
    private ListView mDoseListView;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressLayout;
    @BindView(id = R.id.rl_cb_select_all, click = true)
    private RelativeLayout mSelectAllCheckBoxLayout;

    private ISODoseListAdapter mListAdapter;
    private List<ISODoseInfo> mDoseInfos;

    /**
     * Runs the JavaScript that update builds; the no-arg constructor leaves it null, so selection
     * changes then reach no page.
     */
    private OnJavascriptRunnerListener mListener;

    /** For the system, which re-creates the fragment after a turn of the device. */
    public ISODoseListFragment() {
    }

    public ISODoseListFragment(OnJavascriptRunnerListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void initData() {
        super.initData();
        mDoseInfos = new ArrayList<>();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_isodose_list, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        mListAdapter = new ISODoseListAdapter(mDoseListView, mDoseInfos, R.layout.item_isodose_info);
        // The adapter calls update on this fragment after each single row change.
        mListAdapter.setCheckListener(this);
        mDoseListView.setAdapter(mListAdapter);
        // Select-all writes the same state to every entry and then sends a single update instead
        // of one per row; unticking it clears every selection.
        mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (ISODoseInfo doseInfo : mDoseInfos) {
                    doseInfo.setState(isChecked);
                }
                mListAdapter.notifyDataSetChanged();
                update();
            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.rl_cb_select_all:
                // A tap on the layout around the select-all box toggles it, which fires the
                // listener set in initWidget.
                boolean checked = mSelectAllCheckBox.isChecked();
                mSelectAllCheckBox.setChecked(!checked);
                break;
        }
    }

    /**
     * 将webview获取到的等剂量信息并设置
     *
     * @param isodoseData
     */
    public void setISODoseData(String isodoseData) {
        // Entries are parsed into a new list that replaces the old one, so each call replaces the
        // list instead of appending to it.
        final List<ISODoseInfo> infos = new ArrayList<ISODoseInfo>();
        try {
            JSONArray jarray = new JSONArray(isodoseData);
            for (int i = 0; i < jarray.length(); i++) {
                ISODoseInfo info = new ISODoseInfo();
                JSONObject jsonObject = jarray.getJSONObject(i);
                // Each element must have an integer "isoDoseLevel", a string "isoDoseLevelName"
                // and a "color" array; a missing key throws and ends the loop, and entries parsed
                // before it are still used.
                info.setLevel(jsonObject.getInt("isoDoseLevel"));
                info.setName(jsonObject.getString("isoDoseLevelName"));
                JSONArray colorArray = jsonObject.getJSONArray("color");
                // The first three colour values are read as red, green and blue, truncated to int
                // and given full alpha: [255.0, 128.7, 0] becomes argb(255, 255, 128, 0).
                int color = Color.argb(255, (int) colorArray.getDouble(0), (int) colorArray.getDouble(1), (int) colorArray.getDouble(2));
                info.setColor(color);
                infos.add(info);
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        // The list is replaced and the adapter refreshed in one step posted to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDoseInfos.clear();
                mDoseInfos.addAll(infos);
                mListAdapter.notifyDataSetChanged();
            }
        });
        // Runs whether or not parsing succeeded, so the progress view is hidden even for empty or
        // bad data.
        setLoaded();
    }

    public void clearData() {
        // Empties the entries without notifying the adapter or the web page.
        mDoseInfos.clear();
    }

    /**
     * Hides the progress view and shows the list, posted through mHandler like the list refresh
     * above.
     */
    private void setLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressLayout.setVisibility(View.GONE);
                mDoseListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 更新web页面上的内容
     */
    @Override
    public void update() {
        // Only checked entries are included, so with nothing checked the page receives an empty
        // array "[]".
        JSONArray jarray = new JSONArray();
        for (ISODoseInfo info : mDoseInfos) {
            if (info.isState()) {
                jarray.put(info.convertToJsonObject());
            }
        }
        String code = "javascript:isodosesSelectChanged(\"";
        // Backslashes are doubled before quotes are escaped, so the JSON fits inside a
        // double-quoted JavaScript string; [{"a":1}] becomes isodosesSelectChanged("[{\"a\":1}]").
        // Escaping quotes first would have their added backslashes doubled too.
        code += jarray.toString().replace("\\", "\\\\").replace("\"", "\\\"");
        code += "\")";

        Log.i("ISODosecodeTAG", code);
        // With no runner set, the call is built and logged but never sent.
        if (mListener != null) {
            mListener.runJsInWebview(code);
        }
    }
}
