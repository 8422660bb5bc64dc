/*
 * Shows a pull-to-refresh list of Expertgroup entries that also loads more as you scroll. Entries
 * come from ConsultationManager.groupListConsultation with "0" as the second argument.
 * loadGeneration ties each response to the reset that started it. onResume and onRefresh bump it,
 * empty mHuiZhenData and request page 1. onLoad moves to the next page under the same generation
 * while totalNum shows more to fetch. A tapped row opens HuiZhenGroupDetailOActivity with that
 * entry and its egid.
 */
package com.calvario.yyt.ui.work.myhz.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.ConsultationManager;
import com.calvario.yyt.data.Expertgroup;
import com.calvario.yyt.ui.weight.refreshlayout.RefreshLayout;
import com.calvario.yyt.ui.weight.swipeview.SwipeMenuListView;
import com.calvario.yyt.ui.work.myhz.HuiZhenGroupDetailOActivity;
import com.calvario.yyt.ui.work.myhz.adapter.HuiZhenListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

public class ZhuanJiaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    RefreshLayout refreshLayout;

    SwipeMenuListView lvzjhzz;

    List<Expertgroup> mHuiZhenData =  new ArrayList<>();
    HuiZhenListAdapter adapter;
    View frgview;
    ConsultationManager consultationManager;

    /**
     * Next 1-based page to request. onLoad advances it and onFailure moves it back one, never
     * below 1.
     */
    private int currentPage = 1;
    /**
     * Set from each accepted response. Before the first one it is 0, and onLoad then treats the
     * list as complete.
     */
    private int totalNum;
    /**
     * Counts list resets. A response whose captured generation differs from this value is
     * discarded in onSuccess.
     */
    private int loadGeneration;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frgview = inflater.inflate(R.layout.fragment_zhuan_jia, container, false);
        initViews();
        return frgview;
    }


    /**
     * frgview must already be inflated here. The adapter wraps mHuiZhenData, which is later
     * cleared or extended in place and then signalled with notifyDataSetChanged.
     */
    private void initViews() {
        consultationManager = new ConsultationManager(getActivity());
        refreshLayout = (RefreshLayout) frgview.findViewById(R.id.swipeRefreshLayout);
        lvzjhzz = (SwipeMenuListView) frgview.findViewById(R.id.lv_zjhzz);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setChildView(lvzjhzz);
        adapter = new HuiZhenListAdapter(getActivity(), mHuiZhenData);
        lvzjhzz.setAdapter(adapter);
        lvzjhzz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HuiZhenGroupDetailOActivity.class);
                // The row position indexes mHuiZhenData, and the entry is passed along with its
                // egid.
                intent.putExtra("expertgroup",  mHuiZhenData.get(position));
                intent.putExtra("egid", mHuiZhenData.get(position).getEgid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        currentPage = 1;
        // Raised before clearing, so a page still in flight from the previous list is not appended
        // to the fresh one.
        loadGeneration++;
        mHuiZhenData.clear();
        adapter.notifyDataSetChanged();
        loadConsuktationList();
    }

    private void loadConsuktationList() {
        // Captured at send time and compared with loadGeneration when the response returns.
        final int generation = loadGeneration;
        consultationManager.groupListConsultation(currentPage, "0", new ConsultationManager.onConsultationAllManagerListener() {
            @Override
            public void onSuccess(int total, Object object) {
                // For example, onResume moves loadGeneration to 3 and a refresh moves it to 4
                // before the first response returns. That response carries 3, so it is dropped.
                if (generation != loadGeneration) {
                    return;
                }
                List<Expertgroup> huiZhenItems = (List<Expertgroup>) object;
                // No page-1 clear is needed here, because every reset empties the list before
                // requesting page 1.
                mHuiZhenData.addAll(huiZhenItems);
                totalNum = total;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ViewInject.toast(msg);
                // Rolls back the increment from onLoad so the next load attempt asks for the same
                // page.
                if (currentPage > 1)
                    currentPage--;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoad() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // pages hold 10 items; load the next one only while more remain
                if ((currentPage + 1) * 10 - totalNum < 10) {
                    // Equivalent to currentPage * 10 < totalNum. With totalNum 10, page 1 gives 20
                    // - 10 = 10, which is not below 10, so nothing more loads and the end toast
                    // shows.
                    currentPage++;
                    loadConsuktationList();
                }else{
                    ViewInject.toast("数据已加载完！");
                }
                // The loading indicator is cleared after the 3000 ms delay on either branch.
                refreshLayout.setLoading(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after a 3000 ms delay. Bumping first makes any earlier pending response
                // stale before the list is emptied and page 1 is requested.
                loadGeneration++;
                mHuiZhenData.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadConsuktationList();

                // Stops the spinner as soon as the request is sent, without waiting for its
                // result.
                refreshLayout.setRefreshing(false);

            }
        }, 3000);
    }
}
