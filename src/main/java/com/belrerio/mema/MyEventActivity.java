/*
 * Shows a profile header (avatar, nickname and ID from UserInfoHelper) above two tabs, online
 * competition and offline activity, each backed by a fragment in a ViewPager. The tab strip is a
 * MagicIndicator CommonNavigator that takes its tab count from the title list. Titles and
 * fragments are matched by position, so title i belongs to fragment i. ViewPagerHelper.bind keeps
 * the strip and the pager in step in both directions.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.adapter.EventPageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.ui.event_person.OfflineEventFragment;
import com.belrerio.mema.ui.event_person.OnlineEventFragment;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class MyEventActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvId;
    private MagicIndicator magicIndicator;
    private LinearLayout viewHead;

    private HackyViewPager vpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event);
        initView();
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps the header's content below the status
        // bar; the other sides get no padding.
        viewHead.setPadding(0, statusBarHeight, 0, 0);
        ctvTitle.setBackClick(this);
        tvName.setText(UserInfoHelper.getInstance().getNickname());
        tvId.setText("ID:" + UserInfoHelper.getInstance().getUserCode());
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        setApplyNavigationBars();

        // The order of these titles must match the order of fragments in mList, because the
        // indicator and the pager are matched by index.
        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.online_competition));
        mTitleDataList.add(getResString(R.string.offline_activity));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title shifts between grey when normal and orange when selected, and a click
                // moves the pager to that title's index. Ellipsize is off and single-line is
                // false, so a long title wraps instead of being cut. Text is bold at 14sp.
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_888888));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.color_ff9500));
                colorTransitionPagerTitleView.setText(mTitleDataList.get(index));

                colorTransitionPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                colorTransitionPagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                colorTransitionPagerTitleView.setEllipsize(null);
                colorTransitionPagerTitleView.setSingleLine(false);

                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The line spans the width of its title's content, is orange and 2 dp tall with a
                // 2 dp corner radius, and sits at a Y offset of 0.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setColors(getResColor(R.color.color_ff9500));
                linePagerIndicator.setRoundRadius(dipToPx(2));

                linePagerIndicator.setYOffset(0);
                linePagerIndicator.setLineHeight(dipToPx(2));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        List<Fragment> mList = new ArrayList<>();
        mList.add(new OnlineEventFragment());
        mList.add(new OfflineEventFragment());
        EventPageAdapter adapter = new EventPageAdapter(getSupportFragmentManager(), mList);
        vpContent.setAdapter(adapter);
        // The limit equals the fragment count of 2, so both fragments stay alive and switching
        // tabs does not rebuild either one.
        vpContent.setOffscreenPageLimit(mList.size());
        // Binding is done last, after the navigator and the pager adapter are both set, so page
        // changes and title clicks update each other.
        ViewPagerHelper.bind(magicIndicator, vpContent);

    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvId = findViewById(R.id.tv_id);
        viewHead = findViewById(R.id.view_head);
        magicIndicator = findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
    }
}
