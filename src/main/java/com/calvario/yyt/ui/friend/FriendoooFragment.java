package com.calvario.yyt.ui.friend;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.PopWinMenu;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.ui.message.CreateGroupActivity;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.work.myhz.ApplyHuiZhenActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class FriendoooFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;


    @BindView(click = true, id = R.id.lv_myfirend)
    ExpandableListView lvMyFriend;
    FriendoooAdapter adapter;
    private List<String> groupArray = new ArrayList<String>();
    List<List<FriendItem>> itemArray = new ArrayList<List<FriendItem>>();

    // ListView 数据是否已经显示
    private boolean mListShown;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;

    @BindView(click = true, id = R.id.ll_group)
    LinearLayout llGroup;

    @BindView(click = true, id = R.id.ll_friend)
    LinearLayout llFriend;

    @BindView(click = true, id = R.id.ll_discussion)
    LinearLayout llDiscussion;

    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;

    // 显示新朋友
    @BindView(click = true, id = R.id.tv_new_friend)
    TextView tvNewFriend;
    private Drawable newFriendBackground;


    // 医生
    private List<FriendItem> mFriendItems = new ArrayList<FriendItem>();
    // 病人
    List<FriendItem> mPatientItems = new ArrayList<FriendItem>();

    private FriendManager friendManager;

    PopWinMenu popWinMenu;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendooo, container, false);
    }

    @Override
    protected void initData() {
        super.initData();
        friendManager = new FriendManager(getActivity());

        mListShown = false;

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        topButton.setTypeface(typeface);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        backButton.setVisibility(View.GONE);
        topButton.setText(R.string.add_icon);
        newFriendBackground = tvNewFriend.getBackground();
        lvMyFriend = (ExpandableListView) parentView
                .findViewById(R.id.lv_myfirend);

        groupArray.add("我的同行");
        groupArray.add("我的病人");
        itemArray.add(mFriendItems);
        itemArray.add(mPatientItems);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvMyFriend);

        // 创建自定义适配器
        adapter = new FriendoooAdapter(groupArray, itemArray, getActivity());
        lvMyFriend.setAdapter(adapter);

        setListeners();
        initFriendData();
    }

    private void setListeners() {
        // 设置监听事件
        lvMyFriend
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {

                        return false;
                    }
                });

        lvMyFriend
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                    }
                });

        lvMyFriend
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    // 点击子类事件
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        //我的同行
                        if (groupPosition == 0) {
                            Intent intent = new Intent(getActivity(),
                                    FriendDetailoooActivity.class);
                            intent.putExtra("KEY", "detail");
                            intent.putExtra("relationship", "1");
                            intent.putExtra(
                                    "friendItem",
                                    itemArray.get(groupPosition).get(
                                            childPosition));
                            startActivity(intent);
                            //我的病人
                        } else if (groupPosition == 1) {
                            Intent intent = new Intent(getActivity(),
                                    ChatPatientActivity.class);
                            intent.putExtra("mfuserid", (Serializable) itemArray.get(groupPosition).get(childPosition).getUserid());
                            startActivity(intent);
                        }
                        return false;
                    }
                });

    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_top_btn:
                // 右边按钮的点击事件
                popWinMenu = new PopWinMenu(getActivity(), ClickListenerMenu, topButton.getWidth() / 2, 0);
                //获取控件所在位置坐标
                int[] location = new int[2];
                topButton.getLocationOnScreen(location);
                popWinMenu.setFocusable(true);
                // 要为popWindow设置一个背景才有效
                popWinMenu.setBackgroundDrawable(new BitmapDrawable());
                popWinMenu.setOutsideTouchable(true);
                //设置popWindow的显示位置
                popWinMenu.showAtLocation(topButton, Gravity.NO_GRAVITY, location[0], location[1] + topButton.getHeight() - popWinMenu.getHeight() + 20);
                break;
            case R.id.tv_new_friend:
            case R.id.ll_friend:
                Intent friendIntent= new Intent(getActivity(), MyWebViewActivity.class);
                friendIntent.putExtra("flag", "friend_news");
                startActivity(friendIntent);
                break;
            case R.id.ll_group:
                Intent groupintent = new Intent(getActivity(),
                        GroupListActivity.class);
                startActivity(groupintent);
            break;
            default:
                break;
        }
    }


    //加号的修饰
    private View.OnClickListener ClickListenerMenu = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_group://发起群聊
                    popWinMenu.dismiss();
                    Intent intent = new Intent(getActivity(),
                            CreateGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_friend://添加朋友
                    popWinMenu.dismiss();
                    Intent createfriend = new Intent(getActivity(), AddFriendoooActivity.class);
                    createfriend.putExtra("flag", "friend_search");
                    startActivity(createfriend);
                    break;
                case R.id.layout_suifang://申请会诊
                    popWinMenu.dismiss();
                    Intent intentFangduan = new Intent(getActivity(), ApplyHuiZhenActivity.class);
                    startActivity(intentFangduan);
                    break;
                case R.id.layout_medical://填写病历
                    popWinMenu.dismiss();
                    Intent intentMedical = new Intent(getActivity(), MyWebViewActivity.class);
                    intentMedical.putExtra("flag", "case_add");
                    startActivity(intentMedical);
                    break;
                default:
                    break;
            }
        }
    };


    private void initFriendData() {

        loadFreindList();
        loadPatientList();
        showList(false);
    }


    private void showList(boolean shown) {
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    //我的同行
    private void loadFreindList() {
        friendManager.getFriendList(

                new FriendManager.onFriendManagerListener() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object object) {

                        mFriendItems.clear();
                        List<FriendItem> items = (List<FriendItem>) object;

                        mFriendItems.addAll(items);

                        adapter.notifyDataSetChanged();
                        showList(true);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ViewInject.toast(msg);
                        refreshLayout.setRefreshing(false);
                        showList(true);
                    }
                });
    }
    //我的病人
    private void loadPatientList() {
        friendManager.getListFriend("2",
                new FriendManager.onFriendManagerListener() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object object) {
                        mPatientItems.clear();
                        List<FriendItem> items = (List<FriendItem>) object;
                        mPatientItems.addAll(items);
                        adapter.notifyDataSetChanged();

                        showList(true);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ViewInject.toast(msg);
                        refreshLayout.setRefreshing(false);

                        showList(true);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFreindList();
        loadPatientList();
        // 检查是否有新朋友
        getNewFriend();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadFreindList();
            loadPatientList();
            getNewFriend();
        }

    }

    @Override
    public void onRefresh() {

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFreindList();
                loadPatientList();
                // 检查有没有新朋友
                getNewFriend();
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    public void getNewFriend() {

        friendManager.checkListFriend(
                new FriendManager.onFriendManagerListener() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object object) {
                        List<FriendItem> items = (List<FriendItem>) object;
                        if (items.size() != 0) {
                            tvNewFriend.setBackground(getActivity()
                                    .getResources().getDrawable(
                                            R.drawable.point1));
                        } else {
                            tvNewFriend.setBackground(newFriendBackground);
                        }

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }


}
