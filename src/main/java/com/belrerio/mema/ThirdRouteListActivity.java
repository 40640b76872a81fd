/*
 * When started with a "type" extra of 1, sets the title and fetches the linked third-party athlete
 * profile for the current user. The access token comes from the locally stored AuthorEntity for
 * Constant.userId and source 1, or is empty when none is stored. The response is delivered on the
 * main thread and only its athlete id is logged. Any other type leaves the default title and makes
 * no request.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.util.Log;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.StravaAthlete;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import retrofit2.Response;

public class ThirdRouteListActivity extends BaseActivity {
    private static final String TAG = "ThirdRouteList";
    private CommonTitleView ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_third_route_list);

        initView();
        ctvTitle.setBackClick(this);
        // A missing extra defaults to 0, so the screen only shows the default title.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            ctvTitle.changeTitle("Strava");
            getAthleteInfo();
        }
    }

    private void getAthleteInfo(){
        // The second argument selects the same third-party source that type 1 represents on this
        // screen.
        AuthorEntity authorEntity = DbUtils.queryAuthorEntity(Constant.userId, 1);
        String accessToken = "";
        if (authorEntity != null){
            accessToken = authorEntity.getToken();
        }
        // observableToMain delivers results on the main thread; the subscribe, error and complete
        // callbacks are left empty, so a failure shows nothing.
        RetrofitUtils.getApiUrl().getStravaAthleteInfo(accessToken).compose(observableToMain()).subscribe(new Observer<Response<StravaAthlete>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<StravaAthlete> stravaAthleteResponse) {
                // A response can arrive with a null body, for example on an HTTP error status, so
                // the body is checked before the id is logged.
                if (stravaAthleteResponse != null){
                    StravaAthlete stravaAthlete = stravaAthleteResponse.body();
                    if (stravaAthlete != null){
                        Log.e(TAG, "stravaAthlete==" + stravaAthlete.getId());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }

}
