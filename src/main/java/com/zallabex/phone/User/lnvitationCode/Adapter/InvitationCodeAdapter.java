package com.zallabex.phone.User.lnvitationCode.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per fragment, in list order. InvitationView builds new fragments on the same
 * FragmentManager every time its tab opens; a state adapter shows those new instances instead of
 * finding the old ones again by position.
 */
public class InvitationCodeAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public InvitationCodeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
