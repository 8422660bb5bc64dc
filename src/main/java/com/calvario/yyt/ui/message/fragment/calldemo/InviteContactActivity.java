/*
 * Lets the user choose more members to invite into a call already in progress and sends the
 * invitation through the call SDK. onCreate reads the members, the ids already in the call, the
 * call id and two group ids from the Intent. unCheckedMembers marks members already in the call
 * with CheckedType 2 before initView binds the list. The adapter treats 2 as locked: the row shows
 * as checked but cannot be toggled, so only states 0 and 1 change and only those ids enter
 * addList. On confirm, onClick posts a notification carrying the group ids as JSON, calls
 * inviteUser with addList and then closes.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate in a fixed order: Intent extras first, then unCheckedMembers, then
 * initView.
 */
public class InviteContactActivity extends Activity implements View.OnClickListener {

    private static String TAG = InviteContactActivity.class.getSimpleName();
    DisplayImageOptions options;
    TextView backButton;
    TextView topButton;
    TextView titleTextView;
    Button btnCall;
    ListView lvFriend;
    MessageManager messageManager;
    FriendMemberAdapter friendAdapter;
    List<Member> members;
    /**
     * User ids already in the call, read from the invites extra; unCheckedMembers uses them to
     * lock those members' rows.
     */
    List<String> targets;
    /**
     * Identifies the running call for postNotification and inviteUser; defaults to 0 when the
     * extra is absent.
     */
    int mCallId;
    String userDgId, userDgGroupId;

    /**
     * Newly chosen user ids only; locked members never enter it because their rows get no toggle
     * listeners.
     */
    private ArrayList<String> addList = new ArrayList<>();

    private void initView() {
        backButton = (TextView) findViewById(R.id.ll_back_btn);
        titleTextView = (TextView) findViewById(R.id.ll_top_title);
        topButton = (TextView) findViewById(R.id.ll_top_btn);
        lvFriend = (ListView) findViewById(R.id.lv_members);
        btnCall = (Button) findViewById(R.id.btn_make_call);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(typeFace);
        backButton.setTypeface(typeFace);


        titleTextView.setText("邀请成员");
        // Select-all is hidden on this screen, so members can only be added one row at a time.
        topButton.setVisibility(View.GONE);
        btnCall.setText("发起邀请");
        backButton.setOnClickListener(this);
        // onClick has no branch for the top button's id, so registering it has no effect while the
        // button is hidden.
        topButton.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        friendAdapter = new FriendMemberAdapter(members, this);
        lvFriend.setAdapter(friendAdapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int color = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, color);
        messageManager = new MessageManager(this);
        // Precondition: both members and invites must be present, since unCheckedMembers loops
        // over both lists without null checks.
        members = (List<Member>) this.getIntent().getSerializableExtra("members");
        targets = this.getIntent().getStringArrayListExtra("invites");
        mCallId = this.getIntent().getIntExtra("CallId", 0);
        userDgId = this.getIntent().getStringExtra("dgid");
        userDgGroupId = this.getIntent().getStringExtra("dggroupid");
        Log.i("TAGTAGTAG", "" + mCallId + "= mCallId");

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Must run before initView so that the adapter's first draw already sees the locked
        // CheckedType 2 rows.
        unCheckedMembers();
        initView();
    }


    /**
     * Compares every member with every target id, for m times t checks. For example, members [A,
     * B, C] with targets [B] set only B to 2. Other members keep whatever CheckedType arrived with
     * the Intent.
     */
    public void unCheckedMembers() {
        for (int i = 0; i < members.size(); i++) {
            for (int j = 0; j < targets.size(); j++) {
                if (members.get(i).getUserid().equals(targets.get(j))) {
                    members.get(i).CheckedType = 2;
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Ids in addList are only the members picked on this screen, so an empty list means
        // nothing new was selected.
        if (R.id.btn_make_call == v.getId()) {
            if (addList.size() == 0) {
                Toast.makeText(this, R.string.toast_phone_empty, Toast.LENGTH_SHORT).show();
            } else {
                // The notification carrying the group ids is posted before inviteUser, so both go
                // to the same addList targets for mCallId.
                JSONObject custom_Data = addCustom();

                ILVCallManager manager = ILVCallManager.getInstance();

                ILVCallNotification notification = new ILVCallNotification();
                // The receiving side must recognise this fixed notification id and description for
                // the invite to be handled.
                notification.setNotifId(0x600);
                notification.setNotifDesc("Invite");
                notification.setTargets(addList);
                // The user info is the JSON text of addCustom's object, for example
                // {"dgid":…,"dggroupid":…}.
                notification.setUserInfo(String.valueOf(custom_Data));
                manager.postNotification(mCallId, notification);
                Log.i(TAG, "notification.getUserInfo() " + notification.getUserInfo());

                // The SDK's return code is only logged; the activity finishes whatever the result.
                int xx = manager.inviteUser(mCallId, addList);
                Log.i(TAG, addList.toString());
                Log.i(TAG, "xx" + xx);
                finish();

            }
        } else if (R.id.ll_back_btn == v.getId()) {
            finish();
        }
    }

    /**
     * Builds an object holding the two group ids from the Intent. org.json's put with a null value
     * removes the key, so a missing extra leaves that key out of the object.
     */
    public JSONObject addCustom() {

        JSONObject custom_Data = new JSONObject();
        try {
            custom_Data.put("dgid", userDgId);
            custom_Data.put("dggroupid", userDgGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return custom_Data;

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
            // Views are recycled through ViewHolder, so enabled state, listeners and checked state
            // are all set again on every call.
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



            // members already in the call (CheckedType 2) cannot be toggled
            if (mlist.get(index).CheckedType != 2) {
                // A recycled view may come from a locked row where the checkbox was disabled, so
                // it is enabled again here.
                viewHolder.checkBox.setEnabled(true);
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
            } else {
                // A disabled checkbox does not dispatch clicks, so any listener left from an
                // earlier binding of this view cannot fire.
                viewHolder.checkBox.setEnabled(false);
            }


            // The same rule applies to row taps.
            if (mlist.get(index).CheckedType != 2) {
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
            } else {
                // Clears any toggle listener left from another position that used this recycled
                // row.
                viewHolder.layout.setOnClickListener(null);
            }
            // States 1 and 2 both show as checked and 0 as unchecked; any other value leaves the
            // checkbox as the recycled view had it.
            if (mlist.get(index).CheckedType == 1) {
                viewHolder.checkBox.setChecked(true);
            } else if (mlist.get(index).CheckedType == 0) {
                viewHolder.checkBox.setChecked(false);
            } else if (mlist.get(index).CheckedType == 2) {
                viewHolder.checkBox.setChecked(true);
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
