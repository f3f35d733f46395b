/*
 * Contract for a view tied to a ViewPager: it receives page changes itself, binds through
 * setViewPager and can forward events to another listener.
 */
package com.beldadex.newWeather.indicator;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
    void setViewPager(ViewPager viewPager);
    void setViewPager(ViewPager viewPager, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(OnPageChangeListener listener);
}
