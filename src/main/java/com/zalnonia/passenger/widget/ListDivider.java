/*
 * Reserves room under each row (and above the first, when asked) in getItemOffsets, then paints
 * the divider drawable into exactly that room in onDraw. Both methods apply the same position
 * rules, so each gap and its line stay in step. The divider's intrinsic height sets the size of
 * the gap, and the line's left and right edges follow the list's padding.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zalnonia.passenger.R;

/**
 * A one-line divider between the rows of a vertical RecyclerView, optionally also above the first
 * row and below the last.
 */
public class ListDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public ListDivider(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.list_divider);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position reports NO_POSITION; it gets no offsets and no line.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = divider.getIntrinsicHeight();
        if (position == 0 && showFirstDivider) {
            outRect.top = height;
        }
        // With 5 items and showLastDivider false, positions 0 to 3 get a bottom gap and position 4
        // gets none; with it true, all five do.
        if (position < state.getItemCount() - 1 || showLastDivider) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position == 0 && showFirstDivider) {
                // This line is drawn into the gap that outRect.top reserved above the first row.
                int top = child.getTop() - height;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
            // This must match the condition in getItemOffsets, or a line is drawn over the next
            // row instead of into a gap.
            if (position < state.getItemCount() - 1 || showLastDivider) {
                int top = child.getBottom();
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
        }
    }
}
