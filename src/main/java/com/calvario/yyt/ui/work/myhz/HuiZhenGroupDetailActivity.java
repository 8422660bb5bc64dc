/*
 * Shows a consultation group's detail page with a grid of other members. loadData fills mDatas
 * with a fixed list, and HuiZhenGroupOtherMemAdapter renders it. Tapping a member copies that
 * member's name, avatar, account and userid into a new FriendItem and calls getRelationship.
 * getRelationship asks FriendManager for the relationship and then opens either
 * FriendDetailoooActivity or an add-friend web page. The apply button forwards the Intent's egid
 * to ApplyNewHuiZhenActivity in "create" mode and closes this screen.
 */
package com.calvario.yyt.ui.work.myhz;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.friend.FriendDetailoooActivity;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.ui.weight.MyGridView;
import com.calvario.yyt.ui.work.myhz.adapter.HuiZhenGroupOtherMemAdapter;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class HuiZhenGroupDetailActivity extends BaseActivity {

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.iv_eg_avatar, click = false)
    CircleImageView ivEGAvatar;
    @BindView(id = R.id.tv_main_name, click = true)
    TextView tvMainName;
    @BindView(id = R.id.gv_other_member, click = false)
    MyGridView gvOtherMember;
    @BindView(id = R.id.tv_group_intro, click = true)
    TextView tvIntro;
    @BindView(id = R.id.tv_group_diags, click = true)
    TextView tvDiags;
    @BindView(id = R.id.tv_apply_hz, click = true)
    TextView tvApplyHZ;
    HuiZhenGroupOtherMemAdapter adapter;
    /**
     * The adapter and the click listener share this one list. The grid position indexes it
     * directly, so the adapter must show members in list order.
     */
    List<CUser> mDatas = new ArrayList<>();
    FriendManager friendManager;
    /**
     * A new FriendItem is made for every tap. getRelationship keeps the one current when it is
     * called, so a second tap before the first reply arrives does not change what that reply uses.
     */
    FriendItem friendItem = new FriendItem();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_group_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        titleTextView.setText("会诊组详情");
        topButton.setVisibility(View.INVISIBLE);
        // This adapter is built over the still-empty list; loadData later replaces it with a new
        // adapter over the same list.
        adapter = new HuiZhenGroupOtherMemAdapter(this, mDatas);
        gvOtherMember.setAdapter(adapter);
        gvOtherMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                friendItem = new FriendItem();
                // The member's name goes into fremark, the field the friend detail screen receives
                // as the item's label.
                friendItem.setFremark(mDatas.get(i).getUname());
                friendItem.setUheadportrait(mDatas.get(i).getUheadportrait());
                friendItem.setUaccount(mDatas.get(i).getUaccount());
                friendItem.setUserid(mDatas.get(i).getUserid());
                // Called only after the fields above are set, because getRelationship reads
                // friendItem as soon as it starts.
                getRelationship();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // friendManager is created here, and loadData runs after it. A member tap needs
        // friendManager to exist.
        friendManager = new FriendManager(this);
        loadData();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_apply_hz:
                Intent intent = new Intent(this, ApplyNewHuiZhenActivity.class);
                // The "create" flag and the egid received by this screen are handed on unchanged.
                intent.putExtra("huizhenFlag", "create");
                intent.putExtra("egid", getIntent().getStringExtra("egid"));
                startActivity(intent);
                // Closing here means Back from the application screen skips this detail page.
                finish();
                break;
        }
    }

    public void getRelationship() {
        final FriendItem item = friendItem;
        // The lookup sends only the userid; the name, avatar and account in item are used when the
        // reply arrives.
        friendManager.relationshipFriend(item.getUserid(), new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {

                String relationship = object.toString();
                // The reply is compared as text. "1" opens the friend detail with the whole item,
                // "2" opens the add-friend web page with the account, and any other reply opens
                // nothing.
                if (relationship.equals("1")) {
                    Intent intent = new Intent(HuiZhenGroupDetailActivity.this, FriendDetailoooActivity.class);
                    intent.putExtra("KEY", "detail");
                    intent.putExtra("relationship", relationship);
                    intent.putExtra("friendItem", item);
                    startActivity(intent);

                } else if (relationship.equals("2")) {
                    Intent intentAdd = new Intent(HuiZhenGroupDetailActivity.this, MyWebViewActivity.class);
                    intentAdd.putExtra("flag", "friend_add_user");
                    intentAdd.putExtra("uaccount", item.getUaccount());
                    startActivity(intentAdd);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure, only the message is shown and no screen is opened.
                ViewInject.toast(msg);
            }
        });
    }


    private void loadData() {

        // Appends seven fixed members in order. mDatas is not cleared first, so a second call
        // would list each member twice.
        CUser cUser = new CUser();
        cUser.setUname("专家甲");
        cUser.setUaccount("13800000001");
        cUser.setUserid("1001");
        cUser.setUheadportrait("/upload/image/20170111/1484112606385096054.jpg");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家乙");
        cUser.setUaccount("13800000002");
        cUser.setUserid("1010");
        cUser.setUheadportrait("/upload/image/20170223/1487819194675086872.png");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家丙");
        cUser.setUaccount("13800000003");
        cUser.setUserid("1018");
        cUser.setUheadportrait("/upload/image/20170220/1487602311846014192.jpg");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家丁");
        cUser.setUaccount("13800000004");
        cUser.setUserid("1029");
        cUser.setUheadportrait("/common/img/avatar.png");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家戊");
        cUser.setUaccount("13800000005");
        cUser.setUserid("2001");
        cUser.setUheadportrait("/common/img/avatar.png");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家己");
        cUser.setUaccount("13800000006");
        cUser.setUserid("1003");
        cUser.setUheadportrait("/upload/image/20170216/1487210579076016838.jpg");
        mDatas.add(cUser);

        cUser = new CUser();
        cUser.setUname("专家庚");
        cUser.setUaccount("13800000007");
        cUser.setUserid("1002");
        cUser.setUheadportrait("/upload/image/20170116/1484548299391087536.jpg");
        mDatas.add(cUser);

        // A new adapter over the same list makes the grid redraw with the appended members. It
        // replaces the adapter set in initWidget.
        adapter = new HuiZhenGroupOtherMemAdapter(this, mDatas);
        gvOtherMember.setAdapter(adapter);
    }
}
