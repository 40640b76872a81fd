/*
 * Lets the user pick a province, then a city, then optionally a county, by swapping three list
 * fragments inside one container and recording the chosen ids and names. The fragments report each
 * choice as an EventBus event; the handlers store the id, update a row of tab-like labels and move
 * on to the next level. When the chain ends, because a county was picked or the city has no
 * counties in the local database, one ChooseCountryEvent is posted with the fixed country fields
 * plus the collected ids and names, and the activity finishes. Choices already held by
 * UserInfoHelper seed the labels and fragment selections at start.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AreaEntity;
import com.belrerio.mema.eventbus.ChooseAreaEvent;
import com.belrerio.mema.eventbus.ChooseCityEvent;
import com.belrerio.mema.eventbus.ChooseCountryEvent;
import com.belrerio.mema.eventbus.ChooseProvinceEvent;
import com.belrerio.mema.ui.area.AreaFragment;
import com.belrerio.mema.ui.area.CityFragment;
import com.belrerio.mema.ui.area.ProvinceFragment;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaChooseActivity extends BaseActivity implements View.OnClickListener {

    private ProvinceFragment provinceFragment;
    private CityFragment cityFragment;
    private AreaFragment areaFragment;
    /**
     * Last chosen ids, copied into the result event; null until a choice arrives or one is
     * restored from UserInfoHelper.
     */
    private Integer provinceId;
    private Integer cityId;

    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvArea;
    private TextView tvCountry;
    private CommonTitleView ctvTitle;
    private FrameLayout flContent;
    /**
     * Fragments already added to fl_content, in the order they were added; switchFragment hides
     * every entry except its target, so fragments must be shown only through it.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private LinearLayout viewSel;
    private LinearLayout viewCountry;
    private View viewLine;

    /**
     * Read from the "isRegister" extra and used only to hide the country row.
     */
    private boolean isRegister;
    /**
     * These three country fields are never changed in this class and go unchanged into every
     * result event.
     */
    private String country = "中国&China";
    private String nationalFlag = "http://cdn.example/images/country/CN.png";
    private int countryId = 46;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_choose);

        // Must run before any view field is used below, since the fields stay null until initView
        // assigns them.
        initView();

        // A missing extra gives false, which leaves the country row visible.
        isRegister = getIntent().getBooleanExtra("isRegister", false);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (isRegister) {
            viewCountry.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        ctvTitle.setBackClick(this);
        tvCountry.setText("中国");
        // The fragments are only created here; each is added to the container the first time
        // switchFragment targets it.
        provinceFragment = new ProvinceFragment();
        cityFragment = new CityFragment();
        areaFragment = new AreaFragment();

        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        viewCountry.setOnClickListener(this);

        // Restores a stored choice. For example, a stored province and city with no county open
        // the city list with the city marked, the city label highlighted and the area label
        // hidden.
        if (UserInfoHelper.getInstance().getProvinceId() != null) {
            tvProvince.setVisibility(View.VISIBLE);
            tvProvince.setText(UserInfoHelper.getInstance().getProvinceName());
            cityFragment.setProvinceId(UserInfoHelper.getInstance().getProvinceId());
            provinceId = UserInfoHelper.getInstance().getProvinceId();
            provinceFragment.setSelectId(UserInfoHelper.getInstance().getProvinceId());
            if (UserInfoHelper.getInstance().getCityId() != null) {
                tvCity.setVisibility(View.VISIBLE);
                tvCity.setText(UserInfoHelper.getInstance().getCityName());
                cityFragment.setSelectId(UserInfoHelper.getInstance().getCityId());
                areaFragment.setCityId(UserInfoHelper.getInstance().getCityId());
                cityId = UserInfoHelper.getInstance().getCityId();
            }
            // This check is not nested in the city check, so a stored county id opens the area
            // list even when no city id is stored.
            if (UserInfoHelper.getInstance().getCountyId() != null) {
                tvArea.setVisibility(View.VISIBLE);
                tvArea.setText(UserInfoHelper.getInstance().getCountyName());
                areaFragment.setSelectId(UserInfoHelper.getInstance().getCountyId());
                switchFragment(areaFragment);
                viewSel.setVisibility(View.GONE);
                tvCity.setTextColor(getResColor(R.color.black_3));
                tvCity.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
                tvProvince.setTextColor(getResColor(R.color.black_3));
                tvProvince.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
                tvArea.setTextColor(getResColor(R.color.main_color));
                tvArea.setBackgroundResource(R.drawable.shape_e6f9f2_r10);
            } else {
                tvArea.setVisibility(View.GONE);
                switchFragment(cityFragment);
                tvCity.setTextColor(getResColor(R.color.main_color));
                tvCity.setBackgroundResource(R.drawable.shape_e6f9f2_r10);
                tvProvince.setTextColor(getResColor(R.color.black_3));
                tvProvince.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
                tvArea.setTextColor(getResColor(R.color.black_3));
                tvArea.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
                viewSel.setVisibility(View.GONE);
            }
        } else {
            // With no stored province the flow starts at the province list.
            switchFragment(provinceFragment);
        }

        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicking a label returns to that level and discards every deeper choice: deeper labels
        // are hidden and emptied and the deeper fragments lose their marked rows, while provinceId
        // and cityId keep their values until the next event overwrites them.
        int i = v.getId();
        if (i == R.id.tv_province) {
            switchFragment(provinceFragment);

            tvProvince.setTextColor(getResColor(R.color.main_color));
            tvProvince.setBackgroundResource(R.drawable.shape_e6f9f2_r10);
            tvCity.setTextColor(getResColor(R.color.black_3));
            tvCity.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
            tvArea.setTextColor(getResColor(R.color.black_3));
            tvArea.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);

            tvCity.setVisibility(View.GONE);
            tvArea.setVisibility(View.GONE);
            viewSel.setVisibility(View.VISIBLE);

            cityFragment.clearSelPos();
            areaFragment.clearSelPos();

            tvCity.setText("");
            tvArea.setText("");
        } else if (i == R.id.tv_city) {
            switchFragment(cityFragment);
            tvCity.setTextColor(getResColor(R.color.main_color));
            tvCity.setBackgroundResource(R.drawable.shape_e6f9f2_r10);
            tvProvince.setTextColor(getResColor(R.color.black_3));
            tvProvince.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
            tvArea.setTextColor(getResColor(R.color.black_3));
            tvArea.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);

            tvArea.setVisibility(View.GONE);
            viewSel.setVisibility(View.VISIBLE);

            areaFragment.clearSelPos();

            tvArea.setText("");
        } else if (i == R.id.view_country) {
            // The country picker's own ChooseCountryEvent reaches chooseCountryEvent below and
            // finishes this activity.
            startActivity(new Intent(this, ChooseCountryActivity.class));
        }
    }

    /**
     * MAIN thread mode is needed because each handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseProvinceEvent(ChooseProvinceEvent event) {
        if (event == null) {
            return;
        }
        // The city label is not reset here; a city chosen next overwrites it.
        provinceId = event.getProvinceId();
        tvProvince.setText(event.getName());
        tvProvince.setVisibility(View.VISIBLE);
        cityFragment.setProvinceId(event.getProvinceId());

        switchFragment(cityFragment);
        // Resets the province label to the inactive style after moving to the city list.
        tvProvince.setTextColor(getResColor(R.color.black_3));
        tvProvince.setBackgroundResource(R.drawable.shape_f5f6f7_r_10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseCityEvent(ChooseCityEvent event) {
        if (event == null) {
            return;
        }
        cityId = event.getCityId();
        tvCity.setText(event.getName());
        tvCity.setVisibility(View.VISIBLE);
        areaFragment.setCityId(event.getCityId());

        // Runs a synchronous database query on the main thread; a null or empty list means the
        // city has no counties.
        List<AreaEntity> areaResponses = DbUtils.queryArea(event.getCityId());

        if (areaResponses == null || areaResponses.size() == 0) {
            // 该城市没有下级区县，直接返回所选结果
            ChooseCountryEvent params = new ChooseCountryEvent();
            params.setCountry(country);
            params.setNationalFlag(nationalFlag);
            params.setCountryId(countryId);

            // Names are read back from the labels, so they are only correct because the handlers
            // set the label text before posting.
            params.setProvinceName(tvProvince.getText().toString());
            params.setProvinceId(provinceId);
            params.setCityId(cityId);
            params.setCityName(tvCity.getText().toString());
            // County fields stay unset in this result because no county exists for the city.
            EventBus.getDefault().post(params);

            finish();
            return;
        }

        // Cities with counties continue to the county list; areaFragment already holds the new
        // city id.
        switchFragment(areaFragment);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseAreaEvent(ChooseAreaEvent event) {
        if (event == null) {
            return;
        }
        tvArea.setText(event.getName());
        tvArea.setVisibility(View.VISIBLE);
        // INVISIBLE keeps view_sel's space in the layout, unlike the GONE used elsewhere.
        viewSel.setVisibility(View.INVISIBLE);


        ChooseCountryEvent params = new ChooseCountryEvent();
        params.setCountry(country);
        params.setNationalFlag(nationalFlag);
        params.setCountryId(countryId);

        params.setProvinceName(tvProvince.getText().toString());
        params.setProvinceId(provinceId);
        params.setCityId(cityId);
        params.setCityName(tvCity.getText().toString());
        // The county id comes from event.getId(), while the province and city ids come from the
        // stored fields.
        params.setCountyId(event.getId());
        params.setCountyName(event.getName());
        EventBus.getDefault().post(params);

        finish();
    }

    /**
     * Adds the target to fl_content on first use, tagged with its class name, and remembers it in
     * fragmentList, then hides every other remembered fragment and shows the target. For example,
     * targeting provinceFragment then cityFragment leaves the list as [province, city] with
     * province hidden. commitAllowingStateLoss lets these commits run even after the activity
     * state has been saved, at the cost of their not being restored with it.
     */
    private void switchFragment(Fragment targetFragment) {
        if (targetFragment != null) {
            // 尚未添加的 Fragment 先加入管理器，并记录到集合中
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content,
                        targetFragment, targetFragment.getClass().getName()).commitAllowingStateLoss();
                fragmentList.add(targetFragment);
            }

            for (Fragment fragment : fragmentList) {
                if (fragment != targetFragment) {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
            getSupportFragmentManager().beginTransaction().show(targetFragment).commitAllowingStateLoss();
        }
        // Executing pending transactions at once makes isAdded true before the next call, so a
        // quick second switch to the same fragment does not add it twice.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Every ChooseCountryEvent finishes this activity, including the ones its own handlers post
     * while still registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseCountryEvent(ChooseCountryEvent event) {
        finish();
    }

    /**
     * Each cast must match the view type declared for that id in activity_area_choose.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        tvProvince = (TextView) findViewById(R.id.tv_province);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvCountry = (TextView) findViewById(R.id.tv_country);
        viewSel = (LinearLayout) findViewById(R.id.view_sel);
        viewCountry = (LinearLayout) findViewById(R.id.view_country);
        viewLine = (View) findViewById(R.id.view_line);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this destroyed activity, so later
        // events no longer reach its handlers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
