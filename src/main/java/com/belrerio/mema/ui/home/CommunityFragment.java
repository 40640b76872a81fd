/*
 * Builds the community tab: a three-title MagicIndicator kept in step with a pager of three child
 * feeds, plus an avatar button, a notice badge and an add-post button. Views are bound in
 * onCreateView, but the navigator, pager, click listeners and EventBus subscription are set up
 * only in onFragmentFirstVisible, while onFragmentVisibleChange asks RxHelper for rank and notice
 * count each time the tab becomes visible. Bus events then update the avatar image and the badge,
 * or jump back to the first page. Posting goes through a picture dialog whose two choices start
 * camera or album activities, and either result is passed on as an image list to PostNewsActivity.
 */
package com.belrerio.mema.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.MessageActivity;
import com.belrerio.mema.MultiPictureSelectActivity;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.PostNewsActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.adapter.CommunityPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.dialog.SelectPicDialog;
import com.belrerio.mema.eventbus.AddLocalNewsEvent;
import com.belrerio.mema.eventbus.NotifyEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.ui.community.ChosenFragment;
import com.belrerio.mema.ui.community.FocusFragment;
import com.belrerio.mema.ui.community.NewestFragment;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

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
 * 社区页面
 */
public class CommunityFragment extends BaseFragment implements View.OnClickListener {

