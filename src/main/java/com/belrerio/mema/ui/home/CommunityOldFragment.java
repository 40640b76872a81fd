/*
 * Builds a community home screen: a banner from locally stored data, a three-tab title strip, and
 * a pager of three child fragments, with header buttons for posting, profile, messages and
 * ranking. initView fills the view fields, and onFragmentFirstVisible then uses them to wire the
 * banner, tabs, pager and click handlers, and registers this fragment on the default EventBus.
 * When onFragmentVisibleChange reports visible, RxHelper is asked for the rank and the notice
 * count. Those answers arrive as GetMyRankEvent and NotifyEvent and update the header. Posting
 * goes from the picture dialog to the camera or album activity, and then through a result launcher
 * into PostNewsActivity.
 */
package com.belrerio.mema.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MessageActivity;
import com.belrerio.mema.MultiPictureSelectActivity;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.PostNewsActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RankingActivity;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.adapter.CommunityPagerAdapter;
import com.belrerio.mema.adapter.ImageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.MyCircleIndicator;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.SelectPicDialog;
import com.belrerio.mema.eventbus.AddLocalNewsEvent;
import com.belrerio.mema.eventbus.GetMyRankEvent;
import com.belrerio.mema.eventbus.NotifyEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.AdPictureInfo;
import com.belrerio.mema.ui.community.ChosenFragment;
import com.belrerio.mema.ui.community.FocusFragment;
import com.belrerio.mema.ui.community.NewestFragment;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single onClick serves the four header views wired in onFragmentFirstVisible and picks its
 * action by view id.
 */
