/*
 * Adds load-more to SwipeRefreshLayout. Touch dispatch records where a gesture starts and where it
 * last moved, and both the list's scroll callback and finger release test canLoad. loadData marks
 * loading before calling the listener, so no second call fires until setLoading(false).
 */
package com.calvario.yyt.ui.weight.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新（SwipeRefreshLayout）加上拉加载更多：列表滚到最后一项且手指上拉时回调OnLoadListener.onLoad()，
 * 加载期间不再回调，调用方完成后setLoading(false)。
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    private float mYDown;
    private float mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The upward travel, in pixels, that a gesture needs before it counts as a pull-up.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 设置上拉加载所监听的列表 */
    public void setChildView(ListView listView) {
        mListView = listView;
        // Replaces any scroll listener already on the list, because this layout becomes its
        // OnScrollListener.
        mListView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /** 加载开始或结束 */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!loading) {
            // Resetting both to 0 makes isPullUp false until a new gesture begins, so a scroll
            // callback right after loading ends cannot trigger another load.
            mYDown = 0;
            mLastY = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Checking on release also covers a pull made at the bottom when the list itself
                // does not move.
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }

    private boolean canLoad() {
        return mOnLoadListener != null && !isLoading && isBottom() && isPullUp();
    }

    private boolean isBottom() {
        if (mListView == null) {
            return false;
        }
        ListAdapter adapter = mListView.getAdapter();
        // True only when the adapter's last item is visible, e.g. with 20 items
        // getLastVisiblePosition must be 19; an empty or missing adapter never loads.
        return adapter != null && adapter.getCount() > 0
                && mListView.getLastVisiblePosition() == adapter.getCount() - 1;
    }

    private boolean isPullUp() {
        // Positive when the finger moved up: pressing at 800 and moving to 760 gives 40, which
        // passes any slop up to 40.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    private void loadData() {
        setLoading(true);
        mOnLoadListener.onLoad();
    }
}
