/*
 * Shows and changes one flag, held as the string "0" or "1", for the conversation given by the
 * mfuserid extra. It starts from the value ChatPatientActivity passes as the common extra. It
 * overrides the BaseActivity hooks setRootView, initWidget and initData, with views declared
 * through @BindView. Each switch toggle converts the state to "1" or "0" and sends it through
 * saveCommon.
 */
package com.calvario.yyt.ui.message;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChatPatientSettingActivity extends BaseActivity {

    /**
     * Replaced by the common extra in initData; "1" means the switch is on, "0" off.
     */
    String common = "0";
    String mfuserid;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.switch_save, click = false)
    Switch switchSave;

    FriendManager friendManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_chat_patient_setting);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);

        // Top button hidden; only back is used.
        topButton.setVisibility(View.GONE);
        titleTextView.setText("设置");

    }

    @Override
    public void initData() {
        super.initData();
        friendManager = new FriendManager(this);
        common = getIntent().getStringExtra("common");
        mfuserid = getIntent().getStringExtra("mfuserid");

        // Values other than "1" and "0" leave the switch at its layout default.
        if(common.equals("1")){
            switchSave.setChecked(true);
        }else if(common.equals("0")){
            switchSave.setChecked(false);
        }

        // Attached after the initial setChecked, so setting the starting state sends nothing.
        switchSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    common = "1";
                }else{
                    common = "0";
                }
                saveCommon(common);
            }
        });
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

    private void saveCommon(String common){
        // Sends the conversation's mfuserid with the new flag; success and failure only produce a
        // toast.
        friendManager.saveCommonPatient(mfuserid, common, new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }
}
