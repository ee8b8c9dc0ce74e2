/*
 * ImageView that measures as a square: after the normal measure pass, its larger side is cut down
 * to match the smaller one.
 */
package com.zalnonia.passenger.locate.locating;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    @SuppressWarnings("unused")
    private static final String TAG = SquareImageView.class.getSimpleName();

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square's side is the smaller of the measured width and height
        int measuredHeight = getMeasuredHeight();
        // Example: a measure of 300 by 200 becomes 200 by 200, so neither side grows past what
        // super measured.
        int squareDimen = Math.min(getMeasuredWidth(), measuredHeight);
        // Overriding the size super recorded needs a new setMeasuredDimension call inside
        // onMeasure.
        setMeasuredDimension(squareDimen, squareDimen);
    }
}
