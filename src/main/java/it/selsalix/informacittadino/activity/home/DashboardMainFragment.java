/*
 * Dashboard page titled dashboard_title whose swipe button shows dashboard_swipe_info; the rest
 * comes from BaseDashboardFragment.
 */
package it.selsalix.informacittadino.activity.home;

import it.selsalix.informacittadino.R;

public class DashboardMainFragment extends BaseDashboardFragment {

    @Override
    public int getTitleId() {
        return R.string.dashboard_title;
    }

    @Override
    protected int getSwipeTextId() {
        return R.string.dashboard_swipe_info;
    }
}
