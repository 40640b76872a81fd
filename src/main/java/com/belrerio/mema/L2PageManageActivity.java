/*
 * Shows the device's pages for one mode as swipeable fragments and lets the user restyle data
 * pages or open the page-sort screen. loadPage reads the L2PageInfo for the current mode from
 * deviceViewModel.modePageMap and builds one fragment per page flagged as shown. It hands that
 * list to the ViewPager2. Each page change calls setPageInfo, which updates the "n/total" counter,
 * the title, the tip and the title's right icon through setRight. EventBus events from the device
 * side can close the screen, change the style icon or trigger a reload after a sort reset. A
 * one-time highlight guide can overlay the first data page.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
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
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.LoadAllPageEvent;
import com.belrerio.mema.eventbus.ResetPageSettingEvent;
import com.belrerio.mema.eventbus.SetPageStyleEvent;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.guide.OnCenterViewPosCallback;
import com.belrerio.mema.ui.page_l2.ChartPageFragment;
import com.belrerio.mema.ui.page_l2.DataPageFragment;
import com.belrerio.mema.ui.page_l2.L2AltitudePageFragment;
import com.belrerio.mema.ui.page_l2.L2Di2PageFragment;
import com.belrerio.mema.ui.page_l2.L2HrPageFragment;
import com.belrerio.mema.ui.page_l2.L2LapPageFragment;
import com.belrerio.mema.ui.page_l2.L2NaiPageFragment;
import com.belrerio.mema.ui.page_l2.L2PowerPageFragment;
import com.belrerio.mema.ui.page_l2.L2ShiftPageFragment;
import com.belrerio.mema.ui.page_l2.L2TrackPageFragment;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;
import zhy.com.highlight.shape.OvalLightShape;

public class L2PageManageActivity extends BaseActivity {

    /**
     * Stays invisible until setPageInfo runs for a real page, so sorting cannot be opened while no
     * page is loaded.
     */
    private TextView btnPageSort;

    private TextView tvPage;

    private ViewPager2 vpContent;

    private PageSettingAdapter pageSettingAdapter;

    /**
     * Rebuilt from scratch on every loadPage; its order is the order of the shown entries in the
     * mode's sort list, and the pager adapter reads from it.
     */
    private List<Fragment> fragmentList;

    /**
     * Count of built fragments, used as the denominator of the page counter; 0 when the mode has
     * no shown pages.
     */
    private int total;

    private TextView tvTip;

    /**
     * Mode key from the launching intent (default 0), used to look up page data and passed on to
     * the sort screen and the reset call.
     */
    private int mode;

    private CommonTitleView ctvTitle;

    /**
     * Last style passed to setRight; showGuideView reads it to choose which guide layout to place
     * over the first page item.
     */
    private int style;

    private HighLight highLight;
    /**
     * Product number from the intent; setRight uses it to choose between the two firmware-version
     * thresholds.
     */
    private String productNo;

    /**
     * Order matters here: views must be bound before the intent extras are used, and loadPage must
     * run before the guide check because the check reads fragmentList and the style set while
     * building the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_l2_page_manage);
        initView();
        mode = getIntent().getIntExtra("mode",0);
        productNo = getIntent().getStringExtra("productNo");
        Log.e("PageManage", "mode==" + mode);
        ctvTitle.setBackClick(this);
        //修改样式
        ctvTitle.setRightClick(v -> {
            if (fragmentList == null || fragmentList.size() == 0) {
                return;
            }

            Fragment baseFragment = fragmentList.get(vpContent.getCurrentItem());
            if (baseFragment instanceof DataPageFragment) {
                ((DataPageFragment) baseFragment).changeStyle();
            }
        });

        // Opens the sort screen for the same mode; the result comes back through launcherPageSort.
        btnPageSort.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, L2PageSortActivity.class);
            intent.putExtra("mode", mode);
            launcherPageSort.launch(intent);
        });


        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.e("PageSetting", "mode==" + mode);
        btnPageSort.setVisibility(View.INVISIBLE);
        loadPage();

        //引导页
        if (fragmentList.size() > 0 && fragmentList.get(vpContent.getCurrentItem()) instanceof DataPageFragment) {
            if (DbUtils.needGuide(Constant.comm_user_id, 5)) {
                DbUtils.saveGuide(Constant.comm_user_id, 5);
                showGuideView();
            }
        }

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. A result with type 1 hides the sort button, shows a loading
     * dialog and asks the device to reset the sort order for this mode; resetPageSettingEvent is
     * the handler that hides this dialog and reloads. Any other OK result reloads the pages
     * straight away.
     */
    private final ActivityResultLauncher<Intent> launcherPageSort = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int type = result.getData().getIntExtra("type",0);
            if (type == 1){
                btnPageSort.setVisibility(View.INVISIBLE);
                showLoadingDialog();
                DeviceController.getInstance().reSetL2PageSort(mode);
            }else {
                loadPage();
            }
        }
    });

    /**
     * Stores the style and sets the right title icon from it. The branch depends on the product
     * and on the BLE version (above 2114 for L2 devices, above 3005 otherwise). In the newer
     * branch, style n shows ic_l2_page_style_(n+1) for n = 2..7, and 8 wraps to
     * ic_l2_page_style_2; for example, style 5 shows style_6. In the older branch only styles 2,
     * 3, 5, 6 and 8 change the icon (2→3, 3→5, 5→6, 6→8, 8→2). Any other value keeps whatever icon
     * was already set, though the field is still updated.
     */
    public void setRight(int style) {
        this.style = style;
        if(DeviceHelper.isL2Device(productNo)){
            if(DeviceController.getInstance().getCurBleVersion()>2114){
                switch (style){
                    case 2:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_3);
                        break;
                    case 3:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_4);
                        break;
                    case 4:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_5);
                        break;
                    case 5:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_6);
                        break;
                    case 6:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_7);
                        break;
                    case 7:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_8);
                        break;
                    case 8:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_2);
                        break;
                }
            }else {
                if (style == 2) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_3);
                } else if (style == 3) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_5);
                } else if (style == 5) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_6);
                } else if (style == 6) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_8);
                } else if (style == 8) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_2);
                }
            }
        }else {
            if(DeviceController.getInstance().getCurBleVersion()>3005){
                switch (style){
                    case 2:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_3);
                        break;
                    case 3:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_4);
                        break;
                    case 4:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_5);
                        break;
                    case 5:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_6);
                        break;
                    case 6:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_7);
                        break;
                    case 7:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_8);
                        break;
                    case 8:
                        ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_2);
                        break;
                }
            }else {
                if (style == 2) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_3);
                } else if (style == 3) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_5);
                } else if (style == 5) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_6);
                } else if (style == 6) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_8);
                } else if (style == 8) {
                    ctvTitle.setRightDraw(R.drawable.ic_l2_page_style_2);
                }
            }
        }
    }

    /**
     * A new list and a new adapter are created on each call, so a reload after sorting or a reset
     * replaces every fragment instead of patching the old list. A page-change callback is
     * registered on each call as well. When the mode has no entry or no sort list, the adapter is
     * never attached and the counter is left untouched.
     */
    private void loadPage() {
        fragmentList = new ArrayList<>();

        pageSettingAdapter = new PageSettingAdapter(L2PageManageActivity.this, fragmentList);

        total = fragmentList.size();

        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setPageInfo(position);
            }
        });

        L2PageInfo entity = deviceViewModel.modePageMap.get(mode);

        if (entity != null) {


            List<L2PageSortInfo> l2PageSortInfoList = entity.getL2PageSortInfoList();
            if (l2PageSortInfoList != null) {
                // Entries with a showFlag other than 1 are skipped, and so are page numbers
                // outside 0..13. Pages 0–4 share DataPageFragment and differ only by setPageNum,
                // which setPageInfo later uses to pick the title. Pages 5–13 each map to their own
                // fragment type. Every fragment receives the detail info stored under its page
                // number in the entity's sparse array.
                for (L2PageSortInfo l2PageSortInfo : l2PageSortInfoList) {
                    if (l2PageSortInfo.getShowFlag() == 1) {
                        switch (l2PageSortInfo.getPageNum()) {
                            case 0:
                                DataPageFragment dataPageFragment1 = new DataPageFragment();
                                dataPageFragment1.setPageNum(0);
                                dataPageFragment1.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(0));
                                fragmentList.add(dataPageFragment1);
                                break;
                            case 1:
                                DataPageFragment dataPageFragment2 = new DataPageFragment();
                                dataPageFragment2.setPageNum(1);
                                dataPageFragment2.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(1));
                                fragmentList.add(dataPageFragment2);
                                break;
                            case 2:
                                DataPageFragment dataPageFragment3 = new DataPageFragment();
                                dataPageFragment3.setPageNum(2);
                                dataPageFragment3.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(2));
                                fragmentList.add(dataPageFragment3);
                                break;
                            case 3:
                                DataPageFragment dataPageFragment4 = new DataPageFragment();
                                dataPageFragment4.setPageNum(3);
                                dataPageFragment4.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(3));
                                fragmentList.add(dataPageFragment4);
                                break;
                            case 4:
                                DataPageFragment dataPageFragment5 = new DataPageFragment();
                                dataPageFragment5.setPageNum(4);
                                dataPageFragment5.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(4));
                                fragmentList.add(dataPageFragment5);
                                break;
                            case 5:
                                L2AltitudePageFragment l2AltitudePageFragment = new L2AltitudePageFragment();
                                l2AltitudePageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(5));
                                fragmentList.add(l2AltitudePageFragment);
                                break;
                            case 6:
                                L2TrackPageFragment l2TrackPageFragment = new L2TrackPageFragment();
                                l2TrackPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(6));
                                fragmentList.add(l2TrackPageFragment);
                                break;
                            case 7:
                                L2LapPageFragment l2LapPageFragment = new L2LapPageFragment();
                                l2LapPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(7));
                                fragmentList.add(l2LapPageFragment);
                                break;
                            case 8:
                                L2NaiPageFragment l2NaiPageFragment = new L2NaiPageFragment();
                                l2NaiPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(8));
                                fragmentList.add(l2NaiPageFragment);
                                break;
                            case 9:
                                L2HrPageFragment l2HrPageFragment = new L2HrPageFragment();
                                l2HrPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(9));
                                fragmentList.add(l2HrPageFragment);
                                break;
                            case 10:
                                L2PowerPageFragment l2PowerPageFragment = new L2PowerPageFragment();
                                l2PowerPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(10));
                                fragmentList.add(l2PowerPageFragment);
                                break;
                            case 11:
                                ChartPageFragment chartPageFragment = new ChartPageFragment();
                                chartPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(11));
                                fragmentList.add(chartPageFragment);
                                break;
                            case 12:
                                L2Di2PageFragment l2Di2PageFragment = new L2Di2PageFragment();
                                l2Di2PageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(12));
                                fragmentList.add(l2Di2PageFragment);
                                break;
                            case 13:
                                L2ShiftPageFragment l2ShiftPageFragment = new L2ShiftPageFragment();
                                l2ShiftPageFragment.setL2PageDetailInfo(entity.getL2PageDetailInfoSparseArray().get(13));
                                fragmentList.add(l2ShiftPageFragment);
                                break;
                        }
                    }
                }

                // The adapter is attached only after the list is filled, so the pager sees the
                // final page count on its first layout.
                vpContent.setAdapter(pageSettingAdapter);

                // ViewPager2 rejects an offscreen limit of 0, so the size check keeps an empty
                // list from throwing here.
                if (fragmentList.size() > 0) {
                    //全部缓存
                    vpContent.setOffscreenPageLimit(fragmentList.size());
                }

                total = fragmentList.size();

                // With pages present the counter reads "1/total" for the first page, for example
                // "1/3" with three pages. An empty mode shows "0/0", hides the tip and leaves the
                // sort button invisible.
                if (total > 0) {
                    setPageInfo(0);
                } else {
                    tvTip.setVisibility(View.INVISIBLE);
                    String text = "0"+"/" + total;
                    tvPage.setText(text);
                }
            }
        }


    }

    /**
     * Called with a valid index into fragmentList (from loadPage and from the pager callback). It
     * first hides the tip, then turns it back on only for heart-rate, navigation, power and both
     * shifting page types. The counter is 1-based, so position 2 of 5 shows "3/5". The sort button
     * is made visible here, which is what first reveals it after a load.
     */
    private void setPageInfo(int position) {
        tvTip.setVisibility(View.INVISIBLE);
        String text = (position + 1) + "/" + total;
        tvPage.setText(text);

        Fragment baseFragment = fragmentList.get(position);
        btnPageSort.setVisibility(View.VISIBLE);

        // Data pages show the right style icon and sync it to that fragment's current style. Every
        // other page type hides the icon, and its title comes from the matching string resource.
        if (baseFragment instanceof DataPageFragment) {
            DataPageFragment dataPageFragment = (DataPageFragment) baseFragment;
            setRight(dataPageFragment.getStyle());
            int pageNum = dataPageFragment.getPageNum();
            // The page number picks one of five titles; a page number outside 0..4 keeps the
            // previous title.
            if (pageNum == 0) {
                ctvTitle.setRightVisible();
                ctvTitle.changeTitle(getResString(R.string.data_page_1));
            } else if (pageNum == 1) {
                ctvTitle.setRightVisible();
                ctvTitle.changeTitle(getResString(R.string.data_page_2));
            } else if (pageNum == 2) {
                ctvTitle.setRightVisible();
                ctvTitle.changeTitle(getResString(R.string.data_page_3));
            } else if (pageNum == 3) {
                ctvTitle.setRightVisible();
                ctvTitle.changeTitle(getResString(R.string.data_page_4));
            } else if (pageNum == 4) {
                ctvTitle.setRightVisible();
                ctvTitle.changeTitle(getResString(R.string.data_page_5));
            }

        } else if (baseFragment instanceof L2AltitudePageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.altitude));
        } else if (baseFragment instanceof L2TrackPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.track));
        } else if (baseFragment instanceof L2LapPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.lap_2));
        } else if (baseFragment instanceof L2HrPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.heart_rate));
            tvTip.setVisibility(View.VISIBLE);
        } else if (baseFragment instanceof L2NaiPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.navigation));
            tvTip.setVisibility(View.VISIBLE);
        }  else if (baseFragment instanceof ChartPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.chart_data));
            tvTip.setVisibility(View.INVISIBLE);
        } else if (baseFragment instanceof L2PowerPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.power));
            tvTip.setVisibility(View.VISIBLE);
        }else if (baseFragment instanceof L2ShiftPageFragment) {
            ctvTitle.setRightGone();
            ctvTitle.changeTitle(getResString(R.string.e_shifting));
            tvTip.setVisibility(View.VISIBLE);
        }else if (baseFragment instanceof L2Di2PageFragment) {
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
     * The guide overlay is created with autoRemove(false), so it must be removed here.
     * Unregistering pairs with the registration in onCreate so the bus stops delivering events to
     * a destroyed activity.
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

    /**
     * Leaves the screen whenever Bluetooth is off or the device status is anything other than 2;
     * the check runs on every status event, not only on changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent e) {
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadAllPageEvent(LoadAllPageEvent event) {
    }

    /**
     * Updates only the stored style and the title icon; the fragments are not rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPageStyleEvent(SetPageStyleEvent event) {
        if (event != null) {
            setRight(event.getStyle());
        }
    }

    /**
     * Ends the loading state begun by the type-1 sort result and rebuilds all pages from the
     * current page data for this mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetPageSettingEvent(ResetPageSettingEvent event) {
        hideLoadingDialog();
        loadPage();
    }

    /**
     * Builds a two-step highlight guide. The overlay intercepts touches, and every click advances
     * with next(). Highlights are added in the layout callback so target views have their final
     * positions. The first step circles the title's right icon; the second marks page_item_1 with
     * an empty shape, so no cutout is drawn. It uses a centred data-page layout when the style is
     * 6 or 8, and otherwise the full-page layout shifted up by 20dp.
     */
    private void showGuideView() {
        highLight = new HighLight(this).autoRemove(false).intercept(true)
                .enableNext()
                .setClickCallback(new HighLightInterface.OnClickCallback() {

                    @Override
                    public void onClick() {
                        highLight.next();
                    }
                })
                .setOnLayoutCallback(() -> {
                    highLight.addHighLight(ctvTitle.getIvCommonRight(), R.layout.guide_page, new OnBottomPosCallback(dipToPx(10)), new OvalLightShape(dipToPx(30), dipToPx(30)));

                    if (style == 6 || style == 8) {
                        highLight.addHighLight(R.id.page_item_1, R.layout.guide_l2_data_page, new OnCenterViewPosCallback(0), new BaseLightShape() {
                            @Override
                            protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                            }

                            @Override
                            protected void resetRectF4Shape(RectF rectF, float v, float v1) {

                            }
                        });
                    } else {
                        highLight.addHighLight(R.id.page_item_1, R.layout.guide_l2_full, new CenterPosCallBack(dipToPx(20) * (-1)), new BaseLightShape() {
                            @Override
                            protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                            }

                            @Override
                            protected void resetRectF4Shape(RectF rectF, float v, float v1) {

                            }
                        });
                    }


                    // show() is called only after both highlights are added, so the first click
                    // moves from the icon step to the page step.
                    highLight.show();

                });

    }
}
