/*
 * Shows two expandable lists: one group of group chats loaded through MessageManager, and one
 * group of frequent patients loaded through FriendManager. initData creates the three managers and
 * the backing lists, and initWidget then wraps each list in a one-element outer list, hands it to
 * its adapter and starts both loads. Loaded results are copied into those same backing lists, so
 * the adapters show them after notifyDataSetChanged. Tapping a chat first fetches its member
 * details and then opens the group chat screen; tapping a patient opens the patient chat screen
 * with that user's id.
 */
package com.calvario.yyt.ui.friend;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class GroupListActivity extends BaseActivity {
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(click = true, id = R.id.lv_grouplist)
    ExpandableListView lvGroupList;

    @BindView(click = true, id = R.id.lv_consultationlist)
    ExpandableListView lvConsultationList;
    /**
     * The label lists pair with the nested lists by index: entry i of groupArray names the child
     * list at index i of itemArray, which is what GroupListAdapter relies on for counts and rows.
     */
    private List<String> groupArray = new ArrayList<String>();
    List<List<GroupItem>> itemArray = new ArrayList<List<GroupItem>>();
    GroupListAdapter mAdapter;
    ConsultationListAdapter mConsulationAdapter;
    PatientListAdapter mPatientAdapter;
    /**
     * These three lists are created once in initData and shared by reference with the adapters'
     * nested lists, so loads must clear and refill them in place; assigning a new list would leave
     * the adapters showing the old one.
     */
    List<GroupItem> mgroupData;
    List<Expertgroup> mconsultatiopnData;
    List<FriendItem> mfriendData;
    MessageManager messageManager;
    FriendManager friendManager;
    ConsultationManager consultationManager;

    private List<String> consultationArray = new ArrayList<String>();
    List<List<Expertgroup>> item2Array = new ArrayList<List<Expertgroup>>();

    private List<String> patientArray = new ArrayList<String>();
    List<List<FriendItem>> itemPArray = new ArrayList<List<FriendItem>>();
List<Member> members = new ArrayList<Member>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_group_list);

        int mStatusBarColor = this.getResources().getColor(R.color.buleColor);

        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        friendManager = new FriendManager(GroupListActivity.this);
        messageManager = new MessageManager(this);
        consultationManager = new ConsultationManager(this);

        mgroupData = new ArrayList<GroupItem>();
        mconsultatiopnData=new ArrayList<Expertgroup>();
        mfriendData = new ArrayList<FriendItem>();
        // The back and top buttons draw their labels with the icon font loaded from the app's
        // assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Depends on initData having run first: mgroupData, mfriendData and the managers used
        // below are null before it.
        titleTextView.setText("会话组");
        topButton.setVisibility(View.GONE);

        groupArray.add("医医交流");
        // Adds mgroupData itself, not a copy, so later refills in updateList appear in this group.
        itemArray.add(mgroupData);

        // Looks the list up again by id and stores it in the bound field before attaching the
        // adapter.
        lvGroupList = (ExpandableListView) findViewById(R.id.lv_grouplist);
        mAdapter = new GroupListAdapter(groupArray, itemArray, this);
        lvGroupList.setAdapter(mAdapter);

        patientArray.add("医患交流");
        itemPArray.add(mfriendData);
        lvConsultationList = (ExpandableListView) findViewById(R.id.lv_consultationlist);
        mPatientAdapter = new PatientListAdapter(patientArray, itemPArray, this);
        lvConsultationList.setAdapter(mPatientAdapter);
        // Loads start only after both adapters are attached, because their success callbacks call
        // notifyDataSetChanged on mAdapter and mPatientAdapter.
        loadGroupList();
        loadCommonPatient();

        setListeners();

    }

    private void setListeners() {
        lvGroupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning false leaves the click unhandled, so the list expands or collapses the
                // group itself.
                return false;
            }
        });
        lvGroupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        lvGroupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int groupPosition, final int childPosition, long id) {
                // childPosition indexes mgroupData directly, which matches because the chat list
                // has exactly one group, whose child list is mgroupData.
                loadMsgMembers(mgroupData.get(childPosition));

                // Returning false marks the click as not consumed; the chat screen is opened later
                // from the member-detail callback.
                return false;
            }
        });

        lvConsultationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return false;
            }
        });
        lvConsultationList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        lvConsultationList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(GroupListActivity.this, ChatPatientActivity.class);
                // Looks up the tapped patient through the nested itemPArray; with its single group
                // this addresses mfriendData.
                intent.putExtra("mfuserid", itemPArray.get(groupPosition).get(childPosition).getUserid());
                GroupListActivity.this.startActivity(intent);

                return false;
            }
        });
    }

    private void loadMsgMembers(final GroupItem gItem) {
        // Fetches member details by the chat's dgid; on success it launches the chat screen, on
        // failure it only shows the error message.
        messageManager.getMsgDetail(gItem.getDgid(), new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object,int common) {
                members.clear();
                // The cast expects a List of Member; the later Serializable cast also requires the
                // list's runtime class to be serializable, otherwise it throws ClassCastException.
                List<Member> items = (List<Member>) object;
                // common is stored on the item before the item is put in the intent, so the chat
                // screen receives the updated value.
                gItem.setCommon(common);
                // The two branches build the same intent and differ only in flag: "0" when the
                // item has no dgmrecordid, "1" when it has one.
                if (gItem.getDgmrecordid()==null){
                    Intent intent=new Intent(GroupListActivity.this, ChatooooActivity.class);
                    intent.putExtra("chooseMsg",gItem);
                    intent.putExtra("members", (Serializable)items);
                    intent.putExtra("groupId", gItem.getDggroupid());
                    intent.putExtra("dgtype",gItem.getDgtype());
                    intent.putExtra("flag","0");
                    GroupListActivity.this.startActivity(intent);
                }else{
                    Intent intent=new Intent(GroupListActivity.this, ChatooooActivity.class);
                    intent.putExtra("chooseMsg",gItem);
                    intent.putExtra("members", (Serializable)items);
                    intent.putExtra("groupId", gItem.getDggroupid());
                    intent.putExtra("dgtype",gItem.getDgtype());
                    intent.putExtra("flag","1");
                    GroupListActivity.this.startActivity(intent);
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
            // Only the back button is handled; other bound clickable views reach this switch
            // without effect.
            case R.id.ll_back_btn:
                finish();
                break;
        }

    }

    /**
     * @Description: 加载群列表
     */
    private void loadGroupList() {
        messageManager.getCommonChats(new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Clears the backing list before updateList refills it, so a repeated load
                // replaces the rows instead of appending duplicates.
                mgroupData.clear();
                List<GroupItem> items = (List<GroupItem>) object;
                updateList(items);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private void updateList(final List<GroupItem> items) {
        // Runs the merge and the adapter refresh together in one Runnable on mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty result leaves mgroupData empty, but the adapter is still
                // notified so any cleared rows disappear.
                if (items != null && !items.isEmpty()) {
                    mgroupData.addAll(items);

                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @Description: 加载常用患者列表
     */
    private void loadCommonPatient() {
        friendManager.getCommonList(new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Clears and refills the shared list, then notifies mPatientAdapter in the same
                // callback.
                mfriendData.clear();
                List<FriendItem> items = (List<FriendItem>) object;
                mfriendData.addAll(items);
                mPatientAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Same clear-and-refill pattern as the other loads, applied to mconsultatiopnData and
     * mConsulationAdapter.
     */
    private void loadConsultation(){
        consultationManager.groupConsultation(new ConsultationManager.onConsultationManagerListener() {
            @Override
            public void onSuccess(Object object) {
                mconsultatiopnData.clear();
                List<Expertgroup> items = (List<Expertgroup>) object;
                mconsultatiopnData.addAll(items);
                mConsulationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
}
