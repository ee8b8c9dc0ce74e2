/*
 * Draws a row of icon tabs for a ViewPager whose adapter is a TabPagerAdapter, one ImageView per
 * page, and fades and slides a selection indicator as pages scroll. setViewPager builds the tabs
 * and installs an internal page listener. That listener feeds the scroll position and offset into
 * setScrollPosition, which triggers onDraw, and it forwards each event to an optional outside
 * listener. Tapping a tab moves the pager to that tab's index. Indicator colors come from a custom
 * colorizer when one is set, otherwise from a default one that cycles through a color array.
 */
package com.zalnonia.passenger.poi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.grabbike.passenger.R;

/**
 * Tab strip showing one icon per pager page, with a sliding selection indicator.
 */
public class SlidingTabStrip extends LinearLayout {

    private final DefaultTabColorizer defaultTabColorizer;
    private final int bottomBorderThickness;
    private final Paint selectedIndicatorPaint;

    private ViewPager viewPager;
    private TabColorizer customTabColorizer;
    /** Position of selected tab as user scrolls/swipe the view pager */
    private int selectedPosition;
    /** 0.0 - 1.0 i.e left to right moving or right to left */
    private float selectionOffset;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // enable onDraw for this layout
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        defaultTabColorizer = new DefaultTabColorizer();
        // White is the default indicator color until setSelectedIndicatorColors replaces it.
        defaultTabColorizer.setIndicatorColors(Color.WHITE);

        // bottom border is hardcoded to zero thickness
        bottomBorderThickness = (int) (0f * density);
        selectedIndicatorPaint = new Paint();
    }

    public void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        // The offset runs from 0 towards 1 between position and position + 1; the new values take
        // effect at the next onDraw after invalidate.
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        if (childCount > 0) {
            // selectedPosition must be a valid child index; the page listener only passes
            // positions within the tab count.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // While scrolling, blend the indicator towards the next tab
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The blend weights the next color by the offset, so at offset 0.25 a red
                    // channel of 200 on the next tab and 0 on the current one gives 50.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges move linearly towards the next tab; for example a left edge of 0, a next
                // left edge of 100 and an offset of 0.25 give 25.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            for (int i = 0; i < childCount; i++) {
                float pointOfViewToScrollTab;
                boolean isSelected = i == selectedPosition;
                if(isSelected) {
                    // The selected tab fades from 1 to 0.2 as the offset grows, while the next tab
                    // brightens from 0.2 to 1. At offset 0.5 both sit at 0.6, and all other tabs
                    // stay at 0.2.
                    pointOfViewToScrollTab = 1f - (selectionOffset * 0.8f);
                } else {
                    pointOfViewToScrollTab = i == (selectedPosition + 1) ? 0.2f + (selectionOffset * 0.8f) : 0.2f;
                }
                getChildAt(i).setAlpha(pointOfViewToScrollTab);
            }

            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, 0, right, bottomBorderThickness, selectedIndicatorPaint);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager newPager) {
        // Old tabs are removed first so switching pagers does not leave stale icons; a null pager
        // leaves the strip empty.
        this.removeAllViews();
        this.viewPager = newPager;
        if (newPager != null) {
            // This replaces any page listener already set on the pager; other code should register
            // through this class's setOnPageChangeListener to keep receiving events.
            newPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    protected ImageView createDefaultTabView(Context context) {
        ImageView tabView = new ImageView(context);
        tabView.setColorFilter(getResources().getColor(R.color.black_rebranding));
        tabView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero width with weight 1 gives every tab an equal share of the strip.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        tabView.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            tabView.setBackgroundResource(outValue.resourceId);
        }

        // This converts 16 dp to pixels, for example 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padding, padding, padding, padding);

        return tabView;
    }

    private void populateTabStrip() {
        // The pager's adapter must already be set and be a TabPagerAdapter, or this line fails.
        final TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tabView = createDefaultTabView(getContext());
            tabView.setImageResource(adapter.getPageIconResId(i));

            tabView.setOnClickListener(tabClickListener);

            addView(tabView);
        }
    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * Return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    private static class DefaultTabColorizer implements TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by modulo, so with two colors position 3 uses the second; the array
            // must hold at least one color.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }

    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Color.rgb returns an opaque color, so any alpha in the inputs is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = getChildCount();

            // Offsets for positions outside the tab range are ignored, so onDraw never indexes a
            // missing child.
            if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
                return;
            }

            setScrollPosition(position, positionOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            currentScrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled moves the indicator, so it
            // is snapped here only when the scroll state is idle.
            if (currentScrollState == ViewPager.SCROLL_STATE_IDLE) {
                setScrollPosition(position, 0f);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Extend from FragmentPagerAdapter
     */
    public static abstract class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Get tab option icon
         * @return resource id
         */
        public abstract int getPageIconResId(int position);
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                // Tabs are matched by identity to find the page index the tap belongs to.
                if (v == getChildAt(i)) {
                    SlidingTabStrip.this.viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
}
