// Stand-in for KJFrame's org.kymjs.kjframe.widget.KJAdapter (not served by any registry): a
// BaseAdapter over the caller's own collection (not a copy: the callers change it in place and
// call notifyDataSetChanged), one row per item inflated from itemLayoutId and filled by
// convert(). It sets no scroll listener on the list (the app's RefreshLayout uses that slot),
// so the scrolling flag passed to convert is always false.
package org.kymjs.kjframe.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {

    protected Collection<T> mDatas;
    protected final int mItemLayoutId;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (mDatas instanceof List) {
            return ((List<T>) mDatas).get(position);
        }
        Iterator<T> it = mDatas.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }
        return it.next();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), false);
        return holder.getConvertView();
    }

    /** Fills one row from its item. */
    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);
}
