/*
 * Shows the structure list for the image viewer and keeps the page told which structures are
 * checked. Page script delivers a JSON array through setStructureData, which parses it and then
 * posts the list swap and the hiding of the progress view to mHandler. Each checkbox change, on a
 * row or through select-all, calls update. update serializes the checked items and sends them
 * through the OnJavascriptRunnerListener as a structuresSelectChanged call.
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
import com.calvario.yyt.bean.StructureInfo;
import com.calvario.yyt.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

@SuppressLint("ValidFragment")
public class StructuresListFragment extends BaseFragment implements StructureListAdapter.OnStructureCheckedListener {
    public static final String TAG = "StructuresListFragment";
    @BindView(id = R.id.lv_structures)
    private ListView mStructureListView;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<StructureInfo> mStructureInfos = new ArrayList<StructureInfo>();
    private StructureListAdapter mAdaptor;
    /**
     * Null when the no-argument constructor was used, as after re-creation; update then builds the
     * script but sends nothing.
     */
    private OnJavascriptRunnerListener mListener;

    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressLayout;

    @BindView(id = R.id.cb_select_all)
    private CheckBox mSelectAllCheckBox;
    @BindView(id = R.id.rl_cb_select_all)
    private RelativeLayout mSelectAllCheckBoxLayout;

    /** For the system, which re-creates the fragment after a turn of the device. */
    public StructuresListFragment() {
    }

    public StructuresListFragment(OnJavascriptRunnerListener listener) {
        mListener = listener;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_structrue_list, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Select-all sets every item's state and sends one update. notifyDataSetChanged then
        // redraws the rows, and since convert clears their listeners first, no per-row update
        // fires.
        mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (StructureInfo structureInfo : mStructureInfos) {
                    structureInfo.setState(isChecked);
                }
                update();
                mAdaptor.notifyDataSetChanged();
            }
        });
        // Tapping the wrapper layout toggles the box, so it goes through the listener above.
        mSelectAllCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = mSelectAllCheckBox.isChecked();
                mSelectAllCheckBox.setChecked(!state);
            }
        });
        mAdaptor = new StructureListAdapter(mStructureListView, mStructureInfos, R.layout.item_structrue_info);
        mAdaptor.setCheckedListener(this);
        mStructureListView.setAdapter(mAdaptor);
    }


    public void setStructureData(String jsonStr) {
        // Entries are parsed into a new list that replaces the old one. If parsing fails midway,
        // the list keeps the items added before the failure.
        final List<StructureInfo> infos = new ArrayList<StructureInfo>();
        try {
            JSONArray jarray = new JSONArray(jsonStr);
            for (int i = 0; i < jarray.length(); i++) {
                // Keys other than color are optional and leave the field at its default. color is
                // required, so an entry without it ends parsing there. Components are truncated to
                // int, for example [255.0, 128.7, 0] gives opaque ARGB 255, 255, 128, 0.
                StructureInfo info = new StructureInfo();
                JSONObject jobj = jarray.getJSONObject(i);
                if (jobj.has("structureId")) info.setId(jobj.getString("structureId"));
                if (jobj.has("structureName")) info.setName(jobj.getString("structureName"));
                if (jobj.has("volume")) info.setVolume(jobj.getDouble("volume"));
                if (jobj.has("max")) info.setMax(jobj.getDouble("max"));
                if (jobj.has("min")) info.setMin(jobj.getDouble("min"));
                if (jobj.has("mean")) info.setMean(jobj.getDouble("mean"));
                JSONArray carray = jobj.getJSONArray("color");
                info.setColor(Color.argb(255, (int) carray.getDouble(0), (int) carray.getDouble(1), (int) carray.getDouble(2)));
                infos.add(info);
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        // This method is reached from the JavaScript bridge thread, so the list is replaced and the
        // adapter refreshed through mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is swapped inside the posted runnable, so the adapter's data changes on
                // the handler's thread together with the refresh.
                mStructureInfos.clear();
                mStructureInfos.addAll(infos);
                mAdaptor.notifyDataSetChanged();
            }
        });
        // Posted after the data runnable on the same handler, so the list is filled before the
        // progress view gives way. This also runs after a parse failure, which shows an empty or
        // partial list.
        setLoaded();
    }

    /**
     * Empties the list shared with the adapter.
     */
    public void clearData() {
        mStructureInfos.clear();
    }

    /**
     * 数据加载完成
     */
    private void setLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressLayout.setVisibility(View.GONE);
                mStructureListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 列表更新操作
     */
    @Override
    public void update() {
        // Only checked items go into the array, so with none checked the page receives "[]".
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, [{"a":1}] becomes
        // javascript:structuresSelectChanged("[{\"a\":1}]"), and the page gets the JSON as a
        // string literal.
        JSONArray jarray = new JSONArray();
        for (StructureInfo info : mStructureInfos) {
            if (!info.isState()) continue;
            JSONObject jobj = info.convertToJsonObject();
            jarray.put(jobj);
        }
        String jsStr = "javascript:structuresSelectChanged(\"";
        jsStr += jarray.toString().replace("\\", "\\\\").replace("\"", "\\\"");
        jsStr += "\")";
        Log.i("StructurescodeTAG",jsStr);
        if (mListener != null) mListener.runJsInWebview(jsStr);
    }
}
