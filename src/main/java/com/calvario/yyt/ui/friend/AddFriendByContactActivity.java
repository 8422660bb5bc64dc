/*
 * Lists the phone's contacts and marks which numbers belong to registered users. loadContacts
 * reads names and numbers into two parallel lists, normalises each number and drops repeats. It
 * then sends all numbers to FriendManager.getLegalFriend, and the uaccounts returned fill
 * mRegistered. ContactAdapter reads these collections directly, so each change is followed by
 * notifyDataSetChanged. Tapping a registered number opens the add-user web page; tapping any other
 * number opens the invite screen with the contact's name and number.
 */
package com.calvario.yyt.ui.friend;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 手机通讯录：已注册的联系人可加为同行，其他人可以邀请
 */
public class AddFriendByContactActivity extends BaseActivity {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.lv_contacts)
    ListView lvContacts;

    private FriendManager friendManager;
    // 联系人的姓名和号码
    private List<String> mNames = new ArrayList<String>();
    /**
     * Shares indexes with mNames. Both grow together, and only in loadContacts.
     */
    private List<String> mNumbers = new ArrayList<String>();
    // 已注册的号码
    private Set<String> mRegistered = new HashSet<String>();
    /**
     * Created in initWidget before loadContacts, which notifies it.
     */
    private ContactAdapter adapter;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_friend_by_contact);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        // Created in initData because initWidget calls loadContacts, which needs it.
        friendManager = new FriendManager(this);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("手机通讯录");
        adapter = new ContactAdapter();
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both lists, because the adapter counts and reads rows by
                // the same index.
                String number = mNumbers.get(position);
                // Until getLegalFriend succeeds, mRegistered is empty and every tap takes the
                // invite branch.
                if (mRegistered.contains(number)) {
                    Intent intent = new Intent(AddFriendByContactActivity.this, MyWebViewActivity.class);
                    intent.putExtra("flag", "friend_add_user");
                    intent.putExtra("uaccount", number);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddFriendByContactActivity.this, InviteFriendActivity.class);
                    intent.putExtra("fremark", mNames.get(position));
                    intent.putExtra("number", number);
                    startActivity(intent);
                }
            }
        });
        // The provider query runs on the main thread during setup. Local contacts show first, and
        // the registered marks arrive later.
        loadContacts();
    }

    private void loadContacts() {
        Cursor cursor = null;
        try {
            // Column 0 is the display name and column 1 the number, following the projection
            // order.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // 去掉空格、横线和国家码：139 1234-5678、+86 13912345678
                String number = cursor.getString(1).replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
                // Duplicates are dropped by the normalised number, keeping the first contact's
                // name. contains scans the whole list, so this step grows quadratically with the
                // number of contacts.
                if (!mNumbers.contains(number)) {
                    mNames.add(cursor.getString(0));
                    mNumbers.add(number);
                }
            }
        } catch (SecurityException e) {
            ViewInject.toast("没有读取通讯录的权限");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Shows the local list before the network lookup.
        adapter.notifyDataSetChanged();
        // No request is sent when no contact was read.
        if (mNumbers.isEmpty()) {
            return;
        }
        // One request covers every number, comma-joined, e.g. two contacts give
        // "13912345678,13812345678".
        friendManager.getLegalFriend(TextUtils.join(",", mNumbers), new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The listener's result is cast to a list of FriendItem. A row shows as registered
                // only if a returned uaccount equals its normalised number exactly.
                List<FriendItem> items = (List<FriendItem>) object;
                for (FriendItem item : items) {
                    mRegistered.add(item.getUaccount());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows mNumbers; mNames always has the same size.
            return mNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows have all three texts set again, so no state from a previous contact
            // carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddFriendByContactActivity.this).inflate(R.layout.item_contact, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(mNames.get(position));
            ((TextView) convertView.findViewById(R.id.tv_contact_number)).setText(mNumbers.get(position));
            ((TextView) convertView.findViewById(R.id.tv_contact_state)).setText(
                    mRegistered.contains(mNumbers.get(position)) ? "已注册" : "邀请");
            return convertView;
        }
    }
}
