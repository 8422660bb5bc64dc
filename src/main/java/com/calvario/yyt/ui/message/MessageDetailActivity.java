/*
 * Shows a group's profile screen from the GroupItem passed in as "chooseMsg": member count, name,
 * linked medical record, a common switch and a grid of members fetched from the server. initData
 * must run before initWidget, since initWidget reads chooseMsg and uses both managers. Members are
 * fetched into the list shared with GridAdapter, and the refresh is posted to mHandler. Tapping a
 * member checks the friendship state before opening a profile. The record picker and name editor
 * reply through onActivityResult, which updates chooseMsg and the views, and the back button hands
 * the current record id back to the caller.
 */
package com.calvario.yyt.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.friend.FriendDetailoooActivity;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 群资料
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the record picker's reply from the name
     * editor's reply; the two values only need to differ.
     */
    private static final int CHOOSE_MEC_REQ_CODE = 998;
    private static final int REQUEST_NAME_CODE = 999;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = true, id = R.id.gv_members)
    GridView gvMembers;

    @BindView(click = true, id = R.id.btn_delete_exit)
    Button btnDeleteExit;
    @BindView(click = false, id = R.id.tv_group_number)
    TextView tvGroupNum;
    @BindView(click = false, id = R.id.tv_group_name)
    TextView tvGroupName;
    @BindView(click = true, id = R.id.ll_group_name)
    LinearLayout llGroupName;
    @BindView(click = true, id = R.id.rl_group_med)
    RelativeLayout rlGroupMedMore;
    @BindView(click = false, id = R.id.tv_group_medical)
    TextView tvGroupMed;
    @BindView(click = false, id = R.id.tv_group_name_more)
    TextView tvGroupNameMore;
    @BindView(click = false, id = R.id.tv_group_med_more)
    TextView tvGroupMedMore;
    @BindView(click = false, id = R.id.switch_save)
    Switch switchSave;

    List<Member> getmembers;
    /**
     * Backing list shared with GridAdapter; it is cleared and refilled in place, so the adapter
     * sees changes without being replaced.
     */
    List<Member> members;
    GridAdapter adapter;
    /**
     * The group being shown; the name editor's reply replaces it, and picking a record changes its
     * record id.
     */
    GroupItem chooseMsg;
    MessageManager messageManager;
    FriendManager friendManager;
    /**
     * Id of the record linked to the group, or null when there is none; it is returned to the
     * caller when the back button closes the screen.
     */
    String mrId;
    String mrName;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_message_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        // The icon font is applied to the top, back and two "more" text views, so their text
        // renders as icon glyphs.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        tvGroupMedMore.setTypeface(iconfont);
        tvGroupNameMore.setTypeface(iconfont);

        messageManager = new MessageManager(this);
        friendManager = new FriendManager(this);
        getmembers = (List<Member>) getIntent().getSerializableExtra("members");
        members = new ArrayList<Member>();
        chooseMsg = (GroupItem) getIntent().getSerializableExtra("chooseMsg");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("群资料");
        topButton.setVisibility(View.GONE);
        gvMembers = (GridView) findViewById(R.id.gv_members);


        // For a member count of 5 the label reads "(5人)".
        tvGroupNum.setText("(" + chooseMsg.getDgmembernum() + "人)");
        tvGroupName.setText(chooseMsg.getDgname());

        // A non-null record id means the group has a linked record; its name is fetched and filled
        // in when the reply arrives, so the label stays blank until then.
        if (chooseMsg.getDgmrecordid() != null) {
            /**
             * 有病历
             */
            mrId = chooseMsg.getDgmrecordid();
            detailMedicalRec(chooseMsg.getDgid());
            tvGroupMed.setText("");
        } else {
            mrId = null;
            tvGroupMed.setText("选择病历");
        }

        // Only 1 and 0 set the switch, and any other value leaves it in its layout state. The
        // switch is set before its listener is attached below, so this initial state does not
        // trigger saveCommon.
        if (chooseMsg.getCommon() == 1) {
            switchSave.setChecked(true);
        } else if (chooseMsg.getCommon() == 0) {
            switchSave.setChecked(false);
        }

        // The exit button is hidden when the group's dgrecordid equals the signed-in user's id;
        // INVISIBLE keeps its space in the layout.
        if (chooseMsg.getDgrecordid().equals(SessionManager.getCurrentUser().getUserid())) {
            btnDeleteExit.setVisibility(View.INVISIBLE);
        } else {
            btnDeleteExit.setVisibility(View.VISIBLE);
        }

        // The adapter gets the same members list that loadMsgMembers fills later, so the grid
        // starts empty.
        adapter = new GridAdapter(MessageDetailActivity.this, members);
        gvMembers.setAdapter(adapter);
        // An empty text view is added to the grid's parent and set as the grid's empty view, so it
        // takes the grid's place while members has no entries.
        TextView emptyView = new TextView(MessageDetailActivity.this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) gvMembers.getParent()).addView(emptyView);
        gvMembers.setEmptyView(emptyView);// 判断没有值时显示的view。
        // 对GridView的条目进行监听

        gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped member is copied into a new friendItem, and getRelationship keeps
                // that instance for its reply.
                friendItem = new FriendItem();
                // position indexes members, the adapter's own list, so it matches the tapped cell.
                friendItem.setFremark(members.get(position).getUdremark());
                friendItem.setUheadportrait(members.get(position).getUheadportrait());
                friendItem.setUaccount(members.get(position).getUaccount());
                friendItem.setUserid(members.get(position).getUserid());
                getRelationship();
            }

        });
        // Each flip sends "1" or "0" for this group; the switch is not turned back if the request
        // fails.
        switchSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String common = "1";
                    saveCommon(chooseMsg.getDgid(), common);
                } else {
                    String common = "0";
                    saveCommon(chooseMsg.getDgid(), common);
                }
            }
        });


        // Members load last, after the adapter and listeners are in place.
        loadMsgMembers();
    }

    /**
     * Shared with the grid click listener, which replaces it before each getRelationship call.
     */
    FriendItem friendItem = new FriendItem();

    /**
     * Asks the server how the signed-in user relates to the tapped member. "1" opens the friend
     * detail screen with the member, "2" opens the web user info page for the member's id, and any
     * other reply does nothing. The member is captured in item first, so a later tap that replaces
     * friendItem before this reply arrives does not change which member this reply opens.
     */
    public void getRelationship() {
        final FriendItem item = friendItem;
        friendManager.relationshipFriend(item.getUserid(), new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                String relationship = object.toString();
                if (relationship.equals("1")) {
                    Intent intent = new Intent(MessageDetailActivity.this, FriendDetailoooActivity.class);
                    intent.putExtra("KEY", "detail");
                    intent.putExtra("relationship", relationship);
                    intent.putExtra("friendItem", item);
                    startActivity(intent);
                } else if (relationship.equals("2")) {
                    Intent intentAdd = new Intent(MessageDetailActivity.this, MyWebViewActivity.class);
                    intentAdd.putExtra("flag", "userinfo");
                    intentAdd.putExtra("uid", item.getUserid());
                    startActivity(intentAdd);
                }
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
                // The back button returns the launching intent with mrId added, null when no
                // record is linked; this result replaces any result set earlier by updateGroupMsg.
                Intent intent = getIntent();
                intent.putExtra("mrId", mrId);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rl_group_med:
                //选择绑定的病历
                Intent mecIntent = new Intent(this, ChooseMecActivity.class);
                mecIntent.putExtra("goFlag", "back");
                // The picker's reply arrives in onActivityResult under CHOOSE_MEC_REQ_CODE.
                startActivityForResult(mecIntent, CHOOSE_MEC_REQ_CODE);
                break;
            case R.id.ll_group_name:
                //修改群名称
                Intent nameIntent = new Intent(this, UpdateMsgDetailActivity.class);
                nameIntent.putExtra("etflag", "name");
                nameIntent.putExtra("chooseItem", chooseMsg);
                // onActivityResult reads the edited group back from the reply's "changeItem"
                // extra.
                startActivityForResult(nameIntent, REQUEST_NAME_CODE);
                break;
            case R.id.btn_delete_exit:
                //删除的是当前用户：管理员，退群：成员，
                deleteMember();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a reply counts only when it carries data, so a reply with no
        // data changes nothing.
        switch (requestCode) {
            case CHOOSE_MEC_REQ_CODE:
                if (data != null) {
                    mrId = data.getStringExtra("chooseMecId");
                    mrName = data.getStringExtra("chooseMecName");
                    tvGroupMed.setText(mrName);
                    //更新病历
                    chooseMsg.setDgmrecordid(mrId);
                    buildParams();
                    updateGroupMsg();
                }
                break;
            case REQUEST_NAME_CODE:
                if (data != null) {
                    // The whole group is replaced with the editor's copy, so later calls such as
                    // updateGroupMsg send the edited name too.
                    chooseMsg = (GroupItem) data.getSerializableExtra("changeItem");
                    tvGroupName.setText(chooseMsg.getDgname());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the common flag for group dgid; success toasts the server's message and failure a
     * fixed retry hint.
     */
    private void saveCommon(final String dgid, final String common) {
        messageManager.saveCommonGroup(dgid, common, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast("请稍后重试");
            }
        });
    }

    /**
     * Looks the record up by the group id rather than the record id, and shows its name once the
     * reply arrives.
     */
    private void detailMedicalRec(String dgid) {
        messageManager.getMsgMedName(dgid, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                MedicalRec medicalRec = (MedicalRec) object;
                mrName = medicalRec.getMrname();
                tvGroupMed.setText(mrName);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * On success the updated group is set as this screen's result under "changeItem", but the
     * screen stays open.
     */
    private void updateGroupMsg() {
        messageManager.updateGroupMsg(chooseMsg, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                Intent intent = new Intent();
                intent.putExtra("changeItem", chooseMsg);
                setResult(RESULT_OK, intent);
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Copies dgid, and the record id only when it is not null, into chooseMsg's keyed attributes.
     */
    private void buildParams() {
        chooseMsg.setAttribut("dgid", chooseMsg.getDgid());
        if (chooseMsg.getDgmrecordid() != null) {
            chooseMsg.setAttribut("dgmrecordid", chooseMsg.getDgmrecordid());
        }
    }

    /**
     * 退群
     */
    private void deleteMember() {
        // Removes the signed-in user from the group. On success both the chat screen, through
        // ChatooooActivity's static instance, and this screen are closed, so the user does not
        // land back in the chat of a group they have left.
        messageManager.deleteMembers(chooseMsg.getDgid(), SessionManager.getCurrentUser().getUserid(), new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast("退群成功！");
                ChatooooActivity.instance.finish();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }


    /**************************
     * 加载成员列表
     **********************************************/
    private void loadMsgMembers() {
        messageManager.getMsgDetail(chooseMsg.getDgid(), new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object, int common) {
                // members is emptied here in the callback and refilled in updateList; the common
                // value in the reply is not used.
                members.clear();
                List<Member> items = (List<Member>) object;
                updateList(items);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * The append and notifyDataSetChanged run in a Runnable posted to mHandler; a null or empty
     * reply leaves members empty, so the grid shows its empty view.
     */
    private void updateList(final List<Member> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty()) {
                    members.addAll(items);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Adapter for member cells, each with an avatar, a name and a role label. Universal Image
     * Loader loads the avatars, shows a placeholder while loading and on failure, caches in memory
     * and on disk, and decodes as RGB_565.
     */
    class GridAdapter extends BaseAdapter {

        private List<Member> memberslist = new ArrayList<Member>();
        private Context mContext;
        DisplayImageOptions options;

        public GridAdapter(Context mContext, List<Member> memberslist) {
            this.mContext = mContext;
            this.memberslist = memberslist;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.doctor)
                    .showImageOnFail(R.drawable.doctor).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells.
            return memberslist == null ? 0 : memberslist.size();
        }

        @Override
        public Object getItem(int position) {
            return memberslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.message_member_item, null);
                mHolder = new ViewHolder();
                mHolder.imageIv = (CircleImageView) convertView.findViewById(R.id.iv_member_avatar);
                mHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_member_name);
                mHolder.roleTv = (TextView) convertView.findViewById(R.id.tv_member_role);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The member's avatar path is appended to a fixed server base, so it must be a path
            // relative to that server.
            ImageLoader.getInstance().displayImage("http://www.server.example" + members.get(position).getUheadportrait(), mHolder.imageIv, options);

            // A member without uname is shown by udremark instead.
            if (members.get(position).getUname() != null) {
                mHolder.nameTv.setText(members.get(position).getUname());
            } else {
                mHolder.nameTv.setText(members.get(position).getUdremark());
            }
            // The role label is hidden in every cell.
            mHolder.roleTv.setVisibility(View.GONE);
            return convertView;
        }

    }


    /**
     * Holds a cell's three child views so findViewById runs only when the cell is first inflated.
     */
    static class ViewHolder {
        private CircleImageView imageIv;
        private TextView nameTv;
        private TextView roleTv;
    }
}
