/*
 * Reuses GroupListAdapter's groups and headers, but draws each child as one patient with a name
 * and an avatar. The list of lists is kept here typed as FriendItem and passed to the superclass
 * as a raw List. The image options come from the superclass.
 */
package com.calvario.yyt.ui.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.FriendItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会话组里的“医患交流”：保存的患者。分组与GroupListAdapter相同，只有一行显示患者的头像和姓名
 */
public class PatientListAdapter extends GroupListAdapter {
    private List<List<FriendItem>> itemArray;
    private LayoutInflater inflater;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public PatientListAdapter(List<String> groupArray, List<List<FriendItem>> itemArray, Context context) {
        // The raw cast lets the FriendItem lists fit the superclass parameter. Both classes hold
        // the same list object.
        super(groupArray, (List) itemArray, context);
        this.itemArray = itemArray;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.expandablelv_childs, null);
        TextView tvItem = (TextView) view.findViewById(R.id.textChild);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        // The shared child layout has a count view, which patient rows hide.
        view.findViewById(R.id.text_num).setVisibility(View.GONE);
        // Group and child positions index the stored lists directly.
        FriendItem item = itemArray.get(groupPosition).get(childPosition);
        tvItem.setText(item.getUname());
        // The avatar path is appended to a fixed host, using the options declared in
        // GroupListAdapter.
        ImageLoader.getInstance().displayImage("http://www.app-host.example" + item.getUheadportrait(), ivAvatar, options);
        return view;
    }
}
