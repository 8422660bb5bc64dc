/*
 * Lets the user pick members of a group for a call and then opens the call screen. onCreate reads
 * the member list, the chosen group item and the call type from the launching Intent and removes
 * the current user from the list. initView then binds that same list to FriendMemberAdapter. Row
 * taps, checkbox taps and the top button all update each Member's CheckedType flag together with
 * the shared addList of user ids, and makeCall passes that list on as the call targets.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields that onCreate fills before initView runs, because the adapter reads
 * options and addList from the enclosing instance.
 */
public class ContactoooActivity extends Activity implements View.OnClickListener {

    private static String TAG = ContactoooActivity.class.getSimpleName();
    DisplayImageOptions options;
    TextView backButton;
    TextView topButton;
    TextView titleTextView;
    Button btnCall;
    ListView lvFriend;
    MessageManager messageManager;
    FriendMemberAdapter friendAdapter;
    List<Member> members;
    GroupItem chooseMsg;
    int mCallType;

    /**
     * User ids chosen for the call, shared by onClick and the adapter's listeners; a member whose
     * CheckedType is 1 is meant to have its id here, and ids are appended in the order they are
     * selected.
     */
    private ArrayList<String> addList = new ArrayList<>();

    /**
     * Must run after members is assigned, since the adapter stores a reference to that same list
     * and later CheckedType edits are drawn from it.
     */
    private void initView() {
        backButton = (TextView) findViewById(R.id.ll_back_btn);
        titleTextView = (TextView) findViewById(R.id.ll_top_title);
        topButton = (TextView) findViewById(R.id.ll_top_btn);
        lvFriend = (ListView) findViewById(R.id.lv_members);
        btnCall = (Button) findViewById(R.id.btn_make_call);

        // Both header buttons use the icon font from assets so their text renders with that font's
        // glyphs.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(typeFace);
        backButton.setTypeface(typeFace);

        titleTextView.setText("选择成员");
        // The top button acts as select-all, handled in onClick under the ll_top_btn id.
        topButton.setText("全选");

        topButton.setTextSize(20);
        backButton.setOnClickListener(this);
        topButton.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        // The adapter and onClick share the members list, so changes from select-all appear once
        // notifyDataSetChanged is called.
        friendAdapter = new FriendMemberAdapter(members, this);
        lvFriend.setAdapter(friendAdapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int color = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this,color);

        messageManager = new MessageManager(this);
        // Precondition: the launching Intent must carry members and chooseMsg, because removeUser
        // and makeCall use them without null checks; CallType falls back to 1 when absent.
        members = (List<Member>) this.getIntent().getSerializableExtra("members");
        chooseMsg = (GroupItem) this.getIntent().getSerializableExtra("chooseMsg");
        mCallType = this.getIntent().getIntExtra("CallType", 1);

        // removeUser edits members in place and returns the same list, so this assignment does not
        // replace the object.
        members = removeUser();

        // Avatars show the doctor drawable while loading and on failure, and are cached in memory
        // and on disk; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initView();
    }

    /**
     * Matches each member's user id against the logged-in user's with equals, so every member
     * needs a non-null id; for example [A, me, B] becomes [A, B], and the list is changed in
     * place.
     */
    public List<Member> removeUser() {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserid().equals(SessionManager.getCurrentUser().getUserid())) {
                members.remove(i);
            }

        }

        return members;
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_make_call == v.getId()) {
            // An empty selection only shows a toast and does not start a call.
            if (addList.size() == 0) {
                Toast.makeText(this, R.string.toast_phone_empty, Toast.LENGTH_SHORT).show();
            } else {
                makeCall(mCallType, addList);
            }
        } else if (R.id.ll_back_btn == v.getId()) {
            finish();
        } else if (R.id.ll_top_btn == v.getId()) {
            // Clearing first keeps ids from being added twice when select-all is pressed again;
            // with 3 members, addList ends with exactly those 3 ids and every CheckedType set to
            // 1.
            addList.clear();
            for (int i = 0; i < members.size(); i++) {
                addList.add(members.get(i).getUserid());
                members.get(i).CheckedType = 1;
            }
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the call screen through an implicit Intent with a custom action string, so some
     * activity must declare that action. It passes the host id from the iLive login, CallId 0, the
     * chosen ids, the full member list and the group ids from chooseMsg, then finishes so Back
     * does not return here.
     */
    private void makeCall(int callType, ArrayList<String> nums) {
        Intent i = new Intent();
        i.setAction("call.intent.action.tel");
        i.putExtra("HostId", ILiveLoginManager.getInstance().getMyUserId());
        i.putExtra("CallId", 0);
        i.putExtra("CallType", callType);
        i.putStringArrayListExtra("CallNumbers", nums);
        i.putExtra("members", (Serializable) members);
        i.putExtra("dggroupid", chooseMsg.getDggroupid());
        i.putExtra("dgid", chooseMsg.getDgid());
        startActivity(i);
        finish();
    }


    class FriendMemberAdapter extends BaseAdapter {
        private List<Member> mlist = new ArrayList<>();
        private Context mContext;

        public FriendMemberAdapter(List<Member> list, Context mcontext) {
            this.mlist = list;
            mContext = mcontext;

        }

        @Override
        public int getCount() {
            // A null list yields zero rows rather than failing.
            return (mlist == null) ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through ViewHolder, so both listeners and the checkbox state are
            // set again on every call; index and item are captured as final for the listeners
            // below.
            final ViewHolder viewHolder;
            final int index = position;
            final Member item = mlist.get(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choosemember, null);
                viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.avatar);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item_member);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }




            // The CheckBox flips its own checked state, so this only syncs the model: a
            // CheckedType of 0 becomes 1 and appends the id, and tapping again sets it back to 0
            // and removes the first matching id.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        if (mlist.get(index).CheckedType == 1) {
                            mlist.get(index).CheckedType = 0;

                            addList.remove(item.getUserid());
                        } else {
                            mlist.get(index).CheckedType = 1;

                            addList.add(item.getUserid());
                        }

                }


            });


            // A row tap does not reach the checkbox, so this performs the same toggle and also
            // sets the checkbox state by hand to keep it in step with CheckedType.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        if (mlist.get(index).CheckedType == 1) {
                            mlist.get(index).CheckedType = 0;

                            addList.remove(item.getUserid());
                            viewHolder.checkBox.setChecked(false);
                        } else {
                            mlist.get(index).CheckedType = 1;

                            addList.add(item.getUserid());

                            viewHolder.checkBox.setChecked(true);

                        }

                }
            });
            // The checked state comes from the model each time, because a recycled view may still
            // show another row's state.
            if (mlist.get(index).CheckedType == 1) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The member's portrait path is appended to a fixed host prefix to form the image
            // address.
            ImageLoader.getInstance().displayImage("http://www.medcloud.example" + item.getUheadportrait(),
                    viewHolder.imageView, options);
            // Falls back to the remark when the member has no name.
            if (item.getUname() != null) {
                viewHolder.textView.setText(item.getUname());
            } else {
                viewHolder.textView.setText(item.getUdremark());
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            CircleImageView imageView;
            TextView textView;
            LinearLayout layout;
            CheckBox checkBox;

        }
    }

}
