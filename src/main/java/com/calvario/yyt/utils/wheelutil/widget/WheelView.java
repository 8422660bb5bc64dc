/*
 * Custom vertical wheel that draws NumericWheelAdapter items as text, with the current item in the
 * middle in a larger black font. Touch drags build up a pixel offset. Each full item height
 * dragged moves currentItem by one, wrapping when the wheel is cyclic and stopping at the ends
 * when it is not. Listeners hear when a drag starts and when it ends. The height depends on
 * visibleItems and the text size.
 */
package com.calvario.yyt.utils.wheelutil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvario.yyt.utils.wheelutil.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示visibleItems行，中间一行为当前项，上下拖动切换。
 */
public class WheelView extends View {

    private NumericWheelAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * This is the pixel shift from the last whole-item step. It stays below one item height while
     * dragging and resets to 0 on down, up and cancel.
     */
    private float dragOffset;
    /**
     * Makes sure onScrollingStarted fires once per drag and onScrollingFinished fires only if a
     * drag began.
     */
    private boolean isScrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes are given in density-independent units, so at density 2 the current item is
        // 36 px tall and the others are 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(18 * density);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // 数据变短时（例如换月后天数变少）保持当前项有效
        setCurrentItem(currentItem);
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /**
     * The measured height is visibleItems times the item height, so a new count needs a new layout
     * pass.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 越界时循环滚轮取模，非循环滚轮取边界值 */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        // Only a real change redraws the wheel.
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float itemHeight() {
        // Each row is twice the current-item text size, so at density 2 a row is 72 px high.
        return currentPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 5 visible items at density 2 the wheel asks for 360 px, and resolveSize then fits
        // this to the parent's limit.
        int height = (int) (itemHeight() * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // The loop draws one extra row past each edge, so text slides in while dragging. With 5
        // visible items, half is 3, and rows -3 to 3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                // A cyclic wheel wraps neighbours past the ends, while a non-cyclic one leaves
                // those slots empty.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Adding a third of the text size lowers the baseline so that the text looks
            // vertically centred on its row.
            float y = centerY + i * h + dragOffset + currentPaint.getTextSize() / 3;
            canvas.drawText(text.toString(), x, y, i == 0 ? currentPaint : textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A wheel with no items does not take touches.
        if (itemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the vertical drag. Returning
                    // true keeps the MOVE and UP events coming to this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // 拖过一行就换一项：向下拖显示前一项
                while (Math.abs(dragOffset) >= h) {
                    int step = dragOffset > 0 ? -1 : 1;
                    int next = currentItem + step;
                    // At the end of a non-cyclic wheel the offset is dropped, so the text does not
                    // drift past the last item.
                    if (!isCyclic && (next < 0 || next >= itemsCount())) {
                        dragOffset = 0;
                        break;
                    }
                    setCurrentItem(next);
                    dragOffset += step * h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is dropped on release, so the wheel snaps to currentItem without
                // animation.
                dragOffset = 0;
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        // Other actions, such as a second pointer, go to the default View handling.
        return super.onTouchEvent(event);
    }
}
