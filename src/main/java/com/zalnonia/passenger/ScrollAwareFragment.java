/*
 * List fragments call scheduleScrollCheck after changing their data. The posted check asks the
 * list for scroll room in either direction and passes the answer to the host's toolbar.
 */
package com.zalnonia.passenger;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

/**
 * A list fragment inside a CollapsibleToolbarActivity: after its list changes it checks whether
 * the list can scroll, and lets the host's toolbar collapse only when it can.
 */
public abstract class ScrollAwareFragment extends BaseFragment {

    /**
     * Runs the check after the next layout pass of the list, when its scroll range is known. Only
     * the page the user sees decides the toolbar's behaviour.
     */
    protected void scheduleScrollCheck(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // Checked again when the runnable runs, because by then the fragment may have been
                // detached, become a page the user no longer sees, or be hosted elsewhere.
                if (isFragmentActive() && getUserVisibleHint()
                        && activity instanceof CollapsibleToolbarActivity) {
                    // Room in either direction counts. A list of three short rows that fits on
                    // screen gives false for both, so the toolbar is pinned.
                    boolean scrollable = recyclerView.canScrollVertically(1)
                            || recyclerView.canScrollVertically(-1);
                    ((CollapsibleToolbarActivity) activity).setToolbarCollapsible(scrollable);
                }
            }
        });
    }
}
