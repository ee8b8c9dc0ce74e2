/*
 * A scroll-based picker that lists strings in a vertical column and highlights the row in the
 * middle slot. setItems pads the list with offset blank rows at each end and builds one TextView
 * per entry, sizing the wheel to 2*offset+1 rows of the first row's measured height. Scrolling
 * recolours rows, lifting the finger posts a WheelScrollRunnable after scrollDelay ms, and
 * setSelection posts a WheelScrollToIndexRunnable. Indexes held in currentItem include the
 * padding, while getSelectedIndex removes it.
 */
package com.zalnonia.passenger.hitch.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnonia.passenger.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    public static final String TAG = WheelView.class.getSimpleName();

    public static class OnWheelViewListener {
        public void onItemSelected(int position, String item) {}
    }

    private Context context;
    private LinearLayout itemsLayout;
    private int visibleItems;
    /**
     * 有偏移的item个数
     */
    int offset = 1;
    int scrollDelay = 50;
    /**
     * Padded index into items, so with offset 1 the first real item is 1.
     */
    int currentItem = 1;
    int itemHeight = 0;
    private List<String> items;
    int scrollY;
    private int[] itemsRange;
    Paint paint;
    int viewWidth;
    private OnWheelViewListener listener;

    Runnable scrollerTask;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setItems(List<String> items) {

        // offset must be set before this call, since it decides both the padding here and
        // visibleItems in buildItems. With offset 1, the list [a, b] becomes ['', a, b, ''].
        if (null == this.items) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);

        for (int i = 0; i < offset; i++) { // 前面和后面补全
            this.items.add(0, "");
            this.items.add("");
        }

        buildItems();
    }

    private void init(Context context) {
        this.context = context;
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        scrollerTask = new WheelScrollRunnable(this);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void startScrollerTask() {
        scrollY = getScrollY();
        postDelayed(scrollerTask, scrollDelay);
    }

    private void buildItems() {
        visibleItems = offset * 2 + 1;
        itemsLayout.removeAllViews();
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        // Scroll 0 highlights row offset, which is the first real item.
        updateColors(0);
    }

    private TextView createItemView(String item) {
        TextView itemView = new TextView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setSingleLine(true);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

        itemView.setText(item);
        itemView.setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(10, getResources().getDisplayMetrics());
        itemView.setPadding(padding, padding, padding, padding);
        // Only the first row is measured; its height is reused for every row and fixes the wheel
        // height, so later rows are taken to be as tall. The cast below requires this view to
        // already have LinearLayout params when setItems runs.
        if (0 == itemHeight) {
            measureView(itemView);
            itemHeight = itemView.getMeasuredHeight();
            itemsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight * visibleItems));
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new android.widget.LinearLayout.LayoutParams(lp.width, itemHeight * visibleItems));
        }

        return itemView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateColors(t);
    }

    private void updateColors(int y) {

        // Picks the row nearest the middle slot: with itemHeight 100 and offset 1, y 140
        // highlights row 2, while y 160 is more than half a row past and highlights row 3; y 200
        // also gives row 3.
        int startPos = y / itemHeight + offset;
        int yPos = y % itemHeight;
        int precisePos;
        if (yPos == 0) {
            precisePos = offset + y / itemHeight;
        } else if (yPos > itemHeight / 2) {
            precisePos = offset + y / itemHeight + 1;
        } else {
            precisePos = startPos;
        }

        int childSize = itemsLayout.getChildCount();
        TextView itemView;
        for (int i = 0; i < childSize; i++) {
            itemView = (TextView) itemsLayout.getChildAt(i);

            if (null == itemView) {
                break;
            }
            if (precisePos == i) {
                itemView.setTextColor(Color.parseColor("#0288ce"));
            } else {
                itemView.setTextColor(Color.parseColor("#bbbbbb"));
            }
        }
    }

    /**
     * Pixel range of the middle slot, for example 100 to 200 for itemHeight 100 and offset 1. It
     * is computed once and cached, so it reflects itemHeight and offset at the first call.
     */
    final int[] getItemsRange() {
        if (null == itemsRange) {
            itemsRange = new int[2];
            itemsRange[0] = itemHeight * offset;
            itemsRange[1] = itemHeight * (offset + 1);
        }
        return itemsRange;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The argument is ignored, and every call installs a WheelSelectionDrawable. viewWidth
        // falls back to the display width, which needs the context to be an Activity.
        if (viewWidth == 0) {
            viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        }
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#83cde6"));
            paint.setStrokeWidth(UiUtils.dpToPx(1, getResources().getDisplayMetrics()));
        }

        Drawable defaultDrawable = new WheelSelectionDrawable(this);
        super.setBackgroundDrawable(defaultDrawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the new width, then rebuilds the background so the selection drawable is created
        // again.
        viewWidth = w;
        setBackgroundDrawable(null);
    }

    final void notifySelected() {
        if (listener != null) {
            // Passes the padded index, so position differs from getSelectedIndex by offset.
            listener.onItemSelected(currentItem, items.get(currentItem));
        }
    }

    public void setSelection(int currentItem) {
        this.currentItem = offset + currentItem;
        // The scroll itself is deferred with post, and the runnable gets the unpadded index.
        post(new WheelScrollToIndexRunnable(this, currentItem));
    }

    public String getSelectedItem() {
        return items.get(currentItem);
    }

    public int getSelectedIndex() {
        return currentItem - offset;
    }

    @Override
    public void fling(int velocityY) {
        // Flings travel a third as fast, so velocity 3000 becomes 1000.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On finger lift the scroller task starts, but the event still reaches ScrollView, so
        // normal scrolling and flings happen.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void measureView(View child) {
        int childWidthSpec;
        int childHeightSpec;
        // An unspecified width and a very large AT_MOST height let the row report its natural
        // height.
        childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        child.measure(childWidthSpec, childHeightSpec);
    }

}
