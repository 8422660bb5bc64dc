/*
 * A full-width popup list of imaging items that closes itself and reports the position of the
 * tapped row. changeData wraps the caller's own list in a new adapter, so positions match that
 * list. showAtLocation refreshes the adapter first, so items added to or removed from the list
 * after changeData appear when the popup opens.
 */
package com.calvario.yyt.common;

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

import com.calvario.yyt.data.YingXiangItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像切换弹窗：列出影像，点一项回调它的位置并关闭。
 * 直接使用调用方的列表，位置与调用方列表一致；列表之后的变化在弹出时刷新。
 */
public class MtitlePopupWindow extends PopupWindow {

    public interface OnPopupWindowClickListener {
        void onPopupWindowItemClick(int position);
    }

    private final Context mContext;
    private final ListView mListView;
    private ArrayAdapter<YingXiangItem> mAdapter;
    private OnPopupWindowClickListener mListener;

    public MtitlePopupWindow(Context context) {
        super(context);
        mContext = context;
        ListView listView = new ListView(context);
        // Assigned before changeData, which sets the adapter on this view.
        mListView = listView;
        listView.setBackgroundColor(Color.WHITE);
        // Starting with an empty list means mAdapter is never null when showAtLocation runs.
        changeData(new ArrayList<YingXiangItem>());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before the callback, so the listener runs with the popup already gone.
                dismiss();
                if (mListener != null) {
                    mListener.onPopupWindowItemClick(position);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 换成新的影像列表 */
    public void changeData(List<YingXiangItem> data) {
        mAdapter = new ArrayAdapter<YingXiangItem>(mContext, android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                YingXiangItem item = getItem(position);
                // The label falls back to maid when maenglishname is null; an empty name is still
                // shown as empty text.
                view.setText(item.getMaenglishname() != null ? item.getMaenglishname() : item.getMaid());
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Picks up changes made to the shared list since changeData; only this show method
        // refreshes, and showAsDropDown does not.
        mAdapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        mListener = listener;
    }
}
