/*
 * Shows the user's patient list and opens a chat with a patient when one is tapped. initData
 * creates the FriendManager, and each onResume asks it for the list with the argument "2". On
 * success the result replaces the contents of mPatientItems and the adapter redraws. On failure a
 * toast shows the message and the old rows stay. The top button is hidden, so the back button is
 * the only click this screen handles.
 */
package com.calvario.yyt.ui.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.message.ChatPatientActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MyPatientsActivity extends BaseActivity {

    @BindView(id = R.id.lv_patients)
    ListView lvPatients;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;


    MyPatientsAdapter adapter;
    /**
     * Created once and shared with the adapter. Each load clears and refills it in place, so the
     * adapter's reference stays valid.
     */
    List<FriendItem> mPatientItems = new ArrayList<FriendItem>();
    private FriendManager friendManager;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_patients);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        //设置顶部标题栏字体
        Typeface face=Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backButton.setTypeface(face);
        // The top button is hidden, so it never reaches widgetClick.
        topButton.setVisibility(View.GONE);
        titleTextView.setText("患者列表");

        adapter=new MyPatientsAdapter(this,mPatientItems);
        lvPatients.setAdapter(adapter);
        lvPatients.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MyPatientsActivity.this, ChatPatientActivity.class);
                // Passes the patient's user id under mfuserid, the same key the thread list uses
                // when it opens ChatPatientActivity.
                i.putExtra("mfuserid",mPatientItems.get(position).getUserid());
                startActivity(i);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // loadPatientList runs from onResume and needs friendManager, so initData must have run
        // before the first resume.
        friendManager = new FriendManager(MyPatientsActivity.this);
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

    @Override
    protected void onResume() {
        super.onResume();
        //刷新数据
        loadPatientList();

    }



    private void loadPatientList() {
        friendManager.getListFriend("2",new FriendManager.onFriendManagerListener() {

            @Override
            public void onSuccess(Object object) {
                mPatientItems.clear();
                // The unchecked cast relies on the manager delivering a List of FriendItem for
                // this call.
                List<FriendItem> items = (List<FriendItem>) object;
                mPatientItems.addAll(items);
                // The adapter is notified directly inside the callback, not through a handler, so
                // this relies on the callback arriving on the UI thread.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }


}
