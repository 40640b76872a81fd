// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: the view
// a MagicIndicator shows, fed with the pager's events.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
