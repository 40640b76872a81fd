// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: forwards
// a ViewPager's page events to an indicator.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int p, float o, int px) { indicator.onPageScrolled(p, o, px); }

            @Override public void onPageSelected(int p) { indicator.onPageSelected(p); }

            @Override public void onPageScrollStateChanged(int s) { indicator.onPageScrollStateChanged(s); }
        });
    }
}
