// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: where
// one title sits in its navigator, and where its text sits.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft, mTop, mRight, mBottom, mContentLeft, mContentRight;

    public int width() { return mRight - mLeft; }
}
