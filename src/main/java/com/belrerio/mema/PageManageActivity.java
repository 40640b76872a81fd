/*
 * Shows the connected device's pages in a ViewPager2, one fragment for each page flagged as
 * visible, with an "n/total" counter, a title that follows the selected page and a style icon in
 * the title bar. The page list is rebuilt from deviceViewModel.pageSortInfoList when the screen
 * opens, whenever a LoadAllPageEvent arrives, and when the sort screen returns. A sort result of
 * type 1 asks the device to reset its page order, and the loading dialog stays up until
 * loadAllPageEvent hides it. Other EventBus events update the style icon or close the screen. A
 * one-time guide overlay points at the style button on pages of the common kind.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.PageSettingAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PageSortInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.LoadAllPageEvent;
import com.belrerio.mema.eventbus.SetPageStyleEvent;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.ui.page_setting.AltitudePageFragment;
import com.belrerio.mema.ui.page_setting.CommPageFragment;
import com.belrerio.mema.ui.page_setting.CompetitionPageFragment;
import com.belrerio.mema.ui.page_setting.DI2PageFragment;
import com.belrerio.mema.ui.page_setting.HeartRatePageFragment;
import com.belrerio.mema.ui.page_setting.LapPageFragment;
import com.belrerio.mema.ui.page_setting.NavigatePageFragment;
import com.belrerio.mema.ui.page_setting.PowerPageFragment;
import com.belrerio.mema.ui.page_setting.ShiftPageFragment;
import com.belrerio.mema.ui.page_setting.TrackPageFragment;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;
import zhy.com.highlight.shape.OvalLightShape;

public class PageManageActivity extends BaseActivity {

    /**
     * Both come from the launching intent; productNo chooses the title strings in setPageInfo, and
     * both are passed on to PageSortActivity.
     */
    private String mac, productNo;

    private CommonTitleView ctvTitle;

    private TextView btnPageSort;

    private TextView tvPage;

    private TextView tvTip;

    private ViewPager2 vpContent;

    /**
     * Backing list that pageSettingAdapter is built on. Each reload creates a new list and a new
     * adapter together, and updateData then refills that same instance, so the activity and the
     * adapter always share one list.
     */
    private List<Fragment> fragmentList;

    /**
     * Number of visible pages and the denominator of the page counter; it is recomputed after each
     * fill.
     */
    private int total;

    private PageSettingAdapter pageSettingAdapter;

    private final ActivityResultLauncher<Intent> launcherPageSort = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        // A missing "type" extra reads as 0, so any OK result other than type 1
                        // rebuilds the pager at once from the view model's current list.
                        if (result.getData().getIntExtra("type", 0) == 1) {
                            showLoadingDialog();
                            // The button stays hidden while the reset is pending; setPageInfo
                            // shows it again once a page is displayed.
                            btnPageSort.setVisibility(View.INVISIBLE);
                            DeviceController.getInstance().reSetPageSort();
                        } else {
                            fragmentList = new ArrayList<>();
                            pageSettingAdapter = new PageSettingAdapter(this, fragmentList);
                            vpContent.setAdapter(pageSettingAdapter);
                            total = fragmentList.size();
                            // Keeps the counter, title and icon in step with swipes between pages.
                            vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                @Override
                                public void onPageSelected(int position) {
                                    super.onPageSelected(position);
                                    setPageInfo(position);
                                }
                            });
                            // Default icon shown before the pages load; setPageInfo replaces it
                            // with the style of the selected common page.
                            setRight(5);
                            // deviceViewModel comes from BaseActivity. If its list is null,
                            // updateData returns early and leaves the new pager empty.
                            updateData(deviceViewModel.pageSortInfoList);
                        }
                    }
                }
            });

    /**
     * initView must run before the listeners are set because they use the views it assigns. The
     * first pager is then built by calling loadAllPageEvent(null) directly; that method never
     * reads its event argument.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_manage);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        ctvTitle.setRightClick(v -> {
            // With no pages the right button does nothing. Otherwise only a CommPageFragment on
            // the current item is asked to change its style.
            if (fragmentList != null) {
                if (fragmentList.size() != 0) {
                    Fragment fragment = fragmentList.get(vpContent.getCurrentItem());
                    if (fragment instanceof CommPageFragment) {
                        ((CommPageFragment) fragment).changeStyle();
                    }
                }
            }
        });
        btnPageSort.setOnClickListener(v -> {
            // Dropping rapid repeat taps keeps the sort screen from being launched twice.
            if(isFastClick())return;
            Intent intent = new Intent(this, PageSortActivity.class);
            intent.putExtra("mac", mac);
            intent.putExtra("productNo", productNo);
            launcherPageSort.launch(intent);
        });
        // EventBus throws if an object registers twice, so registration is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The sort button starts hidden and becomes visible only when setPageInfo displays a page,
        // so it stays hidden when no page is visible.
        btnPageSort.setVisibility(View.INVISIBLE);
        loadAllPageEvent(null);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Maps a style number to a title-bar icon. Only 2, 3, 5, 7 and 9 have icons; any other value,
     * such as 4, leaves the current icon unchanged.
     */
    public void setRight(int num) {
        switch (num) {
            case 2:
                ctvTitle.setRightDraw(R.drawable.ic_page_style_1);
                break;
            case 3:
                ctvTitle.setRightDraw(R.drawable.ic_page_style_2);
                break;
            case 5:
                ctvTitle.setRightDraw(R.drawable.ic_page_style_3);
                break;
            case 7:
                ctvTitle.setRightDraw(R.drawable.ic_page_style_4);
                break;
            case 9:
                ctvTitle.setRightDraw(R.drawable.ic_page_style_5);
                break;
        }
    }

    /**
     * Runs on the main thread for each LoadAllPageEvent and also from onCreate. It hides the
     * loading dialog, replaces the list and adapter, reloads the pages, and then may show the
     * guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadAllPageEvent(LoadAllPageEvent event) {
        hideLoadingDialog();
        fragmentList = new ArrayList<>();
        pageSettingAdapter = new PageSettingAdapter(this, fragmentList);
        vpContent.setAdapter(pageSettingAdapter);
        total = fragmentList.size();
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setPageInfo(position);
            }
        });
        setRight(5);
        updateData(deviceViewModel.pageSortInfoList);
        // Shows the guide once for the user under key 5, and only when the current page is a
        // common one. The guide is saved before it is shown, using the same check as setPageInfo.
        if (fragmentList.size() > 0) {
            if (fragmentList.get(vpContent.getCurrentItem()) instanceof CommPageFragment) {
                if (DbUtils.needGuide(Constant.comm_user_id, 5)) {
                    DbUtils.saveGuide(Constant.comm_user_id, 5);
                    showGuideView();
                }
            }
        }
    }

    /**
     * Keeps the order of infoList and adds a page only when showFlag is 1. Page numbers 0, 1, 2, 9
     * and 10 become CommPageFragments tagged with their number, and numbers outside 0 to 13 are
     * skipped. For example, entries (0, flag 1), (3, flag 0) and (7, flag 1) give [Comm 0,
     * Navigate], so total is 2 and the counter reads "1/2".
     */
    private void updateData(List<PageSortInfo> infoList) {
        if (infoList == null) {
            return;
        }
        // Cleared in place rather than replaced because the adapter holds this exact list.
        fragmentList.clear();
        for (PageSortInfo info : infoList) {
            if (info.getShowFlag() == 1) {
                switch (info.getPageNum()) {
                    case 0:
                        CommPageFragment commPageFragment0 = new CommPageFragment();
                        commPageFragment0.setPageNum(0);
                        fragmentList.add(commPageFragment0);
                        break;
                    case 1:
                        CommPageFragment commPageFragment1 = new CommPageFragment();
                        commPageFragment1.setPageNum(1);
                        fragmentList.add(commPageFragment1);
                        break;
                    case 2:
                        CommPageFragment commPageFragment2 = new CommPageFragment();
                        commPageFragment2.setPageNum(2);
                        fragmentList.add(commPageFragment2);
                        break;
                    case 3:
                        AltitudePageFragment altitudePageFragment = new AltitudePageFragment();
                        fragmentList.add(altitudePageFragment);
                        break;
                    case 4:
                        TrackPageFragment trackPageFragment = new TrackPageFragment();
                        fragmentList.add(trackPageFragment);
                        break;
                    case 5:
                        LapPageFragment lapPageFragment = new LapPageFragment();
                        fragmentList.add(lapPageFragment);
                        break;
                    case 6:
                        HeartRatePageFragment heartRatePageFragment = new HeartRatePageFragment();
                        fragmentList.add(heartRatePageFragment);
                        break;
                    case 7:
                        NavigatePageFragment navigatePageFragment = new NavigatePageFragment();
                        fragmentList.add(navigatePageFragment);
                        break;
                    case 8:
                        CompetitionPageFragment competitionPageFragment = new CompetitionPageFragment();
                        fragmentList.add(competitionPageFragment);
                        break;
                    case 9:
                        CommPageFragment commPageFragment9 = new CommPageFragment();
                        commPageFragment9.setPageNum(9);
                        fragmentList.add(commPageFragment9);
                        break;
                    case 10:
                        CommPageFragment commPageFragment10 = new CommPageFragment();
                        commPageFragment10.setPageNum(10);
                        fragmentList.add(commPageFragment10);
                        break;
                    case 11:
                        PowerPageFragment powerPageFragment = new PowerPageFragment();
                        fragmentList.add(powerPageFragment);
                        break;
                    case 12:
                        ShiftPageFragment shiftPageFragment = new ShiftPageFragment();
                        fragmentList.add(shiftPageFragment);
                        break;
                    case 13:
                        DI2PageFragment di2PageFragment = new DI2PageFragment();
                        fragmentList.add(di2PageFragment);
                        break;
                }
            }
        }
        // Tells the adapter about the refilled list before the counter and title are worked out
        // from it.
        pageSettingAdapter.notifyDataSetChanged();
        total = fragmentList.size();
        // With no visible pages the counter reads "0/0" and the tip is hidden. The title, icon and
        // sort button keep whatever state they had before.
        if (total > 0) {
            setPageInfo(0);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
            String idx = 0 + "/" + total;
            tvPage.setText(idx);
        }
    }

    /**
     * position is zero-based and must be below fragmentList.size(). The counter shows it
     * one-based: position 2 with total 5 reads "3/5".
     */
    private void setPageInfo(int position) {
        tvTip.setVisibility(View.INVISIBLE);
        String idx = (position + 1) + "/" + total;
        tvPage.setText(idx);
        // Reaching this line means at least one page exists, so the sort button is made visible
        // here.
        Fragment fragment = fragmentList.get(position);
        btnPageSort.setVisibility(View.VISIBLE);
        // A common page shows its own style icon and keeps the right button visible so the style
        // can be changed. Its title depends on the product: L1 and G1 devices use a shifted
        // mapping, so page 9 is titled data_page_1 on them and data_page_4 on other devices.
        if (fragment instanceof CommPageFragment) {
            CommPageFragment commPageFragment = (CommPageFragment) fragment;
            setRight(commPageFragment.getStyle());
            switch (commPageFragment.getPageNum()) {
                case 0:
                    ctvTitle.setRightVisible();
                    if (DeviceHelper.isL1Device(productNo) || DeviceHelper.isG1Device(productNo)) {
                        ctvTitle.changeTitle(getResString(R.string.data_page_3));
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.data_page_1));
                    }
                    break;
                case 1:
                    ctvTitle.setRightVisible();
                    if (DeviceHelper.isL1Device(productNo) || DeviceHelper.isG1Device(productNo)) {
                        ctvTitle.changeTitle(getResString(R.string.data_page_4));
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.data_page_2));
                    }
                    break;
                case 2:
                    ctvTitle.setRightVisible();
                    if (DeviceHelper.isL1Device(productNo) || DeviceHelper.isG1Device(productNo)) {
                        ctvTitle.changeTitle(getResString(R.string.data_page_5));
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.data_page_3));
                    }
                    break;
                case 9:
                    ctvTitle.setRightVisible();
                    if (DeviceHelper.isL1Device(productNo) || DeviceHelper.isG1Device(productNo)) {
                        ctvTitle.changeTitle(getResString(R.string.data_page_1));
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.data_page_4));
                    }
                    break;
                case 10:
                    ctvTitle.setRightVisible();
                    if (DeviceHelper.isL1Device(productNo) || DeviceHelper.isG1Device(productNo)) {
                        ctvTitle.changeTitle(getResString(R.string.data_page_2));
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.data_page_5));
                    }
                    break;
            }
            // Checks the pager's current item rather than position, so a callback for a page other
            // than the shown one can still trigger the guide.
            if (fragmentList.size() > 0) {
                if (fragmentList.get(vpContent.getCurrentItem()) instanceof CommPageFragment) {
                    if (DbUtils.needGuide(Constant.comm_user_id, 5)) {
                        DbUtils.saveGuide(Constant.comm_user_id, 5);
                        showGuideView();
                    }
                }
            }
        } else if (fragment instanceof AltitudePageFragment) {
            // Pages that are not common pages hide the style button, so their layout cannot be
            // cycled from the title bar.
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.altitude));
        } else if (fragment instanceof TrackPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.track));
        } else if (fragment instanceof LapPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.lap_2));
        } else if (fragment instanceof HeartRatePageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.heart_rate));
            // The tip appears for heart rate, navigation, competition, power and both shifting
            // pages. Altitude, track and lap keep it hidden from the reset at the top of this
            // method.
            tvTip.setVisibility(View.VISIBLE);
        } else if (fragment instanceof NavigatePageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.navigation));
            tvTip.setVisibility(View.VISIBLE);
        } else if (fragment instanceof CompetitionPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.cycling_competition));
            tvTip.setVisibility(View.VISIBLE);
        }
        else if (fragment instanceof PowerPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.power));
            tvTip.setVisibility(View.VISIBLE);
        }
        else if (fragment instanceof ShiftPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.e_shifting));
            tvTip.setVisibility(View.VISIBLE);
        }
        else if (fragment instanceof DI2PageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.e_shifting_1));
            tvTip.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        btnPageSort = findViewById(R.id.btn_page_sort);
        tvPage = findViewById(R.id.tv_page);
        vpContent = findViewById(R.id.vp_content);
        tvTip = findViewById(R.id.tv_tip);
    }

    /**
     * Kept in a field so the click callback can step through the overlay and onDestroy can remove
     * it.
     */
    private HighLight highLight;

    /**
     * Builds a two-step overlay. autoRemove(false) keeps it up until it is stepped through,
     * intercept(true) takes touches, and each click calls next(). Both highlights are added inside
     * the layout callback, so view positions are read after layout. The first step rings the title
     * bar's right icon with a 30x30 dp oval and places guide_page 10 dp below it. The second step
     * centers guide_page_1 on tv_guide, using a shape that draws nothing.
     */
    private void showGuideView() {
        highLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .setClickCallback(() -> highLight.next())
                .setOnLayoutCallback(() -> {
                    highLight.addHighLight(ctvTitle.getIvCommonRight(), R.layout.guide_page,
                            new OnBottomPosCallback(dipToPx(10)),
                            new OvalLightShape(dipToPx(30), dipToPx(30)));
                    highLight.addHighLight(R.id.tv_guide, R.layout.guide_page_1,
                            new CenterPosCallBack(dipToPx(30)),
                            new BaseLightShape() {
                                @Override
                                protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                                }

                                @Override
                                protected void resetRectF4Shape(RectF rectF, float v, float v1) {
                                }
                            });
                    highLight.show();
                });
    }

    /**
     * The screen stays open only while Bluetooth is enabled and the controller reports status 2.
     * Bluetooth being off, or any other status, closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (isBlueEnable()) {
            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                return;
            }
        }
        finish();
    }

    /**
     * Updates the title icon to the style sent with the event. A null event is ignored, and
     * unmapped styles are left to setRight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPageStyleEvent(SetPageStyleEvent event) {
        if (event != null) {
            setRight(event.getStyle());
        }
    }

    /**
     * Removes any guide overlay and unregisters from EventBus, so that events no longer reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (highLight != null) {
            highLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
