/*
 * Shows the user's medical records in a list, lets several be ticked, and returns the ticked
 * records as activity result extras. initData creates the manager and the two empty lists.
 * initWidget binds the adapter to mMedicalRec, starts the full load and attaches the search
 * watcher, so it depends on initData having run first. allMedicalRec keeps the full loaded list,
 * and mMedicalRec holds whatever is currently shown, either that full list or a server search
 * result. Ticks live in mrPositions as record objects matched by mrid, and syncChosen copies them
 * into the adapter's position-keyed checked map each time mMedicalRec is refilled, so a ticked
 * record stays ticked across searches even though its row position changes.
 */
package com.calvario.yyt.ui.work.suifang;

import android.app.Activity;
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
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.base.BaseActivity;
import com.calvario.yyt.ui.weight.EditTextWithDel;
import com.calvario.yyt.utils.TranslucentStatusUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ChooseMecMutlActivity extends BaseActivity {
    private static final String TAG = "ChooseMecActivity";
    private MedicalRecManager medicalRecManager;
    /**
     * Records whether the list container (true) or the progress container (false) was last shown,
     * so showList only touches views when the state changes. Because it starts false, the
     * showList(false) in initMedicalRecData changes nothing, and the progress view shows at start
     * only if the layout makes it visible.
     */
    private boolean mListShown;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(id = R.id.et_search)
    EditTextWithDel mEtSearchName;
    ChooseMecMultAdapter adapter;
    /**
     * The adapter is built on this exact list object, so every refill clears it and adds into it
     * in place rather than assigning a new list.
     */
    private List<MedicalRec> mMedicalRec;
    private List<MedicalRec> allMedicalRec;//保存所有病历数据 为了搜索
    @BindView(click = true,id = R.id.ll_back_btn)
    TextView backButton;
    @BindView(click = true,id = R.id.ll_top_btn)
    TextView topButton;
    @BindView(click = false,id = R.id.ll_top_title)
    TextView titleTextView;
    @BindView(click = true,id = R.id.mec_listview)
    ListView lvMec;

    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    @BindView(id = R.id.tv_none)
    TextView tvNone;
    @BindView(click = true,id = R.id.tv_choose)
    TextView tvChoose;
    /**
     * Filled only when the choose button is clicked, by appending each chosen mrid followed by a
     * comma; for example, ids a and b give "a,b,".
     */
    String chooseMrID="";
    /**
     * Holds the chosen records themselves, not row positions. Lookups go through indexOfChosen by
     * mrid, so a choice survives filtering and reloading even when the record's position in
     * mMedicalRec changes.
     */
    List<MedicalRec> mrPositions=new ArrayList<>();
    /**
     * Number of ticked rows. It is set after every check and uncheck, so it stays equal
     * to mrPositions.size().
     */
    private int checkNum;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_choose_mec);
        int mStatusBarColor = getResources().getColor(R.color.buleColor);
        TranslucentStatusUtils.setColor(this, mStatusBarColor);
    }

    @Override
    public void initData() {
        super.initData();
        Typeface iconfont=Typeface.createFromAsset(ChooseMecMutlActivity.this.getAssets(),"iconfont.ttf");
        topButton.setTypeface(iconfont);
        backButton.setTypeface(iconfont);
        medicalRecManager=new MedicalRecManager(this);

        mMedicalRec=new ArrayList<>();
        allMedicalRec=new ArrayList<>();
        mListShown=false;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTextView.setText("选择病历");
        topButton.setVisibility(View.GONE);
        tvChoose.setVisibility(View.VISIBLE);

        // Looks up the same view id that the annotation already binds, and assigns the result to
        // the same field.
        lvMec =(ListView) findViewById(R.id.mec_listview);
        adapter=new ChooseMecMultAdapter(this,mMedicalRec);
        lvMec.setAdapter(adapter);

        lvMec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder that ChooseMecMultAdapter attached to the row view;
                // its checkbox is driven directly here.
                ChooseMecMultAdapter.ViewHolder holder = (ChooseMecMultAdapter.ViewHolder) view.getTag();
                MedicalRec rec = mMedicalRec.get(position);
                // The new checked state comes from mrPositions and not from the checkbox. A record
                // not yet chosen (index -1) becomes ticked, and a chosen one becomes unticked.
                int index = indexOfChosen(rec);
                holder.cbChoose.setChecked(index < 0);
                // Stores the state under the row's current position, so the adapter redraws the
                // tick correctly when the row view is reused.
                ChooseMecMultAdapter.getIsSelected().put(position, holder.cbChoose.isChecked());

                if (holder.cbChoose.isChecked()){
                    mrPositions.add(rec);
                }else {
                    // Removes by index, which is the position found above; this branch is reached
                    // only when index is 0 or more.
                    mrPositions.remove(index);
                }
                checkNum = mrPositions.size();
            }
        });
        // The full load starts before the search watcher is attached.
        initMedicalRecData();
        initEvents();
    }

    private void initEvents() {
        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Empty text restores the full list locally, and any other
                // text sends a new search request.
                filterData(s.toString());
            }
        });
    }

    /**
     * 根据输入框中的内容搜索病历并显示列表
     *
     * @param filterStr
     * 查询内容
     */
    private void filterData(final String filterStr) {
        // Clearing the search box restores the cached full list without a network request.
        if (TextUtils.isEmpty(filterStr)) {
            tvNone.setVisibility(View.GONE);
            lvMec.setVisibility(View.VISIBLE);
            mMedicalRec.clear();
            mMedicalRec.addAll(allMedicalRec);
            // Positions change whenever the list is refilled, so the checked map is rebuilt before
            // the adapter redraws.
            syncChosen();
            adapter.notifyDataSetChanged();
        } else {
            medicalRecManager.searchMedicalRec(filterStr,new MedicalRecManager.onMedicalRecManagerListener() {
                @Override
                public void onSuccess(Object object) {
                    // Drops a reply whose query no longer matches the box. For example, if "a" and
                    // then "ab" are typed and the reply for "a" arrives last, it is ignored, so it
                    // cannot overwrite the "ab" results.
                    if (!filterStr.equals(mEtSearchName.getText().toString())) {
                        return;
                    }
                    tvNone.setVisibility(View.GONE);
                    lvMec.setVisibility(View.VISIBLE);
                    mMedicalRec.clear();
                    List<MedicalRec> medicals = (List<MedicalRec>) object;
                    // A null or empty result leaves the shown list empty but still visible.
                    if (null != medicals && !medicals.isEmpty()) {
                        mMedicalRec.addAll(medicals);
                    }
                    syncChosen();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    // The same staleness check applies to failures. Only a failure for the current
                    // text hides the list and shows the "none" view.
                    if (!filterStr.equals(mEtSearchName.getText().toString())) {
                        return;
                    }
                    tvNone.setVisibility(View.VISIBLE);
                    lvMec.setVisibility(View.GONE);
                }
            });
        }
    }
    private void initMedicalRecData(){
        loadMedicalList();
        showList(false);
    }
    /**
     * Linear scan comparing mrids with TextUtils.equals, which also treats two null ids as equal.
     * Returns the index in mrPositions, or -1 if the record is not chosen.
     */
    private int indexOfChosen(MedicalRec rec) {
        for (int i = 0; i < mrPositions.size(); i++) {
            if (TextUtils.equals(mrPositions.get(i).getMrid(), rec.getMrid())) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Sets one map entry per shown row, from 0 to size-1, to whether that record is chosen. The
     * cost is rows times chosen records.
     */
    private void syncChosen() {
        for (int i = 0; i < mMedicalRec.size(); i++) {
            ChooseMecMultAdapter.getIsSelected().put(i, indexOfChosen(mMedicalRec.get(i)) >= 0);
        }
    }
    /**
     * Acts only on a change of state, so repeated calls with the same value do nothing.
     */
    private void showList(boolean shown){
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
            case R.id.tv_choose:
                // The string grows with every click of the choose button, since chooseMrID is
                // never reset here.
                for (int i=0;i<mrPositions.size();i++){
                    String mrid=mrPositions.get(i).getMrid();
                    chooseMrID+=mrid+",";
                }
                // Reuses the intent that started this screen as the result data. The count is sent
                // as a string, for example "2".
                Intent intent = getIntent();
                intent.putExtra("chooseMedical",chooseMrID);
                intent.putExtra("chooseCheckNum",""+checkNum);
                setResult(Activity.RESULT_OK, intent);
                finish();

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
                mMedicalRec.clear();
                allMedicalRec.clear();
                mMedicalRec.addAll(medicals);
                allMedicalRec.addAll(medicals);
                // A reload gives new positions, so the checked map is resynced before the redraw.
                syncChosen();

                adapter.notifyDataSetChanged();
                // The empty view shows when the load returned no records.
                if (mMedicalRec==null || mMedicalRec.size()==0){
                    rlEmptyShow.setVisibility(View.VISIBLE);
                }else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                // The list is revealed only after a successful load; on failure only a toast
                // appears and the containers stay as they were.
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }
    /**
     * Posts the refill to mHandler. It then replaces the adapter with a new one on the same
     * mMedicalRec, syncs the checks and attaches it, and shows the list whether or not items were
     * given.
     */
    private void updataList(final List<MedicalRec> items){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMedicalRec.clear();
                allMedicalRec.clear();
                if (items!=null && !items.isEmpty()){
                    mMedicalRec.addAll(items);
                    allMedicalRec.addAll(items);
                }

                adapter = new ChooseMecMultAdapter(ChooseMecMutlActivity.this,mMedicalRec);
                syncChosen();
                lvMec.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (mMedicalRec==null || mMedicalRec.size()==0){
                    rlEmptyShow.setVisibility(View.VISIBLE);
                }else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }
}
