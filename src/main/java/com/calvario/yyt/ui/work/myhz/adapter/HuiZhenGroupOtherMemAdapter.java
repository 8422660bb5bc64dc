/*
 * Grid of the other members of a consultation group; it builds every cell with
 * ConsultationUserAdapter and changes nothing.
 */
package com.calvario.yyt.ui.work.myhz.adapter;

import android.content.Context;

import com.calvario.yyt.data.CUser;
import com.calvario.yyt.ui.work.huizhen.ConsultationUserAdapter;

import java.util.List;

/**
 * 会诊组其他成员的网格：每格一个头像和姓名。
 */
public class HuiZhenGroupOtherMemAdapter extends ConsultationUserAdapter {

    public HuiZhenGroupOtherMemAdapter(Context context, List<CUser> datalist) {
        super(context, datalist);
    }
}
