/*
 * Subclasses expose their toolbar and app bar. setToolbarCollapsible switches the toolbar's scroll
 * flags and, when pinning it, brings it back into view.
 */
package com.zalnonia.passenger;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

/**
 * A screen whose toolbar sits in an AppBarLayout and scrolls away with its list. Lists too short
 * to scroll keep the toolbar fixed and expanded (see ScrollAwareFragment).
 */
public abstract class CollapsibleToolbarActivity extends BaseActivity {

    public abstract Toolbar getToolbar();

    public abstract AppBarLayout getAppBarLayout();

    public void setToolbarCollapsible(boolean collapsible) {
        Toolbar toolbar = getToolbar();
        AppBarLayout appBarLayout = getAppBarLayout();
        if (toolbar == null || appBarLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // The flags apply only when the toolbar carries AppBarLayout's layout params. Scroll with
        // enterAlways hides the toolbar as the content scrolls up and shows it on the first scroll
        // down; 0 pins it.
        if (params instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) params).setScrollFlags(collapsible
                    ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    : 0);
            toolbar.setLayoutParams(params);
        }
        // A toolbar pinned while collapsed would stay hidden with no scroll left to reveal it, so
        // it is expanded with animation.
        if (!collapsible) {
            appBarLayout.setExpanded(true, true);
        }
    }
}
