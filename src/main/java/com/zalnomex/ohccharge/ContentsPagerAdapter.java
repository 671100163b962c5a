package com.zalnomex.ohccharge;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalnomex.ohccharge.fragment.FirstFragment;
import com.zalnomex.ohccharge.fragment.FourthFragment;
import com.zalnomex.ohccharge.fragment.SecondFragment;
import com.zalnomex.ohccharge.fragment.ThirdFragment;

/**
 * One page per tab (1 to 4); each page reads its own list from the "eventList" preferences.
 */
public class ContentsPagerAdapter extends FragmentStatePagerAdapter {
    int pageCount;
    Context context;
    int blackCount;

    public ContentsPagerAdapter(FragmentManager fm, int pageCount, Context context, int blackCount) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        this.context = context;
        this.blackCount = blackCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new SecondFragment();
            case 2:
                return new ThirdFragment();
            case 3:
                return new FourthFragment();
            default:
                return new FirstFragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    // refresh() rebuilds every page, so the lists read the preferences and the database again
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
