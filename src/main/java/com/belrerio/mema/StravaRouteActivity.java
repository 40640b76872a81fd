/*
 * Lists the signed-in user's Strava routes page by page and imports the ones the user ticks into
 * the app's own route store. Loading goes through getData, which reads the stored authorization
 * row, refreshes the token when it has expired, fetches the athlete id when it is missing, then
 * fetches one page of routes and asks the server which of them were already imported. Importing
 * first fetches temporary storage credentials, then walks the selection one route at a time:
 * download the GPX, rewrite and upload it, derive the route metrics, then send an add-route
 * request. Every step ends by advancing uploadIndex and calling uploadOneByOne again. The
 * selection and the already-imported id list live on the adapter and are shared by the row clicks,
 * the select-all toggle and the import chain.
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
import com.belrerio.mema.adapter.StravaRouteAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.StravaAthlete;
import com.belrerio.mema.bean.StravaBean;
import com.belrerio.mema.bean.StravaRouteInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.ExistRouteRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen state is changed only from UI callbacks and from the UI half of background tasks, so the
 * counters below are never touched by two routes at once.
 */
public class StravaRouteActivity  extends BaseActivity {


    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private TextView tvImport;
    private ClassicSmoothRefreshLayout srContent;
    private LinearLayout viewSelectAll;
    private ImageView ivSelectAll;

    private StravaRouteAdapter stravaRouteAdapter;

    /**
     * Backing list shared with the adapter, which receives it in its constructor and again through
     * setList. It is cleared only when a non-empty first page arrives, so later pages are appended
     * to it.
     */
    private List<StravaRouteInfo> stravaRouteInfoList;
    private static final int page_size = 10;
    /**
     * Next page to request. It is reset to 1 on refresh and incremented only after a non-empty
     * page, so an empty page leaves it unchanged and the next load-more asks for the same page
     * again.
     */
    private int pageNum = 1;
    /**
     * Mirrors the select-all icon; updateSelectState recomputes it from the selection and import
     * counts after every change.
     */
    private boolean isSelAll;
    /**
     * Position in the adapter's selectList of the route currently being imported; uploadOneByOne
     * treats it reaching the list size as the end of the run.
     */
    private int uploadIndex;
    /**
     * Number of selected routes that failed at any step in the current run; together with the
     * selection size it chooses which result dialog is shown.
     */
    private int uploadFailCount;

    private CommonTipDialog commonTipDialog;

