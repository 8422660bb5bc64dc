/*
 * Shows a paged, searchable list of medical records with pull-to-refresh and load-more, plus
 * share, chat, edit and delete actions on each row. initData creates the manager and two lists:
 * allMedicalRec collects every page fetched, while mMedicalRec is what the adapter displays. The
 * displayed list is either a copy of the fetched pages or the server's search result for the text
 * in the search box. Fetch callbacks post their list changes through mHandler; onResume, onRefresh
 * and onActivityResult restart at page 1, and onLoad advances currentPage. Row buttons in the
 * adapter send Messages to handler, whose obj is a position in mMedicalRec.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvario.yyt.R;
import com.calvario.yyt.common.CustomDialog;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.weight.EditTextWithDel;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MedicalRecoooFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{
    /**
     * Request codes matched in onActivityResult; either one triggers a page-1 reload through
     * onRefresh.
     */
    private static final int UPDATE_REQUEST_CODE = 2456;
    private static final int ADD_REQUEST_CODE = 2457;

    @BindView(id = R.id.et_search)
    EditTextWithDel mEtSearchName;
    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;
    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;
    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView menuListView;

    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;
    @BindView(id = R.id.tv_none)
    TextView tvNone;

    /**
     * Records whether the list (true) or the progress indicator (false) is visible, so showList
     * only touches the views when the state actually changes.
     */
    private boolean mListShown;
    /**
     * Rows currently displayed. The adapter holds this same list object, so it is changed with
     * clear, addAll and remove and is never reassigned after initData.
     */
    private List<MedicalRec> mMedicalRec;
    /**
     * Every record fetched since the last page-1 reset, kept so that clearing the search can
     * restore the full list without fetching again.
     */
    private List<MedicalRec> allMedicalRec;
    private MedicaloooAdapter adapter;
    private MedicalRecManager medicalRecManager;
    /**
     * Total record count reported by the last successful fetch; onLoad compares it with
     * currentPage to decide whether another page exists.
     */
    private int totalNum;
    /**
     * 1-based number of the last page requested from the manager.
     */
    private int currentPage =1;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_medical_recooo, viewgroup, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        rlEmptyShow = (RelativeLayout) parentView.findViewById(R.id.myempty_view);
        //下拉刷新样式
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置上拉加载监听
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        //将listView设置为记载更多控件需要监听滑动的View
        refreshLayout.setChildView(menuListView);



        // The adapter receives handler so its row buttons can post CLICK_ITEM_* messages back to
        // this fragment; mMedicalRec must already have been created by initData.
        adapter = new MedicaloooAdapter(getActivity(), mMedicalRec,handler);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), MyWebViewActivity.class);
                i.putExtra("flag","case_detail");
                // position indexes mMedicalRec, so a tap during a search opens the record from the
                // search result, not the record at that index in allMedicalRec.
                i.putExtra("cid", mMedicalRec.get(position).getMrid());
                i.putExtra("mecPosition",(Serializable)mMedicalRec.get(position));
                startActivity(i);
            }
        });

        // mListShown is still false here, so this showList(false) changes nothing; the list is
        // revealed once loadMedicalRec, run from onResume, gets a result.
        initMedicalRecData();
        initEvents();
    }

    @Override
    protected void initData() {
        super.initData();
        medicalRecManager = new MedicalRecManager(getActivity());
        mListShown = false;
        mMedicalRec = new ArrayList<MedicalRec>();
        allMedicalRec = new ArrayList<MedicalRec>();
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
                // The filter runs after every edit, so each keystroke that leaves non-empty text
                // starts a server search.
                filterData(s.toString());
            }
        });
    }
    private void filterData(String filterStr) {
        // Empty text restores the displayed list from allMedicalRec, meaning all pages fetched so
        // far, without a network call.
        if (TextUtils.isEmpty(filterStr)) {
            tvNone.setVisibility(View.GONE);
            menuListView.setVisibility(View.VISIBLE);
            mMedicalRec.clear();
            mMedicalRec.addAll(allMedicalRec);
            adapter.notifyDataSetChanged();
        } else {
            // Non-empty text replaces the displayed rows with the server's result, and a null or
            // empty result leaves the list empty. A failure keeps the old rows but hides the list
            // and shows tvNone instead.
            medicalRecManager.searchMedicalRec(filterStr, new MedicalRecManager.onMedicalRecManagerListener() {
                @Override
                public void onSuccess(Object object) {
                    tvNone.setVisibility(View.GONE);
                    menuListView.setVisibility(View.VISIBLE);
                    mMedicalRec.clear();
                    List<MedicalRec> medicals=(List<MedicalRec>)object;
                    if(medicals!=null&&!medicals.isEmpty()) {
                        mMedicalRec.addAll(medicals);
                    }
                    Log.i("TAGTAG", mMedicalRec.size() + " = size");
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    tvNone.setVisibility(View.VISIBLE);
                    menuListView.setVisibility(View.GONE);
                }
            });
        }
    }
    private void initMedicalRecData() {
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

    private void loadMedicalRec() {
        // The page is captured before the asynchronous call because onLoad or onRefresh may change
        // currentPage before the callback runs. Only a page-1 response clears the lists.
        final int page = currentPage;
        medicalRecManager.getMedicalRec(currentPage, new MedicalRecManager.onMedicalRecAllManagerListener() {
            @Override
            public void onSuccess(int total,Object object) {
                if (page == 1) {
                    // This clear is posted to mHandler before updataList posts its runnable, so on
                    // a page-1 result the old rows are dropped before the new ones are appended.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMedicalRec.clear();
                            allMedicalRec.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                List<MedicalRec> medicals=(List<MedicalRec>)object;
                updataList(medicals);
                // totalNum is stored for the end-of-data check in onLoad.
                totalNum=total;
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                // On failure the refresh spinner is stopped and the list revealed, so the screen
                // does not stay on the progress view; rows already loaded are kept.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        showList(true);
                    }
                });
            }
        });
    }

    private void updataList(final List<MedicalRec> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty page adds nothing, but the spinner is still stopped and the
                // empty view is still updated below.
                if(items!=null&&!items.isEmpty()) {
                    // While search text is present, fetched pages only go into allMedicalRec, so
                    // the displayed search result is left alone.
                    if (TextUtils.isEmpty(mEtSearchName.getText())) {
                        mMedicalRec.addAll(items);
                    } else if (mMedicalRec.isEmpty()) {
                        // page 1 reloaded while a search stands: the search is run again
                        filterData(mEtSearchName.getText().toString());
                    }
                    allMedicalRec.addAll(items);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                // The empty view depends on allMedicalRec, so a search with no hits does not show
                // it.
                if (allMedicalRec.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }

    /**
     * 上滑加载
     */
    @Override
    public void onLoad() {
        // The load-more check runs after a 3000 ms delay posted on refreshLayout.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The inequality reduces to currentPage*10 < totalNum, treating a page as 10
                // records. Example: totalNum 25 and currentPage 2 give 30-25=5, which is under 10,
                // so page 3 loads; at currentPage 3, 40-25=15, so the all-loaded toast is shown.
                if(((currentPage+1)*10)-totalNum<10) {
                    currentPage += 1;
                    loadMedicalRec();
                }else{
                    ViewInject.toast("数据已加载完！");
                }
                // The loading indicator is cleared as soon as the request is issued, not when its
                // result arrives.
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to page 1 and clearing both lists lets the next result replace
                // everything; the page-1 branch in loadMedicalRec clears again when the response
                // arrives.
                currentPage = 1;
                mMedicalRec.clear();
                allMedicalRec.clear();
                loadMedicalRec();
            }
        }, 3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes reload from page 1 after the delay in onRefresh; any other code is
        // ignored.
        switch (requestCode) {
            case UPDATE_REQUEST_CODE:
                onRefresh();
                break;
            case ADD_REQUEST_CODE:
                onRefresh();
                break;
            default:
                break;
        }
    }

    private void deleteMedicalRec(final MedicalRec mr) {
        medicalRecManager.deleteMedicalRec(mr, new MedicalRecManager.onMedicalRecManagerListener() {

            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                // Runs only after the server confirms the deletion; the displayed list drops the
                // exact object that was passed from the dialog.
                mMedicalRec.remove(mr);
                // a record shown from a search is another object than the one in allMedicalRec
                for (int i = 0; i < allMedicalRec.size(); i++) {
                    if (allMedicalRec.get(i).getMrid().equals(mr.getMrid())) {
                        // Because of the break, only the first record with a matching mrid is
                        // removed from allMedicalRec.
                        allMedicalRec.remove(i);
                        break;
                    }
                }
                // A new adapter is built over the same mMedicalRec list and installed on the list
                // view.
                adapter = new MedicaloooAdapter(getActivity(), mMedicalRec,handler);
                menuListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, discarding any extra pages that onLoad had added.
        currentPage = 1;
        mMedicalRec.clear();
        allMedicalRec.clear();
        loadMedicalRec();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer position in mMedicalRec as sent by the adapter; msg.what
            // selects the action.
            Integer integer = (Integer) msg.obj;
            switch (msg.what) {
                case MedicaloooAdapter.CLICK_ITEM_SHARE:
                    // Sharing stores the record's phone, id and a detail URL carrying the current
                    // user's access token in fields, then opens the share popup, whose rows read
                    // those fields.
                    phone=mMedicalRec.get(integer).getMrphone();
                    mrid = mMedicalRec.get(integer).getMrid();
                    url = "http://www.medshare.example/webui/case/casedetail?access_token="+SessionManager.getCurrentUser().getAccess_token()+"&cid="+mMedicalRec.get(integer).getMrid();
                    new PopupWindows(getActivity(), menuListView);
                    break;
                case MedicaloooAdapter.CLICK_ITEM_TALK:
                    Log.i("ClickTAG","integer"+integer);
                    // TalkGroupActivity receives the whole record as a Serializable extra under
                    // "mecPosition".
                    Intent intent = new Intent(getActivity(), TalkGroupActivity.class);
                    intent.putExtra("mecPosition",(Serializable)mMedicalRec.get(integer));
                    startActivity(intent);
                    break;
                case MedicaloooAdapter.CLICK_ITEM_EDIT:
                    Intent j = new Intent(getActivity(), MyWebViewActivity.class);
                    j.putExtra("flag", "case_edit");
                    j.putExtra("cid", mMedicalRec.get(integer).getMrid());
                    startActivity(j);
                    break;
                case MedicaloooAdapter.CLICK_ITEM_DELETE:
                   Log.i("ClickTAG","integer"+integer);
                    // The deletion waits for confirmation in showDeleteDialog.
                    showDeleteDialog(mMedicalRec.get(integer));
                    break;
            }
        }
    };
    /**
     * Share state: a share click in handler sets phone, url and mrid, and the chosen popup row
     * sets type. touser is never assigned in this class, so it stays null.
     */
    String phone;
    String url;
    String type;
    String mrid;

    String touser =null;

    /**
     * Sends a share request for mrid using type and touser, then toasts either the server's
     * message or the failure text.
     */
    public void shareMedical() {
        medicalRecManager.shareMedicalRec(type,mrid ,touser , new MedicalRecManager.onMedicalRecManagerListener() {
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
    /**
     * A full-screen, focusable popup anchored at the bottom of the given parent view. It shows
     * itself from the constructor, so creating one is enough to display it.
     */
    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.popupwindow_share, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            RelativeLayout smsRow = (RelativeLayout) view.findViewById(R.id.rl_invite_msg);
            RelativeLayout yytRow = (RelativeLayout) view.findViewById(R.id.rl_invite_yyt);
            RelativeLayout qqRow = (RelativeLayout) view.findViewById(R.id.rl_invite_qq);
            RelativeLayout wechatRow = (RelativeLayout) view.findViewById(R.id.rl_invite_wechat);
            Button cancelButton = (Button) view.findViewById(R.id.item_popupwindow_cancel);
            smsRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The "sm" and "sys" rows go through the server share call, while the QQ and
                    // WeChat rows use the Umeng ShareAction with title, content and url. Every row
                    // dismisses the popup after starting its share.
                    type = "sm";
                    shareMedical();
                    dismiss();
                }
            });
            yytRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    type = "sys";
                    shareMedical();
                    dismiss();
                }
            });
            qqRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .setCallback(umShareListener)
                            .share();
                    dismiss();
                }
            });
            wechatRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .setCallback(umShareListener)
                            .share();
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * content is built when the fragment object is constructed, from the user who is signed in at
     * that moment.
     */
    String title = "病案分享";
    String content = SessionManager.getCurrentUser().getUname()+"给你分享病案了，点击查看";

    /**
     * Reports the outcome of a Umeng share with a toast; errors also log the throwable's message
     * when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform"+platform);

            Toast.makeText(getActivity(),platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if(t!=null){
                com.umeng.socialize.utils.Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 确认是否删除病历
     */
    private void showDeleteDialog(final MedicalRec mr) {
        // Only the positive button calls deleteMedicalRec; both buttons dismiss the dialog.
        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("确定删除？");
        builder.setTitle("删除");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMedicalRec(mr);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


}
