/*
 * Hosts the favorites screen. It inflates its layout, installs the toolbar as the action bar with
 * the favourites title and an up arrow, and on first creation adds a FavoriteFragment to the main
 * container. The toolbar and app bar views are looked up by id on each request and returned to the
 * collapsible toolbar base class.
 */
package com.zalnonia.passenger.favorite;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.CollapsibleToolbarActivity;

public class FavoriteActivity extends CollapsibleToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.heading_favourite);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment tagged "MAIN_TAG" itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.favorite_ll_main, FavoriteFragment.newInstance(), "MAIN_TAG").setTransition(0).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar)findViewById(R.id.favorite_toolbar);
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return (AppBarLayout)findViewById(R.id.appbar);
    }
}
