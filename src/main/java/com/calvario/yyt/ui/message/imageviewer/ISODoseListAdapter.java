/*
 * Binds each dose entry to a list row with its name, a colour swatch and a checkbox that mirrors
 * the entry's checked state. Ticking the checkbox, directly or by tapping the row, writes the new
 * state into the entry and then calls the registered OnDoseCheckedListener's update.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.ISODoseInfo;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ISODoseListAdapter extends KJAdapter<ISODoseInfo> {

    public static final String TAG = "ISODoseListAdapter";
    private OnDoseCheckedListener mCheckedListener;

    public ISODoseListAdapter(AbsListView view, Collection<ISODoseInfo> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(final AdapterHolder helper, final ISODoseInfo doseInfo, boolean isScrolling) {
        helper.setText(R.id.tv_name, doseInfo.getName());
        //复用视图时先移除旧的监听，避免改动上一条数据
        ((CheckBox) helper.getView(R.id.cb_select)).setOnCheckedChangeListener(null);
        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(doseInfo.isState());
        //设置背景
        helper.getView(R.id.v_color).setBackgroundColor(doseInfo.getColor());
        //checkbox状态
        ((CheckBox) helper.getView(R.id.cb_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new listener captures this row's entry, which is why a fresh one is attached
                // on every bind.
                doseInfo.setState(isChecked);
                //更新fragment
                if (mCheckedListener != null) {
                    mCheckedListener.update();
                }
            }
        });
        //layout的onClick事件
        helper.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the checkbox fires its change listener, so a tap on the row updates the
                // entry and calls update just as a direct tick does.
                boolean checked = ((CheckBox) helper.getView(R.id.cb_select)).isChecked();
                ((CheckBox) helper.getView(R.id.cb_select)).setChecked(!checked);
            }
        });
    }

    /**
     * Optional; while none is set, ticking still changes the entry's state but nothing else is
     * told.
     */
    public void setCheckListener(OnDoseCheckedListener checkListener) {
        mCheckedListener = checkListener;
    }

    /**
     * Called after a single entry's checked state has changed.
     */
    public interface OnDoseCheckedListener {
        void update();
    }
}
