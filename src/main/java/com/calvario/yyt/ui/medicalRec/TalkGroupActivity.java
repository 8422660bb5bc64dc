/*
 * Lists the group chats linked to the medical record passed in the intent and opens a chat screen
 * for the tapped group. initData reads the record and creates the managers and the backing item
 * list, and initWidget needs those fields, so initData has to run first. initWidget wires the list
 * to the adapter and calls initMedicalRecData, which requests the groups; the success callback
 * refills the shared list through updataList and switches from the progress container to the list
 * container. Tapping a row fetches that group's members, and only then starts ChatooooActivity
 * with them.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.data.Member;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatooooActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class TalkGroupActivity extends BaseActivity{
	/**
	 * Read from the "mecPosition" extra and passed unchanged to getMedicalRecGroupChats;
	 * getSerializableExtra gives null if the extra is absent.
	 */
	MedicalRec mr;
	@BindView(id = R.id.ll_top_title)
	TextView titleTextView;
	
	@BindView(click = true, id = R.id.ll_back_btn)
	TextView backButton;
	@BindView(click = true, id = R.id.ll_top_btn)
	TextView topButton;
	
	@BindView(click = true, id = R.id.group_listview)
	ListView lvTalk;
	/**
	 * Same list object the adapter was built on, so updataList changes it in place and
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<GroupItem> mGroupItems;
	/**
	 * Starts false, which showList treats as the progress container being the visible one.
	 */
	private boolean mListShown;
	private MedicalRecManager medicalRecManager;
	TalkGroupAdapter adapter;
	@BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(id = R.id.tv_noData)
    TextView tvNoData;
    
    private MessageManager messageManager;
    List<Member> members = new ArrayList<Member>();
    
    @Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_talk_group);
		int mStatusBarColor = getResources().getColor(R.color.buleColor);
		TranslucentStatusUtils.setColor(this, mStatusBarColor);
	}
    @Override
    public void initData() {
        super.initData();
        messageManager = new MessageManager(this);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		topButton.setTypeface(iconfont);
		backButton.setTypeface(iconfont);
        mr = (MedicalRec) getIntent().getSerializableExtra("mecPosition");
        medicalRecManager = new MedicalRecManager(this);
        mGroupItems = new ArrayList<GroupItem>();
        mListShown = false;
    }

	@Override
    public void initWidget() {
        super.initWidget();
        
        titleTextView.setText("选择会话组");
        topButton.setVisibility(View.GONE);
        lvTalk = (ListView) findViewById(R.id.group_listview);
        adapter = new TalkGroupAdapter(lvTalk, mGroupItems,
				R.layout.item_group_talk);
        lvTalk.setAdapter(adapter);
        lvTalk.setDivider(null);
        // Registered with setEmptyView after being added to the list's parent, so ListView shows
        // it and hides itself whenever the adapter has no rows; its text is blank.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) lvTalk.getParent()).addView(emptyView);
        lvTalk.setEmptyView(emptyView);
        lvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mGroupItems directly because the adapter shows that same
				// list and the list has no header rows.
				loadMsgMembers(mGroupItems.get(position));
			}
		});
        initMedicalRecData();
    }
	/**
	 * Requests the members of the group by its dg id, stores the returned common value on the
	 * item, then starts ChatooooActivity with the item, members, group id and type. The two
	 * branches differ only in the flag: "0" when the item has no record id, "1" otherwise. On
	 * failure only a toast is shown.
	 */
	private void loadMsgMembers(final GroupItem gItem){
		messageManager.getMsgDetail(gItem.getDgid(), new MessageManager.onMessageDetailManagerListener() {
			
			@Override
			public void onSuccess(Object object, int common) {
				members.clear();
				List<Member> items = (List<Member>) object;
				gItem.setCommon(common);
				if(gItem.getDgmrecordid() == null){
					// 都不是病历化时
					Intent intent = new Intent(
							TalkGroupActivity.this,
							ChatooooActivity.class);
					intent.putExtra("chooseMsg", gItem);
					// The member list goes into the intent as Serializable, so the list object the
					// callback returns must itself be serializable or putExtra fails at runtime.
					intent.putExtra("members", (Serializable)items);
					intent.putExtra("groupId", gItem.getDggroupid());
					intent.putExtra("dgtype", gItem.getDgtype());
					intent.putExtra("flag", "0");// 表示聊天组信息
					startActivity(intent);
				}else {
					Intent intent = new Intent(
							TalkGroupActivity.this,
							ChatooooActivity.class);
					intent.putExtra("chooseMsg", gItem);
					intent.putExtra("members", (Serializable)items);
					intent.putExtra("groupId", gItem.getDggroupid());
					intent.putExtra("dgtype", gItem.getDgtype());
					intent.putExtra("flag", "1");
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
     * Because mListShown starts false, this first showList(false) does nothing, and the containers
     * keep their layout visibility until the success callback calls showList(true).
     */
    private void initMedicalRecData(){
    	
		loadMedicalList();
		// 更新界面
		showList(false);
    }
    /**
     * Acts only when the requested state differs from mListShown, so repeated calls with the same
     * value are ignored. For example, showList(true) followed by showList(true) changes the views
     * once.
     */
    private void showList(boolean show) {
		// 状态改变时才切换进度与列表的显示
		if (mListShown != show) {
			mListShown = show;
			if (show) {
				mProgressContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.GONE);
			}
		}
	}
		
    
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
            	finish();
            break;

            default:

        }
    }
    /**
     * On success, showList(true) runs even when the result is empty, after updataList has queued
     * its own handling. On failure nothing changes but a toast.
     */
    private void loadMedicalList() {
		medicalRecManager.getMedicalRecGroupChats(mr,
				new MedicalRecManager.onMedicalRecGroupChatsManagerListener() {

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
     * Posted through mHandler. A non-empty result replaces the contents of mGroupItems and hides
     * tvNoData. A null or empty result shows tvNoData and hides the list, but keeps whatever items
     * mGroupItems already held.
     */
    private void updataList(final List<GroupItem> items) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (items != null && !items.isEmpty()) {
					mGroupItems.clear();
					mGroupItems.addAll(items);
					adapter.notifyDataSetChanged();
					tvNoData.setVisibility(View.GONE);
					lvTalk.setVisibility(View.VISIBLE);
					showList(true);
				} else {
					tvNoData.setVisibility(View.VISIBLE);
					lvTalk.setVisibility(View.GONE);
				}
				
			}
		});
	}
}