    private MagicIndicator magicIndicator;
    private HackyViewPager vpContent;
    private ImageView ivAddDynamic, ivAvatar;
    private View viewNotice;
    private TextView tvMsgNum;
    /**
     * Kept only so onDestroyView can close it; each call to showSelectPicDialog replaces it, so
     * only the latest dialog is tracked.
     */
    private SelectPicDialog selectPicDialog;
    /**
     * Collapsed from the page-change listener when a page other than the first is selected.
     */
    private AppBarLayout appBar;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_community, container, false);
        // Only binds views here; the rest of the setup waits for onFragmentFirstVisible, so views
        // are non-null before any listener uses them.
        initView(view);
        return view;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // The order must match fragmentList below, because index i in both lists links a title to
        // its page.
        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.chosen));
        mTitleDataList.add(getResString(R.string.following));
        mTitleDataList.add(getResString(R.string.official));

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResColor(R.color.black_9));
                simplePagerTitleView.setSelectedColor(getResColor(R.color.black_3));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // The captured index selects the matching pager page, and the indicator then
                // follows through the page-change listener set on vpContent.
                simplePagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setMaxLines(1);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                // With ellipsizing off and one line allowed, uniform auto-size shrinks a long
                // title from 20sp down to 12sp in 1sp steps instead of cutting it.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(simplePagerTitleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(simplePagerTitleView, 12, 20, 1, TypedValue.COMPLEX_UNIT_SP);

                simplePagerTitleView.setPadding(0, 0, 0, 0);

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 13dp width set below, not at the width
                // of the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));

                // 设置指示器距离底部偏移
                indicator.setYOffset(dipToPx(4));

                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        ivAddDynamic.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        viewNotice.setOnClickListener(this);

        /*
         * 初始化fragment列表
         */
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ChosenFragment());
        fragmentList.add(new FocusFragment());
        fragmentList.add(new NewestFragment());
        CommunityPagerAdapter adapter = new CommunityPagerAdapter(getChildFragmentManager(), fragmentList);

        // Called before setAdapter; on this custom pager the flag is named to turn off swiping,
        // leaving the title taps above to change pages.
        vpContent.setCanSwipe(false);
        vpContent.setAdapter(adapter);
        // A limit equal to the page count, here 3, keeps every child page retained, so switching
        // tabs does not rebuild the feeds.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each pager callback is forwarded to the indicator; without these calls the
                // titles and line would not track the pages.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                magicIndicator.onPageSelected(position);

                // Positions 1 and 2 collapse the app bar; returning to position 0 does not expand
                // it again.
                if (position >= 1) {
                    // 收起顶部栏
                    appBar.setExpanded(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        // Called directly once to load the avatar; the event argument is never read, so passing
        // null is fine.
        updateUserInfo(null);
        // The badge stays hidden until a NotifyEvent brings a count.
        tvMsgNum.setVisibility(View.INVISIBLE);
        // EventBus throws if an object registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Runs on every show, not just the first, so rank and notice count are refreshed each time
        // the tab returns.
        if (isVisible) {
            //获取我的等级
            RxHelper.getMyRank();
            //更新通知数
            RxHelper.getNoticeCount();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_dynamic) {
            showSelectPicDialog();
        } else if (id == R.id.iv_avatar) {
            // Only the avatar and the dialog choices are guarded against rapid double taps; the
            // add button opens a new dialog on each tap.
            if (isFastClick()) return;
            Intent intent = new Intent(context, PersonalZoneActivity.class);
            // These extra keys must match what PersonalZoneActivity reads.
            intent.putExtra("userId", getUserId());
            intent.putExtra("lev", UserInfoHelper.getInstance().getLevel());
            intent.putExtra("pendantUrl", UserInfoHelper.getInstance().getPendantUrl());
            startActivity(intent);
        } else if (id == R.id.view_notice) {
            //进入消息页面
            jumpPage(MessageActivity.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        //回显用户头像
        GlideUtils.loadImgAvatarUrl1(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
    }

    /**
     * Null and 0 both hide the badge; 1 to 98 show the exact number, and 99 or more show "99", so
     * 150 shows "99".
     */
    private void updateNoticeCount(Integer count) {
        if (null == count) {
            tvMsgNum.setVisibility(View.INVISIBLE);
            return;
        }
        if (0 == count) {
            tvMsgNum.setVisibility(View.INVISIBLE);
            return;
        }
        tvMsgNum.setVisibility(View.VISIBLE);
        if (count >= 99) {
            tvMsgNum.setText("99");
        } else {
            tvMsgNum.setText(String.valueOf(count));
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, which
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 拍照
                    if (result.getData() != null) {
                        // The single photo path is wrapped in a one-item list so PostNewsActivity
                        // receives the same "imageList" extra as from the album path.
                        String mImageUrl = result.getData().getStringExtra("TakePhotosActivity_image");
                        // 跳转发布动态
                        Intent intent = new Intent(context, PostNewsActivity.class);
                        List<String> imgPaths = new ArrayList<>();
                        imgPaths.add(mImageUrl);
                        // The cast holds because imgPaths was created as an ArrayList.
                        intent.putExtra("imageList", (ArrayList<String>) imgPaths);
                        startActivity(intent);
                    }
                }
            });

    private final ActivityResultLauncher<Intent> launcherSelectPic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled result or one without data does nothing, and no post page opens.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 相册图片集合
                    if (result.getData() != null) {
                        ArrayList<String> imList = result.getData().getStringArrayListExtra("imageList");
                        // 跳转发布动态
                        Intent intent = new Intent(context, PostNewsActivity.class);
                        intent.putExtra("imageList", imList);
                        startActivity(intent);
                    }
                }
            });

    /**
     * 展示图片选择对话框
     */
    private void showSelectPicDialog() {
        // A new dialog is built on every tap, and the field is overwritten with it.
        selectPicDialog = new SelectPicDialog(context, 0);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {

                if (isFastClick()) return;
                //实例化intent
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                // Returns through launcherTakePic, which reads the "TakePhotosActivity_image"
                // extra.
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, MultiPictureSelectActivity.class);
                intent.putExtra("max", 6);
                // Returns through launcherSelectPic, which reads the "imageList" extra.
                launcherSelectPic.launch(intent);
            }
        });
        selectPicDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addLocalNewsEvent(AddLocalNewsEvent event) {
        // Switches the pager to its first page when a post is added locally.
        vpContent.setCurrentItem(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyEvent(NotifyEvent event) {
        // A null count inside a non-null event is still handled, since updateNoticeCount hides the
        // badge for it.
        if (event == null) {
            return;
        }
        updateNoticeCount(event.getCount());
    }

    private void initView(View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        vpContent = view.findViewById(R.id.vp_content);
        ivAddDynamic = view.findViewById(R.id.iv_add_dynamic);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        viewNotice = view.findViewById(R.id.view_notice);
        tvMsgNum = view.findViewById(R.id.tv_msg_num);
        appBar = view.findViewById(R.id.app_bar);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // selectPicDialog is still null if the dialog was never opened, and is passed as it is.
        closeDialogSafety(selectPicDialog);

        // Guarded because the view can be destroyed before onFragmentFirstVisible ever registered
        // this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
