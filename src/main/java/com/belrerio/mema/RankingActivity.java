/*
 * Shows a ranking screen with three RankingFragment pages, of types 1, 2 and 3, inside a
 * ViewPager2 that is tied to a MagicIndicator tab strip. A header shows the user's own rank,
 * distance and avatar. Tabs and pager drive each other: a tab click sets the pager item, and the
 * pager's callbacks pass scroll and selection back to the indicator. The header values myGrade and
 * myRanking start at zero and change only through RankingUpdateEvent. That event, and the
 * unit-change and user-info events, arrive over the default EventBus, which the activity joins at
 * the end of onCreate and leaves in onDestroy.
 */
package com.belrerio.mema;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.RankingPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.ShapedImageView;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.RankingUpdateEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.ui.ranking.RankingFragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingActivity extends BaseActivity {

    private ImageView ivRankBg;
    private MagicIndicator magicIndicator;
    private TextView tvMyRanking;
    private ShapedImageView ivMoreAvatar;
    private ImageView ivPendant;
    private TextView tvMyGrade;
    private TextView tvUnit;
    private ViewPager2 vpContent;
    private CommonTitleView ctvTitle;

    /**
     * Distance from the latest RankingUpdateEvent, converted by UnitConversionUtil before it is
     * shown; zero until an event arrives.
     */
    private int myGrade;
    /**
     * Own rank from the latest RankingUpdateEvent; zero means no rank yet, and it also hides the
     * grade (see updateUi).
     */
    private int myRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        ctvTitle.setBackClick(this);
        GlideUtils.loadRes(this, ivRankBg, R.drawable.bg_ranking);

        // Runs before any event has arrived, so both header numbers show "--" here and only the
        // unit label gets a real value.
        updateUi(); //刷新UI
        // Passing null works because updateUserInfo never reads its event; it takes everything
        // from UserInfoHelper.
        updateUserInfo(null); //刷新用户信息

        // Tab titles, whose order must match fragmentList below, since tab index i selects pager
        // page i.
        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.month));
        mDataList.add(getResString(R.string.ranking_central));
        mDataList.add(getResString(R.string.all));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly over the strip's width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setBackgroundResource(R.drawable.shape_ranking);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResColor(R.color.black_3));
                simplePagerTitleView.setSelectedColor(getResColor(R.color.main_color));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Each title captures its own index, so tapping the second title calls
                // setCurrentItem(1).
                simplePagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(dipToPx(2));
                indicator.setColors(getResColor(R.color.main_color));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        List<Fragment> fragmentList = new ArrayList<>();
        // Types 1, 2 and 3 line up with the titles month, ranking_central and all, in that order.
        RankingFragment fragment1 = new RankingFragment();
        fragment1.setType(1);
        fragmentList.add(fragment1);
        RankingFragment fragment2 = new RankingFragment();
        fragment2.setType(2);
        fragmentList.add(fragment2);
        RankingFragment fragment3 = new RankingFragment();
        fragment3.setType(3);
        fragmentList.add(fragment3);
        RankingPagerAdapter adapter = new RankingPagerAdapter(this, fragmentList);
        vpContent.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every page created once loaded, so switching
        // tabs does not rebuild a fragment.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        vpContent.setCurrentItem(0);
        // The pager does not know about the indicator, so each callback is forwarded; without this
        // the tab highlight and line would not follow swipes.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        setApplyNavigationBars();
        // Registration comes after every view is bound, because the subscriber methods write to
        // views; the isRegistered guard avoids EventBus throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Builds the header from the two fields. A rank of 0 shows "--" for both rank and grade. With
     * myRanking 5 and myGrade 1200 it shows "5", then the value that distanceSetting(1200)
     * returns, under the current unit. The unit label is refreshed on every call, so a unit change
     * only needs to call this method.
     */
    private void updateUi() {
        if (myRanking == 0) {
            tvMyRanking.setText("--");
        } else {
            tvMyRanking.setText(String.valueOf(myRanking));
        }
        // This check uses myRanking, not myGrade, so a grade is shown only when the user has a
        // rank.
        if (myRanking == 0) {
            tvMyGrade.setText("--");
        } else {
            UnitBean unitBean = UnitConversionUtil.distanceSetting(myGrade);
            tvMyGrade.setText(unitBean.getValue());
        }
        tvUnit.setText(UnitConversionUtil.getUnit());
    }

    /**
     * Runs on the main thread because it writes views; a null event leaves the earlier values in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rankingUpdateEvent(RankingUpdateEvent event) {
        if (null == event) return;
        myGrade = event.getMyGrade();
        myRanking = event.getMyRanking();
        updateUi();
    }

    /**
     * The event's content is not used; recomputing the header picks up the new unit from
     * UnitConversionUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        updateUi();
    }

    /**
     * Called directly from onCreate with null, and again on every UpdateUserInfoEvent. There are
     * three cases. With no pendant URL, the avatar gets a 2dp stroke and the pendant view is
     * hidden. A URL starting with Constant.defaultPendant is treated the same way. Any other URL
     * removes the stroke, loads the pendant image and shows it. INVISIBLE keeps the pendant's
     * layout space, so the avatar does not move.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        GlideUtils.loadImgAvatarUrl(this, ivMoreAvatar, UserInfoHelper.getInstance().getHeadUrl());
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
            ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
            ivMoreAvatar.setStrokeWidth(dipToPx(2));
            ivPendant.setVisibility(View.INVISIBLE);
        } else {
            if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
                ivMoreAvatar.setStrokeWidth(dipToPx(2));
                ivPendant.setVisibility(View.INVISIBLE);
            } else {
                ivMoreAvatar.setStrokeWidth(0F);
                GlideUtils.loadImgNoDefault(this, ivPendant, UserInfoHelper.getInstance().getPendantUrl());
                ivPendant.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ivRankBg = findViewById(R.id.iv_rank_bg);
        magicIndicator = findViewById(R.id.magic_indicator);
        tvMyRanking = findViewById(R.id.tv_my_ranking);
        ivMoreAvatar = findViewById(R.id.iv_more_avatar);
        ivPendant = findViewById(R.id.iv_pendant);
        tvMyGrade = findViewById(R.id.tv_my_grade);
        tvUnit = findViewById(R.id.tv_unit);
        vpContent = findViewById(R.id.vp_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from holding on to, and delivering events to, a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
