/*
 * UserListAdapter shows a list of Account objects, one row each, with the uaccount as text, a
 * select area and a delete area. Taps are forwarded to an onUserListListener along with the row's
 * Account, and the adapter itself never removes or reorders entries. updateDatas refills the list
 * in place and leaves notifyDataSetChanged to the caller, as UserPopupWindow.updateUserList does.
 */
package com.calvario.yyt.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter{
    private Context mContext;
    private List<Account> mUserList = new  ArrayList<Account>();
    private onUserListListener mListener;

    public UserListAdapter(Context context, List<Account> datas, onUserListListener listener) {
        mContext = context;
        // Keeps the caller's list itself, not a copy, so updateDatas also changes that list. datas
        // must not be null, or getCount fails.
        mUserList = datas;
        mListener = listener;
    }

    /**
     * Clears before adding, so passing the adapter's own list leaves it empty.
     */
    public void updateDatas(List<Account> newDatas) {
        mUserList.clear();
        mUserList.addAll(newDatas);
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.login_user_list_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.delView = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            viewHolder.selectView = (LinearLayout) convertView.findViewById(R.id.ll_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Listeners are re-created on every getView, so a recycled row always reports the Account
        // at its current position, not the one it first showed.
        final  Account user = mUserList.get(position);

        viewHolder.textView.setText(user.getUaccount());

        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserPopupWindow's initial adapter has no listener, so taps on its rows are
                // ignored.
                if (mListener != null) {
                    mListener.selectUser(user);
                    Log.i("selectTAG","select");
                }
            }
        });

        viewHolder.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("deleteTAG","delete");
                if (mListener != null) {
                    mListener.deleteUser(user);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView textView;
        LinearLayout delView, selectView;
    }

    public interface onUserListListener {
        void deleteUser(Account user);
        void selectUser(Account user);
    }
}
