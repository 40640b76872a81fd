/*
 * Hosts two tabs, the user's own LED images and the market, as fragments in a ViewPager2 whose
 * position is mirrored by a MagicIndicator title strip. Both fragments get mac and productNo from
 * the launching intent, and the intent's "index" extra picks the first tab. Swiping is turned off,
 * so the tab changes only through title clicks, and the pager callback forwards every scroll event
 * to the indicator to keep the two in step. A make-image button opens a dialog with three choices
 * (static, dynamic, barrage), each of which launches an editor screen picked by productNo.
 */
package com.belrerio.mema;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.FAFAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.dialog.AddLedImageDialog;
import com.belrerio.mema.eventbus.DelLastLedImageEvent;
import com.belrerio.mema.ui.led.LedMarketFragment;
import com.belrerio.mema.ui.led.PersonLedFragment;
import com.belrerio.mema.utils.StatusAppUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedMarketImageActivity extends BaseActivity {

    private RelativeLayout viewTitle;
    private LinearLayout llCommonBack;
    private ImageView ivBack;
    private MagicIndicator magicIndicator;
    private RelativeLayout rlCommonRight;
    private ViewPager2 vpContent;
    private ImageView ivMakeImage;

    private String mac, productNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_market_image);

        initView();

        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        // Defaults to 0, the first fragment in the list below, which is the user's own images.
        int index = getIntent().getIntExtra("index", 0);

        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        viewTitle.setPadding(0, statusBarHeight, 0, 0);

        final List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.mine));
        mTitleDataList.add(getResString(R.string.market));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles evenly across the full width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_6));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // A title click is the only way to switch tabs, because user swiping is disabled
                // further down.
                simplePagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                // No ellipsis and multi-line text let a long title wrap instead of being cut off.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 13 dp width set below rather than
                // at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        final List<Fragment> fragments = new ArrayList<>();
        PersonLedFragment personLedFragment = new PersonLedFragment();
        LedMarketFragment ledMarketFragment = new LedMarketFragment();
        // Each fragment gets the values through setters before being added to the adapter.
        personLedFragment.setMac(mac);
        personLedFragment.setProductNo(productNo);
        ledMarketFragment.setMac(mac);
        ledMarketFragment.setProductNo(productNo);
        fragments.add(personLedFragment);
        fragments.add(ledMarketFragment);

        FAFAdapter fafAdapter = new FAFAdapter(this, fragments);
        vpContent.setAdapter(fafAdapter);
        // A limit equal to the fragment count, two here, keeps both pages alive, so switching tabs
        // does not recreate either fragment.
        vpContent.setOffscreenPageLimit(fragments.size());
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The jump is made without animation and after the callback is registered, so the
        // indicator follows it.
        vpContent.setCurrentItem(index, false);
        vpContent.setUserInputEnabled(false);

        llCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLedImageDialog();
            }
        });

        setApplyNavigationBars();

    }

    /**
     * Kept as a field so onDestroy can close the dialog; each tap on the make-image button
     * replaces it with a new one.
     */
    private AddLedImageDialog addLedImageDialog;

    /**
     * Builds a new dialog for the current productNo, sets a click handler on each of its three
     * options, then shows it.
     */
    private void showAddLedImageDialog() {
        addLedImageDialog = new AddLedImageDialog(this, productNo);
        addLedImageDialog.getViewStatic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog before starting the editor, passing on mac and
                // productNo.
                addLedImageDialog.dismiss();
                // Product number "10601" opens the non-B2 editor and every other value opens the
                // B2 variant; the same rule is repeated in all three handlers.
                if (productNo.equals("10601")) {
                    Intent intent = new Intent(getContext(), LedStaticActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LedStaticB2Activity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                }
            }
        });
        addLedImageDialog.getViewDy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLedImageDialog.dismiss();
                if (productNo.equals("10601")) {
                    Intent intent = new Intent(getContext(), LedDyActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LedDyB2Activity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                }
            }
        });
        addLedImageDialog.getViewBarrage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLedImageDialog.dismiss();
                if (productNo.equals("10601")) {
                    Intent intent = new Intent(getContext(), LedBarrageActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LedBarrageB2Activity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                }
            }
        });
        addLedImageDialog.show();
    }

    /**
     * Closes this screen when a DelLastLedImageEvent is delivered to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delLastLedImageEvent(DelLastLedImageEvent event) {
        finish();
    }

    private void initView() {
        viewTitle = findViewById(R.id.view_title);
        llCommonBack = findViewById(R.id.ll_common_back);
        ivBack = findViewById(R.id.iv_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        rlCommonRight = findViewById(R.id.rl_common_right);
        vpContent = findViewById(R.id.vp_content);
        ivMakeImage = findViewById(R.id.iv_make_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the last dialog that was created, so it is not left attached to the window of a
        // destroyed activity.
        closeDialogSafety(addLedImageDialog);
    }
}
