/*
 * Dashboard page titled info_title whose swipe button shows dashboard_swipe_home; the rest comes
 * from BaseDashboardFragment.
 */
package it.selsalix.informacittadino.activity.home;

import it.selsalix.informacittadino.R;

public class DashboardInfoFragment extends BaseDashboardFragment {

    @Override
    public int getTitleId() {
        return R.string.info_title;
    }

    @Override
    protected int getSwipeTextId() {
        return R.string.dashboard_swipe_home;
    }
}
