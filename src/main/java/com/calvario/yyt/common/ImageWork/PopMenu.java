/*
 * Shows PopMenuItem titles in a fixed-width popup below an anchor view and reports the tapped item
 * to a single listener. setItems replaces the contents of an internal list that the adapter wraps,
 * so list and adapter positions stay in step. Picking an item does not close the popup; dismiss is
 * left to the caller.
 */
package com.calvario.yyt.common.ImageWork;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在按钮下方弹出的菜单，选中一项时回调OnItemClickListener。
 */
public class PopMenu {

    public interface OnItemClickListener {
        void onItemClick(PopMenuItem item);
    }

    private final PopupWindow popupWindow;
    private final ArrayAdapter<PopMenuItem> adapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter always sees the same list
     * object.
     */
    private final List<PopMenuItem> items = new ArrayList<PopMenuItem>();
    private OnItemClickListener listener;

    public PopMenu(Context context) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<PopMenuItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Shows the item's title instead of its toString.
                view.setText(getItem(position).title);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        // 160dp wide, e.g. 480 px at density 3.0; the height follows the number of rows.
        popupWindow = new PopupWindow(listView, (int) (160 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background lets outside touches and the back key dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** 设置菜单项，按列表顺序显示 */
    public void setItems(List<PopMenuItem> list) {
        items.clear();
        items.addAll(list);
        // Redraws the list after the swap; since this touches the adapter, setItems has to run on
        // the UI thread.
        adapter.notifyDataSetChanged();
    }

    /** 在anchor下方显示 */
    public void showAsDrop(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
