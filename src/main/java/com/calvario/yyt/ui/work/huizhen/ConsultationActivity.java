/*
 * Shows one expert group: its name, specialty and introduction come from the launching Intent, and
 * its member list is fetched by group ID. When detail loads, the shared cUsers list is refilled
 * and the adapter redrawn; only the list changes, and the header keeps the Intent values. Tapping
 * a member copies that member into friendItem and asks FriendManager for the relationship. A reply
 * of "1" opens the friend detail screen, "2" opens the add-user web page, and any other reply
 * opens nothing.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.CUser;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.friend.FriendDetailoooActivity;
import com.calvario.yyt.ui.weight.CircleImageView;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * @Description 会诊组
 */
public class ConsultationActivity extends BaseActivity {
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.iv_egicon)
    CircleImageView ivEgicon;
    @BindView(id = R.id.tv_egname)
    TextView tvEgname;
    @BindView(id = R.id.tv_egdiagnosis)
    TextView tvEgdiagnosis;
    @BindView(id = R.id.tv_egintroduction)
    TextView tvEgintroduction;
    @BindView(id = R.id.lv_egmember)
    ListView lvEgmember;

    /**
     * Bound to cUsers, so the list must keep the same instance for notifyDataSetChanged to show
     * new members.
     */
    ConsultationUserAdapter mAdapter;
    String egid;
    Expertgroup expertgroup;
    ConsultationManager consultationManager;
    FriendManager friendManager;
    List<CUser> cUsers;
    /**
     * Set by the item click handler and read by getRelationship, which must run after the fields
     * are filled.
     */
    FriendItem friendItem = new FriendItem();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_consultation);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The icon font makes the back_icon string draw as a glyph instead of plain text.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.GONE);
        backButton.setText(R.string.back_icon);
        titleTextView.setText("会诊组");

        expertgroup = new Expertgroup();
        cUsers = new ArrayList<>();
        // initWidget must create cUsers and mAdapter before the detail request returns, because
        // its success callback uses both.
        mAdapter = new ConsultationUserAdapter(this, cUsers);
        lvEgmember.setAdapter(mAdapter);


        lvEgmember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh object per tap keeps a request already started for an earlier tap from
                // seeing its item overwritten.
                friendItem = new FriendItem();
                // The member's user name is stored as the remark shown on the friend screens.
                friendItem.setFremark(cUsers.get(position).getUname()); //备注
                friendItem.setUheadportrait(cUsers.get(position).getUheadportrait());
                friendItem.setUaccount(cUsers.get(position).getUaccount());
                friendItem.setUserid(cUsers.get(position).getUserid());
                getRelationship();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
        friendManager = new FriendManager(this);
        // egid is the key for the member request; expertgroup must be present, since a null extra
        // makes the next setText calls throw.
        egid = getIntent().getStringExtra("egid");
        expertgroup = (Expertgroup) getIntent().getSerializableExtra("expertgroup");

        tvEgname.setText(expertgroup.getEgname());
        tvEgdiagnosis.setText("擅长病种: "+expertgroup.getEgdiagnosis());
        tvEgintroduction.setText("简介: "+expertgroup.getEgintroduction());

        loadConsultationDetail();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadConsultationDetail() {
        consultationManager.groupDetailConsultation(egid, new ConsultationManager.onConsultationDetailManagerListener() {
            @Override
            public void onSuccess(Object object,Object uObject) {
                // Clear-then-add keeps the list object the adapter holds; assigning a new list
                // would leave the adapter showing the old one.
                cUsers.clear();
                expertgroup = (Expertgroup) object;
                // The manager is expected to pass a List<CUser> as the second argument; any other
                // type fails with ClassCastException here.
                List<CUser> users = (List<CUser>) uObject;
                cUsers.addAll(users);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    public void getRelationship() {
        // The final local pins the item at request time, so a later tap replacing friendItem
        // cannot change what this callback sends.
        final FriendItem item = friendItem;
        friendManager.relationshipFriend(item.getUserid(), new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                String relationship = object.toString();
                // Example: a reply whose toString is "1" opens the detail screen with relationship
                // "1" and the captured item; "0" or empty starts nothing.
                if(relationship.equals("1")){
                    Intent details = new Intent(ConsultationActivity.this, FriendDetailoooActivity.class);
                    details.putExtra("KEY","detail");
                    details.putExtra("relationship", relationship);
                    details.putExtra("friendItem",item);
                    startActivity(details);
                }else if(relationship.equals("2")){
                    // Only the account is passed to the add-user page; the flag "friend_add_user"
                    // selects that page.
                    Intent intentAdd = new Intent(ConsultationActivity.this, MyWebViewActivity.class);
                    intentAdd.putExtra("flag", "friend_add_user");
                    intentAdd.putExtra("uaccount",item.getUaccount());
                    startActivity(intentAdd);
                }

            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }



}
