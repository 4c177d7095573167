/*
 * Pager adapter over a fixed list of dashboard pages built by the caller; position i shows
 * fragments.get(i).
 */
package it.selsalix.informacittadino.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.selsalix.informacittadino.activity.home.BaseDashboardFragment;

import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseDashboardFragment> fragments;

    public SectionsPagerAdapter(FragmentManager fm, List<BaseDashboardFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager holds no page for this position, so after a restore
        // the restored fragment is shown instead of this one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
