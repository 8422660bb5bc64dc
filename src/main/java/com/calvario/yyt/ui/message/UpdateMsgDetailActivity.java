/*
 * Edits one group's name and saves it to the server. The caller passes the group as "chooseItem"
 * and the field to edit as "etflag", and only "name" fills the edit box. On save, the typed text
 * goes into the item, buildParams copies the item's fields into its attributes, and updateGroupMsg
 * sends them. On success the edited item goes back to the caller as "changeItem" with RESULT_OK.
 */
package com.calvario.yyt.ui.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MessageManager;
import com.calvario.yyt.data.GroupItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.ClearEditText;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 修改群信息
 */

public class UpdateMsgDetailActivity extends BaseActivity {
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = false, id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.et_update)
    ClearEditText etUpdate;
    @BindView(id = R.id.tv_tips)
    TextView tvTips;
    /**
     * Received from the caller, changed in place and returned as the result.
     */
    GroupItem chooseMsg;
    private MessageManager messageManager;
    /**
     * The caller must pass "etflag", since it is compared without a null check. Any value other
     * than "name" leaves the box empty, and save then resends the unchanged fields.
     */
    String etflag;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_msg_detail);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        messageManager = new MessageManager(this);
        etflag = getIntent().getStringExtra("etflag");
        chooseMsg = (GroupItem) getIntent().getSerializableExtra("chooseItem");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("修改群信息");
        topButton.setText(R.string.save_icon);
        if (etflag.equals("name")) {
            tvTips.setText("修改群名");
            etUpdate.setText(chooseMsg.getDgname());
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.ll_top_btn:
                if (etflag.equals("name")) {
                    // Empty text is accepted and saved as the new name.
                    chooseMsg.setDgname(etUpdate.getText().toString());
                }
                // The attributes must be built after the name is copied into the item, or the
                // request would carry the old name.
                buildParams();
                updateGroupMsg();
                break;
        }
    }

    /**
     * 更新群信息
     */
    private void updateGroupMsg() {
        messageManager.updateGroupMsg(chooseMsg, new MessageManager.onMessageChatsManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The item goes back with the new name before the screen closes; the toast shows
                // the server's reply text.
                Intent intent = new Intent();
                intent.putExtra("changeItem", chooseMsg);
                setResult(RESULT_OK, intent);
                finish();
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Copies the item's fields into its attributes for the update request. dgid and dgmembernum
     * are always set; the other fields are set only when non-null. Number fields are turned into
     * text by joining with "", so a member count of 5 is sent as "5". dgid is set without a null
     * check, so an item without one adds a null value.
     */
    private void buildParams() {
        chooseMsg.setAttribut("dgid", chooseMsg.getDgid());
        if (chooseMsg.getDgmrecordid() != null) {
            chooseMsg.setAttribut("dgmrecordid", chooseMsg.getDgmrecordid());
        }
        if (chooseMsg.getDgtype() != null) {
            chooseMsg.setAttribut("dgtype", chooseMsg.getDgtype());
        }
        if (chooseMsg.getDgname() != null) {
            chooseMsg.setAttribut("dgname", chooseMsg.getDgname());
        }
        if (chooseMsg.getDgdescription() != null) {
            chooseMsg.setAttribut("dgdescription", chooseMsg.getDgdescription());
        }
        if (chooseMsg.getDgnotification() != null) {
            chooseMsg.setAttribut("dgnotification", chooseMsg.getDgnotification());
        }
        if (chooseMsg.getDgportrait() != null) {
            chooseMsg.setAttribut("dgportrait", chooseMsg.getDgportrait());
        }
        if (chooseMsg.getDgrecordtime() != null) {
            chooseMsg.setAttribut("dgrecordtime", "" + chooseMsg.getDgrecordtime());
        }
        if (chooseMsg.getDgrecordid() != null) {
            chooseMsg.setAttribut("dgrecordid", chooseMsg.getDgrecordid());
        }
        if (chooseMsg.getDgrecordman() != null) {
            chooseMsg.setAttribut("dgrecordman", chooseMsg.getDgrecordman());
        }
        if (chooseMsg.getDggroupid() != null) {
            chooseMsg.setAttribut("dggroupid", chooseMsg.getDggroupid());
        }
        if (chooseMsg.getDgcloudtype() != null) {
            chooseMsg.setAttribut("dgcloudtype", chooseMsg.getDgcloudtype());
        }
        chooseMsg.setAttribut("dgmembernum", "" + chooseMsg.getDgmembernum());
        if (chooseMsg.getDglastmsgtime() != null) {
            chooseMsg.setAttribut("dglastmsgtime", "" + chooseMsg.getDglastmsgtime());
        }
        if (chooseMsg.getDglastmsg() != null) {
            chooseMsg.setAttribut("dglastmsg", chooseMsg.getDglastmsg());
        }
        if (chooseMsg.getDglastmsgname() != null) {
            chooseMsg.setAttribut("dglastmsgname", chooseMsg.getDglastmsgname());
        }
        if (chooseMsg.getDgkey() != null) {
            chooseMsg.setAttribut("dgkey", chooseMsg.getDgkey());
        }
    }
}
