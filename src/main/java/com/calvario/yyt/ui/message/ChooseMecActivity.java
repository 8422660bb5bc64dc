/*
 * Lets the user pick a medical record from a list, in one of two modes chosen by the "goFlag"
 * intent extra. In "back" mode it loads every record and returns the tapped one to the caller as a
 * result. In "next_detail" mode it loads the records for a follow-up group id: a tap opens a chat
 * screen, a long press opens a detail editor, and the top button opens a create screen. Every load
 * goes through updataList, which keeps a full copy in allMedicalRec and a shown copy in
 * mMedicalRec, the list the adapter wraps. Typing in the search box either restores the full copy
 * or asks MedicalRecManager to search.
 */
package com.calvario.yyt.ui.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.SuiFangManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.medicalRec.MedicalShowAdapter;
import com.calvario.yyt.ui.weight.EditTextWithDel;
import com.calvario.yyt.ui.work.suifang.UpdateDetailSuiFangActivity;
import com.calvario.yyt.ui.work.suifang.UpdateSuiFangActivity;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChooseMecActivity extends BaseActivity {

    private static final String TAG = ChooseMecActivity.class.getSimpleName();

    MedicalShowAdapter adapter;

    /**
     * The adapter holds this exact list, so it is only changed in place with clear and addAll,
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<MedicalRec> mMedicalRec;
    /**
     * Keeps the last full load so that clearing the search box can restore the list without
     * another request.
     */
    private List<MedicalRec> allMedicalRec;

    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;

    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(click = true, id = R.id.mec_listview)
    ListView lvMec;

    @BindView(id = R.id.tv_none)
    TextView tvNone;

    @BindView(id = R.id.et_search)
    EditTextWithDel mEtSearchName;

    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;

    /**
     * Tracks whether the list container or the progress container is showing, so showList only
     * touches the views when the state really changes.
     */
    private boolean mListShown;

    @BindView(click = true, id = R.id.ll_top_btn)
    TextView topButton;

    @BindView(click = true, id = R.id.ll_back_btn)
    TextView backButton;

    private MedicalRecManager medicalRecManager;

    /**
     * Set only in "next_detail" mode; fugid selects which records to load, and both values are
     * passed on to the create screen.
     */
    String fugid;
    String issueGroup;

    private SuiFangManager suifangManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_choose_mec);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(ChooseMecActivity.this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        // The icon font drives the glyphs on the top and back buttons.
        Typeface tf_top = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        topButton.setTypeface(tf_top);
        backButton.setTypeface(tf_top);
        medicalRecManager = new MedicalRecManager(this);
        suifangManager = new SuiFangManager(this);
        mMedicalRec = new ArrayList<MedicalRec>();
        allMedicalRec = new ArrayList<MedicalRec>();
        // Since this starts false, the showList(false) in the first load is skipped; later reloads
        // after a successful load switch back to the progress container until data arrives.
        mListShown = false;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("选择病历");

        // The adapter is built over mMedicalRec, so later in-place edits of that list show up
        // after notifyDataSetChanged.
        lvMec = (ListView) findViewById(R.id.mec_listview);
        adapter = new MedicalShowAdapter(this, mMedicalRec);
        lvMec.setAdapter(adapter);

        if (getIntent().getStringExtra("goFlag").equals("back")){
            topButton.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("goFlag").equals("next_detail")){

            fugid = getIntent().getStringExtra("fugid");
            issueGroup = getIntent().getStringExtra("issueGroup");

            topButton.setVisibility(View.VISIBLE);
            topButton.setText("添加");
            topButton.setTextSize(16);

            // Returning true consumes the long press, so the item click listener does not also
            // fire for the same touch.
            lvMec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ChooseMecActivity.this, UpdateDetailSuiFangActivity.class);
                    intent.putExtra("mrid", mMedicalRec.get(position).getMrid());
                    intent.putExtra("medicalRec",(Serializable)mMedicalRec.get(position));
                    startActivity(intent);
                    return true;
                }

            });
        }

        lvMec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // goFlag is read again on every tap. In "back" mode the id, name, primary
                // diagnosis and the whole record are returned, and the activity finishes.
                if (getIntent().getStringExtra("goFlag").equals("back")){
                    Intent intent = new Intent();
                    intent.putExtra("chooseMecId", mMedicalRec.get(position).getMrid());
                    intent.putExtra("chooseMecName", mMedicalRec.get(position).getMrname());
                    intent.putExtra("chooseMecPrimarydiag", mMedicalRec.get(position).getMrprimarydiag());
                    intent.putExtra("chooseMec", (Serializable) mMedicalRec.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (getIntent().getStringExtra("goFlag").equals("next_detail")){
                    // In "next_detail" mode a tap opens the chat screen and this activity stays on
                    // the back stack.
                    Intent intent = new Intent(ChooseMecActivity.this, ChatSuiFangActivity.class);
                    intent.putExtra("eauserid", mMedicalRec.get(position).getEauserid());
                    intent.putExtra("mrid", mMedicalRec.get(position).getMrid());
                    intent.putExtra("medicalRec", (Serializable) mMedicalRec.get(position));
                    startActivity(intent);
                }
            }
        });

        // Loading starts before the search watcher is attached, so the first load is not filtered
        // by the search text.
        initMedicalRecData();
        initEvents();
    }

    private void initEvents() {
        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deleting back to an empty box, which restores the
                // full list.
                filterData(s.toString());
            }
        });
    }

    /**
     * An empty query is answered locally from allMedicalRec; any other query goes to
     * MedicalRecManager.searchMedicalRec and is applied in its callback.
     */
    private void filterData(final String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            tvNone.setVisibility(View.GONE);
            lvMec.setVisibility(View.VISIBLE);
            mMedicalRec.clear();
            mMedicalRec.addAll(allMedicalRec);
            adapter.notifyDataSetChanged();
        } else {
            medicalRecManager.searchMedicalRec(filterStr, new MedicalRecManager.onMedicalRecManagerListener() {
                @Override
                public void onSuccess(Object object) {
                    // Drops stale replies: after typing "ab" then "abc", a late reply for "ab" is
                    // ignored because the box now reads "abc".
                    if (!filterStr.equals(mEtSearchName.getText().toString())) return;
                    tvNone.setVisibility(View.GONE);
                    lvMec.setVisibility(View.VISIBLE);
                    mMedicalRec.clear();
                    List<MedicalRec> medicals = (List<MedicalRec>) object;
                    // Null or empty results leave the list visible but empty; tvNone is shown only
                    // on failure.
                    if (medicals != null && !medicals.isEmpty())
                        mMedicalRec.addAll(medicals);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    if (!filterStr.equals(mEtSearchName.getText().toString())) return;
                    // On failure the list is hidden rather than cleared, so the earlier rows come
                    // back once a later search succeeds.
                    tvNone.setVisibility(View.VISIBLE);
                    lvMec.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Picks the loader for the mode, then switches to the progress container until a success
     * callback calls showList(true).
     */
    private void initMedicalRecData() {
        if (getIntent().getStringExtra("goFlag").equals("back")){
            loadMedicalList();
        }else if (getIntent().getStringExtra("goFlag").equals("next_detail")){
            loadMedicalListBySuiFang();
        }
        showList(false);
    }

    private void showList(boolean shown) {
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

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
            // This button is visible only in "next_detail" mode, so fugid and issueGroup have been
            // read from the intent when it is tapped.
            case R.id.ll_top_btn:
                Intent intent = new Intent(ChooseMecActivity.this, UpdateSuiFangActivity.class);
                intent.putExtra("suifangFlag", "createByGroup");
                intent.putExtra("issueGroup",issueGroup);
                intent.putExtra("fugid",fugid);
                startActivity(intent);
                break;
        }
    }

    private void loadMedicalList(){
        medicalRecManager.getAllMedicalRec(new MedicalRecManager.onMedicalRecAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                tvNone.setVisibility(View.GONE);
                lvMec.setVisibility(View.VISIBLE);
                List<MedicalRec> medicals = (List<MedicalRec>) object;
                updataList(medicals);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                // Failure only shows a toast; the list and progress views are left as they are.
                ViewInject.toast(msg);
            }

        });
    }

    private void loadMedicalListBySuiFang(){
        // Loads only the records belonging to the follow-up group fugid, which was read from the
        // intent in initWidget.
        suifangManager.medicalList(fugid,new SuiFangManager.onSuiFangManagerListener(){
            @Override
            public void onSuccess(Object object) {
                tvNone.setVisibility(View.GONE);
                lvMec.setVisibility(View.VISIBLE);
                List<MedicalRec> medicals = (List<MedicalRec>) object;
                updataList(medicals);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    /**
     * Both lists, the adapter and the empty view are updated together inside one posted runnable;
     * while a query is active the shown list is refreshed by repeating the search.
     */
    private void updataList(final List<MedicalRec> items) {
        // Both lists, the adapter and the empty view are changed together inside one runnable
        // posted to mHandler.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String query = mEtSearchName.getText().toString();
                boolean searching = !TextUtils.isEmpty(query);
                // While a query is active, the shown search results are kept and only
                // allMedicalRec is replaced. For example, with "li" typed, a reload on resume
                // refreshes the full copy while the old results stay on screen until filterData's
                // new search answers.
                if (!searching) mMedicalRec.clear();
                allMedicalRec.clear();
                if (items != null && !items.isEmpty()) {
                    if (!searching) mMedicalRec.addAll(items);
                    allMedicalRec.addAll(items);
                }
                adapter.notifyDataSetChanged();

                // The empty view follows the shown list, so while searching it reflects the
                // current search results, not the full load.
                if (mMedicalRec == null || (mMedicalRec.size() == 0)) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                }

                showList(true);
                // The search is repeated so the shown results match the freshly loaded data.
                if (searching) filterData(query);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so records changed in the screens this activity starts are
        // reloaded on return.
        initMedicalRecData();
    }
}
