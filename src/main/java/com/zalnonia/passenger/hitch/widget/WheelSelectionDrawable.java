/*
 * Draws two horizontal lines that mark the selected item's top and bottom edges, at the y values
 * from getItemsRange and with the wheel's paint; each line spans the middle two-thirds of the view
 * width.
 */
package com.zalnonia.passenger.hitch.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

class WheelSelectionDrawable extends Drawable {
    final WheelView wheelView;

    WheelSelectionDrawable(WheelView wheelView){
        this.wheelView = wheelView;
    }

    /**
     * Example: a viewWidth of 600 gives lines from x 100 to x 500, at y getItemsRange()[0] and
     * getItemsRange()[1].
     */
    @Override
    public void draw(Canvas canvas) {
        //Draw separator line on top border
        canvas.drawLine(wheelView.viewWidth / 6.0F, wheelView.getItemsRange()[0],
                wheelView.viewWidth * 5.0F / 6.0F, wheelView.getItemsRange()[0], wheelView.paint);
        // bottom line of the border
        canvas.drawLine(wheelView.viewWidth / 6.0F, wheelView.getItemsRange()[1],
                wheelView.viewWidth * 5.0F / 6.0F, wheelView.getItemsRange()[1], wheelView.paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
