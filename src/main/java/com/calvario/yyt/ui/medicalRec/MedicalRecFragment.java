/*
 * Shows medical records in a pull-to-refresh swipe list, with a search box, a top-button menu for
 * opening the friend, record and group screens, and per-row delete, edit, talk and share actions.
 * Records come from MedicalRecManager: a full load fills both allMedicalRec, the unfiltered
 * snapshot, and mMedicalRec, the list the adapter shows. A search replaces only mMedicalRec, and
 * an empty search copies the snapshot back. The adapter reports row actions as messages to
 * handler, whose msg.obj is an index into mMedicalRec. Coming back from the add or edit screen, or
 * showing the fragment again, starts a full reload after a 3 second delay.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.calvario.yyt.common.PopWinMenu;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.core.SessionManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MyWebViewActivity;
import com.calvario.yyt.ui.base.BaseFragment;
import com.calvario.yyt.ui.friend.AddFriendoooActivity;
import com.calvario.yyt.ui.message.CreateGroupActivity;
import com.calvario.yyt.ui.weight.EditTextWithDel;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MedicalRecFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private int currentPage = 1;
    private int totalNum;
    /**
     * Records whether the list container (true) or the progress container (false) was last made
     * visible, so showList only touches views when this flips.
     */
    private boolean mListShown;
    /**
     * The list the adapter displays; it holds either every record or the latest search results,
     * and row positions from the adapter index into it.
     */
    private List<MedicalRec> mMedicalRec;
    /**
     * Snapshot of the last full load, kept apart from mMedicalRec so that clearing the search box
     * can restore every record without a new request.
     */
    private List<MedicalRec> allMedicalRec;

    @BindView(id = R.id.swipeRefreshLayout)
    RefreshLayout refreshLayout;
    @BindView(id = R.id.swipe_listView)
    SwipeMenuListView menuListView;
    private MedicaloooAdapter adapter;

    @BindView(id = R.id.myempty_view)
    RelativeLayout rlEmptyShow;

    private MedicalRecManager medicalRecManager;

    @BindView(id = R.id.ll_progress_container)
    private LinearLayout mProgressContainer;

    @BindView(id = R.id.fl_list_container)
    private FrameLayout mListContainer;

    @BindView(id = R.id.et_search)
    EditTextWithDel mEtSearchName;

    @BindView(id = R.id.tv_none)
    TextView tvNone;

    @BindView(id = R.id.ll_top_title)
    TextView titleTextView;

    @BindView(id = R.id.ll_top_btn, click = true)
    TextView topButton;

    @BindView(id = R.id.ll_back_btn, click = true)
    TextView backButton;

    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads for either code, so
     * they only tell the two callers apart.
     */
    private static final int UPDATE_REQUEST_CODE = 2456;
    private static final int ADD_REQUEST_CODE = 2457;

    PopWinMenu popWinMenu;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medicalrec,
                container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        topButton.setText(R.string.add_icon);
        backButton.setVisibility(View.GONE);
        rlEmptyShow = (RelativeLayout) parentView.findViewById(R.id.myempty_view);
        // The four colours are used in turn by the refresh spinner.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Links the refresh layout to the list it wraps, so its pull and load gestures are tied to
        // this list's scrolling.
        refreshLayout.setChildView(menuListView);
        // The adapter gets the mMedicalRec reference. Every later update clears and refills that
        // same list instead of assigning a new one, so notifyDataSetChanged works on the object
        // the adapter holds.
        adapter = new MedicaloooAdapter(getActivity(), mMedicalRec, handler);
        menuListView.setAdapter(adapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the web screen in its detail mode, passing the record id as "cid" and the
                // whole record as "mecPosition"; the Serializable cast throws at runtime if
                // MedicalRec does not implement it.
                Intent i = new Intent(getActivity(), MyWebViewActivity.class);
                i.putExtra("flag", "case_detail");
                i.putExtra("cid", mMedicalRec.get(position).getMrid());
                i.putExtra("mecPosition", (java.io.Serializable) mMedicalRec.get(position));
                startActivity(i);
            }
        });

        initMedicalRecData();
        initEvents();
    }


    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_top_btn:
                // The menu is rebuilt on each tap and kept in popWinMenu so ClickListenerMenu can
                // dismiss the one now showing.
                popWinMenu = new PopWinMenu(getActivity(),
                        ClickListenerMenu, topButton.getWidth() / 2, 0);
                int location[] = new int[2];
                topButton.getLocationOnScreen(location);
                popWinMenu.setFocusable(true);
                // A background drawable is set so that, together with outside touchable, a tap
                // outside the popup closes it.
                popWinMenu.setBackgroundDrawable(new BitmapDrawable());
                popWinMenu.setOutsideTouchable(true);
                // The y offset puts the menu's top 20 px below the button's lower edge, less the
                // popup height: with the button at y 40, height 96 and a popup height of 0 it is
                // 40 + 96 - 0 + 20 = 156.
                popWinMenu.showAtLocation(topButton, Gravity.NO_GRAVITY, location[0], location[1]
                                + topButton.getHeight() - popWinMenu.getHeight() + 20
                );
                break;
            default:
                break;
        }
    }

    /**
     * Handles the three menu rows; each closes the menu first. Only the add-record screen is
     * started for a result, so only it leads to a reload when it returns.
     */
    private View.OnClickListener ClickListenerMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_friend:
                    popWinMenu.dismiss();
                    Intent friendIntent = new Intent(getActivity(), AddFriendoooActivity.class);
                    friendIntent.putExtra("flag", "friend_search");
                    startActivity(friendIntent);
                    break;
                case R.id.layout_medical:
                    popWinMenu.dismiss();
                    Intent medicalIntent = new Intent(getActivity(), MyWebViewActivity.class);
                    medicalIntent.putExtra("flag", "case_add");
                    startActivityForResult(medicalIntent, ADD_REQUEST_CODE);
                    break;
                case R.id.layout_group:
                    popWinMenu.dismiss();
                    Intent groupIntent = new Intent(getActivity(), CreateGroupActivity.class);
                    startActivity(groupIntent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        medicalRecManager = new MedicalRecManager(getActivity());
        mListShown = false;
        mMedicalRec = new ArrayList<>();
        allMedicalRec = new ArrayList<>();
        // Loads the icon font from assets so the top button's add_icon string, set in initWidget,
        // shows as a glyph.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        topButton.setTypeface(font);

    }

    private void initEvents() {
        mEtSearchName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                filterData(str);
            }
        });
    }

    /**
     * filter data
     *
     * @param filterStr
     */
    private void filterData(final String filterStr) {
        // An empty query makes no request: it restores the snapshot and undoes any "none" state
        // left by a failed search.
        if (TextUtils.isEmpty(filterStr)) {
            tvNone.setVisibility(View.GONE);
            menuListView.setVisibility(View.VISIBLE);
            mMedicalRec.clear();
            mMedicalRec.addAll(allMedicalRec);
            adapter.notifyDataSetChanged();
        } else {
            medicalRecManager.searchMedicalRec(filterStr, new MedicalRecManager.onMedicalRecManagerListener() {
                @Override
                public void onSuccess(Object object) {
                    tvNone.setVisibility(View.GONE);
                    menuListView.setVisibility(View.VISIBLE);
                    mMedicalRec.clear();
                    List<MedicalRec> medicals = (List<MedicalRec>) object;
                    // A null or empty result leaves mMedicalRec cleared, so the list shows no rows
                    // while staying visible.
                    if (medicals == null || medicals.isEmpty()) {
                    } else {
                        mMedicalRec.addAll(medicals);
                    }
                    Log.i("TAGTAG", mMedicalRec.size() + " = size");
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(String msg) {
                    // On failure the list is hidden and tvNone shown; the next success or an empty
                    // query swaps them back.
                    tvNone.setVisibility(View.VISIBLE);
                    menuListView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initMedicalRecData() {
        // The load is asynchronous. showList(false) only changes views when mListShown is true;
        // straight after initData it is false, so the containers keep the visibility the layout
        // gives them until a callback calls showList(true).
        loadAllMedicalList();
        showList(false);
    }

    private void showList(boolean shown) {
        // Repeated calls with the same value do nothing, so only a state change toggles the two
        // containers.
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

    private void loadAllMedicalList() {
        // Both outcomes end the refresh spinner and show the list container: success through
        // updataList, failure through the posted runnable.
        medicalRecManager.getAllMedicalRec(new MedicalRecManager.onMedicalRecAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                // total comes from the manager and is stored as given; the list body is a separate
                // object cast to List<MedicalRec>.
                totalNum = total;
                List<MedicalRec> medicals = (List<MedicalRec>) object;
                updataList(medicals);
                showList(true);
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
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

        // All list and view changes are posted through mHandler instead of run inside the manager
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both lists are cleared before refilling, so a null or empty result leaves no
                // rows from the previous load in either one.
                mMedicalRec.clear();
                allMedicalRec.clear();
                if (items == null || items.isEmpty()) {
                } else {
                    mMedicalRec.addAll(items);
                    allMedicalRec.addAll(items);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // The empty view depends on the new contents: for example, a load returning 0
                // items shows rlEmptyShow, and a load returning 3 hides it.
                if (mMedicalRec == null || mMedicalRec.size() == 0) {
                    rlEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyShow.setVisibility(View.GONE);
                }
                showList(true);
            }
        });
    }

    @Override
    public void onLoad() {
        // Stops the load-more indicator after 3000 ms and shows a message that all data has been
        // loaded; no further page is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewInject.toast("数据已加载完！");
                refreshLayout.setLoading(false);
            }

        }, 3000);
    }

    @Override
    public void onRefresh() {
        // Waits 3000 ms before reloading, and the spinner stays on until updataList or the failure
        // path turns it off.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAllMedicalList();
            }
        }, 3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored: any return from the edit or add screen reloads, even
        // when the user backed out.
        switch (requestCode) {
            case UPDATE_REQUEST_CODE:
                onRefresh();
                break;
            case ADD_REQUEST_CODE:
                onRefresh();
                break;
        }
    }

    private void deleteMedicalRec(final MedicalRec mr) {
        medicalRecManager.deleteMedicalRec(mr, new MedicalRecManager.onMedicalRecManagerListener() {
            @Override
            public void onSuccess(Object object) {
                ViewInject.toast(object.toString());
                // Removal from the shown list relies on equals with the exact object taken from
                // mMedicalRec in the handler.
                mMedicalRec.remove(mr);
                // a record shown from a search is another object than the one in allMedicalRec
                for (int i = 0; i < allMedicalRec.size(); i++) {
                    if (allMedicalRec.get(i).getMrid().equals(mr.getMrid())) {
                        allMedicalRec.remove(i);
                        break;
                    }
                }
                // A fresh adapter over the same mMedicalRec list is set on the list view after
                // every successful delete.
                adapter = new MedicaloooAdapter(getActivity(), mMedicalRec, handler);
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
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it reloads, with the same 3 second delay as a
        // pull-to-refresh.
        if (!hidden) {

            onRefresh();
        }
    }

    /**
     * Set by the share action just before the popup opens and read by the share rows when tapped,
     * so it always refers to the last record shared.
     */
    String url;
    // Actions sent by the list adapter; msg.obj holds the item position.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The position refers to mMedicalRec as currently shown, which may be a filtered
            // search result and not the full list.
            Integer integer = (Integer) msg.obj;
            switch (msg.what) {
                case MedicaloooAdapter.CLICK_ITEM_DELETE:
                    Log.i("ClickTAG", "integer" + integer);
                    showDeleteDialog(mMedicalRec.get(integer));
                    break;
                case MedicaloooAdapter.CLICK_ITEM_EDIT:
                    Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                    intent.putExtra("flag", "case_edit");
                    intent.putExtra("cid", mMedicalRec.get(integer).getMrid());
                    startActivityForResult(intent, UPDATE_REQUEST_CODE);
                    break;
                case MedicaloooAdapter.CLICK_ITEM_TALK:
                    Log.i("ClickTAG", "integer" + integer);
                    Intent intent1 = new Intent(getActivity(), TalkGroupActivity.class);
                    intent1.putExtra("mecPosition", (java.io.Serializable) mMedicalRec.get(integer));
                    startActivity(intent1);
                    break;
                case MedicaloooAdapter.CLICK_ITEM_SHARE:
                    // The link carries the current user's access token and the record id as query
                    // parameters.
                    url = "http://www.medrec.example/webui/case/casedetail?access_token=" + SessionManager.getCurrentUser().getAccess_token() + "&cid=" + mMedicalRec.get(integer).getMrid();
                    // The PopupWindows constructor shows the popup itself, so the instance does
                    // not need to be kept.
                    new PopupWindows(getActivity(), topButton);
                    break;
            }
        }
    };

    /**
     * Deletion happens only through the positive button; the negative button just closes the
     * dialog.
     */
    private void showDeleteDialog(final MedicalRec mr) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("确定删除？");
        builder.setTitle("删除");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMedicalRec(mr);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {

            // The popup fills the screen (MATCH_PARENT both ways) and is anchored at the bottom of
            // the parent, while the inner ll_popup slides in from below.
            View view = View.inflate(mContext, R.layout.popupwindow_share, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(
                    mContext, R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            RelativeLayout smsRow = (RelativeLayout) view.findViewById(R.id.rl_invite_msg);
            RelativeLayout yytRow = (RelativeLayout) view.findViewById(R.id.rl_invite_yyt);
            // Two of the four invite rows in the shared layout are hidden, leaving two share rows
            // and the cancel button.
            smsRow.setVisibility(View.GONE);
            yytRow.setVisibility(View.GONE);
            RelativeLayout qqRow = (RelativeLayout) view.findViewById(R.id.rl_invite_qq);
            RelativeLayout wechatRow = (RelativeLayout) view.findViewById(R.id.rl_invite_wechat);
            Button cancelButton = (Button) view.findViewById(R.id.item_popupwindow_cancel);
            qqRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Shares the fragment's title, content and url fields to the chosen
                    // SHARE_MEDIA platform; umShareListener reports the outcome, and the popup is
                    // dismissed right after share() is called.
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                            .withTitle(title).withText(content).withTargetUrl(url)
                            .setCallback(umShareListener).share();
                    dismiss();
                }
            });
            wechatRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle(title).withText(content).withTargetUrl(url)
                            .setCallback(umShareListener).share();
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

    String title = "病历分享";
    /**
     * This initializer runs once when the fragment instance is created, so the sender name is the
     * user current at that moment and is not refreshed later.
     */
    String content = SessionManager.getCurrentUser().getUname() + "给你分享病历了，点击查看";
    /**
     * Each outcome shows a short toast naming the platform; errors also log the throwable's
     * message when there is one.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
