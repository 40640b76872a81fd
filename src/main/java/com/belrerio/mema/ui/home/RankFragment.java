/*
 * Ranking screen that shows the user's own rank, distance and avatar above a three-tab pager of
 * ranking lists. On first visibility it fills the header, builds a MagicIndicator title bar and a
 * ViewPager2 of three RankingTypeFragment pages, keeps the two in step, and registers with
 * EventBus. Each page posts a RankingUpdateEvent after it loads, and this fragment stores and
 * renders that event. ChangeUnitEvent re-renders the header and UpdateUserInfoEvent reloads the
 * avatar. The static visibility flag is read by the pages to decide whether to load.
 */
package com.belrerio.mema.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.RankingPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.RankingUpdateEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.ui.ranking.RankingTypeFragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class RankFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance; RankingTypeFragment reads it so that a page loads
     * only while this screen is visible.
     */
    public static boolean isFragmentVisible;
    private MagicIndicator magicIndicator;

    private CircleImageView ivMoreAvatar;
    private ImageView ivPendant;

    private TextView tvUnit;
    private TextView tvMyRanking;
    private TextView tvMyGrade;

    private ViewPager2 vpContent;

    /**
     * Set only from RankingUpdateEvent; both stay 0 until a page reports, and updateUi shows that
     * as "--".
     */
    private int myGrade,myRanking;

    private ImageView ivRankBg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        GlideUtils.loadRes(context,ivRankBg,R.drawable.bg_ranking);
        // Fills the header from the current fields, which start at 0 and show "--", before any
        // page has reported.
        updateUi();
        // Passing null works because updateUserInfo ignores its event and reads UserInfoHelper
        // instead.
        updateUserInfo(null);

        // Title order must match the page order below: tapping the title at index i selects page
        // i, so month, ranking_central and all pair with types 1, 2 and 3.
        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.month));
        mDataList.add(getResString(R.string.ranking_central));
        mDataList.add(getResString(R.string.all));



        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setBackgroundResource(R.drawable.shape_ranking);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResColor(R.color.black_3));
                simplePagerTitleView.setSelectedColor(getResColor(R.color.main_color));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                simplePagerTitleView
                        .setOnClickListener(view -> vpContent.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineWidth(dipToPx(2));
                linePagerIndicator.setColors(getResColor(R.color.main_color));
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);



        // Each page's type is sent as its request's time type, so this order ties types 1 to 3 to
        // the titles above.
        List<Fragment> mFragmentList = new ArrayList<>();
        RankingTypeFragment fragmentRide = new RankingTypeFragment();
        fragmentRide.setType(1);
        mFragmentList.add(fragmentRide);
        RankingTypeFragment fragmentRunning = new RankingTypeFragment();
        fragmentRunning.setType(2);
        mFragmentList.add(fragmentRunning);

        RankingTypeFragment fragmentAll = new RankingTypeFragment();
        fragmentAll.setType(3);
        mFragmentList.add(fragmentAll);
        RankingPagerAdapter fragmentAdapter = new RankingPagerAdapter(this,mFragmentList);
        vpContent.setAdapter(fragmentAdapter);
        // A limit equal to the page count (3) keeps every page alive across tab switches, so each
        // page's adapter and EventBus registration stay in place.
        vpContent.setOffscreenPageLimit(mFragmentList.size());
        vpContent.setCurrentItem(0);

        // ViewPager2 is not linked to MagicIndicator, so every scroll event is forwarded here to
        // keep the underline and the title colours following swipes.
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


        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Copies the base class's visibility callback into the shared static flag that the pages
        // check.
        isFragmentVisible = isVisible;
    }

    private void updateUi() {
        // Pages post grade and ranking as a pair, either both nonzero or both 0, so checking
        // myRanking alone also decides the grade. For example, a result with ranking 5 and
        // distance 0 arrives as 0/0 and shows "--" in both fields.
        if (myRanking==0){
            tvMyRanking.setText("--");
        }else {
            tvMyRanking.setText(String.valueOf(myRanking));
        }

        if (myRanking==0){
            tvMyGrade.setText("--");
        }else {
            // The grade is a distance converted to the current unit setting, and the unit label
            // below comes from the same utility, so a unit change only needs this method to run
            // again.
            UnitBean unitBean = UnitConversionUtil.distanceSetting(myGrade);
            tvMyGrade.setText(unitBean.getValue());
        }
        tvUnit.setText(UnitConversionUtil.getUnit());
    }

    private void initView(View v) {
        magicIndicator = v.findViewById(R.id.magic_indicator);
        tvMyRanking = v.findViewById(R.id.tv_my_ranking);
        ivMoreAvatar = v.findViewById(R.id.iv_more_avatar);
        tvMyGrade = v.findViewById(R.id.tv_my_grade);
        tvUnit = v.findViewById(R.id.tv_unit);
        vpContent = v.findViewById(R.id.vp_content);
        ivPendant = v.findViewById(R.id.iv_pendant);
        ivRankBg = v.findViewById(R.id.iv_rank_bg);


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rankingUpdateEvent(RankingUpdateEvent event) {
        // Stores the pair before rendering so that a later unit change re-renders the same values.
        if (null != event) {
            myGrade = event.getMyGrade();
            myRanking = event.getMyRanking();
            updateUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        // The stored grade is not touched; updateUi converts it again with the new unit.
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        GlideUtils.loadImgAvatarUrl(context, ivMoreAvatar, UserInfoHelper.getInstance().getHeadUrl());
        // An empty pendant URL, or one that starts with the default pendant prefix, gets a 2dp
        // border and a hidden pendant; any other URL drops the border and loads the pendant over
        // the avatar.
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())){
            ivMoreAvatar.setBorderColor(getResColor(R.color.line_colors));
            ivMoreAvatar.setBorderWidth(dipToPx(2));
            // INVISIBLE rather than GONE keeps the pendant's layout space, so the avatar does not
            // shift.
            ivPendant.setVisibility(View.INVISIBLE);
        }else {
            if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)){
                ivMoreAvatar.setBorderColor(getResColor(R.color.line_colors));
                ivMoreAvatar.setBorderWidth(dipToPx(2));
                ivPendant.setVisibility(View.INVISIBLE);
            }else {
                ivMoreAvatar.setBorderWidth(0);
                GlideUtils.loadImgNoDefault(context,ivPendant,UserInfoHelper.getInstance().getPendantUrl());
                ivPendant.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onFragmentFirstVisible and is guarded because that
        // registration may not have happened yet.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
