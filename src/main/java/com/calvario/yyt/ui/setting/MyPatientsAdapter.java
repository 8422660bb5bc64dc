/*
 * Reuses AddFriendoooAdapter unchanged for a FriendItem list, only passing the context and the
 * list to its constructor.
 */
package com.calvario.yyt.ui.setting;

import android.content.Context;

import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.friend.AddFriendoooAdapter;

import java.util.List;

/**
 * 患者列表：一行头像和姓名
 */
public class MyPatientsAdapter extends AddFriendoooAdapter {

    public MyPatientsAdapter(Context context, List<FriendItem> data) {
        super(context, data);
    }
}
