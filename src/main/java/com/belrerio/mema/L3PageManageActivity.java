/*
 * Shows the data pages enabled for one mode as swipeable fragments and opens the sort screen for
 * them. loadPage() builds one L3DataPageFragment for each entry of the mode's L2PageSortInfo list
 * whose show flag is 1, in list order. setPageInfo() updates the counter and title as pages are
 * selected. The sort screen's result either reloads the pages from the view model it has already
 * rewritten (type 0) or asks DeviceController to reset the order (type 1), after which a
 * ResetPageSettingEvent hides the loading dialog and reloads. A guide overlay may appear on the
 * first page, and a device status event that finds Bluetooth off, or a status other than 2, closes
 * the screen.
 */
package com.belrerio.mema;

import android.app.Activity;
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
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.L2PageSortInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.ResetPageSettingEvent;
import com.belrerio.mema.guide.onMyCenterPosCallBack;
import com.belrerio.mema.ui.page_l3.L3DataPageFragment;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * L3页面管理
 */
public class L3PageManageActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private TextView tvGuide;
    private TextView tvPage;
    private ViewPager2 vpContent;
    private TextView btnPageSort;
    private TextView tvTip;
    private HighLight highLight;
    /**
     * Adapter and list are both recreated on each loadPage() call; setPageInfo() indexes the list
     * by ViewPager position.
     */
    private PageSettingAdapter pageSettingAdapter;
    private List<Fragment> fragmentList;
    /**
     * Number of shown pages, used as the denominator of the counter text.
     */
    private int total;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_manage_l3);
        mode = getIntent().getIntExtra("mode", 0);
        initView();
        // Hidden until a page is selected; setPageInfo() makes it visible, so it stays hidden when
        // there are no pages.
        btnPageSort.setVisibility(View.INVISIBLE);
        loadPage();
        btnPageSort.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(L3PageManageActivity.this, L3PageSortActivity.class);
            intent.putExtra("mode", mode);
            launcherPageSort.launch(intent);
        });
        ctvTitle.setBackClick(this);
        // The guide is considered only when at least one page exists and the current page is a
        // data page; the guide flag for key 5 is saved before the overlay is shown.
        if (fragmentList.size() > 0) {
            Fragment fragment = fragmentList.get(vpContent.getCurrentItem());
            if (fragment instanceof L3DataPageFragment) {
                if (DbUtils.needGuide(Constant.comm_user_id, 5)) {
                    DbUtils.saveGuide(Constant.comm_user_id, 5);
                    showGuideView();
                }
            }
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. A result that is not RESULT_OK, or that carries no data, is
     * ignored.
     */
    private final ActivityResultLauncher<Intent> launcherPageSort = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int type = result.getData().getIntExtra("type", 0);
                // Type 1 hides the sort button and shows the loading dialog, which stays up until
                // resetPageSettingEvent runs.
                if (type == 1) {
                    btnPageSort.setVisibility(View.INVISIBLE);
                    showLoadingDialog();
                    DeviceController.getInstance().reSetL2PageSort(mode);
                } else {
                    // Type 0: the sort screen has already rewritten the view model's list, so
                    // rebuilding picks up the new order.
                    loadPage();
                }
            }
        }
    });

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        vpContent = findViewById(R.id.vp_content);
        tvGuide = findViewById(R.id.tv_guide);
        tvPage = findViewById(R.id.tv_page);
        btnPageSort = findViewById(R.id.btn_page_sort);
        tvTip = findViewById(R.id.tv_tip);
    }

    /**
     * Rebuilds the pages from the view model. When the mode entry or its sort list is missing, it
     * attaches an empty adapter and returns without updating the counter.
     */
    private void loadPage() {
        fragmentList = new ArrayList<>();
        pageSettingAdapter = new PageSettingAdapter(this, fragmentList);

        total = fragmentList.size();
        // Each page selection updates the counter, title and sort button through setPageInfo().
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setPageInfo(position);
            }
        });

        L2PageInfo l2PageInfo = deviceViewModel.modePageMap.get(mode);
        if (l2PageInfo == null) {
            vpContent.setAdapter(pageSettingAdapter);
            return;
        }
        List<L2PageSortInfo> list = l2PageInfo.getL2PageSortInfoList();
        if (list == null) {
            vpContent.setAdapter(pageSettingAdapter);
            return;
        }
        // Only entries with show flag 1 become pages, in the order the list holds them, so the
        // saved sort order is the display order; page numbers outside 0 to 9 add no page.
        for (L2PageSortInfo pageSortInfo : list) {
            if (pageSortInfo.getShowFlag() != 1) {
                continue;
            }
            switch (pageSortInfo.getPageNum()) {
                case 0: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(0);
                    // Each page takes the detail info stored under its own page number in the
                    // sparse array.
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(0));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 1: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(1);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(1));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 2: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(2);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(2));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 3: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(3);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(3));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 4: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(4);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(4));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 5: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(5);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(5));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 6: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(6);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(6));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 7: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(7);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(7));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 8: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(8);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(8));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
                case 9: {
                    L3DataPageFragment l3DataPageFragment = new L3DataPageFragment();
                    l3DataPageFragment.setPageNum(9);
                    l3DataPageFragment.setL2PageDetailInfo(l2PageInfo.getL2PageDetailInfoSparseArray().get(9));
                    fragmentList.add(l3DataPageFragment);
                    break;
                }
            }
        }
        // The adapter is attached after the list is filled. The offscreen limit equals the page
        // count, so every page fragment stays created.
        vpContent.setAdapter(pageSettingAdapter);
        if (fragmentList.size() > 0) {
            vpContent.setOffscreenPageLimit(fragmentList.size());
        }
        total = fragmentList.size();
        // With pages, the first one drives the counter, title and sort button; with none, the
        // counter reads 0/0.
        if (total > 0) {
            setPageInfo(0);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
            String str = "0/" + total;
            tvPage.setText(str);
        }
    }

    private void setPageInfo(int position) {
        tvTip.setVisibility(View.INVISIBLE);
        // Example: position 2 with total 5 shows 3/5.
        String str = (position + 1) + "/" + total;
        tvPage.setText(str);
        Fragment toFragment = fragmentList.get(position);
        // Selecting any page shows the sort button that onCreate or a reset hid.
        btnPageSort.setVisibility(View.VISIBLE);
        if (toFragment instanceof L3DataPageFragment) {
            // The title suffix is the page number plus one, written as a Chinese numeral when
            // Constant.isChinese and otherwise as a digit after a space; for example, page number
            // 4 gives " 5".
            switch (((L3DataPageFragment) toFragment).getPageNum()) {
                case 0:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "一");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 1");
                    }
                    break;
                case 1:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "二");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 2");
                    }
                    break;
                case 2:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "三");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 3");
                    }
                    break;
                case 3:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "四");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 4");
                    }
                    break;
                case 4:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "五");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 5");
                    }
                    break;
                case 5:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "六");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 6");
                    }
                    break;
                case 6:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "七");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 7");
                    }
                    break;
                case 7:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "八");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 8");
                    }
                    break;
                case 8:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "九");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 9");
                    }
                    break;
                case 9:
                    if (Constant.isChinese) {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + "十");
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.page_data) + " 10");
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Closes the screen when Bluetooth is off or the device status is anything other than 2.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetPageSettingEvent(ResetPageSettingEvent event) {
        // Ends the loading dialog shown when a reset was requested and rebuilds the pages from the
        // view model.
        hideLoadingDialog();
        loadPage();
    }

    private void showGuideView() {
        // The overlay is not removed automatically; only the click callback removes it. Its
        // highlight is added once layout has run, anchored on page_item_1 with the
        // guide_l3_data_page layout.
        highLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        highLight.remove();
                    }
                })
                .setOnLayoutCallback(() -> {
                    // dipToPx(20) negated, that is -20 dp in pixels, is passed to
                    // onMyCenterPosCallBack. Both shape overrides are empty, so this shape draws
                    // nothing.
                    highLight.addHighLight(R.id.page_item_1, R.layout.guide_l3_data_page,
                            new onMyCenterPosCallBack(dipToPx(20.0F) * -1), new BaseLightShape() {
                                @Override
                                protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                                }

                                @Override
                                protected void resetRectF4Shape(RectF rectF, float offsetX, float offsetY) {
                                }
                            });
                    highLight.show();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // highLight is set only when the guide was shown; removing it here takes the overlay down
        // with the activity.
        if (highLight != null) {
            highLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
