package com.talbevio.advertising;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

// The pages of the news panel's pager: the news and ad rows are in its scroll view, so the pager has none.
public class AdsPageAdapter extends FragmentPagerAdapter {

    public AdsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
