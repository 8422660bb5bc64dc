/*
 * Lets the user create or edit one node of a follow-up plan through three pickers, then sends it
 * through SuiFangManager. initData reads the "newNodeFlag" extra to choose create or update mode,
 * and in update mode it seeds funid, funtype, funscore, funfucid and the labels from the intent.
 * The type dialog, the interval dialog and the content screen (started for a result) each write
 * into those shared fields, and btn_create passes them to nodeAdd or nodeUpdate. A type must be
 * chosen before content, because the content screen is opened with that type.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangContentItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class UpdateSuiFangNodeActivity extends BaseActivity {

    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.top_bar1, click = true)
    RelativeLayout rlNodeType;
    @BindView(id = R.id.top_bar2, click = true)
    RelativeLayout rlNodeDetail;
    @BindView(id = R.id.top_bar3, click = true)
    RelativeLayout rlNodeTime;
    @BindView(id = R.id.btn_create, click = true)
    Button btnCreate;

    @BindView(id = R.id.tv_node_type)
    TextView tvNodeType;
    @BindView(id = R.id.tv_node_detail)
    TextView tvNodeDetail;
    @BindView(id = R.id.tv_node_time)
    TextView tvNodeTime;


    /**
     * Rebuilt by each dialog method, so it only ever holds the settings of the dialog shown most
     * recently.
     */
    private AlertDialog.Builder builder;
    /**
     * A position in this array is the node type code: indexes 0, 1 and 2 become funtype "0", "1"
     * and "2", and initData turns the code back into an index with parseInt.
     */
    final String[] TypeItems = {"量表","复查","患教"};
    /**
     * Display labels only; showTimeListDialog maps each position to a day count stored in
     * funscore.
     */
    final String[] TimeItems = {"每天","一周","半个月","一个月","两个月","三个月","半年","一年","两年","三年"};

    /**
     * Request code that onActivityResult matches to recognise the content picker's reply.
     */
    private static final int CHOOSE_NODE_CONTENT = 0x0;

    String nodeFlag;
    SuiFangManager manager;
    /**
     * funfupid is the parent plan in both modes; funid names the existing node and is set only in
     * update mode.
     */
    String funfupid, funid;

    /**
     * Null means no type has been chosen yet; otherwise it holds "0", "1" or "2".
     */
    String funtype = null;
    String funfucid = null;
    /**
     * -1 marks "no interval chosen", which is kept apart from 0, the valid every-day choice.
     */
    int funscore = -1;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_sui_fang_node);

        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        topButton.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();

        manager = new SuiFangManager(this);
        nodeFlag = getIntent().getStringExtra("newNodeFlag");
        if(nodeFlag.equals("create")){
            btnCreate.setText("确认添加");
            titleTextView.setText("创建方案节点");
            funfupid = getIntent().getStringExtra("funfupid");
        }else if(nodeFlag.equals("update")){
            btnCreate.setText("确认更新");
            titleTextView.setText("更新方案节点");
            funid = getIntent().getStringExtra("funid");
            funfupid =getIntent().getStringExtra("funfupid");

            funtype = getIntent().getStringExtra("funtype");
            // Falls back to 0, the every-day value, when the extra is absent, so update mode never
            // starts at the -1 marker.
            funscore = getIntent().getIntExtra("funscore",0);
            funfucid = getIntent().getStringExtra("funfucid");

            // funtype must parse to 0, 1 or 2 here or the array lookup throws; the interval label
            // is shown as passed in and is not rebuilt from funscore.
            tvNodeType.setText(TypeItems[Integer.parseInt(funtype)]);
            tvNodeDetail.setText(getIntent().getStringExtra("fucname"));
            tvNodeTime.setText(getIntent().getStringExtra("funinterval"));
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.top_bar1:
                showTypeListDialog();
                break;
            case R.id.top_bar2:
                // The content list depends on the node type, so the picker is only opened once a
                // type exists.
                if(funtype != null){
                    Intent intent = new Intent(this, SuiFangNodeContentActivity.class);
                    intent.putExtra("fuctype", Integer.parseInt(funtype));
                    startActivityForResult(intent, CHOOSE_NODE_CONTENT);
                }else{
                    ViewInject.toast("请先选择节点类型");
                }
                break;
            case R.id.top_bar3:
                showTimeListDialog();
                break;
            case R.id.btn_create:
                if(nodeFlag.equals("create")){
                    // Create mode needs all three picks; funscore is tested against -1, not 0,
                    // because 0 is a real interval.
                    if(funtype != null && funfucid != null && funscore != -1){
                        addNode();
                    }else{
                        ViewInject.toast("请完善所有内容");
                    }
                }else if(nodeFlag.equals("update")){

                    // Update mode skips the completeness check and sends the seeded values plus
                    // any later picks; funtype is not among the arguments passed to nodeUpdate.
                    updateNode();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result is ignored, so the previous content choice stays.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_NODE_CONTENT) {
            if (data != null) {
                SuiFangContentItem contentItem = (SuiFangContentItem)data.getSerializableExtra("chooseContent");
                // The extra is cast to SuiFangContentItem; its id becomes the funfucid that
                // addNode or updateNode sends.
                funfucid = contentItem.getFucid();
                tvNodeDetail.setText(contentItem.getFucname());
            }
        }
    }

    private void showTypeListDialog(){
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("请选择节点类型");

        builder.setItems(TypeItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldType = funtype;
                if(which == 0){
                    funtype = "0";
                }else if(which ==1){
                    funtype = "1";
                }else if(which == 2){
                    funtype = "2";
                }
                // Content belongs to a type, so switching type drops it: with type "0" and content
                // chosen, picking index 1 sets funfucid to null and blanks the detail text, while
                // re-picking "0" keeps both.
                if(oldType == null || !oldType.equals(funtype)){
                    funfucid = null;
                    tvNodeDetail.setText("");
                }
                tvNodeType.setText(TypeItems[which]);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showTimeListDialog(){
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("请选择执行时间间隔");

        builder.setItems(TimeItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each position becomes a number of days, e.g. index 3 ("一个月") gives 30 and index
                // 9 ("三年") gives 1095.
                if(which ==0){
                    funscore = 0;
                }else if(which == 1){
                    funscore = 7;
                }else if(which == 2){
                    funscore = 15;
                }else if(which == 3){
                    funscore = 30;
                }else if(which == 4){
                    funscore = 60;
                }else if(which == 5){
                    funscore = 90;
                }else if(which == 6){
                    funscore = 180;
                }else if(which == 7){
                    funscore = 365;
                }else if(which == 8){
                    funscore = 730;
                }else if( which == 9){
                    funscore = 1095;
                }
                tvNodeTime.setText(TimeItems[which]);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On success it toasts the text of the returned object and closes the screen; on failure it
     * only toasts, leaving the form open for another try.
     */
    public void addNode() {
        manager.nodeAdd(funfupid, funtype, funscore, funfucid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }

    /**
     * Sends the node id, interval and content id; the callbacks behave like those in addNode.
     */
    public void updateNode() {
        manager.nodeUpdate( funid, funscore, funfucid, new SuiFangManager.onSuiFangManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg.toString());
            }
        });
    }
}
