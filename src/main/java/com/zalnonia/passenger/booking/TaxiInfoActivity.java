/*
 * Shows a horizontally paged set of web pages, one per taxi type, each loaded from the API base
 * URL for that type's ID, with dot indicators marking the current page. The list and a selected ID
 * arrive through the intent built by createIntent; onCreate opens on the page whose ID matches,
 * and page changes log the type ID to analytics and redraw the dots. Accept returns the current
 * page index as the result, and cancel returns RESULT_CANCELED.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.zalnonia.passenger.BaseActivity;

import java.util.ArrayList;

public class TaxiInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = TaxiInfoActivity.class.getSimpleName();

    private LinearLayout indicatorLayout;
    private ArrayList<TaxiType> taxiTypes;
    private int taxiCount;
    private ViewPager viewPager;

    /**
     * Returns null when the ID is empty or the list is null, so callers must check before starting
     * the activity.
     */
    public static Intent createIntent(Context context, String taxiTypeId, ArrayList<TaxiType> taxiTypeList) {
        Intent intent = null;

        if (!TextUtils.isEmpty(taxiTypeId) && taxiTypeList != null) {
            intent = new Intent(context, TaxiInfoActivity.class);
            intent.putExtra("taxiTypeId", taxiTypeId);
            intent.putExtra("taxiTypeList", taxiTypeList);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setProgressBarVisibility(true);
        setContentView(R.layout.activity_taxi_info);

        Intent intent = this.getIntent();
        String selectedTaxiTypeId = intent.getStringExtra("taxiTypeId");
        taxiTypes = intent.getParcelableArrayListExtra("taxiTypeList");

        // Missing input closes the screen at once, under the same conditions for which
        // createIntent returns null.
        if (TextUtils.isEmpty(selectedTaxiTypeId) || taxiTypes == null) {
            this.finish();
            return;
        }

        taxiCount = taxiTypes.size();

        // The 32dp value, converted to pixels, pads both sides of the pager, and half of it sets
        // the gap between pages.
        int pagerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setPadding(pagerWidth, 0, pagerWidth, 0);
        viewPager.setPageMargin(pagerWidth / 2);
        // Keeping every page alive means each WebView loads once and is not recreated when swiped
        // away.
        viewPager.setOffscreenPageLimit(taxiCount);

        VehiclePagerAdapter vehiclePagerAdapter = new VehiclePagerAdapter();
        viewPager.setAdapter(vehiclePagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Counts pages until the ID matches; with no match the index ends equal to the list size.
        int selectedIndex = 0;
        for (TaxiType taxiType : taxiTypes) {
            if (taxiType.getId().equals(selectedTaxiTypeId)) {
                break;
            }
            selectedIndex++;
        }
        viewPager.setCurrentItem(selectedIndex, true);

        indicatorLayout = (LinearLayout) findViewById(R.id.llIndicator);
        updateIndicators(selectedIndex);
    }

    /**
     * Any other view ID finishes without setting a result, leaving the activity's default of
     * RESULT_CANCELED.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel: {
                this.setResult(RESULT_CANCELED);
                break;
            }
            case R.id.ibAccept: {
                Intent figleaf = new Intent();
                // The result is the zero-based position of the page shown, which is also the index
                // into the passed list.
                figleaf.putExtra("result", viewPager.getCurrentItem());
                this.setResult(RESULT_OK, figleaf);
                break;
            }
        }
        this.finish();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Logs the type ID of the newly selected page, then moves the highlighted dot to it.
        final TaxiType taxiType = taxiTypes.get(position);

        AnalyticsTracker.getInstance().hScroll(taxiType.getId());

        updateIndicators(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class VehiclePagerAdapter extends PagerAdapter {

        /**
         * Each page is a new WebView returned as the page object itself, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WebView webView = new WebView(TaxiInfoActivity.this);
            webView.setLayoutParams(new ViewPager.LayoutParams());
            webView.setWebViewClient(new InfoWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            // fit the page to the screen width
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);

            // If no taxi type is available, the page stays blank but is still added to the
            // container.
            TaxiType taxiType = null;
            if (taxiTypes != null && !taxiTypes.isEmpty()) {
                taxiType = taxiTypes.get(position);
            }
            if (taxiType != null) {
                String taxiTypeId = taxiType.getId();
                webView.setContentDescription(taxiType.getName());
                webView.loadUrl(PassengerAPIConstant.API_URL_BASE + "/info_view/vehicles/" + taxiTypeId);
            }
            container.addView(webView);

            return webView;
        }

        @Override
        public int getCount() {
            return taxiCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private static final class ProgressChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebChromeClient reports progress from 0 to 100 while the activity's progress bar
            // runs 0 to 10000, so 50 becomes 5000.
            try {
                ((Activity) view.getContext()).setProgress(progress * 100);
            } catch (Resources.NotFoundException ex) {
                //ignore exception
            }
        }
    }

    private static final class InfoWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the page is hidden but keeps its place in the pager.
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // keep navigation inside this WebView
            view.loadUrl(url);

            return true;
        }
    }

    /**
     * The first call adds one ImageView per taxi type, since the child count grows each pass until
     * it reaches taxiCount; later calls reuse children by index and only swap drawables. With
     * three types and position 1, the middle dot gets the selected shape.
     */
    private void updateIndicators(int position) {
        if (indicatorLayout != null) {
            for (int i = 0; i < taxiCount; i++) {
                ImageView mIndicatorView;
                if (indicatorLayout.getChildCount() < taxiCount) {
                    mIndicatorView = new ImageView(this);
                    mIndicatorView.setPadding(4, 0, 4, 0);
                    mIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    indicatorLayout.addView(mIndicatorView);
                }
                else {
                    mIndicatorView = (ImageView) indicatorLayout.getChildAt(i);
                }
                mIndicatorView.setImageResource(i == position ? R.drawable.shape_circle_indicator_selected : R.drawable.shape_circle_indicator_not_selected);
            }
        }
    }
}
