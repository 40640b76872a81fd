/*
 * Lets the user search for a place and returns the chosen one to the caller with RESULT_OK, as the
 * "content", "lat" and "lng" extras. The intent's "mapType" picks the provider: 0 queries the AMap
 * POI endpoint and any other value the Mapbox places endpoint. The same value also scopes the
 * cached history that loadSearchCache reads. Every edit in etSearch reaches onTextChanged, which
 * cancels the pending request through the shared searchDisposable and then either fires a new
 * search or, for blank text, shows the history. All three paths rewrite the same poiSearchInfoList
 * behind the adapter, and an empty outcome appears as one row with 9999 coordinates, which item
 * clicks ignore.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.PoiSearchAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PoiSearchInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.LocationHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @decribe：地点搜索
 */

public class PoiSearchActivity extends BaseActivity implements TextWatcher {
    //搜索框
    private EditText etSearch;
    //取消
    private TextView tvCancel;
    //内容
    private RecyclerView rvContent;
    //搜索记录
    private MediumBoldTextView tvSearchRecord;
    //搜索数据集合
    private List<PoiSearchInfo> poiSearchInfoList;
    //adapter
    private PoiSearchAdapter poiSearchAdapter;
    //标题栏
    private LinearLayout ctvTitle;
    //地图类型 0-高德地图 1-mapBox地图
    private int mapType;
    //当前进行中的搜索请求
    private Disposable searchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        initView();
        //高德地图和mapBox的返回数据不同
        mapType = getIntent().getIntExtra("mapType", 0);
        // Every later update clears and refills this same list in place, then calls
        // notifyDataSetChanged on the adapter built from it.
        poiSearchInfoList = new ArrayList<>();
        poiSearchAdapter = new PoiSearchAdapter(R.layout.item_poi_search, poiSearchInfoList);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        poiSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getLat returns a boxed Double; a null, or the 9999 value that marks a "no result"
            // row, makes the tap do nothing, so only real places are sent back to the caller.
            Double lat = poiSearchInfoList.get(position).getLat();
            if (lat != null && lat != 9999) {
                Intent intent = new Intent();
                intent.putExtra("content", poiSearchInfoList.get(position).getContent());
                intent.putExtra("lat", poiSearchInfoList.get(position).getLat());
                intent.putExtra("lng", poiSearchInfoList.get(position).getLon());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.setAdapter(poiSearchAdapter);

        tvCancel.setOnClickListener(v -> finish());

        // Registered only after the list and the adapter exist, because onTextChanged writes into
        // both.
        etSearch.addTextChangedListener(this);

        //加载搜索缓存
        loadSearchCache();
        //获取城市
        getCityName();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    /**
     * 设置搜索缓存
     */
    private void loadSearchCache() {
        // Rebuilds the list from the database rows for the current user (getUserId_2) and mapType,
        // in the order querySearchCache returns them. For example, two cached places give two
        // rows, and none gives the single no-result row. Both branches mark the adapter as local
        // history and show the record label, which the network searches hide again.
        poiSearchInfoList.clear();
        List<SearchCacheEntity> searchCacheEntityList = DbUtils.querySearchCache(getUserId_2(), mapType);
        if (searchCacheEntityList.size() == 0) {
            PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
            poiSearchInfo.setContent(getResString(R.string.no_result));
            poiSearchInfo.setLat(9999d);
            poiSearchInfo.setLon(9999d);
            poiSearchInfoList.add(poiSearchInfo);
            poiSearchAdapter.setLocalHistory(true);
            poiSearchAdapter.notifyDataSetChanged();
            tvSearchRecord.setVisibility(View.VISIBLE);
        } else {
            for (SearchCacheEntity searchCacheEntity : searchCacheEntityList) {
                PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
                poiSearchInfo.setContent(searchCacheEntity.getContent());
                poiSearchInfo.setLat(searchCacheEntity.getLat());
                poiSearchInfo.setLon(searchCacheEntity.getLon());
                poiSearchInfoList.add(poiSearchInfo);
            }
            poiSearchAdapter.setLocalHistory(true);
            poiSearchAdapter.notifyDataSetChanged();
            tvSearchRecord.setVisibility(View.VISIBLE);
        }
    }

    private String cityName;

    /**
     * 获取当前城市名字
     */
    private void getCityName() {
        // Runs only when Constant.isChinese is true; otherwise cityName stays null and searchAdr
        // sends null as its city.
        if (Constant.isChinese) {
            double[] doubles = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
            // The converted pair is written second element first, so an array {a, b} becomes
            // "b,a", the same longitude-first order in which searchAdr reads the location strings
            // from AMap.
            String location = doubles[1] + "," + doubles[0];
            RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // Reads regeocode.addressComponent.city from the reverse-geocoding
                                // reply; a missing key or malformed body throws into the catch,
                                // which only prints the stack trace and leaves cityName unchanged.
                                JSONObject jsonObject1 = new JSONObject(responseBody.string());
                                JSONObject responseJson = jsonObject1.getJSONObject("regeocode");
                                JSONObject jsonObject = responseJson.getJSONObject("addressComponent");
                                cityName = jsonObject.getString("city");
                            } catch (Exception e) {
                                e.printStackTrace();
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
    }

    private void initView() {
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        rvContent = findViewById(R.id.rv_content);
        tvSearchRecord = findViewById(R.id.tv_search_record);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so input made only of spaces counts as empty and shows the history instead of
        // sending a query.
        String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            // Disposing the previous request stops its onNext from running, so an older, slower
            // reply cannot overwrite the results for newer text; the new request stores its own
            // Disposable in onSubscribe.
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            if (mapType == 0) {
                searchAdr(newText);
            }else {
                searchMapBoxPlaces(newText);
            }
        } else {
            //加载搜索缓存
            loadSearchCache();
        }
    }

    /**
     * 搜索地点
     *
     * @param newText
     */
    private void searchAdr(String newText) {
        RetrofitUtils.getApiUrl().getAMapPoi(Constant.a_map_web_key, newText, cityName)
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved so that the next onTextChanged can cancel this request.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The box may have been cleared while the request was in flight; the
                            // reply is then dropped and the history shown. This check uses the
                            // untrimmed text, so a box holding only spaces still goes on to
                            // parsing.
                            if (TextUtils.isEmpty(etSearch.getText().toString())) {
                                loadSearchCache();
                            } else {
                                JSONObject jsonObject = new JSONObject(responseBody.string());
                                String infocode = jsonObject.getString("infocode");
                                // Only a reply whose infocode equals "10000" changes the list; any
                                // other reply leaves the previous rows on screen.
                                if ("10000".equals(infocode)) {
                                    poiSearchInfoList.clear();
                                    JSONArray pois = jsonObject.getJSONArray("pois");
                                    if (pois.length() == 0) {
                                        PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
                                        poiSearchInfo.setContent(getResString(R.string.no_result));
                                        poiSearchInfo.setLat(9999d);
                                        poiSearchInfo.setLon(9999d);
                                        poiSearchInfoList.add(poiSearchInfo);
                                        poiSearchAdapter.setLocalHistory(false);
                                        poiSearchAdapter.notifyDataSetChanged();
                                        tvSearchRecord.setVisibility(View.GONE);
                                    } else {
                                        // An entry that fails to parse throws out of the loop into
                                        // the catch after the list was cleared and partly
                                        // refilled, so notifyDataSetChanged below is skipped for
                                        // that reply.
                                        for (int i = 0; i < pois.length(); i++) {
                                            JSONObject poi = pois.getJSONObject(i);
                                            String name = poi.getString("name");
                                            String location = poi.getString("location");
                                            // Parsed as longitude then latitude: for
                                            // "116.40,39.90", split[0] gives lng 116.40 and
                                            // split[1] gives lat 39.90.
                                            String[] split = location.split(",");
                                            double lat = Double.parseDouble(split[1]);
                                            double lng = Double.parseDouble(split[0]);
                                            PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
                                            poiSearchInfo.setContent(name);
                                            poiSearchInfo.setLat(lat);
                                            poiSearchInfo.setLon(lng);
                                            poiSearchInfoList.add(poiSearchInfo);
                                        }
                                        poiSearchAdapter.setLocalHistory(false);
                                        poiSearchAdapter.notifyDataSetChanged();
                                        tvSearchRecord.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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

    /**
     * 地点搜索 mapBox
     *
     * @param newText
     */
    private void searchMapBoxPlaces(String newText) {
        RetrofitUtils.getApiUrl().getMapBoxPlaces(newText,
                        "ip",
                        "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Same guard as in searchAdr: if the box was emptied while waiting,
                            // the history is shown instead of this reply.
                            if (TextUtils.isEmpty(etSearch.getText().toString())) {
                                loadSearchCache();
                            } else {
                                JSONObject jsonObject = new JSONObject(responseBody.string());
                                JSONArray features = jsonObject.getJSONArray("features");
                                // There is no status check here, unlike searchAdr. The list is
                                // cleared once the features array parses, and a reply without that
                                // array throws into the catch before anything is cleared.
                                poiSearchInfoList.clear();
                                if (features.length() == 0) {
                                    PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
                                    poiSearchInfo.setContent(getResString(R.string.no_result));
                                    poiSearchInfo.setLat(9999d);
                                    poiSearchInfo.setLon(9999d);
                                    poiSearchInfoList.add(poiSearchInfo);
                                    poiSearchAdapter.setLocalHistory(false);
                                    poiSearchAdapter.notifyDataSetChanged();
                                    tvSearchRecord.setVisibility(View.GONE);
                                } else {
                                    for (int i = 0; i < features.length(); i++) {
                                        JSONObject item = features.getJSONObject(i);
                                        String name = item.getString("text");
                                        PoiSearchInfo poiSearchInfo = new PoiSearchInfo();
                                        poiSearchInfo.setContent(name);
                                        JSONObject geometry = item.getJSONObject("geometry");
                                        JSONArray coordinates = geometry.getJSONArray("coordinates");
                                        // Mapbox coordinates follow GeoJSON, which puts longitude
                                        // at index 0 and latitude at index 1.
                                        double lng = coordinates.getDouble(0);
                                        double lat = coordinates.getDouble(1);
                                        poiSearchInfo.setLon(lng);
                                        poiSearchInfo.setLat(lat);
                                        poiSearchInfoList.add(poiSearchInfo);
                                    }
                                    poiSearchAdapter.setLocalHistory(false);
                                    poiSearchAdapter.notifyDataSetChanged();
                                    tvSearchRecord.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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


    /**
     * Required by TextWatcher; all handling happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch, including taps on results and on cancel, then
        // dispatches normally so the touch still reaches its view.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }


}
