/*
 * Collects what SuiFangManager needs to add entries (a group id, an mrid, a project id and a start
 * date) or, in update mode, a new date for an existing furid. initData reads the intent's
 * suifangFlag to pick the mode, then prefills and locks some rows. widgetClick opens chooser
 * screens for a result, or a date dialog. onActivityResult stores the returned ids in fields. The
 * create button then sends those fields to the manager, whose success callback shows a toast and
 * closes the screen.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.SuiFangGroupItem;
import com.calvario.yyt.data.SuiFangIssueItem;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class UpdateSuiFangActivity extends BaseActivity {
    SuiFangManager manager;
    /**
     * Request codes tell onActivityResult which chooser is returning, so each result updates only
     * its own id field and label.
     */
    private static final int CHOOSE_GROUP = 0;
    private static final int CHOOSE_MEDICAL = 1;
    private static final int CHOOSE_PROJECT = 2;
    String suifangFlag;
    Calendar calendar;
    @BindView(id = R.id.tv_issue)
    TextView tvIssue;
    @BindView(id = R.id.tv_medical)
    TextView tvMedical;
    @BindView(id = R.id.tv_project)
    TextView tvProject;
    @BindView(id = R.id.tv_time)
    TextView tvTime;
    @BindView(id = R.id.rl_issue, click = true)
    RelativeLayout rlIssue;
    @BindView(id = R.id.rl_medical, click = true)
    RelativeLayout rlMedical;
    @BindView(id = R.id.rl_project, click = true)
    RelativeLayout rlProject;
    @BindView(id = R.id.rl_time, click = true)
    RelativeLayout rlTime;
    @BindView(id = R.id.btn_create, click = true)
    Button btnCreate;
    @BindView(id = R.id.ll_top_title, click = false)
    TextView titleTextView;
    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;
    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    String furfugid = null;        //分组id
    String furmrid = null;        //病历id
    String furfupid = null;        //项目id
    String furdate = null;        //随访开始时间

    /**
     * These fields are filled only in update mode, from intent extras, and serve just to prefill
     * the labels.
     */
    String furid = null;
    String issueGroup = null;
    String medicalChoose = null;//(被选中患者名字 xx,xx,xx )
    String projectChoose = null;
    String startTime = null;

    /**
     * Keeps calendar in step with the picked date, so reopening the dialog starts on the last
     * choice rather than today.
     */
    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // 设置calendar的年月日
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The picker's month is zero-based, hence the +1; parts are not zero-padded, so month
            // index 2 and day 7 end in "-3-7".
            String dateString = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            // This label is the only place the date is held; btn_create reads it back as furdate.
            tvTime.setText(dateString);
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_create_sui_fang);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The back button's text is a glyph from the bundled icon font, so the font must be
        // applied for back_icon to draw as an icon.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backButton.setTypeface(iconfont);
        backButton.setText(R.string.back_icon);
        // Hidden because widgetClick has no case for ll_top_btn on this screen.
        topButton.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        manager = new SuiFangManager(this);
        // Starts at the current date, which is where the date dialog opens until a date is picked.
        calendar = Calendar.getInstance();
        // Default title, replaced below in update mode.
        titleTextView.setText("创建随访");
        // Recognised values are "update", "createByGroup" and "createByMedical". Any other value
        // keeps every row clickable and nothing prefilled.
        suifangFlag = getIntent().getStringExtra("suifangFlag");
        if (suifangFlag.equals("update")) {
            titleTextView.setText("更新随访");
            // Only the time row stays active, matching updateSuiFang, which sends just furid and
            // the date.
            rlIssue.setClickable(false);
            rlMedical.setClickable(false);
            rlProject.setClickable(false);

            // The update intent supplies furid plus display text only. The three create ids stay
            // null, which is fine because the update path skips that check.
            furid = getIntent().getStringExtra("furid");
            issueGroup = getIntent().getStringExtra("issueGroup");
            medicalChoose = getIntent().getStringExtra("medicalChoose");
            projectChoose = getIntent().getStringExtra("projectChoose");
            startTime = getIntent().getStringExtra("startTime");

            startTime = getIntent().getStringExtra("startTime");

            tvIssue.setText(issueGroup);
            tvMedical.setText(medicalChoose);
            tvProject.setText(projectChoose);
            tvTime.setText(startTime);

            btnCreate.setText("确认更新");
        } else if (suifangFlag.equals("createByGroup")) {
            // The caller fixes the group, so its id is prefilled and the issue row locked. The
            // medical and project choices are still required.
            issueGroup = getIntent().getStringExtra("issueGroup");
            furfugid = getIntent().getStringExtra("fugid");
            tvIssue.setText(issueGroup);
            rlIssue.setClickable(false);
        } else if (suifangFlag.equals("createByMedical")) {
            // The caller fixes the medical record, so mrid is prefilled and its row locked.
            furmrid = getIntent().getStringExtra("mrid");
            tvMedical.setText(getIntent().getStringExtra("medicalName"));
            rlMedical.setClickable(false);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.rl_issue:
                // Each chooser's reply comes back through onActivityResult with the request code
                // used here.
                Intent intent = new Intent(this, ChooseSuiFangGroupActivity.class);
                startActivityForResult(intent, CHOOSE_GROUP);
                break;
            case R.id.rl_medical:
                Intent intent1 = new Intent(this, ChooseMecMutlActivity.class);
                startActivityForResult(intent1, CHOOSE_MEDICAL);
                break;
            case R.id.rl_project:
                Intent intent2 = new Intent(this, ChooseSuiFangProjectActivity.class);
                startActivityForResult(intent2, CHOOSE_PROJECT);
                break;
            case R.id.rl_time:
                // The dialog opens on calendar's fields, whose month is already zero-based as the
                // picker expects.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        DateSet, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.btn_create:
                // The date is taken from the label at click time, so it is the prefilled or last
                // picked value. In plain create mode it stays empty until a date is set.
                furdate = tvTime.getText().toString();
                // Update skips the completeness check because only the date can change.
                if (suifangFlag.equals("update")) updateSuiFang();
                else {
                    // Create needs all three ids set by a chooser or prefill and a non-empty date;
                    // otherwise it shows a toast and sends nothing.
                    if (furfugid != null && furmrid != null && furfupid != null && !furdate.isEmpty())
                        addSuiFang();
                    else ViewInject.toast("请完善所有信息！");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK and non-null data, so a cancelled chooser leaves the earlier
        // id and label unchanged.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_GROUP && data != null) {
            SuiFangIssueItem item = (SuiFangIssueItem) data.getSerializableExtra("chooseIssue");
            SuiFangGroupItem item2 = (SuiFangGroupItem) data.getSerializableExtra("chooseGroup");
            // The label joins the issue and group short names with "--", but only the group id is
            // kept for the request.
            tvIssue.setText(item.getFutsname() + "--" + item2.getFugsname());
            furfugid = item2.getFugid();
        } else if (resultCode == RESULT_OK && requestCode == CHOOSE_MEDICAL && data != null) {
            // The chooser's string goes to the request as is. The count extra is used only for the
            // label, e.g. "3" shows a three-item summary.
            furmrid = data.getStringExtra("chooseMedical");
            String chooseCheckNum = data.getStringExtra("chooseCheckNum");
            tvMedical.setText("已选择" + chooseCheckNum + "个");
        } else if (resultCode == RESULT_OK && requestCode == CHOOSE_PROJECT && data != null) {
            furfupid = data.getStringExtra("chooseProject");
            String chooseProjectNum = data.getStringExtra("chooseProjectNum");
            tvProject.setText("已选择" + chooseProjectNum + "个");
        }
    }

    /**
     * On success it toasts the returned object's text and closes the screen. On failure it toasts
     * the message and stays open, so the user can retry with the same fields.
     */
    public void addSuiFang() {
        manager.suifangAdd(furfugid, furmrid, furfupid, furdate, new SuiFangManager.onSuiFangManagerListener() {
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
     * Same callbacks as addSuiFang, but only furid and the date taken from the label are sent.
     */
    public void updateSuiFang() {
        manager.suifangUpdate(furid, furdate, new SuiFangManager.onSuiFangManagerListener() {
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