public class CommunityOldFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivAddDynamic;
    private ImageView ivAvatar;//头像
    private View viewNotice;
    private TextView tvMsgNum;//消息数
    private MagicIndicator magicIndicator;
    private HackyViewPager vpContent;
    private HomeActivity homeActivity;
    private AppBarLayout appBar;
    private Banner banner;
    private SelectPicDialog selectPicDialog;
    private RelativeLayout llTop;
    private ImageView ivMsg;
    private LinearLayout llMyRank;
    private TextView tvMyRanking;
    private TextView tvOdo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than HomeActivity.
        homeActivity = (HomeActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fm_community_old, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Runs before the tabs are built; when no banner list can be read it returns early, and
        // the rest of the setup still runs.
        addHeaderView();

        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.chosen));
        mTitleDataList.add(getResString(R.string.following));
        mTitleDataList.add(getResString(R.string.official));

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode gives each of the three titles an equal share of the indicator width instead
        // of letting the strip scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResColor(R.color.black_9));
                colorTransitionPagerTitleView.setSelectedColor(getResColor(R.color.black_3));
                colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
                colorTransitionPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a title is the only user-driven way to change tabs, because swiping is
                // turned off on the pager below.
                colorTransitionPagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));

                // Ellipsizing is removed, and the title is limited to one line and auto-sized from
                // 20sp down to 12sp in 1sp steps. A long title therefore shrinks to fit its
                // equal-width slot rather than being cut with an ellipsis.
                colorTransitionPagerTitleView.setEllipsize(null);
                colorTransitionPagerTitleView.setSingleLine(false);

                colorTransitionPagerTitleView.setMaxLines(1);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(colorTransitionPagerTitleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(colorTransitionPagerTitleView, 12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
                colorTransitionPagerTitleView.setPadding(0, 0, 0, 0);

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the underline a fixed 13dp long whatever the title width,
                // with 3dp rounded ends and a 4dp offset from the bottom.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        llMyRank.setOnClickListener(this);
        ivAddDynamic.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        viewNotice.setOnClickListener(this);


        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ChosenFragment());
        fragments.add(new FocusFragment());
        fragments.add(new NewestFragment());
        // Child fragments go to the child fragment manager, so their lifecycle follows this
        // fragment.
        CommunityPagerAdapter viewPagerAdapter = new CommunityPagerAdapter(getChildFragmentManager(), fragments);
        vpContent.setCanSwipe(false);
        vpContent.setAdapter(viewPagerAdapter);
        // The limit equals the fragment count (3), so all three pages stay created while the user
        // switches tabs.
        vpContent.setOffscreenPageLimit(fragments.size());
        // The indicator is not bound to the pager in any other way, so every scroll, select and
        // state callback is forwarded to keep the underline and title colors in step.
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                // Selecting the second or third tab (index 1 or 2) collapses the app bar and hides
                // the banner; going back to index 0 does not expand it again.
                if (position >= 1) {
                    appBar.setExpanded(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        //用户信息
        updateUserInfo(null);
        //消息
        tvMsgNum.setVisibility(View.INVISIBLE);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }


    @Override
    protected void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
        if (visible) {
            //通知获取通知数/排名
            RxHelper.getMyRank();
            RxHelper.getNoticeCount();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_dynamic) {
            showSelectPicDialog();
        } else if (id == R.id.iv_avatar) {
            // isFastClick debounces rapid taps so the personal zone is not opened twice; the level
            // and pendant URL are passed along with the user id.
            if (!isFastClick()) {
                Intent intent = new Intent(context, PersonalZoneActivity.class);
                intent.putExtra("userId", getUserId());
                intent.putExtra("lev", UserInfoHelper.getInstance().getLevel());
                intent.putExtra("pendantUrl", UserInfoHelper.getInstance().getPendantUrl());
                startActivity(intent);
            }
        } else if (id == R.id.view_notice) {
            jumpPage(MessageActivity.class);
        } else if (id == R.id.ll_my_rank) {
            jumpPage(RankingActivity.class);
        }


    }


    //用户信息修改
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        GlideUtils.loadImgAvatarUrl1(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
    }

    //通知
    private void updateNoticeCount(Integer count) {
        if (count == null) {
            tvMsgNum.setVisibility(View.INVISIBLE);
            return;
        }
        if (count == 0) {
            tvMsgNum.setVisibility(View.INVISIBLE);
        } else {
            tvMsgNum.setVisibility(View.VISIBLE);
            if (count >= 99) {
                tvMsgNum.setText("99");
            } else {
                tvMsgNum.setText(String.valueOf(count));
            }
        }
    }

    private void addHeaderView() {
        // The stored banner string is parsed as a JSON list of AdPictureInfo. If the result is
        // null, the banner gets no adapter, listener or indicator.
        List<AdPictureInfo> adPictureInfos = GsonUtils.json2Bean(DbUtils.getDefaultLocalData().getBanner(), new TypeToken<List<AdPictureInfo>>() {
        }.getType());
        if (adPictureInfos == null) {
            return;
        }
        ImageAdapter adapter = new ImageAdapter(adPictureInfos);
        banner.setAdapter(adapter);
        // Ties the banner to this fragment's lifecycle.
        banner.addBannerLifecycleObserver(this);
        banner.setIndicator(new MyCircleIndicator(context));
        banner.setIntercept(false);
        banner.setOnBannerListener((data, position) -> {
            AdPictureInfo adPictureInfo = (AdPictureInfo) data;

            // Banner entries without a URL ignore taps; the others open the web view with an empty
            // title and the "666" showType.
            if (TextUtils.isEmpty(adPictureInfo.getUrl())) {
                return;
            }
            logMsg("adPictureInfo.getUrl()==" + adPictureInfo.getUrl());
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra(IntentUtils.title, "");
            intent.putExtra(IntentUtils.loadUrl, adPictureInfo.getUrl());
            intent.putExtra("showType", "666");
            startActivity(intent);
        });
    }

    private void showSelectPicDialog() {
        // A new dialog is created on each tap. The field keeps only the latest one, which is the
        // one onDestroyView closes.
        selectPicDialog = new SelectPicDialog(context, 0);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                // The camera activity is started with type 1, and its result is handled by
                // launcherTakePic.
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, MultiPictureSelectActivity.class);
                // Limits album selection to 6 pictures; the result is handled by
                // launcherSelectPic.
                intent.putExtra("max", 6);
                launcherSelectPic.launch(intent);
            }
        });
        selectPicDialog.show();
    }


    /**
     * The launchers are field initializers, so they are registered while the fragment is
     * constructed. registerForActivityResult has to be called before the fragment is created, so
     * these calls cannot be moved into the click handlers.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancelled results, or results without data, do nothing, so no post screen opens.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // There are no request codes
                    Intent data = result.getData();
                    // The single photo path is wrapped in a one-element list, so PostNewsActivity
                    // gets the same "imageList" extra that the album flow sends.
                    String path = data.getStringExtra("TakePhotosActivity_image");
                    Intent intent = new Intent(context, PostNewsActivity.class);
                    List<String> imageList = new ArrayList<>();
                    imageList.add(path);
                    intent.putExtra("imageList", (ArrayList<String>) imageList);
                    startActivity(intent);
                }
            }
    );

    private final ActivityResultLauncher<Intent> launcherSelectPic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // There are no request codes
                    Intent data = result.getData();
                    // The album's list is forwarded unchanged. If the extra is absent, this is
                    // null and PostNewsActivity receives a null list.
                    ArrayList<String> imageList = data.getStringArrayListExtra("imageList");

                    Intent intent = new Intent(context, PostNewsActivity.class);
                    intent.putExtra("imageList", imageList);
                    startActivity(intent);
                }
            }
    );


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addLocalNewsEvent(AddLocalNewsEvent event) {
        // After a local post is added, the pager switches back to the first tab.
        vpContent.setCurrentItem(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyEvent(NotifyEvent notifyEvent) {
        // Ignores null events; otherwise it hands the count to updateNoticeCount, which handles a
        // null count itself.
        if (notifyEvent != null) {
            updateNoticeCount(notifyEvent.getCount());
        }
    }

    private void initView(View inflate) {
        // Only binds views. Listeners and adapters are attached later in onFragmentFirstVisible,
        // which depends on every field set here.
        magicIndicator = inflate.findViewById(R.id.magic_indicator);
        vpContent = inflate.findViewById(R.id.vp_content);
        ivAddDynamic = inflate.findViewById(R.id.iv_add_dynamic);
        ivAvatar = inflate.findViewById(R.id.iv_avatar);
        viewNotice = inflate.findViewById(R.id.view_notice);
        tvMsgNum = inflate.findViewById(R.id.tv_msg_num);
        appBar = inflate.findViewById(R.id.app_bar);
        banner = inflate.findViewById(R.id.banner);
        llTop = inflate.findViewById(R.id.ll_top);
        ivMsg = inflate.findViewById(R.id.iv_msg);
        llMyRank = inflate.findViewById(R.id.ll_my_rank);
        tvMyRanking = inflate.findViewById(R.id.tv_my_ranking);
        tvOdo = inflate.findViewById(R.id.tv_odo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMyRankEvent(GetMyRankEvent event) {
        if (event != null) {
            // Shows the rank and the odo value as the event gives them, without formatting.
            tvMyRanking.setText(event.getRank());
            tvOdo.setText(event.getOdo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the last picture dialog so it does not outlive the view. The fragment then
        // unregisters so later events do not touch views from a destroyed layout, and the check
        // skips unregistering if onFragmentFirstVisible never registered it.
        closeDialogSafety(selectPicDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
