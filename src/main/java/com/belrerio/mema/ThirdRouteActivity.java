/*
 * Links the user's account with two third-party route platforms, stored as platform types 1 and 2,
 * through an OAuth authorization-code flow, and opens their route screens once linked. Tapping an
 * unlinked row opens the provider's authorize page in a browser and records which provider in
 * type. When the redirect comes back to this activity as a new intent, onNewIntent takes the code
 * and exchanges it for a token. addAuthorize or updateAuthorize then sends that token to the
 * backend, and on success an AuthorEntity is saved and the rows are redrawn from the database.
 * onDestroy posts UpdateAuthEvent so subscribers elsewhere can refresh.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.KomootBean;
import com.belrerio.mema.bean.StravaBean;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.eventbus.UpdateAuthEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.AuthorRequest;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ThirdRouteActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private LinearLayout viewStrava;
    private LinearLayout viewKomoot;

    private LinearLayout viewAuth;
    private LinearLayout viewUnAuth;

    private LinearLayout viewStravaUnAuth;
    private LinearLayout viewKomootUnAuth;

    /**
     * Set to 1 by aorStrava and 2 by aorKomoot just before the browser opens, and read in
     * onNewIntent. Any value other than 1, including the initial 0, sends the returned code down
     * the komAuth path.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_route);
        initView();

        ctvTitle.setBackClick(this);
        viewStrava.setOnClickListener(this);
        viewKomoot.setOnClickListener(this);

        viewStravaUnAuth.setOnClickListener(this);
        viewKomootUnAuth.setOnClickListener(this);

        updateAuthView();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Works out visibility only from the locally stored AuthorEntity rows, not from the server.
     * For example, take a type 1 entity with routePermission 0 and a type 2 entity present.
     * viewAuth is shown, viewStrava is hidden, viewStravaUnAuth is shown, viewKomoot is shown,
     * viewKomootUnAuth is hidden, and viewUnAuth is shown. With neither entity stored, only
     * viewUnAuth is shown.
     */
    private void updateAuthView() {
        // Entities are looked up by getUserId_2() together with the platform type, 1 or 2.
        AuthorEntity stravaAuth = DbUtils.queryAuthorEntity(getUserId_2(), 1);
        AuthorEntity komootAuth = DbUtils.queryAuthorEntity(getUserId_2(), 2);
        if (stravaAuth == null && komootAuth == null) {
            viewAuth.setVisibility(View.GONE);
            viewUnAuth.setVisibility(View.VISIBLE);
        } else {
            viewAuth.setVisibility(View.VISIBLE);
            if (stravaAuth == null) {
                viewStrava.setVisibility(View.GONE);
                viewStravaUnAuth.setVisibility(View.VISIBLE);
            } else if (stravaAuth.getRoutePermission() == 0) {
                viewStrava.setVisibility(View.GONE);
                viewStravaUnAuth.setVisibility(View.VISIBLE);
            } else {
                viewStrava.setVisibility(View.VISIBLE);
                viewStravaUnAuth.setVisibility(View.GONE);
            }
            if (komootAuth == null) {
                viewKomoot.setVisibility(View.GONE);
                viewKomootUnAuth.setVisibility(View.VISIBLE);
            } else {
                viewKomoot.setVisibility(View.VISIBLE);
                viewKomootUnAuth.setVisibility(View.GONE);
            }
            // The unlinked section is hidden only when both entities exist and type 1 has a
            // nonzero routePermission. Every other combination leaves it visible.
            if (stravaAuth != null && komootAuth != null) {
                if (stravaAuth.getRoutePermission() == 0) {
                    viewUnAuth.setVisibility(View.VISIBLE);
                } else {
                    viewUnAuth.setVisibility(View.GONE);
                }
            } else {
                viewUnAuth.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewStrava = findViewById(R.id.view_strava);
        viewKomoot = findViewById(R.id.view_komoot);

        viewAuth = findViewById(R.id.view_auth);
        viewUnAuth = findViewById(R.id.view_un_auth);

        viewStravaUnAuth = findViewById(R.id.view_strava_un_auth);
        viewKomootUnAuth = findViewById(R.id.view_komoot_un_auth);
    }

    @Override
    public void onClick(View v) {
        // Unlinked rows start authorization. Linked rows open the route list, and isFastClick
        // stops a quick double tap from launching it twice.
        switch (v.getId()) {
            case R.id.view_strava_un_auth:
                aorStrava();
                break;
            case R.id.view_komoot_un_auth:
                aorKomoot();
                break;
            case R.id.view_strava:
                if (isFastClick()) return;
                startActivity(new Intent(getContext(), StravaRouteActivity.class));
                break;
            case R.id.view_komoot:
                if (isFastClick()) return;
                startActivity(new Intent(this, KomootRouteActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The redirect_uri here must equal the one the token exchange expects. The scope asks for
     * write access, which strAuth later requires to appear in the granted scope.
     */
    private void aorStrava() {
        Uri uri = Uri.parse("https://www.strava.com/oauth/mobile/authorize")
                .buildUpon()
                .appendQueryParameter("client_id", "YOUR_STRAVA_CLIENT_ID")
                .appendQueryParameter("redirect_uri", "exampleapp://auth.example")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "read_all,activity:write")
                .build();
        // type is set before launching so that onNewIntent knows which exchange to run when the
        // redirect returns.
        type = 1;
        // If no app can handle the VIEW intent, the exception is only logged. type stays 1 and
        // nothing is shown to the user.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void aorKomoot() {
        Uri uri = Uri.parse("https://auth.komoot.de/oauth/authorize")
                .buildUpon()
                .appendQueryParameter("client_id", "YOUR_KOMOOT_CLIENT_ID")
                .appendQueryParameter("redirect_uri", "exampleapp://auth.example")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "profile")
                .build();
        type = 2;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with no data, such as a plain relaunch, is ignored. Only type 1 reads scope,
        // because only strAuth checks it.
        if (intent != null && intent.getData() != null) {
            String code = intent.getData().getQueryParameter("code");
            if (type == 1) {
                String scope = intent.getData().getQueryParameter("scope");
                strAuth(code, scope);
            } else {
                komAuth(code);
            }
        }
    }

    /**
     * An empty or missing code fails at once. The granted scope must also contain "write" before
     * any network call is made. For example, "read,activity:write" passes, while "read_all" or an
     * empty scope shows the failure toast.
     */
    private void strAuth(String code, String scope) {
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
            showToast(R.string.authorization_failed);
            return;
        }
        if (!TextUtils.isEmpty(scope)) {
            if (scope.contains("write")) {
                showLoadingDialog();
                sGetToken(code);
            } else {
                showToast(R.string.authorization_failed);
            }
        } else {
            showToast(R.string.authorization_failed);
        }
    }

    /**
     * Exchanges the code for a token using form fields, with the client secret taken from
     * Constant. The loading dialog shown by strAuth stays open until a callback here or in
     * uploadStravaAuth hides it.
     */
    private void sGetToken(String code) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("client_id", "YOUR_STRAVA_CLIENT_ID");
        requestMap.put("client_secret", Constant.strava_client_secret);
        requestMap.put("code", code);
        requestMap.put("grant_type", "authorization_code");
        RetrofitUtils.getApiUrl().getStravaAuthToken(requestMap)
                .compose(observableToMain())
                .subscribe(new Observer<Response<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<Object> objectResponse) {
                        // Only HTTP 200 counts as success. Any other status, or an unparsable
                        // body, hides the dialog and shows the failure toast.
                        if (objectResponse.code() == 200) {
                            // The body arrives as an untyped Object, so it is serialized back to
                            // JSON and parsed again into StravaBean.
                            StravaBean stravaBean = GsonUtils.json2Bean(GsonUtils.beanToJson(objectResponse.body()), StravaBean.class);
                            if (stravaBean == null) {
                                hideLoadingDialog();
                                showToast(R.string.authorization_failed);
                            } else {
                                uploadStravaAuth(stravaBean);
                            }
                        } else {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        hideLoadingDialog();
                        showToast(R.string.authorization_failed);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * expires_at is passed through as the timeout value, while the token is stored as type plus
     * access token. For example, "Bearer" and "abc" give "Bearer abc". The third-party user id is
     * set only when the athlete object is present.
     */
    private void uploadStravaAuth(StravaBean stravaBean) {
        AuthorRequest authorRequest = new AuthorRequest();
        authorRequest.setPlatformType(1);
        authorRequest.setPullToken(stravaBean.getRefresh_token());
        authorRequest.setSession(getSession());
        authorRequest.setTimeOut(String.valueOf(stravaBean.getExpires_at()));
        authorRequest.setToken(stravaBean.getToken_type() + " " + stravaBean.getAccess_token());
        authorRequest.setRouteStatus(1);
        if(stravaBean.getAthlete()!=null){
            authorRequest.setThirdPartyUserId(String.valueOf(stravaBean.getAthlete().getId()));
        }
        // The local database decides whether the backend gets an add or an update. In both
        // branches the same entity, with routePermission 1, is written through addAuthorEntity,
        // and then the view is refreshed.
        if (DbUtils.queryAuthorEntity(getUserId_2(), 1) == null) {
            RetrofitUtils.getApiUrl().addAuthorize(authorRequest)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {

                        @Override
                        public void onSuccess(Object o) {
                            hideLoadingDialog();
                            // The entity copies its values from the request, so the saved token
                            // and timeout are exactly what the backend received. routePermission 1
                            // is what lets updateAuthView show the route row for type 1.
                            AuthorEntity authorEntity = new AuthorEntity();
                            authorEntity.setPlatformType(1);
                            authorEntity.setPullToken(authorRequest.getPullToken());
                            authorEntity.setTimeOut(authorRequest.getTimeOut());
                            authorEntity.setToken(authorRequest.getToken());
                            authorEntity.setRoutePermission(1);
                            authorEntity.setUserId(getUserId_2());
                            authorEntity.setThirdPartyUserId(authorRequest.getThirdPartyUserId());
                            DbUtils.addAuthorEntity(authorEntity);
                            updateAuthView();
                        }

                        @Override
                        public void onFailure(int code, int errCode) {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    });
        } else {
            RetrofitUtils.getApiUrl().updateAuthorize(authorRequest)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {

                        @Override
                        public void onSuccess(Object o) {
                            hideLoadingDialog();
                            AuthorEntity authorEntity = new AuthorEntity();
                            authorEntity.setPlatformType(1);
                            authorEntity.setPullToken(authorRequest.getPullToken());
                            authorEntity.setTimeOut(authorRequest.getTimeOut());
                            authorEntity.setToken(authorRequest.getToken());
                            authorEntity.setRoutePermission(1);
                            authorEntity.setUserId(getUserId_2());
                            authorEntity.setThirdPartyUserId(authorRequest.getThirdPartyUserId());
                            DbUtils.addAuthorEntity(authorEntity);
                            updateAuthView();
                        }

                        @Override
                        public void onFailure(int code, int errCode) {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    });
        }

    }

    /**
     * A missing code fails with no request made. Unlike strAuth, no scope is checked. The client
     * credentials go in a Basic Authorization header built by OkHttp's Credentials.basic, and the
     * redirect_uri must match the one used in aorKomoot.
     */
    private void komAuth(String code) {
        if (TextUtils.isEmpty(code)) {
            hideLoadingDialog();
            showToast(R.string.authorization_failed);
            return;
        }
        showLoadingDialog();
        String baseOauth = Credentials.basic("YOUR_KOMOOT_CLIENT_ID", "YOUR_KOMOOT_CLIENT_SECRET");
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("redirect_uri", "exampleapp://auth.example");
        requestMap.put("code", code);
        requestMap.put("grant_type", "authorization_code");
        RetrofitUtils.getApiUrl().getKomootAuthToken(baseOauth, requestMap)
                .compose(observableToMain())
                .subscribe(new Observer<Response<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<Object> objectResponse) {
                        // As in sGetToken, only HTTP 200 with a body that parses into KomootBean
                        // moves on. Everything else closes the dialog and shows the failure toast.
                        if (objectResponse.code() == 200) {
                            KomootBean komootBean = GsonUtils.json2Bean(GsonUtils.beanToJson(objectResponse.body()), KomootBean.class);
                            if (komootBean == null) {
                                hideLoadingDialog();
                                showToast(R.string.authorization_failed);
                            } else {
                                uploadKom(komootBean);
                            }
                        } else {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideLoadingDialog();
                        showToast(R.string.authorization_failed);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The timeout is turned into an absolute time in epoch seconds, namely the current time plus
     * expires_in. For example, if the clock reads 1000 s and expires_in is 3600, the timeout is
     * "4600". The username is used as the third-party user id only when it is present.
     */
    private void uploadKom(KomootBean komootBean) {
        AuthorRequest authorRequest = new AuthorRequest();
        authorRequest.setPlatformType(2);
        authorRequest.setPullToken(komootBean.getRefresh_token());
        authorRequest.setSession(getSession());
        authorRequest.setTimeOut(String.valueOf(System.currentTimeMillis() / 1000 + komootBean.getExpires_in()));
        authorRequest.setToken(komootBean.getToken_type() + " " + komootBean.getAccess_token());
        if (komootBean.getUsername() != null) {
            authorRequest.setThirdPartyUserId(komootBean.getUsername());
        }
        // Add or update is again chosen by whether a type 2 entity is already stored locally for
        // this user.
        if (DbUtils.queryAuthorEntity(getUserId_2(), 2) == null) {
            RetrofitUtils.getApiUrl().addAuthorize(authorRequest)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {

                        @Override
                        public void onSuccess(Object o) {
                            hideLoadingDialog();
                            // routePermission and the third-party user id are not set on this
                            // entity. updateAuthView checks only whether a type 2 entity exists,
                            // not its permission.
                            AuthorEntity authorEntity = new AuthorEntity();
                            authorEntity.setPlatformType(2);
                            authorEntity.setPullToken(authorRequest.getPullToken());
                            authorEntity.setTimeOut(authorRequest.getTimeOut());
                            authorEntity.setToken(authorRequest.getToken());
                            authorEntity.setUserId(getUserId_2());
                            DbUtils.addAuthorEntity(authorEntity);
                            updateAuthView();
                        }

                        @Override
                        public void onFailure(int code, int errCode) {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    });
        } else {
            RetrofitUtils.getApiUrl().updateAuthorize(authorRequest)
                    .compose(observableToMain())
                    .subscribe(new MyObserver<Object>() {

                        @Override
                        public void onSuccess(Object o) {
                            hideLoadingDialog();
                            AuthorEntity authorEntity = new AuthorEntity();
                            authorEntity.setPlatformType(2);
                            authorEntity.setPullToken(authorRequest.getPullToken());
                            authorEntity.setTimeOut(authorRequest.getTimeOut());
                            authorEntity.setToken(authorRequest.getToken());
                            authorEntity.setUserId(getUserId_2());
                            DbUtils.addAuthorEntity(authorEntity);
                            updateAuthView();
                        }

                        @Override
                        public void onFailure(int code, int errCode) {
                            hideLoadingDialog();
                            showToast(R.string.authorization_failed);
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UpdateAuthEvent is posted on every destroy, whether or not any authorization changed
        // while the screen was open.
        UpdateAuthEvent updateAuthEvent = new UpdateAuthEvent();
        EventBus.getDefault().post(updateAuthEvent);
    }
}
