/*
 * Shows a group conversation of the IM SDK, chosen by the host activity's "groupId" extra, as a
 * chat list with the user's own messages on the right. mData holds messages oldest first:
 * getMessage prepends pages of older history, while sent messages and messages pushed through the
 * MessageEvent observer are appended by showMessage. Both paths check indexOf by message id, so no
 * message appears twice. Sender names and avatars come from members, which is taken from the
 * "members" extra or fetched by loadMembers and matched on the sender id. onCreateView must set
 * conversation before the first getMessage, and onDestroy unregisters the observer.
 */
package com.calvario.yyt.ui.message.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.message.fragment.txymsg.Message;
import com.calvario.yyt.ui.message.fragment.txymsg.MessageFactory;
import com.calvario.yyt.ui.message.fragment.txymsg.TextMessage;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.jianjian.keyboard.custom.CustomKeyBoard;
import com.jianjian.keyboard.custom.SimpleCommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 群聊天：显示IM群（intent的"groupId"）的消息，下拉加载更早的消息，发送文本消息
 */
public class MyChatOOOFragment extends Fragment implements Observer, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Number of messages requested per history page, both on open and on each pull-down.
     */
    private static final int PAGE_SIZE = 20;

    View frgview;
    private CustomKeyBoard ekBar;
    private ListView lvChat;
    RefreshLayout refreshLayout;
    TextView tvChange;
    TextView tvTopBtn;

    private TIMConversation conversation;
    String groupId;
    List<Member> members;
    /**
     * 从旧到新排列
     */
    protected List<Message> mData = new ArrayList<Message>();
    DisplayImageOptions options;
    /**
     * Formats each row's time; message timestamps are seconds, scaled to milliseconds in getView.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_my_chat_ooo, container, false);
        groupId = getActivity().getIntent().getStringExtra("groupId");
        // Unchecked cast of the serializable extra; null means the caller passed no members, so
        // they are fetched instead.
        members = (List<Member>) getActivity().getIntent().getSerializableExtra("members");
        if (members == null) {
            loadMembers();
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor)
                .showImageOnFail(R.drawable.doctor)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initViews();
        // Must be set before getMessage and any send, since both go through this conversation
        // object.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        // Registered after groupId is set, because update filters incoming messages by it.
        MessageEvent.getInstance().addObserver(this);
        // null asks for the newest page.
        getMessage(null);
        return frgview;
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) frgview.findViewById(R.id.swipeRefreshLayout);
        ekBar = (CustomKeyBoard) frgview.findViewById(R.id.ek_bar);
        lvChat = (ListView) frgview.findViewById(R.id.lv_chat);
        ekBar.invisibleType(0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvChat);
        lvChat.setAdapter(adapter);
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the list resets the keyboard panel on ACTION_DOWN; returning false
                    // lets the list still scroll.
                    ekBar.reset();
                }
                return false;
            }
        });
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空消息不发送
                if (ekBar.getEtChat().getText().toString().length() > 0) {
                    sendMessage(ekBar.getEtChat().getText().toString());
                }
                // Cleared even when nothing was sent; a sent message only shows up once the server
                // confirms it and showMessage appends it.
                ekBar.getEtChat().setText("");
            }
        });
    }

    /**
     * 切回聊天页时恢复标题栏：隐藏切换按钮，右上角按钮交回给宿主界面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tvChange = (TextView) getActivity().findViewById(R.id.ll_change_btn);
            tvChange.setVisibility(View.INVISIBLE);
            tvTopBtn = (TextView) getActivity().findViewById(R.id.ll_top_btn);
            tvTopBtn.setVisibility(View.VISIBLE);
            // The cast requires the host activity to implement View.OnClickListener, or it throws
            // ClassCastException.
            tvTopBtn.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    /**
     * 取last之前的一页消息（last为null时取最新的一页），加在列表前面
     */
    private void getMessage(final TIMMessage last) {
        // last is the anchor; each call returns at most PAGE_SIZE messages older than it.
        conversation.getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // Stops the spinner on both outcomes so the pull-down can be repeated.
                refreshLayout.setRefreshing(false);
                ViewInject.toast(desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                refreshLayout.setRefreshing(false);
                // 返回的消息从新到旧
                List<Message> page = new ArrayList<Message>();
                for (TIMMessage item : timMessages) {
                    Message msg = MessageFactory.getMessage(item);
                    // Skips messages MessageFactory cannot map (null) and ones already in mData,
                    // such as a message pushed live while the page was loading.
                    if (msg != null && indexOf(item) < 0) {
                        page.add(msg);
                    }
                }
                // Reversed to oldest first before prepending, so mData stays in time order: a page
                // returned as [m20..m1] becomes [m1..m20] in front of the existing messages.
                Collections.reverse(page);
                mData.addAll(0, page);
                adapter.notifyDataSetChanged();
                if (last == null) {
                    scrollToBottom();
                } else {
                    // Keeps the reading position: after prepending 20 messages the former first
                    // message sits at index 20, so selecting page.size() leaves it at the top
                    // instead of jumping.
                    lvChat.setSelection(page.size());
                }
            }
        });
    }

    private void sendMessage(String text) {
        final Message message = new TextMessage(text);
        conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ViewInject.toast("发送失败：" + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Appended only on success; a failed send shows a toast and adds nothing to the
                // list.
                showMessage(timMessage);
            }
        });
    }

    /**
     * 新消息：本群的消息且还不在列表中时加到末尾
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) data;
            // Ignores messages from other conversation types and from other groups, comparing the
            // group conversation's peer with groupId.
            if (message.getConversation().getType() == TIMConversationType.Group
                    && message.getConversation().getPeer().equals(groupId)) {
                showMessage(message);
            }
        }
    }

    private void showMessage(TIMMessage timMessage) {
        Message message = MessageFactory.getMessage(timMessage);
        // The id check stops a message that is already listed, such as a push of one already
        // loaded, from being added again.
        if (message == null || indexOf(timMessage) >= 0) {
            return;
        }
        mData.add(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Linear scan comparing message ids, so each call costs O(n) and a history page runs it once
     * per message.
     */
    private int indexOf(TIMMessage timMessage) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getMessage().getMsgId().equals(timMessage.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRefresh() {
        // The oldest loaded message anchors the next older page; with nothing loaded, this fetches
        // the newest page again.
        getMessage(mData.isEmpty() ? null : mData.get(0).getMessage());
    }

    private void scrollToBottom() {
        // Posted so it runs after the ListView has laid out the rows added by
        // notifyDataSetChanged.
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                lvChat.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the observer so pushes after destruction no longer reach this fragment's views.
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 没带成员进来时（消息页）按群id加载成员，发送者才有名字
     */
    private void loadMembers() {
        // The group comes from the "chooseMsg" extra; until the callback refreshes the adapter,
        // rows show the SDK's sender name and no portrait.
        GroupItem group = (GroupItem) getActivity().getIntent().getSerializableExtra("chooseMsg");
        new MessageManager(getActivity()).getMsgDetail(group.getDgid(), new MessageManager.onMessageDetailManagerListener() {
            @Override
            public void onSuccess(Object object, int common) {
                members = (List<Member>) object;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * 成员资料：IM帐号为成员的userid
     */
    private Member findMember(String userid) {
        if (members != null) {
            for (Member m : members) {
                // Members without a user id are skipped; null is returned when nothing matches or
                // members are not loaded yet.
                if (m.getUserid() != null && m.getUserid().equals(userid)) {
                    return m;
                }
            }
        }
        return null;
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, so recycled views are only reused for rows on the same side.
            return 2;
        }

        // 自己的消息在右边(1)，别人的在左边(0)
        @Override
        public int getItemViewType(int position) {
            return mData.get(position).isSelf() ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display only and cannot be clicked or selected.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message item = mData.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // The layout is chosen only at inflation; reusing a view is safe because
                // getItemViewType keeps left and right rows in separate recycle pools.
                int layout = item.isSelf() ? R.layout.message_list_list_item_right
                        : R.layout.message_list_list_item_left;
                convertView = LayoutInflater.from(getActivity()).inflate(layout, parent, false);
                holder = new ViewHolder();
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content_text);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Member member = findMember(item.getMessage().getSender());
            // The SDK sender name is the fallback; a matching member's uname wins, then its
            // udremark.
            String name = item.getSenderName();
            String portrait = null;
            if (member != null) {
                name = member.getUname() != null ? member.getUname() : member.getUdremark();
                portrait = member.getUheadportrait();
            }
            // portrait stays null when no member matches; options show R.drawable.doctor while
            // loading and when the load fails.
            ImageLoader.getInstance().displayImage("http://www.media-host.example" + portrait, holder.avatar, options);
            // Own messages hide the nickname; others show it.
            holder.nickname.setVisibility(item.isSelf() ? View.GONE : View.VISIBLE);
            holder.nickname.setText(name);
            holder.content.setText(item.getSummary());
            // getTimestamp is treated as seconds, so it is multiplied by 1000 for the millisecond
            // Date.
            holder.time.setText(sdf.format(new Date(item.getTimestamp() * 1000)));
            return convertView;
        }
    };

    /**
     * Holds the four child views of a row so getView looks them up only when the row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView nickname, content, time;
    }
}
