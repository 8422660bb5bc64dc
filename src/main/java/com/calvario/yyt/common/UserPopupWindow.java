/*
 * UserPopupWindow is a focusable popup holding a ListView of accounts, sized in pixels by its
 * constructor. It starts with an empty adapter that has no listener. setAdapter must be called
 * before updateUserList, since only setAdapter assigns mAdaptor.
 */
package com.calvario.yyt.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class UserPopupWindow extends PopupWindow {
    public static final String TAG = "userpopupwindow";
    private Context mContext;
    private ListView mUserListView;
    private UserListAdapter mAdaptor;
    private int mWitdh = 100, mHeight = 100;
    public UserPopupWindow(Context context, int witdh, int height) {
        super(context);
        mContext = context;
        // Assigned before initView, which reads them for setWidth and setHeight.
        mWitdh = witdh;
        mHeight = height;
        initView();
        initData();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.login_user_list, null);
        mUserListView = (ListView) view.findViewById(R.id.lv_users);
        setContentView(view);
        setWidth(mWitdh);
        setHeight(mHeight);
        setFocusable(true);
    }

    private void initData() {
        List<Account> mDatas = new ArrayList<Account>();

        // This local hides the field, so mAdaptor stays null until setAdapter is called.
        UserListAdapter mAdaptor = new UserListAdapter(mContext, mDatas, null);
        mUserListView.setAdapter(mAdaptor);
    }

    public void setAdapter(UserListAdapter adapter) {
        mUserListView.setAdapter(adapter);
        mAdaptor = adapter;
    }

    public void updateUserList(List<Account> users) {
        mAdaptor.updateDatas(users);
        // Needed because updateDatas does not notify the ListView itself.
        mAdaptor.notifyDataSetChanged();
    }


}
