/*
 * Shows the user's group chats in a list and opens the chat screen for a tapped group. The list is
 * fetched by MessageManager when the widgets are set up and again on every resume, and each reply
 * replaces the contents of mGroupItems, which the adapter reads, in a Runnable posted to mHandler.
 * A group with no linked record opens ChatooooActivity at once with flag "0". One with a record
 * first fetches the record and then its attachments, and passes both with flag "1". The top button
 * opens a popup menu for adding a friend, adding a case in the web view or creating a group.
 */
package com.calvario.yyt.ui.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.PopWinMenu;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.friend.AddFriendoooActivity;
import com.calvario.yyt.ui.medicalRec.util.AttachmentItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 消息列表
 */
public class MessageFragment extends BaseFragment {

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(click = true, id = R.id.group_listview)
    ListView lvTalk;

    MessageAdapter adapter;
    /**
     * The last tapped group; record and attachment replies compare against it to drop replies that
     * belong to an earlier tap.
     */
    GroupItem group;

    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    /**
     * Tracks whether the list or the progress container is showing, so showList touches the views
     * only on a change.
     */
    private boolean mListShown;
    /**
     * Backing list shared with MessageAdapter, cleared and refilled in place.
     */
    private List<GroupItem> mGroupItems;
    private static final String TAG = "MessageFragment";
    private MessageManager messageManager;
    private MedicalRecManager medicalRecManager;
    PopWinMenu popWinMenu;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_message, viewgroup, false);
    }

    @Override
    protected void initData() {
        super.initData();
        medicalRecManager = new MedicalRecManager(getActivity());
        messageManager = new MessageManager(getActivity());
        mGroupItems = new ArrayList<GroupItem>();
        mListShown = false;
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        backButton.setVisibility(View.GONE);
        topButton.setText(R.string.add_icon);

        lvTalk = (ListView) parentView.findViewById(R.id.group_listview);
        // The adapter is built on the same mGroupItems list that updataList refills.
        adapter = new MessageAdapter(lvTalk, mGroupItems, R.layout.message_list_item);
        lvTalk.setAdapter(adapter);
        lvTalk.setDivider(null);
        // This empty text view is added to the list's parent and takes the list's place while
        // mGroupItems has no entries.
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) lvTalk.getParent()).addView(emptyView);
        lvTalk.setEmptyView(emptyView);// 判断没有值时显示的view。
        // 对ListView的条目进行监听

        lvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped group is stored in the field before branching so the async callbacks
                // can check it.
                group = mGroupItems.get(position);

                /**
                 * 跳到聊天室页面
                 */
                if (group.getDgmrecordid() == null) {
                    Intent intent = new Intent(getActivity(), ChatooooActivity.class);
                    intent.putExtra("chooseMsg", group);
                    intent.putExtra("groupId", group.getDggroupid());
                    intent.putExtra("flag", "0");
                    intent.putExtra("dgtype", group.getDgtype());
                    startActivity(intent);
                } else {
                    // The chat opens only after both the record and the attachment requests
                    // succeed; a failure in either shows a toast and opens nothing.
                    detailMedicalRec(group.getDgmrecordid());
                }
            }

        });

        initMessageData();
    }


    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_top_btn:
                popWinMenu = new PopWinMenu(getActivity(), ClickListenerMenu, topButton.getWidth() / 2, 0);
                int[] location = new int[2];
                topButton.getLocationOnScreen(location);
                popWinMenu.setFocusable(true);
                popWinMenu.setBackgroundDrawable(new BitmapDrawable());
                // The y position adds the button's height minus the popup's height to the button's
                // top; for a button at y 200, 60 high, and a popup 60 high, the popup opens at y
                // 200, level with the button.
                popWinMenu.showAtLocation(topButton, Gravity.NO_GRAVITY, location[0], location[1] + (topButton.getHeight() - popWinMenu.getHeight()));
                break;

            default:
                break;
        }
    }


    /**
     * Each menu item dismisses the popup before starting its screen; other ids do nothing.
     */
    private View.OnClickListener ClickListenerMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_friend:
                    popWinMenu.dismiss();
                    Intent intent = new Intent(getActivity(), AddFriendoooActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_medical:
                    popWinMenu.dismiss();
                    Intent intentAdd = new Intent(getActivity(), MyWebViewActivity.class);
                    intentAdd.putExtra("flag", "case_add");
                    startActivity(intentAdd);
                    break;
                case R.id.layout_group:
                    popWinMenu.dismiss();
                    Intent intentGroup = new Intent(getActivity(), CreateGroupActivity.class);
                    startActivity(intentGroup);
                    break;

            }
        }
    };

    /**************************
     * 初始化群列表
     **********************************************/
    private void initMessageData() {
        // loadMessageList only starts the request, so showList(false) runs before any reply; since
        // mListShown is already false from initData, this call changes no views.
        loadMessageList();
        showList(false);
    }

    private void showList(boolean shown) {
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.GONE);
            }
        }
    }

    private void loadMessageList() {
        messageManager.getMessageChats(new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                List<GroupItem> items = (List<GroupItem>) object;
                updataList(items);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * The clear, append, notify and showList(true) run in a Runnable posted to mHandler; a null or
     * empty reply leaves the list empty and shows the empty view.
     */
    private void updataList(final List<GroupItem> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGroupItems.clear();
                if (items != null && !items.isEmpty()) {
                    mGroupItems.addAll(items);
                }
                adapter.notifyDataSetChanged();
                showList(true);
            }
        });
    }


    /********************
     * 跳到聊天室需要的病历夹资料
     ************************************************/
    private void detailMedicalRec(String mrid) {
        // The tapped group is captured so the reply is dropped if another group was tapped before
        // it arrived, which keeps one tap from opening a chat for another group.
        final GroupItem tapped = group;
        medicalRecManager.detailMedicalRecByID(mrid, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                if (tapped != group) {
                    return;
                }
                MedicalRec medicalRec = (MedicalRec) object;
                detailAttachment(medicalRec);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    private void detailAttachment(final MedicalRec mr) {
        // The same stale-tap check guards the second request.
        final GroupItem tapped = group;
        medicalRecManager.detailAttachment(mr, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                if (tapped != group) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ChatooooActivity.class);
                intent.putExtra("chooseMsg", group);
                intent.putExtra("groupId", group.getDggroupid());
                intent.putExtra("flag", "1");
                intent.putExtra("dgtype", group.getDgtype());

                List<AttachmentItem> items = (List<AttachmentItem>) object;
                intent.putExtra("medicalRecItem", mr);
                // The attachment list is cast to Serializable to fit in the intent and travels
                // with the record under "medicalRecItem".
                intent.putExtra("attachmentItems", (Serializable) items);
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after returning from a chat or from creating
        // a group.
        loadMessageList();
    }
}
