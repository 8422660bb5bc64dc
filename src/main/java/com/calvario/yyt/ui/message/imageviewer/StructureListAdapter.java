/*
 * Binds StructureInfo items to list rows: the name, the volume, max, mean and min as text, a color
 * swatch, and a checkbox that mirrors each item's state. Checking a row writes the state back into
 * the item and calls the registered OnStructureCheckedListener. StructuresListFragment uses that
 * callback to send the checked structures to the page.
 */
package com.calvario.yyt.ui.message.imageviewer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.StructureInfo;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class StructureListAdapter extends KJAdapter<StructureInfo> {
    public static final String TAG = "StructureListAdapter";
    /**
     * Stays null until setCheckedListener is called; until then a checkbox change only updates the
     * item.
     */
    private OnStructureCheckedListener mCheckedListener;
    public StructureListAdapter(AbsListView view, Collection<StructureInfo> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    /**
     * The checkbox listener is cleared before setChecked because row views are reused. Otherwise,
     * restoring the new item's state would fire the previous item's listener, change that item and
     * trigger an update. The new listener is attached only after the state is restored.
     */
    @Override
    public void convert(final AdapterHolder helper, final StructureInfo structureInfo, boolean isSelect) {
        ((CheckBox)helper.getView(R.id.cb_select)).setOnCheckedChangeListener(null);
        ((CheckBox)helper.getView(R.id.cb_select)).setChecked(structureInfo.isState());
        helper.setText(R.id.tv_name,structureInfo.getName());
        helper.setText(R.id.tv_volume,StructureInfo.setMaximumFractionDigits(structureInfo.getVolume()));
        helper.setText(R.id.tv_max,StructureInfo.setMaximumFractionDigits(structureInfo.getMax()));
        helper.setText(R.id.tv_mean,StructureInfo.setMaximumFractionDigits(structureInfo.getMean()));
        helper.setText(R.id.tv_min, StructureInfo.setMaximumFractionDigits(structureInfo.getMin()));
        helper.getView(R.id.v_color).setBackgroundColor(structureInfo.getColor());
        ((CheckBox)helper.getView(R.id.cb_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                structureInfo.setState(isChecked);
                if(mCheckedListener!=null) mCheckedListener.update();
            }
        });
        // A tap anywhere in the row toggles the checkbox, which fires the listener above, so both
        // paths share one state update.
        helper.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = ((CheckBox)helper.getView(R.id.cb_select)).isChecked();
                ((CheckBox)helper.getView(R.id.cb_select)).setChecked(!state);
            }
        });
    }

    public void setCheckedListener(OnStructureCheckedListener listener) {
        mCheckedListener = listener;
    }

    public interface OnStructureCheckedListener {
        public void update();
    }
}
