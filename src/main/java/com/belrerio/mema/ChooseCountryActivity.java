/*
 * Lists countries and returns the chosen one to the caller. The list comes from the stored JSON
 * for the app language or, when that is empty, from the server, whose answer is then stored for
 * next time. Every choice travels as a ChooseCountryEvent, posted here or from AreaChooseActivity.
 * The handler copies the event's region fields into UserInfoHelper and finishes with the country
 * extras.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.CountryAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalDataEntity;
import com.belrerio.mema.eventbus.ChooseCountryEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CountryInfo;
import com.belrerio.mema.network.bean.request.CountryInfoRequest;
import com.belrerio.mema.network.bean.response.CountryInfoResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Country list in the app language (data type 1 Chinese, 2 English), from the stored copy or else
 * from the server. The chosen country goes back as "result" ("Chinese name&English name", the form
 * the profile stores), "countryId" and "nationalFlag". For the country whose provinces, cities and
 * counties the local area tables hold, AreaChooseActivity picks the region first; the region goes
 * into the profile (none for other countries).
 */
public class ChooseCountryActivity extends BaseActivity {
    /** The country of the local area tables, as AreaChooseActivity names it. */
    private static final int AREA_COUNTRY_ID = 46;

    private CountryAdapter countryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.countries_select));
        countryAdapter = new CountryAdapter();
        countryAdapter.setOnItemClickListener((adapter, view, position) -> {
            CountryInfo info = countryAdapter.getItem(position);
            // The region picker opens only for that country and only while the province table has
            // rows; otherwise that country is returned directly like any other.
            if (info.getId() == AREA_COUNTRY_ID && !DbUtils.queryProvince().isEmpty()) {
                // Started without asking for a result: AreaChooseActivity answers through the
                // event, while this screen stays open beneath it.
                startActivity(new Intent(this, AreaChooseActivity.class));
                return;
            }
            ChooseCountryEvent event = new ChooseCountryEvent();
            // Example: a Chinese name "X" and an English name "Y" give "X&Y".
            event.setCountry(info.getCnName() + "&" + info.getEnName());
            event.setCountryId(info.getId());
            event.setNationalFlag(info.getNationalFlag());
            // Posting instead of finishing here keeps one path for picks made on this list and in
            // AreaChooseActivity.
            EventBus.getDefault().post(event);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(countryAdapter);
        LocalDataEntity local = DbUtils.getDefaultLocalData();
        // With no stored row, or an empty string for the current language, the list is fetched
        // from the server.
        String json = local == null ? null : (AppUtils.isChinese() ? local.getCountryCn() : local.getCountryEn());
        if (TextUtils.isEmpty(json)) {
            getCountryData();
        } else {
            showCountries(GsonUtils.json2Bean(json, CountryInfoResponse.class));
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * The country and region chosen here or in AreaChooseActivity (which this screen may have been
     * started from): every country chooser open closes with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseCountryEvent(ChooseCountryEvent event) {
        // Region fields are written on every choice; a pick made directly on this list carries
        // none, so whatever earlier region the profile held is overwritten with the event's unset
        // values.
        UserInfoHelper.getInstance().setProvinceId(event.getProvinceId());
        UserInfoHelper.getInstance().setProvinceName(event.getProvinceName());
        UserInfoHelper.getInstance().setCityId(event.getCityId());
        UserInfoHelper.getInstance().setCityName(event.getCityName());
        UserInfoHelper.getInstance().setCountyId(event.getCountyId());
        UserInfoHelper.getInstance().setCountyName(event.getCountyName());
        Intent data = new Intent();
        data.putExtra("result", event.getCountry());
        data.putExtra("countryId", event.getCountryId());
        data.putExtra("nationalFlag", event.getNationalFlag());
        setResult(RESULT_OK, data);
        finish();
    }

    private void showCountries(CountryInfoResponse response) {
        // A null answer passes null on to the adapter.
        countryAdapter.setData(response == null ? null : response.getList());
    }

    private void getCountryData() {
        // The language is captured before the call, so the answer is stored under the language it
        // was requested in.
        boolean chinese = AppUtils.isChinese();
        CountryInfoRequest request = new CountryInfoRequest();
        request.setDataType(chinese ? 1 : 2);
        request.setPageNum(1);
        // A single page of up to 300 entries is requested.
        request.setPageSize(300);
        showLoadingDialog();
        RetrofitUtils.getApiUrl().countryInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CountryInfoResponse>() {
                    @Override
                    public void onSuccess(CountryInfoResponse response) {
                        hideLoadingDialog();
                        if (chinese) {
                            DbUtils.saveCountryCn(GsonUtils.beanToJson(response));
                        } else {
                            DbUtils.saveCountryEn(GsonUtils.beanToJson(response));
                        }
                        showCountries(response);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        // Nothing is stored on failure, so the next opening asks the server again.
                        showToast(msg);
                    }
                });
    }
}
