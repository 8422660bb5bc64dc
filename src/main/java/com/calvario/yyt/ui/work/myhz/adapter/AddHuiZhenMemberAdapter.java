/*
 * Multi-select list of consultation members built on ConsultationUserAdapter. The parent's getView
 * builds each row from this class's own item layout, and this class then sets the row's checkbox
 * from a map that links row position to a checked flag. The screen writes into that map through
 * the static getter when a row is tapped.
 */
package com.calvario.yyt.ui.work.myhz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvario.yyt.R;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.ui.work.huizhen.ConsultationUserAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 邀请会诊成员的多选列表。勾选状态按行号记在 isSelected 中，由界面在点击时写入。
 */
public class AddHuiZhenMemberAdapter extends ConsultationUserAdapter {
    /**
     * The map is static, so each new adapter replaces the map that every caller sees through
     * getIsSelected.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public AddHuiZhenMemberAdapter(Context context, List<CUser> datalist) {
        super(context, datalist);
        itemLayout = R.layout.add_huizhen_member_item;
        isSelected = new HashMap<Integer, Boolean>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ((ViewHolder) convertView.getTag()).cbChoose.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}
