/*
 * Lists the user's planned tours from Komoot, lets the user pick tours not yet imported, and
 * imports each picked tour as a route on the app's own server. getData checks the stored Komoot
 * authorisation and refreshes it when needed, then getKomootRouteList pages tours into
 * komootRouteList, and getExistList marks the ones the server already holds in the adapter's
 * hasImportList. An import first fetches temporary object-storage credentials, then handles the
 * selected tours strictly one at a time. For each tour it downloads the GPX, simplifies it,
 * uploads it, derives elevation statistics and posts the route. The shared counters uploadIndex,
 * uploadFailCount and downFailCount carry progress between these asynchronous steps, and
 * uploadOneByOne reads them to pick the closing dialog.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.KomootRouteAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.KomootBean;
import com.belrerio.mema.bean.KomootRoute;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.ExistRouteRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.network.bean.response.KomootResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.DouglasPeuckerUtil;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.utils.XmlUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen state lives in the adapter's two lists: selectList holds the KomootRoute objects picked
 * for import, and hasImportList holds the ids, as strings, of tours already on the server, which
 * can never be selected.
 */
public class KomootRouteActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private KomootRouteAdapter komootRouteAdapter;
    private List<KomootRoute> komootRouteList;
    private TextView tvImport;
    /**
     * Zero-based page number sent with the list request; it is only advanced after a page actually
     * returns tours, so an empty or failed page is asked for again on the next load-more.
     */
    private int pageNum = 0;
    private static final int page_size = 10;
    private ClassicSmoothRefreshLayout srContent;
    private LinearLayout viewSelectAll;
    /**
     * Mirrors the select-all checkbox; updateSelectState recomputes it after every change, so the
     * click handler's toggle is overwritten by the real counts.
     */
    private boolean isSelAll;
    private ImageView ivSelectAll;
    private CommonTipDialog commonTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komoot_route);
        initView();
        ctvTitle.setBackClick(this);
        komootRouteList = new ArrayList<>();

        komootRouteAdapter = new KomootRouteAdapter(R.layout.item_komoot_route, komootRouteList);

        komootRouteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tours already imported ignore taps, so selectList never holds a tour that
                // hasImportList contains.
                KomootRoute komootRoute = komootRouteAdapter.getItem(position);
                if (komootRouteAdapter.hasImportList.contains(String.valueOf(komootRoute.getId()))) {
                    return;
                }
                // Toggle: a second tap on a selected tour removes it by id, otherwise the tour is
                // appended.
                if (komootRouteAdapter.hasRoute(String.valueOf(komootRoute.getId()))) {
                    komootRouteAdapter.removeRoute(String.valueOf(komootRoute.getId()));
                    komootRouteAdapter.notifyDataSetChanged();
                } else {
                    komootRouteAdapter.selectList.add(komootRoute);
                    komootRouteAdapter.notifyDataSetChanged();
                }
                updateSelectState();
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(komootRouteAdapter);
        // The first page is loaded with a blocking loading dialog; every exit path of getData ends
        // in updateSelectState, which hides it.
        showLoadingDialog();
        pageNum = 0;
        getData();

        tvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importGpx();
            }
        });
        // Import stays disabled until updateSelectState sees at least one selected tour.
        tvImport.setEnabled(false);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh restarts from page 0, and the response handler then clears the
                // list, the selection and the imported marks before adding tours.
                pageNum = 0;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more keeps pageNum as the response handler last set it, so it requests the
                // page after the last one that returned tours.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        viewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is always cleared first; when select-all is turned on it is
                // refilled with every listed tour that is not imported yet.
                komootRouteAdapter.selectList.clear();
                if (isSelAll) {
                    isSelAll = false;
                } else {
                    isSelAll = true;
                    for (int i = 0; i < komootRouteList.size(); i++) {
                        if (!komootRouteAdapter.hasImportList.contains(String.valueOf(komootRouteList.get(i).getId()))) {
                            komootRouteAdapter.selectList.add(komootRouteList.get(i));
                        }
                    }
                }
                komootRouteAdapter.notifyDataSetChanged();
                updateSelectState();
            }
        });


        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    /**
     * Shared end point of every load, toggle and import; it syncs the import button, recomputes
     * select-all, shows the empty view and stops the loading dialog and refresh animation.
     */
    private void updateSelectState() {
        if (komootRouteAdapter.selectList.size() > 0) {
            tvImport.setBackgroundResource(R.drawable.shape_main_45);
            tvImport.setEnabled(true);
        } else {
            tvImport.setBackgroundResource(R.drawable.shape_main_unable_45);
            tvImport.setEnabled(false);
        }
        if (komootRouteAdapter.selectList.size() > 0) {
            // Select-all counts as checked when selected plus imported tours cover the whole list,
            // for example 10 listed, 3 imported and 7 selected gives 3 + 7 = 10.
            if ((komootRouteAdapter.selectList.size() + komootRouteAdapter.hasImportList.size()) == komootRouteList.size()) {
                isSelAll = true;
                ivSelectAll.setImageResource(R.drawable.ic_check_route_select);
            } else {
                isSelAll = false;
                ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
            }
        } else {
            isSelAll = false;
            ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
        }
        // The select-all row is only ever made visible here, never hidden again, so it stays shown
        // after the list has once had entries.
        if (komootRouteList.size() > 0) {
            viewSelectAll.setVisibility(View.VISIBLE);
        }

        if (komootRouteAdapter.getData().size() == 0) {
            komootRouteAdapter.setEmptyView(R.layout.empty_route);
        }
        hideLoadingDialog();
        srContent.refreshComplete(200);
    }

    /**
     * Chooses between refreshing the token and loading tours directly; with no stored
     * authorisation record it just finishes the loading state and shows nothing.
     */
    private void getData() {
        AuthorEntity authorEntity = DbUtils.queryAuthorEntity(getUserId_2(), 2);
        if (authorEntity == null) {
            updateSelectState();
            return;
        }

        // timeOut is stored in seconds, so it is multiplied by 1000 before comparing with the
        // current time in milliseconds; a stored value of 8600 expires at 8,600,000 ms.
        if (System.currentTimeMillis() > Long.parseLong(authorEntity.getTimeOut()) * 1000) {
            refreshToken(authorEntity);
            return;
        }

        // The list request needs the Komoot user name as a path value, so a record without one
        // also goes through a refresh, which stores the user name from the token response.
        if (TextUtils.isEmpty(authorEntity.getThirdPartyUserId())) {
            refreshToken(authorEntity);
            return;
        }
        getKomootRouteList(authorEntity);
    }

    private void refreshToken(AuthorEntity authorEntity) {
        // The client credentials are sent as an HTTP Basic Authorization value, and the stored
        // refresh token is exchanged using the refresh_token grant.
        String base64 = Credentials.basic("YOUR_KOMOOT_CLIENT_ID", "YOUR_KOMOOT_CLIENT_SECRET");
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", authorEntity.getPullToken());
        params.put("grant_type", "refresh_token");

        RetrofitUtils.getApiUrl().getKomootAuthToken(base64, params).compose(observableToMain()).subscribe(new Observer<Response<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Object> response) {
                if (response.code() == 200) {
                    // The response body arrives as a generic object, so it is serialised back to
                    // JSON and read again as a KomootBean.
                    KomootBean bean = GsonUtils.json2Bean(GsonUtils.beanToJson(response.body()), KomootBean.class);
                    if (bean != null) {
                        String username = bean.getUsername();
                        // The stored token is the full header value, token type and access token
                        // joined by a space, for example "Bearer abc", and later requests pass it
                        // as is.
                        String token = bean.getToken_type() + " " + bean.getAccess_token();
                        authorEntity.setToken(token);
                        authorEntity.setThirdPartyUserId(username);
                        authorEntity.setPullToken(bean.getRefresh_token());
                        // The expiry is saved as absolute epoch seconds: at 5,000,000 ms with
                        // expires_in 3600 it becomes 5000 + 3600 = 8600.
                        authorEntity.setTimeOut(String.valueOf((System.currentTimeMillis() / 1000 + bean.getExpires_in())));
                        // The refreshed record is saved before the list is requested, and
                        // getGpxFile later reads the token from this same stored record.
                        DbUtils.addAuthorEntity(authorEntity);
                        WorkUtils.uploadAuthWork(2);
                        getKomootRouteList(authorEntity);
                    } else {
                        // Any failed refresh, whether a non-200 code, an unreadable body or a
                        // network error, only ends the loading state, so the list stays as it was.
                        updateSelectState();
                    }

                } else {
                    updateSelectState();
                }

            }

            @Override
            public void onError(Throwable e) {
                updateSelectState();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void getKomootRouteList(AuthorEntity authorEntity) {


        // Requests one page of page_size planned tours for the stored user, authorised with the
        // stored token.
        RetrofitUtils.getApiUrl().getKomootRouteList(authorEntity.getThirdPartyUserId(), authorEntity.getToken(), "tour_planned", pageNum, page_size).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The loading indicators stop as soon as a response arrives; updateSelectState
                // below also stops them, covering the error path.
                hideLoadingDialog();
                srContent.refreshComplete(200);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());

                    KomootResponse komootResponse = GsonUtils.json2Bean(jsonObject.toString(), KomootResponse.class);
                    if (komootResponse != null && komootResponse.get_embedded() != null && komootResponse.get_embedded().getTours() != null && komootResponse.get_embedded().getTours().size() > 0) {
                        // Page 0 means a fresh load, so earlier tours, selections and imported
                        // marks are dropped only once a non-empty first page has arrived.
                        if (pageNum == 0) {
                            komootRouteList.clear();
                            komootRouteAdapter.hasImportList.clear();
                            komootRouteAdapter.selectList.clear();
                            isSelAll = false;
                            ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                        }
                        // pageNum advances only for a page that held tours, for example a first
                        // page of 10 tours sets it to 1, and the next load-more asks for page 1.
                        pageNum = pageNum + 1;
                        komootRouteList.addAll(komootRouteList.size(), komootResponse.get_embedded().getTours());
                        komootRouteAdapter.setList(komootRouteList);
                        // Only the ids of the tours just received are checked with the server, so
                        // the imported marks build up page by page.
                        getExistList(komootResponse.get_embedded().getTours());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSelectState();
            }

            @Override
            public void onError(Throwable e) {
                updateSelectState();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks the server which of the given tours were already imported, and adds the returned ids to
     * hasImportList.
     */
    private void getExistList(List<KomootRoute> tourResponseList) {
        if (tourResponseList == null || tourResponseList.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (KomootRoute komootRoute : tourResponseList) {
            sb.append(komootRoute.getId());
            sb.append(",");
        }
        // Drops the trailing comma, so ids 11 and 12 become "11,12"; the empty-list guard above
        // keeps this from running on an empty builder.
        sb.setLength(sb.length() - 1);
        ExistRouteRequest existRouteRequest = new ExistRouteRequest();
        existRouteRequest.setSession(getSession());
        existRouteRequest.setSource(5);
        existRouteRequest.setThirdPartyId(sb.toString());
        RetrofitUtils.getApiUrl().selectRouteExist(existRouteRequest).compose(observableToMain()).subscribe(new MyObserver<List<String>>() {
            @Override
            public void onSuccess(List<String> o) {
                if (o != null && o.size() > 0) {
                    for (String str : o) {
                        // Ids already marked are skipped, so a repeated page or a refresh cannot
                        // add duplicates.
                        if (komootRouteAdapter.hasImportList.contains(str)) {
                            continue;
                        }
                        komootRouteAdapter.hasImportList.add(str);
                    }
                    komootRouteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, int errorCode) {

            }
        });
    }

    /**
     * Temporary object-storage credentials, filled by getAliToken before each import and read on
     * the IO thread in uploadALiOSS.
     */
    private String aLiToken;
    private String accessKeyId;
    private String accessKeySecret;

    private void importGpx() {
        logMsg("selectList==" + komootRouteAdapter.selectList.size());
        // With nothing selected the import does nothing; otherwise a dialog that cannot be
        // cancelled stays up until uploadOneByOne reaches its end.
        if (komootRouteAdapter.selectList.size() > 0) {
            showNoCancelLoadingDialog();
            getAliToken();
        }
    }

    /**
     * Fetches temporary credentials once per import. If they cannot be fetched or read, the whole
     * import ends with the general failure dialog and nothing is uploaded.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("credentials");
                    aLiToken = jsonObject1.getString("securityToken");
                    accessKeySecret = jsonObject1.getString("accessKeySecret");
                    accessKeyId = jsonObject1.getString("accessKeyId");
                    // The counters are reset before the chain starts, because every later step
                    // only increments them.
                    uploadIndex = 0;
                    uploadFailCount = 0;
                    downFailCount = 0;
                    uploadOneByOne();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    showAllFailDialog();
                }
            }

            @Override
            public void onFailure(int code, int errorCode) {
                hideLoadingDialog();
                showAllFailDialog();
            }
        });
    }

    /**
     * uploadIndex is the position in selectList of the tour being processed, uploadFailCount
     * counts tours that failed at any step, and downFailCount counts only those whose GPX request
     * ended in onError.
     */
    private int uploadIndex;
    private int uploadFailCount;
    private int downFailCount;

    /**
     * Driver of the sequential import. Each step calls it again after incrementing uploadIndex, so
     * exactly one tour is in progress at a time, and the branch after the last tour shows the
     * result and resets all state.
     */
    private void uploadOneByOne() {
        if (komootRouteAdapter.selectList.size() > 0) {
            logMsg("uploadIndex==" + uploadIndex);
            logMsg("selectList==" + komootRouteAdapter.selectList.size());
            if (uploadIndex < komootRouteAdapter.selectList.size()) {
                KomootRoute komootRoute = komootRouteAdapter.selectList.get(uploadIndex);
                getGpxFile(komootRoute);
            } else {
                // With no failures the selection is cleared and the success dialog is shown, and
                // confirming it opens the route management screen.
                if (uploadFailCount == 0) {
                    hideLoadingDialog();
                    komootRouteAdapter.selectList.clear();
                    isSelAll = false;
                    ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                    komootRouteAdapter.notifyDataSetChanged();
                    showCommonTipDialog();
                    updateSelectState();
                    uploadIndex = 0;
                    uploadFailCount = 0;
                    downFailCount = 0;
                } else {
                    hideLoadingDialog();
                    // All tours failed: when every failure was a GPX download error, for example 3
                    // of 3, the Komoot-specific dialog is shown; if only 1 of 3 failed downloads,
                    // the general all-failed dialog is shown. A partial failure, such as 2 of 3,
                    // shows the partial-failure dialog.
                    if (uploadFailCount == komootRouteAdapter.selectList.size()) {
                        if (downFailCount == uploadFailCount) {
                            showAllKomootFailDialog();
                        } else {
                            showAllFailDialog();
                        }
                    } else {
                        showFailDialog();
                    }
                    // The selection is cleared whatever the outcome; tours that did import are
                    // already in hasImportList, so only the failed ones can be picked again.
                    komootRouteAdapter.selectList.clear();
                    isSelAll = false;
                    ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                    komootRouteAdapter.notifyDataSetChanged();
                    updateSelectState();
                    uploadIndex = 0;
                    uploadFailCount = 0;
                    downFailCount = 0;
                }
            }
        }
    }

    /**
     * Downloads the tour's GPX with the stored token and writes it under the user's Komoot folder,
     * named by tour id, which replaces any earlier download of the same tour.
     */
    private void getGpxFile(KomootRoute komootRoute) {
        AuthorEntity authorEntity = DbUtils.queryAuthorEntity(getUserId_2(), 2);
        // Without an authorisation record the tour counts as failed, but not as a download
        // failure, and the chain moves on.
        if (authorEntity == null) {
            uploadIndex++;
            uploadFailCount++;
            uploadOneByOne();
            return;
        }
        RetrofitUtils.getApiUrl().getKomootGpx(komootRoute.getId(), authorEntity.getToken()).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                logMsg("onNext");
                try {
                    String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "Komoot" + File.separator + komootRoute.getId() + ".gpx";
                    String str = responseBody.string();
                    FileUtil.writeFile(filePath, str);
                    uploadALiOSS(filePath, komootRoute);
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadIndex++;
                    uploadFailCount++;
                    uploadOneByOne();
                }
            }

            @Override
            public void onError(Throwable e) {
                logMsg("onError");
                // Only this path increments downFailCount, which uploadOneByOne compares with
                // uploadFailCount.
                uploadIndex++;
                uploadFailCount++;
                downFailCount++;
                uploadOneByOne();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Runs on an IO thread: it rewrites the GPX file in place with a simplified track, uploads it
     * to object storage, and hands back a link to the stored object, or an empty string on any
     * failure, which doOnUIThread treats as a failed tour.
     */
    private void uploadALiOSS(String filePath, KomootRoute komootRoute) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String ossUrl) {
                if (TextUtils.isEmpty(ossUrl)) {
                    uploadIndex++;
                    uploadFailCount++;
                    uploadOneByOne();
                } else {
                    pairXml(ossUrl, filePath, komootRoute);
                }
            }

            @Override
            public void doOnIOThread() {
                try {
                    PairXmlResult pairXmlResult = XmlUtils.pareXml(filePath);
                    List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                    List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();
                    List<String> roadList = pairXmlResult.getRoadList();
                    List<PointInfo> pointInfoList = new ArrayList<>();
                    // Elevations and road names are matched to points by index; when those lists
                    // are shorter, the remaining points keep no elevation or road name rather than
                    // failing.
                    for (int i = 0; i < gpsLatLngList.size(); i++) {
                        PointInfo pointInfo = new PointInfo();
                        pointInfo.setLat(gpsLatLngList.get(i).latitude);
                        pointInfo.setLng(gpsLatLngList.get(i).longitude);
                        if (i < elevationResponseList.size()) {
                            pointInfo.setEle(elevationResponseList.get(i).getElevation());
                        }
                        if (i < roadList.size()) {
                            pointInfo.setRoadName(roadList.get(i));
                        }
                        pointInfoList.add(pointInfo);
                    }
                    // The points are simplified before the file is rewritten, so the upload and
                    // every later step use the reduced track.
                    pointInfoList = DouglasPeuckerUtil.dealData(pointInfoList);
                    XmlUtils.createXml(filePath, pointInfoList);

                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, aLiToken);

                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数
                    OSS oss = new OSSClient(getContext().getApplicationContext(), Constant.endpoint, credentialProvider);


                    // The object key combines the user id, today's date and the current time in
                    // milliseconds, so repeated imports of one tour produce separate objects.
                    String objectName = "route/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                    PutObjectRequest putObjectRequest = new PutObjectRequest(Constant.bucketName, objectName, filePath);
                    oss.putObject(putObjectRequest);
                    String ossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
                    setT(ossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }

    /**
     * Derives the route statistics from the uploaded, simplified file on an IO thread, then calls
     * addRoute, which continues the chain. Nothing is returned to doOnUIThread, so failures are
     * reported back through runOnUiThread.
     */
    private void pairXml(String ossUrl, String filePath, KomootRoute komootRoute) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void mVoid) {

            }

            @Override
            public void doOnIOThread() {
                try {
                    PairXmlResult pairXmlResult = XmlUtils.pareXml(filePath);
                    List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                    List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();
                    List<Double> eleList = new ArrayList<>();
                    List<double[]> altitudeList = new ArrayList<>();
                    // The elevation profile is only built when every point has an elevation;
                    // otherwise altitudeList and eleList stay empty, and the altitude range below
                    // stays 0.
                    if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                        double dDistance = 0d;
                        for (int i = 0; i < elevationResponseList.size(); i++) {
                            // Each profile entry holds the cumulative distance from the start, the
                            // elevation, the latitude and the longitude, in that order.
                            double[] doubles = new double[4];
                            if (i != 0) {
                                // The distance adds the gap from the previous point, so entry i
                                // holds the track length up to point i, while the first entry
                                // starts at 0.
                                dDistance = dDistance + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                                doubles[1] = elevationResponseList.get(i).getElevation();
                                doubles[0] = dDistance;
                            } else {
                                doubles[1] = elevationResponseList.get(i).getElevation();
                                doubles[0] = 0d;
                            }
                            doubles[2] = gpsLatLngList.get(i).latitude;
                            doubles[3] = gpsLatLngList.get(i).longitude;
                            altitudeList.add(doubles);
                            eleList.add(elevationResponseList.get(i).getElevation());
                        }

                    }

                    double sumRise = AppUtils.getSumRise(altitudeList);
                    double avgSlope = 0d;

                    // The slope is total climb over the tour distance from Komoot as a percentage,
                    // rounded to one decimal: 150 of climb over 10000 gives 1.5.
                    if (sumRise != 0) {
                        avgSlope = (sumRise / komootRoute.getDistance()) * 100;
                    }

                    // Going through the string form of the value rounds the displayed decimal, so
                    // 1.25 rounds half up to 1.3.
                    avgSlope = new BigDecimal(String.valueOf(avgSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();

                    double minAltitude = 0d;
                    double maxAltitude = 0d;
                    if (eleList.size() > 0) {
                        minAltitude = Collections.min(eleList);
                        maxAltitude = Collections.max(eleList);
                        // The lowest and highest elevations are rounded to whole units, half up,
                        // so 123.5 becomes 124.0.
                        minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                        maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    }
                    // A tour without a start point is sent with a start of 0, 0.
                    double startLat = komootRoute.getStart_point() == null ? 0 : komootRoute.getStart_point().getLat();
                    double startLon = komootRoute.getStart_point() == null ? 0 : komootRoute.getStart_point().getLng();
                    addRoute(String.valueOf(komootRoute.getId()), ossUrl, komootRoute.getName(), komootRoute.getElevation_up(),
                            avgSlope, komootRoute.getDistance(), maxAltitude, minAltitude, startLat,
                            startLon, gpsLatLngList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The chain's counters and dialogs are UI-thread state, so the failure is
                    // counted on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadIndex++;
                            uploadFailCount++;
                            uploadOneByOne();
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts the imported route and, on success, marks the tour as imported so it cannot be
     * selected again; either way it moves the chain to the next tour.
     */
    private void addRoute(String Id, String ossUrl, String name, double elevationUp,
                          double avgSlope, double distance, double maxAltitude, double minAltitude, double startLat,
                          double startLon, List<LatLngBean> gpsLatLngList) {
        AddRouteRequest addRouteRequest = new AddRouteRequest();
        // The full track is first reduced by AppUtils sampling, and only those points go into the
        // request.
        List<LatLngBean> newGpsList = AppUtils.samplingLatLngImport(gpsLatLngList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newGpsList.size(); i++) {
            double lat = newGpsList.get(i).latitude;
            double lon = newGpsList.get(i).longitude;
            sb.append(lat);
            sb.append(",");
            sb.append(lon);
            sb.append("|");

        }
        // Points are joined as "lat,lon" pairs separated by "|", with the trailing separator cut,
        // so two points give "1.0,2.0|3.0,4.0".
        String latLonList = sb.substring(0, sb.length() - 1);
        ArrayList<MarkPoint> markPointsList = new ArrayList<>();

        addRouteRequest.setAscent(elevationUp);
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgSlope, 100, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(0d);
        // The distance is cut to an int, not rounded, so 1234.9 is sent as 1234.
        addRouteRequest.setDistance((int) distance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(name);
        addRouteRequest.setOpenStatus(0);
        addRouteRequest.setRidingType(1);
        addRouteRequest.setBikeRecommend(1);
        addRouteRequest.setAddress("");
        addRouteRequest.setPlanUrl(ossUrl);

        addRouteRequest.setRouteType(2);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(5);
        addRouteRequest.setStartLatLon("");
        addRouteRequest.setStartLat(String.valueOf(startLat));
        addRouteRequest.setStartLon(String.valueOf(startLon));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointsList);
        addRouteRequest.setMapType("2");
        // The Komoot tour id is stored with the route, which lets getExistList find it on later
        // visits.
        addRouteRequest.setThirdPartyId(Id);
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo o) {
                // The id is added before the chain advances, so the list shows the tour as
                // imported even when later tours fail.
                komootRouteAdapter.hasImportList.add(Id);
                komootRouteAdapter.notifyDataSetChanged();
                uploadIndex++;
                uploadOneByOne();
            }

            @Override
            public void onFailure(int code, int errorCode) {
                uploadIndex++;
                uploadFailCount++;
                uploadOneByOne();
            }

        });

    }

    /**
     * Every dialog is stored in commonTipDialog, replacing the previous one, so onDestroy closes
     * only the most recent.
     */
    private void showCommonTipDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_ok));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                jumpPage(RouteManageActivity.class);
            }
        });
        commonTipDialog.show();
    }

    /**
     * Partial failure still leads to the route management screen on confirm, because some tours
     * were imported.
     */
    private void showFailDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_fail));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                jumpPage(RouteManageActivity.class);
            }
        });
        commonTipDialog.show();
    }

    /**
     * Used when no tour could be imported; confirming only dismisses it and the user stays on this
     * list.
     */
    private void showAllFailDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_fail_2));
        commonTipDialog.setNoClose();
        commonTipDialog.setConfirmText();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();

            }
        });
        commonTipDialog.show();
    }

    /**
     * Shown only when every selected tour failed at the GPX download itself.
     */
    private void showAllKomootFailDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_fail_3));
        commonTipDialog.setNoClose();
        commonTipDialog.setConfirmText();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();

            }
        });
        commonTipDialog.show();
    }


    /**
     * All view references are bound here, and onCreate calls it first because the listeners set up
     * afterwards use these fields.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        tvImport = (TextView) findViewById(R.id.tv_import);
        srContent = (ClassicSmoothRefreshLayout) findViewById(R.id.sr_content);
        viewSelectAll = (LinearLayout) findViewById(R.id.view_select_all);
        ivSelectAll = (ImageView) findViewById(R.id.iv_select_all);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last tip dialog so it does not outlive the activity.
        closeDialogSafety(commonTipDialog);
    }
}
