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
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CountryInfo;
import com.belrerio.mema.network.bean.request.CountryInfoRequest;
import com.belrerio.mema.network.bean.response.CountryInfoResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GsonUtils;

/**
 * Country list in the app language (data type 1 Chinese, 2 English), from the stored copy or else
 * from the server. The chosen country goes back as "result" ("Chinese name&English name", the form
 * the profile stores), "countryId" and "nationalFlag".
 */
public class ChooseCountryActivity extends BaseActivity {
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
            Intent data = new Intent();
            data.putExtra("result", info.getCnName() + "&" + info.getEnName());
            data.putExtra("countryId", info.getId());
            data.putExtra("nationalFlag", info.getNationalFlag());
            setResult(RESULT_OK, data);
            finish();
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(countryAdapter);
        LocalDataEntity local = DbUtils.getDefaultLocalData();
        String json = local == null ? null : (AppUtils.isChinese() ? local.getCountryCn() : local.getCountryEn());
        if (TextUtils.isEmpty(json)) {
            getCountryData();
        } else {
            showCountries(GsonUtils.json2Bean(json, CountryInfoResponse.class));
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void showCountries(CountryInfoResponse response) {
        countryAdapter.setData(response == null ? null : response.getList());
    }

    private void getCountryData() {
        boolean chinese = AppUtils.isChinese();
        CountryInfoRequest request = new CountryInfoRequest();
        request.setDataType(chinese ? 1 : 2);
        request.setPageNum(1);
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
                        showToast(msg);
                    }
                });
    }
}
