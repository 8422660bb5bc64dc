/*
 * Screen for adding friends that offers a search page, a contacts-based add screen and a QR
 * scanner, and shows a single-row grid of related people fetched through FriendManager. initData
 * must run before initWidget, because initWidget builds the grid from mFriendData and starts the
 * load through friendManager. The load result is posted through mHandler, which replaces the
 * grid's data, rebuilds the grid layout and switches from the progress container to the list
 * container. Separately, READ_CONTACTS and SEND_SMS are re-checked on resume, and a refusal shows
 * a blocking dialog that either opens the app's system settings page or ends the process.
 */
package com.calvario.yyt.ui.friend;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.FriendManager;
import com.calvario.yyt.data.FriendItem;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.PermissionsChecker;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class AddFriendoooActivity extends BaseActivity  {
    private static final String TAG = AddFriendoooActivity.class.getSimpleName();
    /**
     * Request code for the scanner screen; onActivityResult uses it to recognise the scan result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.search_title,click = true)
    LinearLayout llSearch;//搜索

    @BindView(id=R.id.tv_connection, click=false)
    TextView tvConnection;
    @BindView(id=R.id.tv_connection_more, click=false)
    TextView tvConnectionMore;
    @BindView(id=R.id.ll_add_connection, click=true)
    LinearLayout llAddConnection; //通讯录

    @BindView(id=R.id.tv_code, click=false)
    TextView tvCode;
    @BindView(id=R.id.tv_code_more, click=false)
    TextView tvCodeMore;
    @BindView(id=R.id.ll_add_code, click=true)
    LinearLayout llAddCode;//扫一扫

    @BindView(id = R.id.tv_friend, click = false)
    TextView tvFriend;

    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(id = R.id.gv_push_friend, click = true)
    GridView gvPushFriend;
    /**
     * Records which of the progress and list containers is showing, so showList only touches
     * visibility when the state changes.
     */
    private boolean mListShown;
    FriendManager friendManager;
    List<FriendItem> mFriendData;
    AddFriendoooAdapter adapter;
    /**
     * Permissions checked on every armed onResume and requested together in one system dialog.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS};
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private boolean isRequireCheck; // 是否需要系统权限检测

    @Override
    protected void onResume() {
        super.onResume();
        // The system permission dialog pauses this screen, and onRequestPermissionsResult runs
        // before the following onResume. After a refusal the flag is false, so that resume skips
        // the request and only re-arms the check, instead of asking again at once.
        if (isRequireCheck) {
            if (mPermissionsChecker.judgePermissions(PERMISSIONS)) {
                // 请求权限
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } else {
            isRequireCheck = true;
        }
    }
    /**
     * 系统请求权限回调
     *
     * @param requestCode  此次请求的code参数
     * @param permissions  获得的权限列表
     * @param grantResults 返回的结果列表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any other request code also lands in the else branch, which clears the flag and shows
        // the help dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
        } else {
            isRequireCheck = false;
            showPermissionDialog();
        }
    }

    /**
     * 是否所有权限都已授予
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty results array has nothing to reject, so the method returns true for it.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-打开所需权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI from this app's package name, so the settings screen opens on
        // this app's details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_friendooo);
        // Colours the status bar to match the blue header.
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
        mPermissionsChecker = new PermissionsChecker(this);
        // Arms the check so the next onResume asks for PERMISSIONS if the checker reports that
        // they are needed.
        isRequireCheck = true;
    }

    @Override
    public void initWidget() {
        // Loads the icon font from assets; the text views below then render their icon glyphs with
        // it.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");

        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        tvConnection.setTypeface(iconfont);
        tvConnectionMore.setTypeface(iconfont);
        tvCode.setTypeface(iconfont);
        tvCodeMore.setTypeface(iconfont);
        tvFriend.setTypeface(iconfont);

        titleTextView.setText("添加好友");
        topButton.setVisibility(View.GONE);
        gvPushFriend= (GridView) findViewById(R.id.gv_push_friend);
        // Sizes the grid for the current data, which is usually still empty here, before the
        // related-people request fills it.
        setGridView();
        gvPushFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AddFriendoooActivity.this, MyWebViewActivity.class);
                    intent.putExtra("flag", "friend_add");
                    // The position indexes mFriendData directly, so the grid's adapter must be
                    // built from this same list, as setGridView does.
                    intent.putExtra("uid", mFriendData.get(position).getUserid());
                    startActivity(intent);
                }
            }
        );
        // The load starts only after the grid and its click listener are set up, so the result
        // always finds an adapter to refresh.
        initFriendData();
    }

    @Override
    public void initData() {
        super.initData();
        friendManager = new FriendManager(this);
        mFriendData = new ArrayList<>();
        // Starts with the progress state recorded as hidden, which is what showList compares
        // against.
        mListShown = false;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.search_title:
                Intent intent = new Intent(this, MyWebViewActivity.class);
                intent.putExtra("flag", "friend_search");
                startActivity(intent);
                break;
            case R.id.ll_add_connection:
                Intent intent2 = new Intent(this, AddFriendByContactActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_add_code:
                Intent intent3 = new Intent(this, MipcaActivityCapture.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Clearing the top of the task reuses any scanner instance already there; the
                // result returns to onActivityResult under SCANNIN_GREQUEST_CODE.
                startActivityForResult(intent3, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.ll_back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE://二维码扫描返回--
                // Only a successful scan is handled; a cancelled scan returns without data and is
                // ignored.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanner puts its decoded text in the "result" extra.
                    String scanResult = bundle.getString("result");
                    getQr(scanResult);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 二维码解析返回
     *
     * @param wxurl 扫描结果
     */
    public void getQr(String wxurl){
        // Either outcome is shown to the user as a toast; on success, the text is whatever
        // toString returns for the object FriendManager delivers.
        friendManager.getFriendByQr(wxurl, new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Lays out the grid as one horizontal row with one column per item. For example, with density
     * 2.0 and 10 items, the grid width is (100 + 4) * 10 * 2 = 2080 px and each column is 200 px.
     * The extra 4 dp per item leaves room for the 5 px spacing between columns. With an empty
     * list, the width comes out as 0.
     */
    private void setGridView(){
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int gridviewWidth = (int) ((length +4) * mFriendData.size() * density);
        int itemWidth = (int) (length * density);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        gvPushFriend.setLayoutParams(params);
        gvPushFriend.setColumnWidth(itemWidth);
        gvPushFriend.setHorizontalSpacing(5);
        // NO_STRETCH keeps each column at itemWidth, so the total width computed above holds.
        gvPushFriend.setStretchMode(GridView.NO_STRETCH);
        gvPushFriend.setNumColumns(mFriendData.size());
        // A new adapter replaces the previous one on each call, so callers must refresh through
        // this field only after this method returns.
        adapter=new AddFriendoooAdapter(this,mFriendData);
        gvPushFriend.setAdapter(adapter);
    }

    /**
     * Appends ten fixed sample entries, each with a name and an avatar URL, to mFriendData without
     * clearing it first.
     */
    private void loadData(){
        FriendItem friendItem = new FriendItem();
        friendItem.setUname("张三");
        friendItem.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/7612131378115561513_144115199839811076_36A0452800A4B392C627CAEA8757580F/198");
        mFriendData.add(friendItem);
        FriendItem friendItem1 = new FriendItem();
        friendItem1.setUname("李四");
        friendItem1.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6441868066877785945_144115198726851258_8EA6A43109E6D10AFB7FC165FF96538A/198");
        mFriendData.add(friendItem1);
        FriendItem friendItem2 = new FriendItem();
        friendItem2.setUname("王五");
        friendItem2.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6964926711946431838_144115199839811076_E0D6771A91D6781868A8D28FCC4B8FEE/198");
        mFriendData.add(friendItem2);
        FriendItem friendItem3 = new FriendItem();
        friendItem3.setUname("钱六");
        friendItem3.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/7612131378115561513_144115199839811076_36A0452800A4B392C627CAEA8757580F/198");
        mFriendData.add(friendItem3);
        FriendItem friendItem4 = new FriendItem();
        friendItem4.setUname("A");
        friendItem4.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6441868066877785945_144115198726851258_8EA6A43109E6D10AFB7FC165FF96538A/198");
        mFriendData.add(friendItem4);

        FriendItem friendItem5 = new FriendItem();
        friendItem5.setUname("B");
        friendItem5.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6964926711946431838_144115199839811076_E0D6771A91D6781868A8D28FCC4B8FEE/198");
        mFriendData.add(friendItem5);
        FriendItem friendItem6 = new FriendItem();
        friendItem6.setUname("C");
        friendItem6.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/7612131378115561513_144115199839811076_36A0452800A4B392C627CAEA8757580F/198");
        mFriendData.add(friendItem6);
        FriendItem friendItem7 = new FriendItem();
        friendItem7.setUname("D");
        friendItem7.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6441868066877785945_144115198726851258_8EA6A43109E6D10AFB7FC165FF96538A/198");
        mFriendData.add(friendItem7);
        FriendItem friendItem8 = new FriendItem();
        friendItem8.setUname("E");
        friendItem8.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/6964926711946431838_144115199839811076_E0D6771A91D6781868A8D28FCC4B8FEE/198");
        mFriendData.add(friendItem8);
        FriendItem friendItem9 = new FriendItem();
        friendItem9.setUname("F");
        friendItem9.setUheadportrait("http://p.qpic.cn/opensdk_im/" +
                "0/7612131378115561513_144115199839811076_36A0452800A4B392C627CAEA8757580F/198");
        mFriendData.add(friendItem9);
    }

    private void initFriendData(){
        loadRelativeFreindList();
        // Because mListShown starts false, this call changes nothing; both containers keep the
        // visibility the layout gives them until showList(true) runs.
        showList(false);
    }
    private void showList(boolean shown) {
        // Repeated calls with the same value do nothing, so the callbacks below can call it more
        // than once.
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


    /**
     * 相关人
     */
    private void loadRelativeFreindList() {
        friendManager.relativeFriend(new FriendManager.onFriendManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // The cast checks only that the object is a List; its elements are assumed to be
                // FriendItem.
                List<FriendItem> items = (List<FriendItem>) object;
                updateList(items);
                // This runs directly in the callback, while updateList's work is posted through
                // mHandler and runs later.
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                // On failure the list container is still shown, with whatever data the list
                // already holds.
                showList(true);
            }
        });
    }

    private void updateList(final List<FriendItem> items) {
        // The data change, grid rebuild and refresh are posted through mHandler together, so the
        // grid never sees the list changed without its size being recomputed.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // A null or empty result keeps the existing entries instead of clearing the grid.
                if (items != null && !items.isEmpty()) {
                    mFriendData.clear();
                    mFriendData.addAll(items);
                }

                // Rebuilding recomputes the width and column count for the new item count before
                // the adapter is refreshed.
                setGridView();
                adapter.notifyDataSetChanged();
                showList(true);
            }
        });
    }
}
