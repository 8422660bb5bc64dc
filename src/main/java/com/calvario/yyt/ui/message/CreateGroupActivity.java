/*
 * Builds a group chat from the user's friends and opens it in ChatooooActivity. A friend passed in
 * as "friendItem" is shown as a fixed, already-checked row and kept out of the scrollable list,
 * which FriendMemberAdapter fills from FriendManager. Ticking rows updates two shared lists:
 * addList holds user ids for the server call, and chooseFriend holds the friends that become the
 * Member list handed to the chat screen. A medical record picked through ChooseMecActivity is
 * optional; when one is set, the record and its attachments are fetched after the group is
 * created, and the chat is opened only after that.
 */
package com.calvario.yyt.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class CreateGroupActivity extends BaseActivity {
    @BindView(click = false, id = R.id.tv_right)
    TextView tvRight;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.input_group_name)
    EditText mInputView;
    @BindView(click = true, id = R.id.friendList)
    ListView mfriendList;
    @BindView(id = R.id.line)
    View line;
    @BindView(click = false, id = R.id.checked_avatar)
    CircleImageView checkedAvatar;
    @BindView(click = false, id = R.id.checked_name)
    TextView checkedName;
    @BindView(click = false, id = R.id.ll_checked_user)
    LinearLayout llCheckedUser;
    @BindView(click = false, id = R.id.checked_checkbox)
    CheckBox checkedCheckbox;
    @BindView(click = true, id = R.id.ll_choose_mec)
    LinearLayout mChooseMec;
    @BindView(id = R.id.tv_mec_name)
    TextView mMecName;

    /**
     * Placeholder record created in initData; only its mrid is used, set from ChooseMecActivity's
     * result, and it stays null until a record is picked.
     */
    MedicalRec medicalRec;

    MedicalRecManager medicalRecManager;
    DisplayImageOptions options;
    /**
     * Backing list shared by reference with friendAdapter, so changing it and then calling
     * notifyDataSetChanged refreshes the list.
     */
    List<FriendItem> data = new ArrayList<>();
    FriendMemberAdapter friendAdapter;
    FriendManager friendManager;
    MessageManager messageManager;

    /**
     * User ids sent to createGroup; rows add and remove ids here as they are ticked and unticked.
     */
    private List<String> addList = new ArrayList<>();
    /**
     * Friends whose details become the Member objects passed to the chat screen, kept alongside
     * addList.
     */
    List<FriendItem> chooseFriend = new ArrayList<>();

    /**
     * Id of the friend passed in through the intent, or null; it is added to addList only when the
     * create button is pressed.
     */
    String checkedId = null;

    private static final int CHOOSE_MEC_REQ_CODE = 9999;
    List<Member> members = new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_create_group);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);

    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        tvRight.setTypeface(iconfont);
        friendManager = new FriendManager(this);
        messageManager = new MessageManager(this);
        medicalRecManager = new MedicalRecManager(this);
        // Shows the doctor drawable while avatars load and when they fail, and caches them in
        // memory and on disk; RGB_565 uses half the memory of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        medicalRec =new MedicalRec();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("创建会话");
        mfriendList = (ListView) findViewById(R.id.friendList);
        // When opened from a friend's page, that friend is shown in the fixed row and checked; the
        // box is made unclickable so the friend cannot be deselected.
        if (getIntent().getSerializableExtra("friendItem") != null) {
            FriendItem item = (FriendItem) (FriendItem) getIntent().getSerializableExtra("friendItem");
            checkedId = item.getUserid();
            llCheckedUser.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                    .displayImage("http://www.media-host.example" + item.getUheadportrait(), checkedAvatar, options);
            checkedName.setText(item.getFremark());
            checkedCheckbox.setChecked(true);
            checkedCheckbox.setClickable(false);
            // Added to chooseFriend straight away so the friend is included in members, but the id
            // reaches addList only when the create button is pressed.
            chooseFriend.add(item);
        }
        // The adapter receives the same data list, so friends added later by updateList appear
        // after notifyDataSetChanged.
        friendAdapter = new FriendMemberAdapter(data, this);
        mfriendList.setAdapter(friendAdapter);
        mfriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // toggle only flips the box's checked state; addList and chooseFriend are updated
                // by the click listeners set in getView.
                checkBox.toggle();
            }
        });
        loadFreindList();
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                // The contains check keeps repeated presses from adding the preselected id twice,
                // for example after a failed create.
                if (checkedId != null && !addList.contains(checkedId)) {
                    addList.add(checkedId);
                }
                if (addList.size() == 0) {
                    ViewInject.toast("请选择至少一个群成员");
                } else {
                    createGroup();
                }
                break;
            case R.id.ll_choose_mec:
                // The "back" flag is sent so ChooseMecActivity returns a record here rather than
                // moving on; the result arrives in onActivityResult.
                Intent intent = new Intent(this, ChooseMecActivity.class);
                intent.putExtra("goFlag", "back");
                startActivityForResult(intent, CHOOSE_MEC_REQ_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a non-null result intent is enough to store the chosen record
        // id and show its name.
        switch (requestCode) {
            case CHOOSE_MEC_REQ_CODE:
                if (data != null) {
                    String mrId = data.getStringExtra("chooseMecId");
                    String mrName = data.getStringExtra("chooseMecName");
                    medicalRec.setMrid(mrId);
                    mMecName.setText(mrName);
                }
                break;

        }
    }

    private void loadFreindList() {
        friendManager.getFriendList(new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The old list is emptied before the new one is added, so reloading does not
                // duplicate entries.
                data.clear();
                List<FriendItem> items = (List<FriendItem>) object;
                updateList(items);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private void updateList(final List<FriendItem> items) {
        // The list is changed and the adapter notified inside mHandler's Runnable, not on the
        // callback's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty()) {
                    data.addAll(items);
                }
                // The preselected friend is removed from the scrollable list so it appears only in
                // the fixed row above it.
                if (checkedId != null) {
                    for (int i = 0; i < data.size(); i++) {
                        if (checkedId.equals(data.get(i).getUserid())) {
                            FriendItem item = data.get(i);
                            data.remove(item);
                        }
                    }
                }
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    private void createGroup() {
        // Joins ids with a trailing comma, for example ["a","b"] gives "a,b,".
        String alluserid = "";
        for (int i = 0; i < addList.size(); i++) {
            alluserid = alluserid + addList.get(i) + ",";
        }
        // Every call rebuilds members, and the preselected friend is included through
        // chooseFriend.
        members.clear();
        for (int i = 0; i < chooseFriend.size(); i++) {
            Member m = new Member();
            m.setUaccount(chooseFriend.get(i).getUaccount());
            m.setUdremark(chooseFriend.get(i).getFremark());
            m.setUheadportrait(chooseFriend.get(i).getUheadportrait());
            m.setUserid(chooseFriend.get(i).getUserid());
            members.add(m);
        }
        String dgname = null;
        // An empty name box sends a null group name instead of an empty string.
        if (!mInputView.getText().toString().equals("")) {
            dgname = mInputView.getText().toString();
        }
        // Captured as final so the callback can tell whether a record was attached.
        final String dgmrecordid = medicalRec.getMrid();

        messageManager.createGroup(dgname, dgmrecordid, alluserid, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                final GroupItem item = (GroupItem) object;
              Log.i("CreateGroupActivityTAG",item.getDggroupid()+"--------");
                // With a record, the chat opens only after detailMedicalRec and detailAttachment
                // succeed, which send flag "1"; without one it opens now with flag "0".
                if (dgmrecordid != null) {
                    detailMedicalRec(item);
                } else {
                    Intent intent = new Intent(CreateGroupActivity.this, ChatooooActivity.class);
                    intent.putExtra("chooseMsg", item);
                    intent.putExtra("members", (Serializable) members);
                    intent.putExtra("groupId", item.getDggroupid());
                    intent.putExtra("flag","0");
                    intent.putExtra("dgtype","0");
                    startActivity(intent);
                    CreateGroupActivity.this.finish();
                }

            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * The record id is read from the GroupItem the server returned, not from the local medicalRec;
     * a failure shows a toast and the screen stays open.
     */
    private void detailMedicalRec(final GroupItem item) {
        medicalRecManager.detailMedicalRecByID(item.getDgmrecordid(), new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                MedicalRec medicalRec = (MedicalRec) object;
                detailAttachment(medicalRec,item);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Sends the record, its attachment list and the members built in createGroup to the chat
     * screen, then closes this one so Back does not return to it.
     */
    private void detailAttachment(final MedicalRec mr, final GroupItem item) {
        medicalRecManager.detailAttachment(mr, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                Intent intent = new Intent(CreateGroupActivity.this,ChatooooActivity.class);
                intent.putExtra("chooseMsg",item);
                intent.putExtra("groupId",item.getDggroupid());
                intent.putExtra("members",(Serializable)members);
                Log.i("members.sizeTAG",members.size()+"size");
                intent.putExtra("flag","1");
                intent.putExtra("dgtype","0");
                List<AttachmentItem> items = (List<AttachmentItem>) object;
                intent.putExtra("medicalRecItem", mr);
                intent.putExtra("attachmentItems", (Serializable) items);
                startActivity(intent);
                CreateGroupActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }



    /**
     * Binds friends to rows with a checkbox; each FriendItem's type field records its selection,
     * where 1 means selected and any other value means not selected.
     */
    class FriendMemberAdapter extends BaseAdapter {
        private List<FriendItem> mlist = new ArrayList<>();
        private Context mContext;

        class ViewHolder {
            TextView textView;
            CircleImageView imageView;
            CheckBox checkBox;
            LinearLayout layout;

        }

        public FriendMemberAdapter(List<FriendItem> list, Context mcontext) {
            mlist = list;
            mContext = mcontext;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int index = position;
            final FriendItem item = mlist.get(position);
            final ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder stored in the view's tag, so the layout is
            // inflated and its children found only once per row view.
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
            // Listeners are set again on every bind because a recycled view may belong to another
            // position; index and item refer to the row bound now.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already changed its own checked state by the time onClick
                    // runs, so only type and the two selection lists are updated here.
                    if (mlist.get(index).type == 1) {
                        mlist.get(index).type = 0;
                        // remove(Object) drops the first equal entry from each list.
                        addList.remove(item.getUserid());
                        chooseFriend.remove(item);
                    } else {
                        mlist.get(index).type = 1;
                        addList.add(item.getUserid());
                        chooseFriend.add(item);
                    }
                }
            });


            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the row body does not reach the checkbox, so besides type and the
                    // lists the box is set checked or unchecked by hand.
                    if (mlist.get(index).type == 1) {
                        mlist.get(index).type = 0;
                        addList.remove(item.getUserid());
                        chooseFriend.remove(item);
                        viewHolder.checkBox.setChecked(false);
                    } else {
                        mlist.get(index).type = 1;
                        addList.add(item.getUserid());
                        chooseFriend.add(item);
                        viewHolder.checkBox.setChecked(true);
                    }
                }
            });

            // The box is set from type on every bind so a recycled view does not keep the previous
            // row's checked state.
            if (mlist.get(index).type == 1) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }


            ImageLoader.getInstance().
                    displayImage("http://www.media-host.example" + item.getUheadportrait(), viewHolder.imageView, options);
            viewHolder.textView.setText(item.getFremark());
            return convertView;

        }
    }

    /**
     * Creates a "Private" group through TIMGroupManager with two fixed accounts and the typed
     * name, then on success shows the ids in addList joined with no separator.
     */
    public void createAGroup() {
        ArrayList<String> list = new ArrayList<>();
        String user = "13800000001";
        list.add(user);
        user = "13800000002 ";
        list.add(user);
        TIMValueCallBack<String> cb = new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因

                Log.e("TIMFailTAG", "create group failed: " + code + " desc: " + desc);
            }

            @Override
            public void onSuccess(String s) {
                Log.e("TIMSucTAG", "create group succ: " + s);
                String allname = "";
                for (int i = 0; i < addList.size(); i++) {
                    allname = allname + addList.get(i);
                }
                ViewInject.toast(allname);
            }
        };
        // The call returns at once; the result arrives in cb, where an error only logs its code
        // and description.
        TIMGroupManager.getInstance().createGroup("Private", list, mInputView.getText().toString(), cb);

    }
}
