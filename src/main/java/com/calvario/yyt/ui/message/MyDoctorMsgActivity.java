/*
 * Shows the doctor-to-doctor group chat list, built only from conversations whose peer matches a
 * group the server returns with dgtype "0". loadMessageList fetches the group items into
 * mGroupItems, and checkAll pairs each item with a conversation from the presenter by group id,
 * copies the group fields onto a NomalConversation and fills conversationList, the same list the
 * adapter draws. The presenter's callbacks then edit that list in place and redraw it. Tapping an
 * entry fetches the group's members and opens ChatooooActivity; long-press offers delete. onResume
 * and pull-to-refresh repeat the server fetch.
 */
package com.calvario.yyt.ui.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.LoginActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.fragment.txymsg.MessageFactory;
import com.calvario.yyt.ui.message.txynewmsg.Conversation;
import com.calvario.yyt.ui.message.txynewmsg.ConversationAdapter;
import com.calvario.yyt.ui.message.txynewmsg.NomalConversation;
import com.calvario.yyt.ui.message.txynewmsg.PushUtil;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.utils.TranslucentStatusUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 医医交流聊天列表
 *
 */

public class MyDoctorMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, ConversationView{
    private static final String TAG = "MyDoctorMsgActivity";
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.group_listview)
    SwipeMenuListView lvTalk;
    /**
     * Shown in place of the list when the server returns no group items.
     */
    @BindView(click = true,id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    private ConversationAdapter adapter;
    /**
     * Shared with the adapter, which is built on this same list, so every add, remove or sort here
     * shows after notifyDataSetChanged.
     */
    private List<Conversation> conversationList = new LinkedList<>();
    private ConversationPresenter presenter;
    GroupItem groupItem;
    MedicalRec medicalRec;
    Expertgroup expertgroup;
    ConsultationManager consultationManager;
    /**
     * Server group items from the last successful fetch; item clicks use them to map a
     * conversation identify back to its group.
     */
    private List<GroupItem> mGroupItems;
    private MessageManager messageManager;
    /**
     * Group item of the last clicked row, set before its member request is sent.
     */
    GroupItem group;
    /**
     * Member list of the last detail response, cleared and refilled on each success.
     */
    List<Member> members = new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_doctor_msg);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        messageManager = new MessageManager(this);
        consultationManager = new ConsultationManager(this);
        groupItem = new GroupItem();
        medicalRec = new MedicalRec();
        expertgroup = new Expertgroup();
        mGroupItems = new ArrayList<GroupItem>();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                Intent intent = new Intent(MyDoctorMsgActivity.this, CreateGroupActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void initWidget() {
        super.initWidget();
        // The back and top buttons draw glyphs from this icon font, so their text must be codes
        // from that font, such as add_icon.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        topButton.setTypeface(iconfont);
        topButton.setText(R.string.add_icon);
        titleTextView.setText("医医交流");

        /**
         * 上拉下拉
         */
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvTalk);
        //设置适配器
        adapter = new ConversationAdapter(this, R.layout.item_conversation, conversationList);
        lvTalk.setAdapter(adapter);

        lvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes conversationList because the adapter draws that list. Every
                // group item whose dggroupid equals the row's identify and whose dgtype is "0"
                // sends its own member request, so one tap on a row with two such items opens two
                // chats.
                for (int i = 0; i < mGroupItems.size(); i++) {
                    if (conversationList.get(position).getIdentify().equals(mGroupItems.get(i).getDggroupid())) {
                        group = mGroupItems.get(i);
                        if (group.getDgtype().equals("0")) {//群
                            loadMsgMembers(group);
                        }
                    }
                }
            }
        });

        // checkAll and updateConversation call this presenter, so it must exist before any fetch
        // result arrives.
        presenter = new ConversationPresenter(this);
        // Long-press on a row goes through onCreateContextMenu and onContextItemSelected below.
        registerForContextMenu(lvTalk);
    }

    /**
     * 加载消息
     */
    private void loadMessageList() {
        messageManager.getMessageChats(new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // Items are cleared first so the list never mixes two fetches. On an empty
                // response the list view is only hidden and checkAll is not called, so
                // conversationList keeps its old entries.
                mGroupItems.clear();
                List<GroupItem> items = (List<GroupItem>) object;
                if (items.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                    lvTalk.setVisibility(View.GONE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                    lvTalk.setVisibility(View.VISIBLE);
                    mGroupItems.addAll(items);
                    checkAll();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A "500" failure is treated as an ended session: the user is sent to login and
                // this screen closes.
                if (msg.equals("500")) {
                    ViewInject.toast("请重新登录！");
                    Intent intent = new Intent(MyDoctorMsgActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ViewInject.toast(msg);
                }
            }
        });
    }
    /**
     * 根据ID加载相关消息
     */
    private void loadMsgMembers(final GroupItem gItem){
        // The request is keyed by dgid, while chats and conversations are matched by dggroupid.
        messageManager.getMsgDetail(gItem.getDgid(), new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object,int common) {
                members.clear();
                List<Member> items = (List<Member>) object;
                members.addAll(items);
                // The detail callback uses gItem, the item this request was made for.
                // common is stored on it before it is sent as an extra.
                gItem.setCommon(common);
                // The two branches differ only in "flag": "0" when the item has no dgmrecordid,
                // "1" when it has one. "huizhenciid" always carries dgmrecordid, so it is null in
                // the first branch.
                if (gItem.getDgmrecordid() == null) {
                    //跳转聊天界面
                    Intent intent = new Intent(MyDoctorMsgActivity.this, ChatooooActivity.class);
                    intent.putExtra("chooseMsg", gItem);
                    // A new ArrayList is passed, so the extra does not hold the members field,
                    // which the next response clears.
                    intent.putExtra("members", new ArrayList<Member>(items));
                    intent.putExtra("groupId", gItem.getDggroupid());
                    intent.putExtra("flag", "0");
                    intent.putExtra("dgtype", gItem.getDgtype());
                    intent.putExtra("huizhenciid", gItem.getDgmrecordid());
                    startActivity(intent);
                } else {
                    //跳转聊天界面
                    Intent intent = new Intent(MyDoctorMsgActivity.this, ChatooooActivity.class);
                    intent.putExtra("chooseMsg", gItem);
                    intent.putExtra("members", new ArrayList<Member>(items));
                    intent.putExtra("groupId", gItem.getDggroupid());
                    intent.putExtra("flag", "1");
                    intent.putExtra("dgtype", gItem.getDgtype());
                    intent.putExtra("huizhenciid", gItem.getDgmrecordid());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * 做了过滤只加载关联ID的聊天群消息
     */
    public void checkAll() {
        // For each group item, in server order, each conversation whose peer equals the item's
        // dggroupid is wrapped and given the item's fields, and only type "0" items are kept.
        // Example: items A (type "0", group g1) and B (type "1", group g2) with conversations g2
        // and g1 give a list of just the g1 entry and newcons = [g1]. The list is not sorted here.
        conversationList.clear();
        List<TIMConversation> cons = presenter.getConversation();
        List<TIMConversation> newcons = new ArrayList<TIMConversation>();
        for (int i = 0; i < mGroupItems.size(); i++) {
            for (int j = 0; j < cons.size(); j++) {
                if (cons.get(j).getPeer().equals(mGroupItems.get(i).getDggroupid())) {
                    NomalConversation nm = new NomalConversation(cons.get(j));
                    nm.setDgid(mGroupItems.get(i).getDgid());
                    nm.setDggroupid(mGroupItems.get(i).getDggroupid());
                    nm.setDgportrait(mGroupItems.get(i).getDgportrait());
                    nm.setDgname(mGroupItems.get(i).getDgname());
                    nm.setDgmrecordid(mGroupItems.get(i).getDgmrecordid());
                    nm.setDgmembernum(mGroupItems.get(i).getDgmembernum());
                    nm.setDglastmsg(mGroupItems.get(i).getDglastmsg());
                    nm.setDglastmsgname(mGroupItems.get(i).getDglastmsgname());
                    if (mGroupItems.get(i).getDgtype().equals("0")) {//群
                        nm.setDgtype(mGroupItems.get(i).getDgtype());
                        conversationList.add(nm);
                        newcons.add(cons.get(j));
                    }
                }
            }
        }
        // Only the conversations kept above go to the presenter.
        updateConversation(newcons);
    }

    public void updateConversation(List<TIMConversation> list) {
        presenter.updateConversation(list);
    }

    /**
     * 来新消息时，会收到该回调
     *
     * @param message
     */
    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the current list.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // If the message belongs to a listed conversation, that entry is reused so the group
        // fields set in checkAll survive. It is removed here and re-added below, so it appears
        // only once. A conversation not yet listed rebuilds the list through checkAll's filter, so
        // a listed group's first message adds it with its group fields and any other is left out.
        NomalConversation conversation = new NomalConversation(message.getConversation());
        boolean listed = false;
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            if (conversation.equals(c)) {
                conversation = (NomalConversation) c;
                iterator.remove();
                listed = true;
                break;
            }
        }
        if (!listed) {
            checkAll();
            return;
        }
        // The reused entry gets the new last message, goes back into the list once and is
        // re-sorted, which usually moves it to its new place.
        conversation.setLastMessage(MessageFactory.getMessage(message));
        conversationList.add(conversation);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            // Entries with a null identify are skipped, and only the first match is removed.
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 当群信息更新完毕时，若群信息中的群名有所改变，会收到该回调
     *
     * @param groupInfo
     */
    @Override
    public void updateGroupInfo(TIMGroupCacheInfo groupInfo) {
        // The reload finishes later, so the redraws here show the list as it stands now; the loop
        // redraws again when the changed group is listed.
        loadMessageList();
        adapter.notifyDataSetChanged();
        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(groupInfo.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 重新排序
     */
    @Override
    public void refresh() {
        // Drops entries with a null or empty identify, then sorts. The i-- keeps the loop from
        // skipping the element that slides into the removed slot. Example: for [a, "", b], i=1
        // removes "", i drops to 0, and the next pass checks b at 1.
        for (int i = 0; i < conversationList.size(); i++) {
            if (conversationList.get(i).getIdentify() == null || conversationList.get(i).getIdentify().equals("")) {
                conversationList.remove(conversationList.get(i));
                i--;
            }
        }
        Collections.sort(conversationList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 长按弹出框架
     *
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only NomalConversation rows get the delete item, with id 1, which onContextItemSelected
        // handles.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Conversation conversation = conversationList.get(info.position);
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    /**
     * 长按弹出的条目的点击事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every row in this list is a NomalConversation, because only checkAll and updateMessage
        // add rows, so the cast holds. The row leaves the list only when the presenter reports the
        // delete succeeded.
        NomalConversation conversation = (NomalConversation) conversationList.get(info.position);
        switch (item.getItemId()) {
            case 1:
                if (conversation != null) {
                    if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                        conversationList.remove(conversation);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadMessageList answers asynchronously, so refresh here sorts and cleans the list still
        // held from before; the new data arrives through checkAll.
        loadMessageList();
        refresh();
        PushUtil.getInstance().reset();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoad() {
        // No more data is loaded; the loading indicator is only hidden after 3000 ms.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        // After 3000 ms the groups are fetched again and the spinner is hidden. The hide does not
        // wait for the fetch to answer.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessageList();
                refresh();

                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }
}
