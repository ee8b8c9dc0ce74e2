/*
 * Shows scheduled bookings on a toolbar screen with a swipeable pager of fragments. onCreate makes
 * the toolbar the action bar, builds a TabPagerAdapter holding the advanced-booking fragment, and
 * hides the tab strip. When the intent's boolean hitch-user extra is true, it adds a second
 * hitch-booking page and shows tabs bound to the pager. getToolbar and getAppBarLayout look up the
 * same views by id on each call.
 */
package com.zalnonia.passenger.schedule;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.CollapsibleToolbarActivity;
import com.zalnonia.passenger.schedule.advanced.AdvancedBookingFragment;
import com.zalnonia.passenger.schedule.hitch.HitchBookingFragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends CollapsibleToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.history_toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.scheduled);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(AdvancedBookingFragment.newInstance(), getString(R.string.title_pick_up_tab));

        ViewPager viewPager = (ViewPager) findViewById(R.id.history_view_pager);
        viewPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.history_tabs);
        // With one page the tab strip is hidden, since there is nothing to switch between.
        tabLayout.setVisibility(View.GONE);

        // The extra defaults to false, so a caller that omits it gets the single-page layout.
        boolean isGrabHitchUser = getIntent().getBooleanExtra("isGrabHitchUser", false);
        if (isGrabHitchUser) {
            tabPagerAdapter.addFragment(HitchBookingFragment.newInstance(), getString(R.string.title_grab_hitch_tab));
            // The adapter is already set on the pager, so it must be told its page count changed
            // before the tabs are built from it.
            tabPagerAdapter.notifyDataSetChanged();
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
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
        return (Toolbar) findViewById(R.id.history_toolbar);
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return (AppBarLayout) findViewById(R.id.appbar);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * matches in each list and getItem, getCount and getPageTitle stay consistent.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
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
