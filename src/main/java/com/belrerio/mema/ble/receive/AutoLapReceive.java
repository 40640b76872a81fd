/*
 * Decodes auto-lap packets into an AutoLapSetting and posts it to the device view model. When the
 * packet also carries coordinates, the fixed-point values are converted to degrees and
 * reverse-geocoded. The lookup uses AMap after converting WGS-84 to GCJ-02 when Constant.isChinese
 * is set, and Mapbox otherwise. A successful lookup stores the first result's name on the current
 * device, saves it to the database and posts a GetLapAddressEvent.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoLapReceive extends BaseA002ExReceive {
    public AutoLapReceive() {
        super(0x04, 0x0f);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int state_byte = bytes[3] & 0xff;
        // Bit 7 of byte 3 is the on/off state; the type comes from the bits that AppUtils.getBits
        // selects with arguments 4 and 3.
        int state = (state_byte & 0x80) >> 7;
        int type = AppUtils.getBits( bytes[3], 4, 3);
        int dis = 0;
        int time = 0;
        // Time and distance are read only from packets of at least 12 bytes, each as a big-endian
        // 32-bit value; shorter packets leave both at 0.
        if (bytes.length >= 12) {
            time = ((bytes[4] & 0xff) << 24) | (bytes[5] & 0xff) << 16 | (bytes[6] & 0xff) << 8 | (bytes[7] & 0xff);
            dis = ((bytes[8] & 0xff) << 24) | (bytes[9] & 0xff) << 16 | (bytes[10] & 0xff) << 8 | (bytes[11] & 0xff);
        }

        // -1 marks the coordinates as absent. Packets shorter than 20 bytes keep it, and a decoded
        // value of exactly -1 on either axis is also treated as absent.
        int lng = -1;
        int lat = -1;
        if (bytes.length >= 20) {
           lng = ((bytes[12] & 0xff) << 24) | (bytes[13] & 0xff) << 16 | (bytes[14] & 0xff) << 8 | (bytes[15] & 0xff);
           lat = ((bytes[16] & 0xff) << 24) | (bytes[17] & 0xff) << 16 | (bytes[18] & 0xff) << 8 | (bytes[19] & 0xff);
        }
        AutoLapSetting autoLapSetting = new AutoLapSetting();
        autoLapSetting.setState(state);
        autoLapSetting.setType(type);
        autoLapSetting.setTime(time);
        autoLapSetting.setDistance(dis);
        autoLapSetting.setLat(lat);
        autoLapSetting.setLng(lng);
        // The setting is posted before any address lookup, so observers see the lap data even when
        // geocoding fails or never returns.
        getDeviceViewModel().getAutoLap().postValue(autoLapSetting);
        logMsg(autoLapSetting.toString());
        if (lat != -1 && lng != -1){
            if (Constant.isChinese){
                // Coordinates arrive in units of 1e-7 degrees, so a raw 311234567 becomes
                // 31.1234567.
                double lat_1 = (double) lat * 0.0000001d;
                double lng_1 = (double) lng * 0.0000001d;

                logMsg("lat==" + lat_1);
                logMsg("lng==" + lng_1);

                // latlng[0] is the converted latitude and latlng[1] the converted longitude,
                // matching the argument order passed in.
                double[] latlng = GPSUtil.gps84_To_Gcj02(lat_1, lng_1);
                
                logMsg("convert lat==" + latlng[0]);
                logMsg("convert lng==" + latlng[1]);
                
                getAddress(latlng[0], latlng[1]);
            }else {
                double lat_1 = (double) lat * 0.0000001d;
                double lng_1 = (double) lng * 0.0000001d;

                logMsg("lat==" + lat_1);
                logMsg("lng==" + lng_1);
                getAddressByMapbox(lat_1, lng_1);
            }
        }

    }

    private void getAddress(double lat, double lng) {
        // The query string puts longitude before latitude.
        String latLng = lng + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLng, "all").compose(RxHelper.observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // Any failure reading the body or finding regeocode.pois is caught here, so
                    // the device address stays unchanged; an empty pois array is skipped without
                    // error.
                    JSONObject object = new JSONObject(responseBody.string());
                    JSONObject jsonObject = object.getJSONObject("regeocode");
                    JSONArray jsonArray = jsonObject.getJSONArray("pois");
                    if (jsonArray.length() > 0){
                        JSONObject ob = jsonArray.getJSONObject(0);
                        String address = ob.getString("name");
                        // The address is stored, saved and announced only while a current device
                        // is set, so a result that arrives after disconnect is dropped.
                        if (DeviceController.getInstance().getCurrentDevice() != null){
                           DeviceController.getInstance().getCurrentDevice().setLapAddress(address);
                           DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                           GetLapAddressEvent event = new GetLapAddressEvent();
                           event.setContent(address);
                           EventBus.getDefault().post(event);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, and no address is set for this lap.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Mirrors getAddress for the Mapbox geocoder, with the result name read from features[0].text
     * instead of the AMap pois path.
     */
    private void getAddressByMapbox(double lat, double lng){
        // Longitude comes first here too, the order Mapbox expects for reverse-geocoding
        // coordinates.
        String latLng = lng + "," + lat;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(latLng, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN", "en").compose(RxHelper.observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody.string());
                    JSONArray jsonArray = object.getJSONArray("features");
                    if (jsonArray.length() > 0){
                        JSONObject ob = jsonArray.getJSONObject(0);
                        String address = ob.getString("text");
                        if (DeviceController.getInstance().getCurrentDevice() != null){
                            DeviceController.getInstance().getCurrentDevice().setLapAddress(address);
                            DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                            GetLapAddressEvent event = new GetLapAddressEvent();
                            event.setContent(address);
                            EventBus.getDefault().post(event);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Failures are swallowed as in getAddress, leaving the previous lap address in place.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
