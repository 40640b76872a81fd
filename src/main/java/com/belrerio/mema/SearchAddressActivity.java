/*
 * Lets the user type a place name, looks it up with either the AMap POI web service or Mapbox
 * place search depending on the mapType intent extra, and returns the tapped result to the caller.
 * onCreate binds views and wires the adapter and a text watcher. It also starts a one-time reverse
 * geocode of the current location, whose city is stored in cityName and later narrows AMap
 * searches. Every text change runs the chosen search, parses the JSON into SearchAddress items and
 * replaces the list. Tapping an item sends it back as the "address" extra with RESULT_OK and
 * closes the activity.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.SearchAddressAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SearchAddress;
import com.belrerio.mema.customview.CommonTitleView;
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

public class SearchAddressActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private EditText etSearch;
    private RelativeLayout viewSearch;
    private RecyclerView rvContent;
    private SearchAddressAdapter searchAddressAdapter;

    /**
     * Read once from the launching intent; a missing extra gives 0, which takes the AMap branch.
     */
    private int mapType;
    /**
     * City from the reverse geocode in getCityName; stays null until that response parses, so
     * searches made before then pass null as the city.
     */
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        // Must run before anything touches ctvTitle, rvContent or etSearch, since those fields are
        // null until findViewById fills them.
        initView();
        ctvTitle.setBackClick(this);
        mapType = getIntent().getIntExtra("mapType", 0);
        searchAddressAdapter = new SearchAddressAdapter(R.layout.item_search_address);
        searchAddressAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Item at the tapped position in whichever list the last setList supplied.
                SearchAddress searchAddress = searchAddressAdapter.getItem(position);
                Intent intent = new Intent();
                // The caller reads the chosen SearchAddress under the key "address"; this putExtra
                // overload compiles only because the bean is Serializable or Parcelable.
                intent.putExtra("address", searchAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(searchAddressAdapter);
        // Each change to the field's text sends a new request, and the list shows whichever
        // response is handled last.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // map type 1 searches Mapbox places, otherwise AMap POIs
                if (mapType == 1) {
                    searchMapBoxPlaces();
                } else {
                    searchAddress();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Started once per creation while the user may already be typing, so the first AMap
        // searches can go out before cityName is known.
        getCityName();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void searchAddress() {
        String keywords = etSearch.getText().toString();
        // Empty text returns early without clearing the adapter, so results from the previous
        // query stay visible after the field is erased.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        RetrofitUtils.getApiUrl()
                .getAMapPoi(Constant.a_map_web_key, keywords, cityName)
                .compose(this.<ResponseBody>observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody poiBody) {
                        try {
                            // string() consumes the body, so it is read once here and parsed from
                            // jsonStr.
                            String jsonStr = poiBody.string();
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String infocode = jsonObject.getString("infocode");
                            // Only a response whose infocode is exactly "10000" is parsed; any
                            // other value leaves the current list untouched.
                            if ("10000".equals(infocode)) {
                                JSONArray poisJsonArray = jsonObject.getJSONArray("pois");
                                List<SearchAddress> searchAddressList = new ArrayList<>();
                                for (int i = 0; i < poisJsonArray.length(); i++) {
                                    JSONObject json = poisJsonArray.getJSONObject(i);
                                    //地名
                                    String name = json.getString("name");
                                    //经纬度
                                    String location = json.getString("location");
                                    //省
                                    String province = json.getString("pname");
                                    //区
                                    String district = json.getString("adname");
                                    //市
                                    String city = json.getString("cityname");
                                    //具体地址
                                    String address = json.getString("address");

                                    SearchAddress searchAddress = new SearchAddress();
                                    searchAddress.setName(name);
                                    searchAddress.setCity(city);
                                    // Concatenated with no separators, e.g. pname "A", cityname
                                    // "B", adname "C" and address "D" give "ABCD".
                                    searchAddress.setAddress(province + city + district + address);
                                    // location holds longitude then latitude, e.g. "116.4,39.9"
                                    // yields lon "116.4" and lat "39.9"; a value without a comma
                                    // throws an index error that the catch below swallows,
                                    // discarding the whole batch.
                                    String[] split = location.split(",");
                                    String lon = split[0];
                                    String lat = split[1];
                                    searchAddress.setLon(lon);
                                    searchAddress.setLat(lat);
                                    searchAddress.setProvince(province);
                                    searchAddressList.add(searchAddress);
                                }

                                // Replaces the adapter contents only after every POI has parsed; a
                                // missing key in any entry throws and skips this call.
                                searchAddressAdapter.setList(searchAddressList);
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

    private void getCityName() {
        // Takes the location currently held by LocationHelper and passes its latitude and
        // longitude through GPSUtil.gps84_To_Gcj02.
        double[] doubles = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
        // Joins the second element before the first, e.g. a result of {39.9, 116.4} becomes
        // "116.4,39.9", the same order the POI parser reads back from location strings.
        String input = doubles[1] + "," + doubles[0];
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, input, "all")
                .compose(this.<ResponseBody>observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            // Any missing level or key throws and is caught, leaving cityName
                            // unchanged.
                            cityName = addressComponent.getString("city");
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

    private void searchMapBoxPlaces() {
        String keywords = etSearch.getText().toString();
        // Same empty-text guard as searchAddress, keeping the old results on screen.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        RetrofitUtils.getApiUrl()
                .getMapBoxPlaces(keywords, "ip", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(this.<ResponseBody>observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string();
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // Unlike the AMap path there is no status check: any body with a
                            // features array is parsed.
                            JSONArray featuresJsonArray = jsonObject.getJSONArray("features");
                            List<SearchAddress> searchAddressList = new ArrayList<>();
                            for (int i = 0; i < featuresJsonArray.length(); i++) {
                                JSONObject json = featuresJsonArray.getJSONObject(i);
                                String text = json.getString("text");
                                String address = json.getString("place_name");
                                JSONObject geometry = json.getJSONObject("geometry");
                                JSONArray coordinatesJSONArray = geometry.getJSONArray("coordinates");
                                SearchAddress searchAddress = new SearchAddress();
                                // The feature's text serves as both name and city, and province is
                                // never set on this path.
                                searchAddress.setCity(text);
                                searchAddress.setName(text);
                                searchAddress.setAddress(address);
                                // GeoJSON coordinates list longitude first, so index 0 is lon and
                                // index 1 is lat; the doubles become strings, e.g. 2.35 gives
                                // "2.35".
                                searchAddress.setLon(String.valueOf(coordinatesJSONArray.getDouble(0)));
                                searchAddress.setLat(String.valueOf(coordinatesJSONArray.getDouble(1)));
                                searchAddressList.add(searchAddress);
                            }
                            // Replaces the list even when features is empty, so a query with no
                            // matches clears the previous results.
                            searchAddressAdapter.setList(searchAddressList);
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
     * Binds the layout's views into fields; called from onCreate right after setContentView,
     * because the ids only resolve once that layout is inflated.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewSearch = findViewById(R.id.view_search);
        etSearch = findViewById(R.id.et_search);
        rvContent = findViewById(R.id.rv_content);
    }
}