    /**
     * The three credential fields are filled by getAliToken before the import chain starts and are
     * read on the IO thread by uploadALiOSS for every route in the run.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String aLiToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strava_route);
        initView();
        ctvTitle.setBackClick(this);
        stravaRouteInfoList = new ArrayList<>();
        stravaRouteAdapter = new StravaRouteAdapter(R.layout.item_strava_route, stravaRouteInfoList);
        // Toggles a row in or out of the selection; rows whose id is already in hasImportList
        // cannot be selected.
        stravaRouteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                StravaRouteInfo stravaRouteInfo = stravaRouteAdapter.getItem(position);
                // Ids are compared as strings because hasImportList holds the string ids returned
                // by the exist check and the add-route step.
                if (stravaRouteAdapter.hasImportList.contains(String.valueOf(stravaRouteInfo.getId()))) {
                    return;
                }
                boolean isHave = stravaRouteAdapter.hasRoute(String.valueOf(stravaRouteInfo.getId()));
                if (isHave) {
                    stravaRouteAdapter.removeRoute(String.valueOf(stravaRouteInfo.getId()));
                    stravaRouteAdapter.notifyDataSetChanged();
                } else {
                    stravaRouteAdapter.selectList.add(stravaRouteInfo);
                    stravaRouteAdapter.notifyDataSetChanged();
                }

                // Recomputes the import button and select-all icon after every toggle, since
                // either may flip when the selection count changes.
                updateSelectState();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(stravaRouteAdapter);
        // First load of page 1; the loading dialog is hidden by whichever path ends the load,
        // through getRouteList or updateSelectState.
        showLoadingDialog();
        pageNum = 1;
        getData();
        //设置是否禁用加载更多功能
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh restarts at page 1, and getRouteList then clears the old rows,
                // selection and import marks before adding the new page.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more reuses the current pageNum, which getRouteList already advanced after
                // the last non-empty page.
                getData();
            }
        });
        //设置当内容不铺满是否触发加载更多回调
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        tvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importGpx();
            }
        });
        // Import stays disabled until updateSelectState sees at least one selected route.
        tvImport.setEnabled(false);
        viewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means turning select-all on never duplicates entries and turning
                // it off leaves nothing selected.
                stravaRouteAdapter.selectList.clear();
                if (isSelAll) {
                    isSelAll = false;
                } else {
                    isSelAll = true;
                    // Only routes already loaded are selected; routes from pages loaded afterwards
                    // are not added automatically.
                    for (int i = 0; i < stravaRouteInfoList.size(); i++) {
                        if (stravaRouteAdapter.hasImportList.contains(String.valueOf(stravaRouteInfoList.get(i).getId()))) {
                            continue;
                        }
                        stravaRouteAdapter.selectList.add(stravaRouteInfoList.get(i));

                    }
                }
                stravaRouteAdapter.notifyDataSetChanged();
                updateSelectState();
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    /**
     * Refreshes the import button and select-all icon from the selection, and also serves as the
     * common end of every load path, which is why it hides the loading dialog and finishes the
     * refresh animation.
     */
    private void updateSelectState() {
        if (stravaRouteAdapter.selectList.size() > 0) {
            tvImport.setBackgroundResource(R.drawable.shape_main_45);
            tvImport.setEnabled(true);
        } else {
            tvImport.setBackgroundResource(R.drawable.shape_main_unable_45);
            tvImport.setEnabled(false);
        }
        if (stravaRouteAdapter.selectList.size() > 0) {
            // All rows count as selected when selected plus already imported equals the loaded
            // total; for example, 10 loaded with 3 imported and 7 selected gives 7 + 3 = 10, so
            // the icon shows checked.
            if (stravaRouteAdapter.selectList.size() + stravaRouteAdapter.hasImportList.size() == stravaRouteInfoList.size()) {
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
        // The select-all row is shown once any route has loaded; nothing here hides it again.
        if (stravaRouteInfoList.size() > 0) {
            viewSelectAll.setVisibility(View.VISIBLE);
        }
        // The empty layout is set only when the adapter holds no rows, for example when no
        // authorization row exists or the first page fails.
        if (stravaRouteAdapter.getData().size() == 0) {
            stravaRouteAdapter.setEmptyView(R.layout.empty_route);
        }
        hideLoadingDialog();
        srContent.refreshComplete(200);
    }

    /**
     * Chooses the first network step from the stored authorization row: refresh the token, fetch
     * the athlete id, or go straight to the route list. Without a row it simply ends the load.
     */
    private void getData() {
        AuthorEntity authorEntity = DbUtils.queryAuthorEntity(getUserId_2(), 1);
        if (authorEntity == null) {
            updateSelectState();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The stored timeout is in seconds and is multiplied by 1000 to compare with the
        // millisecond clock; a stored value of 1000 means 1,000,000 ms.
        if (currentTimeMillis > (Long.parseLong(authorEntity.getTimeOut())) * 1000) {
            //过期了 去刷新token
            refreshToken(authorEntity);
        } else {
            String thirdPartyUserId = authorEntity.getThirdPartyUserId();
            if (TextUtils.isEmpty(thirdPartyUserId)) {
                //获取用户信息
                getAthleteInfo(authorEntity);
            } else {
                //开始获取数据
                getRouteList(authorEntity);
            }
        }
    }


    /**
     * Exchanges the stored refresh token for a new access token, saves the new token, refresh
     * token, expiry and athlete id, then continues the same chain getData would have taken. Any
     * non-200 reply, unparsable body or error ends the load through updateSelectState.
     */
    private void refreshToken(AuthorEntity authorEntity){
        Map<String, String> map = new HashMap<>();
        map.put("client_id", "YOUR_STRAVA_CLIENT_ID");
        map.put("client_secret", Constant.strava_client_secret);
        map.put("refresh_token", authorEntity.getPullToken());
        map.put("grant_type", "refresh_token");

        RetrofitUtils.getApiUrl().getStravaAuthToken(map).compose(RxHelper.observableToMain()).subscribe(new Observer<Response<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Object> response) {
                if (response.code() == 200) {
                    // The body arrives as a generic object, so it is serialized back to JSON and
                    // parsed into StravaBean to read the typed fields.
                    StravaBean stravaBean = GsonUtils.json2Bean(GsonUtils.beanToJson(response.body()), StravaBean.class);
                    if (stravaBean != null) {
                        // The token is stored with its type prefix and a space, because the later
                        // calls pass it as the whole authorization value.
                        String token = stravaBean.getToken_type() + " " + stravaBean.getAccess_token();
                        authorEntity.setToken(token);
                        authorEntity.setPullToken(stravaBean.getRefresh_token());
                        // Saves expires_at in the same seconds form that getData multiplies by
                        // 1000.
                        authorEntity.setTimeOut(String.valueOf(stravaBean.getExpires_at()));
                        if (stravaBean.getAthlete() != null) {
                            authorEntity.setThirdPartyUserId(String.valueOf(stravaBean.getAthlete().getId()));
                        }
                        // The updated row is persisted before continuing, so getGpxFile, which
                        // re-reads the row, sees the new token.
                        DbUtils.addAuthorEntity(authorEntity);
                        WorkUtils.uploadAuthWork(1);
                        if (TextUtils.isEmpty(authorEntity.getThirdPartyUserId())) {
                            //获取用户信息
                            getAthleteInfo(authorEntity);
                        } else {
                            //开始获取数据
                            getRouteList(authorEntity);
                        }
                    } else {
                        updateSelectState();
                    }

                } else {
                    updateSelectState();
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                updateSelectState();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Fetches the athlete profile only to learn the athlete id that the route list request needs.
     * It saves that id, then loads the routes; a null response or body ends the load.
     */
    private void getAthleteInfo(AuthorEntity authorEntity) {
        String token = authorEntity.getToken();
        RetrofitUtils.getApiUrl().getStravaAthleteInfo(token).compose(observableToMain()).subscribe(new Observer<Response<StravaAthlete>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<StravaAthlete> stravaAthleteResponse) {
                if (stravaAthleteResponse != null) {
                    StravaAthlete stravaAthlete = stravaAthleteResponse.body();
                    if (stravaAthlete != null) {
                        authorEntity.setThirdPartyUserId(String.valueOf(stravaAthlete.getId()));
                        DbUtils.addAuthorEntity(authorEntity);
                        getRouteList(authorEntity);
                    } else {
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

    /**
     * Requests one page of the athlete's routes using the current pageNum and page_size. A
     * non-empty page is merged into the list, and the page's ids are then checked against routes
     * already imported.
     */
    private void getRouteList(AuthorEntity authorEntity) {

        String token = authorEntity.getToken();
        RetrofitUtils.getApiUrl().getStravaRouteList(authorEntity.getThirdPartyUserId(), token, pageNum, page_size)
                .compose(observableToMain()).subscribe(new Observer<List<StravaRouteInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<StravaRouteInfo> stravaRouteInfos) {
                        // The dialog and refresh indicator are cleared at once here;
                        // updateSelectState below repeats both calls harmlessly.
                        hideLoadingDialog();
                        srContent.refreshComplete(200);

                        if (stravaRouteInfos != null && stravaRouteInfos.size() > 0) {

                            // The reset happens only when the response carries routes, so a first
                            // page that comes back empty keeps the rows already shown.
                            if (pageNum == 1) {
                                stravaRouteAdapter.hasImportList.clear();
                                stravaRouteAdapter.selectList.clear();
                                isSelAll = false;
                                ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                                stravaRouteInfoList.clear();
                            }
                            pageNum++;
                            stravaRouteInfoList.addAll(stravaRouteInfos);
                            stravaRouteAdapter.setList(stravaRouteInfoList);
                        }
                        // Called for every page, including empty ones; getExistList returns
                        // without a request when the page has no routes.
                        getExistList(stravaRouteInfos);
                        updateSelectState();

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        updateSelectState();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Asks the server which of this page's route ids were already imported, and marks the returned
     * ids so their rows cannot be selected. Failures are ignored and leave the rows selectable.
     */
    private void getExistList(List<StravaRouteInfo> stravaRouteInfos) {
        if (stravaRouteInfos != null && stravaRouteInfos.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (StravaRouteInfo info : stravaRouteInfos) {
                stringBuilder.append(info.getId()).append(",");
            }
            // Drops the trailing comma; ids 11, 22 and 33 give "11,22,33". The list is non-empty
            // here, so the length is at least 2.
            stringBuilder.setLength(stringBuilder.length() - 1);
            ExistRouteRequest existRouteRequest = new ExistRouteRequest();
            existRouteRequest.setSession(getSession());
            // Source value 4 matches the one sent by addRoute, so the check looks up routes
            // imported by this screen.
            existRouteRequest.setSource(4);
            existRouteRequest.setThirdPartyId(stringBuilder.toString());
            RetrofitUtils.getApiUrl().selectRouteExist(existRouteRequest).compose(observableToMain()).subscribe(new MyObserver<List<String>>() {
                @Override
                public void onSuccess(List<String> data) {
                    if (data != null && data.size() > 0) {
                        for (String s : data) {
                            // Skips ids already marked so repeated pages or refreshes do not add
                            // duplicates.
                            if (stravaRouteAdapter.hasImportList.contains(s)) {
                                continue;
                            }
                            stravaRouteAdapter.hasImportList.add(s);
                        }
                        stravaRouteAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFailure(int code, int errorCode) {

                }
            });
        }
    }

    /**
     * Starts an import only when something is selected. The dialog cannot be cancelled because the
     * chain must run to its end to reset the counters.
     */
    private void importGpx() {
        logMsg("selectList==" + stravaRouteAdapter.selectList.size());
        if (stravaRouteAdapter.selectList.size() > 0) {
            showNoCancelLoadingDialog();
            getAliToken();

        }
    }

    /**
     * Fetches temporary storage credentials, stores them in the fields and starts the per-route
     * chain from index 0. A reply without the expected JSON keys throws, and that path, like a
     * request failure, shows the all-failed dialog.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("credentials");
                    aLiToken = jsonObject2.getString("securityToken");
                    accessKeySecret = jsonObject2.getString("accessKeySecret");
                    accessKeyId = jsonObject2.getString("accessKeyId");
                    uploadIndex = 0;
                    uploadFailCount = 0;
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
     * Drives the import one route at a time. Each route's last callback increments uploadIndex,
     * increments uploadFailCount on failure, and calls back here, so only one route is in flight.
     * When the index passes the end, the result dialog is chosen and the selection and counters
     * are reset.
     */
    private void uploadOneByOne() {
        if (stravaRouteAdapter.selectList.size() > 0) {
            logMsg("uploadIndex==" + uploadIndex);
            logMsg("selectList==" + stravaRouteAdapter.selectList.size());
            if (uploadIndex < stravaRouteAdapter.selectList.size()) {
                getGpxFile(stravaRouteAdapter.selectList.get(uploadIndex));
            } else {
                if (uploadFailCount == 0) {
                    hideLoadingDialog();
                    stravaRouteAdapter.selectList.clear();
                    isSelAll = false;
                    ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                    stravaRouteAdapter.notifyDataSetChanged();
                    showCommonTipDialog();
                    updateSelectState();
                    uploadIndex = 0;
                    uploadFailCount = 0;
                } else {
                    hideLoadingDialog();
                    // With 3 selected, 3 failures gives the all-failed dialog and 1 failure gives
                    // the partial-failure dialog.
                    if (uploadFailCount == stravaRouteAdapter.selectList.size()) {
                        showAllFailDialog();

                    } else {
                        showFailDialog();
                    }
                    isSelAll = false;
                    stravaRouteAdapter.selectList.clear();
                    ivSelectAll.setImageResource(R.drawable.ic_check_route_normal);
                    stravaRouteAdapter.notifyDataSetChanged();
                    updateSelectState();
                    uploadIndex = 0;
                    uploadFailCount = 0;
                }
            }

        }
    }

    /**
     * Downloads one route's GPX using the token from a fresh read of the authorization row and
     * writes it under the user's external files folder. It then hands the file to uploadALiOSS; a
     * missing row, write error or request error counts as a failure and moves to the next route.
     */
    private void getGpxFile(StravaRouteInfo stravaRouteInfo) {
        AuthorEntity authorEntity = DbUtils.queryAuthorEntity(getUserId_2(), 1);
        if (authorEntity == null) {
            uploadIndex++;
            uploadFailCount++;
           uploadOneByOne();
            return;
        }
        String token = authorEntity.getToken();
        RetrofitUtils.getApiUrl().getStravaRouteFile(stravaRouteInfo.getId(), token).compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                String rootPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "Strava" + File.separator;
                                // The file is named by route id, so importing the same route again
                                // overwrites the earlier download.
                                String filePath = rootPath + stravaRouteInfo.getId() + ".gpx";
                                FileUtil.writeFile(filePath, responseBody.string());
                                //获取文件内容 上传到阿里云：
                                uploadALiOSS(filePath, stravaRouteInfo);
                            } catch (Exception e) {
                               e.printStackTrace();
                                uploadIndex++;
                                uploadFailCount++;
                               uploadOneByOne();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                       e.printStackTrace();
                        uploadIndex++;
                        uploadFailCount++;
                       uploadOneByOne();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On the IO thread, rebuilds the downloaded GPX as a simplified point list, overwrites the
     * file with it and uploads it to object storage. The object URL, or an empty string on any
     * exception, is handed to the UI thread, which either continues with pairXml or records a
     * failure.
     */
    private void uploadALiOSS(String filePath, StravaRouteInfo stravaRouteInfo) {

        doTask(new Task<String>() {
            @Override
            public void doOnIOThread() {
                try {

                    PairXmlResult pairXmlResult = XmlUtils.pareXml(filePath);
                    List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                    List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();
                    List<String> roadList = pairXmlResult.getRoadList();
                    List<PointInfo> pointInfoList = new ArrayList<>();
                    for (int i = 0; i < gpsLatLngList.size(); i++) {
                        PointInfo pointInfo = new PointInfo();
                        pointInfo.setLat(gpsLatLngList.get(i).latitude);
                        pointInfo.setLng(gpsLatLngList.get(i).longitude);
                        // Elevation and road name are paired with points by index and only where
                        // those lists are long enough; with 5 points and 3 elevations, the last 2
                        // points get no elevation.
                        if (i < elevationResponseList.size()) {
                            pointInfo.setEle(elevationResponseList.get(i).getElevation());
                        }

                        if (i < roadList.size()) {
                            pointInfo.setRoadName(roadList.get(i));
                        }

                        pointInfoList.add(pointInfo);
                    }
                List<PointInfo> pointInfoList1 = DouglasPeuckerUtil.dealData(pointInfoList);
                // The simplified points replace the downloaded file in place, so the uploaded
                // object and pairXml's later parse both see the reduced track.
                XmlUtils.createXml(filePath, pointInfoList1);
                OSSStsTokenCredentialProvider ossStsTokenCredentialProvider =
                        new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, aLiToken);

                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数

                OSS oss = new OSSClient(getContext().getApplicationContext(), Constant.endpoint, ossStsTokenCredentialProvider);
                // The key nests under the user id and the current day, and appends the millisecond
                // clock after the user id so two uploads by the same user get different names.
                String key = "route/" + getUserId_2() + "/"+ DateUtils.dateToString(new Date(),"yyyyMMdd")+"/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                // 构造上传请求。
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, key, filePath);

               oss.putObject(put);
                // The stored plan URL is built from the bucket and key without a request, after
                // putObject has returned.
                String ossUrl = oss.presignPublicObjectURL(Constant.bucketName,key);
                setT(ossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }

            }

            @Override
            public void doOnUIThread(String s) {
                if (TextUtils.isEmpty(s)) {
                    uploadIndex++;
                    uploadFailCount++;
                   uploadOneByOne();
                } else {
                //开始上传数据
                    pairXml(s, filePath, stravaRouteInfo);
                }
            }

        });
    }

    /**
     * Re-parses the simplified file on the IO thread to compute total rise, average up slope and
     * altitude range, then calls addRoute with them and the start point. Any exception is turned
     * into a failed item on the UI thread.
     */
    private void pairXml(String ossUrl, String filePath, StravaRouteInfo stravaRouteInfo) {

        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                try {
                    PairXmlResult pairXmlResult = XmlUtils.pareXml(filePath);
                    List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                    List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();
                    double sumDistance = 0;
                    List<Double> elevationList2 = new ArrayList<>();
                    List<double[]> allRouteDatas = new ArrayList<>();
                    // Distance and elevation rows are built only when every point has an
                    // elevation; otherwise the rise is computed from an empty list and both
                    // altitudes stay 0.
                    if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                        for (int i = 0; i < elevationResponseList.size(); i++) {
                            // Row layout is cumulative distance, elevation, latitude, longitude;
                            // the first row's distance is 0 and each later row adds the span from
                            // the previous point.
                            double[] allRouteData = new double[4];
                            if (i != 0) {
                                sumDistance += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                                        gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                                allRouteData[1] = elevationResponseList.get(i).getElevation();
                                allRouteData[0] = sumDistance;
                            } else {
                                allRouteData[1] = elevationResponseList.get(i).getElevation();
                                allRouteData[0] = 0;
                            }
                            allRouteData[2] = gpsLatLngList.get(i).latitude;
                            allRouteData[3] = gpsLatLngList.get(i).longitude;
                            allRouteDatas.add(allRouteData);
                            elevationList2.add(elevationResponseList.get(i).getElevation());

                        }
                    }

                    double sumRise = AppUtils.getSumRise(allRouteDatas);
                    double avgUpSlope = 0;
                    if (sumRise != 0) {
                        // Rise divided by the route's own distance, as a percentage; 150 rise over
                        // 10000 distance gives 1.5, rounded half-up to one decimal below.
                        avgUpSlope = sumRise / stravaRouteInfo.getDistance() * 100;
                    }
                    BigDecimal b = new BigDecimal(String.valueOf(avgUpSlope));
                    double avgUpSlope2 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double maxAltitude = 0;
                    double minAltitude = 0;
                    if (elevationList2.size() > 0) {
                        double min = Collections.min(elevationList2);
                        double max = Collections.max(elevationList2);
                        // The altitude extremes are rounded half-up to whole values, so 123.5
                        // becomes 124.
                        maxAltitude = new BigDecimal(String.valueOf(max)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                        minAltitude = new BigDecimal(String.valueOf(min)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    // An empty track makes get(0) throw, and the catch below turns that into a
                    // failed item.
                    double lat = gpsLatLngList.get(0).getLatitude();
                    double lng = gpsLatLngList.get(0).getLongitude();

                    addRoute(String.valueOf(stravaRouteInfo.getId()), ossUrl, stravaRouteInfo.getName(),
                        stravaRouteInfo.getElevation_gain(), avgUpSlope2, stravaRouteInfo.getDistance(), maxAltitude, minAltitude,
                            lat, lng, gpsLatLngList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Counters and the next step run on the UI thread, like every other failure
                    // path in the chain.
                    runOnUiThread(() -> {
                        uploadIndex++;
                        uploadFailCount++;
                        uploadOneByOne();
                    });
                }

            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });

    }

    /**
     * Builds and sends the add-route request for one route. It encodes a sampled copy of the track
     * as pipe-separated "lat,lon" pairs and fills fixed values for the fields this screen does not
     * derive. On success it marks the id imported; on failure it counts one failure; either way it
     * advances the chain.
     */
    private void addRoute(String thirdPartyId, String ossUrl, String name, double ascent, double avgUpSlope, double distance,
                          double maxAltitude, double minAltitude, double startLat, double startLon, List<LatLngBean> gpsLatLngList) {
        List<LatLngBean> list = AppUtils.samplingLatLngImport(gpsLatLngList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            double lat = list.get(i).latitude;
            double lon = list.get(i).longitude;
            sb.append(lat);
            sb.append(",");
            sb.append(lon);
            sb.append("|");
        }
        // Removes the trailing pipe; two points give "30.1,120.2|30.3,120.4".
        String latLonList = sb.substring(0, sb.length() - 1);
        List<MarkPoint> markPoints = new ArrayList<>();
        AddRouteRequest request = new AddRouteRequest();
        request.setAscent(ascent);//升
        // The slope passed in is multiplied by 100 at one decimal, so 1.5 is sent as 150.0.
        request.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100d, 1));  //平均坡度
        request.setDesc("");//路线描述
        request.setDescent(0.0d);//降
        // Cast to int truncates the fraction, so 1234.9 is sent as 1234.
        request.setDistance((int) distance);//米
        request.setHeat(1);//路线热度
        request.setLatLonList(latLonList); //经纬度
        request.setMaxAltitude(String.valueOf(maxAltitude));//最高海拔
        request.setMinAltitude(String.valueOf(minAltitude));//最低海拔
        request.setName(name);//路线名称
        request.setOpenStatus(0);//开放状态
        request.setRidingType(1);//路线类型
        request.setBikeRecommend(1);
        request.setAddress("");
        request.setPlanUrl(ossUrl);//oss
        request.setRouteType(2);//gpx
        request.setSession(getSession());//session
        request.setSource(4);//来源，strava
        request.setStartLatLon("");
        request.setStartLat(String.valueOf(startLat));
        request.setStartLon(String.valueOf(startLon));
        request.setTimeZone(DateUtils.getTimeZone());
        request.setMarkPointsList(markPoints);
        request.setMapType("2");
        request.setThirdPartyId(thirdPartyId);
        RetrofitUtils.getApiUrl().addRoute402(request).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo data) {
                // Marking the id makes its row unselectable without reloading the page; the
                // selection itself is cleared only when the run ends.
                stravaRouteAdapter.hasImportList.add(thirdPartyId);
                stravaRouteAdapter.notifyDataSetChanged();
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
     * Shown when every selected route imported; confirming opens the route management screen.
     */
    private void showCommonTipDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_ok));
        commonTipDialog.getTvConfirm().setOnClickListener(v -> {
            commonTipDialog.dismiss();
            jumpPage(RouteManageActivity.class);
        });
        commonTipDialog.show();
    }

    /**
     * Partial-failure dialog; confirming also opens the route management screen so the imported
     * routes can be seen.
     */
    private void showFailDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_fail_1));
        commonTipDialog.getTvConfirm().setOnClickListener(v -> {
            commonTipDialog.dismiss();
            jumpPage(RouteManageActivity.class);
        });
        commonTipDialog.show();
    }

    /**
     * All-failed dialog; confirming only dismisses it and leaves the user on this list.
     */
    private void showAllFailDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.import_route_fail_2));
        commonTipDialog.setNoClose();
        commonTipDialog.setConfirmText();
        commonTipDialog.getTvConfirm().setOnClickListener(v -> {
            commonTipDialog.dismiss();
        });
        commonTipDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvImport = findViewById(R.id.tv_import);
        srContent = findViewById(R.id.sr_content);
        viewSelectAll = findViewById(R.id.view_select_all);
        ivSelectAll = findViewById(R.id.iv_select_all);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent dialog is kept in the field, so that is the one closed when the
        // screen is destroyed.
        closeDialogSafety(commonTipDialog);
    }
}
