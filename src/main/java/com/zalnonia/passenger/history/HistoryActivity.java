/*
 * Screen with a collapsible toolbar and a ViewPager of history tabs. onCreate always adds a
 * BookingHistoryFragment page. When the launching intent carries a true isHitchUser extra, which
 * start sets, it also adds a HitchHistoryFragment page, wires the TabLayout to the pager and shows
 * it; otherwise the tabs stay hidden over a single page. Pages live in HistoryPagerAdapter, which
 * keeps fragments and titles in two parallel lists.
 */
package com.zalnonia.passenger.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.CollapsibleToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends CollapsibleToolbarActivity {

    /**
     * Extra key written by start and read in onCreate; both sides must use it for the second tab
     * to appear.
     */
    private static final String KEY_IS_HITCH_USER = "isGrabHitchUser";

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.history_toolbar);
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return (AppBarLayout) findViewById(R.id.appbar);
    }

    @Override
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Sets the extra that onCreate reads; launching the activity without it defaults to false and
     * shows only the bookings tab.
     */
    public static void start(Activity activity, boolean isHitchUser) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra(KEY_IS_HITCH_USER, isHitchUser);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.history_toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // below.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.pref_history_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(BookingHistoryFragment.newInstance(), getString(R.string.title_booking_tab));

        ViewPager viewPager = (ViewPager) findViewById(R.id.history_view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout historyTabs = (TabLayout) findViewById(R.id.history_tabs);
        // Hidden by default because a single page needs no tabs.
        historyTabs.setVisibility(View.GONE);

        boolean isHitchUser = getIntent().getBooleanExtra(KEY_IS_HITCH_USER, false);
        if (isHitchUser) {
            pagerAdapter.addPage(HitchHistoryFragment.newInstance(), getString(R.string.title_grab_hitch_tab));
            // The pager already holds this adapter, so a page added afterwards needs
            // notifyDataSetChanged before setupWithViewPager reads the page count and titles.
            pagerAdapter.notifyDataSetChanged();
            historyTabs.setupWithViewPager(viewPager);
            historyTabs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object createEventSubscriber() {
        // Returns null since this activity has no @Subscribe handlers of its own.
        return null;
    }

    /**
     * fragments and titles are index-aligned: addPage appends to both, so getItem(i) and
     * getPageTitle(i) describe the same page.
     */
    private static class HistoryPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * If the adapter is already attached to a pager, the caller must notify it after adding.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
