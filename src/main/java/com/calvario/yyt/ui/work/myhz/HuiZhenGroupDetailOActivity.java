/*
 * Shows an expert group received as a serialized Expertgroup together with its egid. It fills the
 * name, diagnosis and introduction texts, then loads the member list through
 * ConsultationManager.groupDetailConsultation into cUsers, which backs the ListView. Tapping a
 * member builds a new FriendItem and calls getRelationship. getRelationship asks FriendManager for
 * the relationship and opens the friend detail screen or the add-friend web page based on the
 * reply. The apply button opens ApplyNewHuiZhenStep1Activity and leaves this screen open
 * underneath. A static field points at the latest live instance.
 */
package com.calvario.yyt.ui.work.myhz;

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
import com.calvario.yyt.ui.work.huizhen.ConsultationUserAdapter;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class HuiZhenGroupDetailOActivity extends BaseActivity {

    /**
     * Set in setRootView to the most recently created instance so other screens can reach it.
     * Cleared in onDestroy when that instance is destroyed.
     */
    public static HuiZhenGroupDetailOActivity instance = null;

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.iv_egicon, click = false)
    CircleImageView ivEgicon;
    @BindView(id = R.id.tv_egname, click = false)
    TextView tvEgname;
    @BindView(id = R.id.lv_egmember, click = false)
    ListView lvEgmember;
    @BindView(id = R.id.tv_egintroduction, click = false)
    TextView tvEgintroduction;
    @BindView(id = R.id.tv_egdiagnosis, click = false)
    TextView tvEgdiagnosis;
    @BindView(id = R.id.tv_apply_hz, click = true)
    TextView tvApplyHZ;

    ConsultationManager consultationManager;
    /**
     * One list object is shared with mAdapter. Replies clear and refill it instead of replacing
     * it, so the adapter keeps pointing at the current data.
     */
    List<CUser> cUsers;
    ConsultationUserAdapter mAdapter;
    /**
     * Starts as the Intent extra and is replaced by the group object from a successful detail
     * reply. The header texts are set from the Intent version only.
     */
    Expertgroup expertgroup;
    String egid;
    FriendManager friendManager;
    /**
     * Each tap replaces this with a new FriendItem before getRelationship sends its userid.
     * Each request keeps its own item.
     */
    FriendItem friendItem = new FriendItem();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_hui_zhen_group_detail_o);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
        // Set when the layout is built, so a newer instance takes over the reference.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points to this instance, so destroying an older
        // copy does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        topButton.setVisibility(View.GONE);
        backButton.setText(R.string.back_icon);
        titleTextView.setText("会诊组");

        // The list must exist before the adapter is built, because the adapter is handed this same
        // object.
        cUsers = new ArrayList<>();
        mAdapter = new ConsultationUserAdapter(this, cUsers);
        lvEgmember.setAdapter(mAdapter);

        lvEgmember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                friendItem = new FriendItem();
                friendItem.setFremark(cUsers.get(i).getUname());
                friendItem.setUheadportrait(cUsers.get(i).getUheadportrait());
                friendItem.setUaccount(cUsers.get(i).getUaccount());
                friendItem.setUserid(cUsers.get(i).getUserid());

                getRelationship();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        consultationManager = new ConsultationManager(this);
        friendManager = new FriendManager(this);

        // The detail request uses the egid extra, while the apply button uses the egid from
        // expertgroup.
        egid = getIntent().getStringExtra("egid");
        expertgroup = (Expertgroup) getIntent().getSerializableExtra("expertgroup");
        // The expertgroup extra is required here: every header text is read from it, and the
        // diagnosis and introduction get fixed label prefixes.
        tvEgname.setText(expertgroup.getEgname());
        tvEgdiagnosis.setText("擅长病种: " + expertgroup.getEgdiagnosis());
        tvEgintroduction.setText("简介: " + expertgroup.getEgintroduction());
        loadConsultationDetail();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.tv_apply_hz:
                Intent intent = new Intent(this, ApplyNewHuiZhenStep1Activity.class);
                // After a successful load, this egid comes from the reply's group object, not from
                // the Intent.
                intent.putExtra("egid", expertgroup.getEgid());
                startActivity(intent);
                break;
        }
    }

    private void loadConsultationDetail() {
        consultationManager.groupDetailConsultation(egid, new ConsultationManager.onConsultationDetailManagerListener() {
            @Override
            public void onSuccess(Object object, Object uObject) {
                // Clearing before addAll keeps repeated loads from stacking duplicates.
                // notifyDataSetChanged then redraws the ListView from the refilled list.
                cUsers.clear();
                expertgroup = (Expertgroup) object;
                // uObject is cast unchecked to a list of CUser; a reply of another type would fail
                // only when the items are used.
                List<CUser> items = (List<CUser>) uObject;
                cUsers.addAll(items);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    public void getRelationship() {
        // Binds the current item locally, so the reply handler uses the item that belonged to this
        // request.
        final FriendItem item = friendItem;
        friendManager.relationshipFriend(item.getUserid(), new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                String relationship = object.toString();
                // "1" opens the friend detail with the whole item, "2" opens the add-friend web
                // page with the account, and any other reply does nothing.
                if (relationship.equals("1")) {
                    Intent intent = new Intent(HuiZhenGroupDetailOActivity.this, FriendDetailoooActivity.class);
                    intent.putExtra("KEY", "detail");
                    intent.putExtra("relationship", relationship);
                    intent.putExtra("friendItem", item);
                    startActivity(intent);

                } else if (relationship.equals("2")) {
                    Intent intentAdd = new Intent(HuiZhenGroupDetailOActivity.this, MyWebViewActivity.class);
                    intentAdd.putExtra("flag", "friend_add_user");
                    intentAdd.putExtra("uaccount", item.getUaccount());
                    startActivity(intentAdd);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure, only the message is shown and nothing else is opened.
                ViewInject.toast(msg);
            }
        });
    }

}
