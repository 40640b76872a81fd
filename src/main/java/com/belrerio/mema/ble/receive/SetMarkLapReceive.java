/*
 * Handles a device packet that marks or deletes a lap point. It reads a state bit and two
 * coordinates, writes the coordinates into the current auto-lap setting, and posts a MarkLapEvent.
 * When both coordinates are present, it clears the device's stored lap address and starts a
 * reverse-geocoding request. AMap is used after a WGS-84 to GCJ-02 conversion when
 * Constant.isChinese is set, and Mapbox otherwise. Each lookup's callback stores the first place
 * name on the current device, saves it with DbUtils and posts a GetLapAddressEvent.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.eventbus.MarkLapEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetMarkLapReceive extends BaseA008ExReceive {

    public SetMarkLapReceive() {
        super(0x05, 0x01);
    }

    /**
     * State is the top bit of byte 2, so 0x80 gives 1 and 0x7F gives 0.
     */
    @Override
    public void parsePacket(byte[] value) {
        //0x01 标记圈点 当前点有位置信息
        // 0x00 删除圈点 坐标数据为空
        int state = (value[2] >> 7) & 0x01;
        logMsg("SetMarkLapReceive state==" + state);

        // Bytes 3 to 6 form a big-endian int, and bytes 7 to 10 form the latitude the same way.
        // Because the result is a signed int, four 0xFF bytes read as -1.
        int lng = (value[3] & 0xff) << 24 | (value[4] & 0xff) << 16 | (value[5] & 0xff) << 8 | value[6] & 0xff;
        int lat1 =(value[7] & 0xff) << 24 | (value[8] & 0xff) << 16 | (value[9] & 0xff) << 8;
        int lat = lat1 | value[10] & 0xff;

        // A null value means no auto-lap setting has been posted yet, so the coordinates are
        // dropped. The event below is still sent.
        AutoLapSetting current = getDeviceViewModel().getAutoLap().getValue();
        if (current != null) {
            current.setLng(lng);
            current.setLat(lat);
            // The same mutated object is posted again so that observers of the auto-lap setting
            // are notified of the new coordinates.
            getDeviceViewModel().getAutoLap().postValue(current);
        }

        // The state event is sent for both marking and deleting, before any geocoding starts.
        MarkLapEvent markLapEvent = new MarkLapEvent();
        markLapEvent.setState(state);

        EventBus.getDefault().post(markLapEvent);


        // A lookup runs only when neither coordinate is -1, the value an all-0xFF field decodes
        // to. If either field is all 0xFF, the stored address is left untouched.
        if (lat != -1 && lng != -1) {
            // The old lap address is cleared and saved, and an empty address event is posted.
            // Listeners therefore see no stale name while the request is pending, and the address
            // stays empty if the lookup fails.
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                DeviceController.getInstance().getCurrentDevice().setLapAddress("");
                DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());

                GetLapAddressEvent event = new GetLapAddressEvent();
                event.setContent("");
                EventBus.getDefault().post(event);
            }

            if (Constant.isChinese) {
                // Raw values are in units of 1e-7 degree, so a latitude of 225431234 becomes
                // 22.5431234.
                double a = (double) lat * 0.0000001;
                double b = (double) lng * 0.0000001;
                logMsg("lat==" + a);
                logMsg("lng==" + b);
                // The converter returns latitude at index 0 and longitude at index 1, as the log
                // lines show.
                double[] convert84To02 = GPSUtil.gps84_To_Gcj02(a, b);
                logMsg("convert lat==" + convert84To02[0]);
                logMsg("convert lng==" + convert84To02[1]);
                getAddress(convert84To02[0], convert84To02[1]);
            } else {
                double a = (double) lat * 0.0000001;
                double b = (double) lng * 0.0000001;
                logMsg("lat==" + a);
                logMsg("lng==" + b);
                getAddressByMapbox(a, b);
            }
        }
    }

    /**
     * Both lookups send the query as "lng,lat", longitude first, so the parameters are swapped
     * into that order here.
     */
    private void getAddress(double lat, double lng) {
        String location = lng + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(RxHelper.<ResponseBody>observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        try {
                            // A missing key, a body that is not JSON or an empty POI list leaves
                            // the lap address as the empty value set earlier.
                            JSONObject array = new JSONObject(responseBody.string());


                            JSONObject regeocode = array.getJSONObject("regeocode");
                            JSONArray pois = regeocode.getJSONArray("pois");
                            // Only the name of the first POI in the regeocode result is used.
                            if (pois.length() > 0) {
                                JSONObject jsonObject = pois.getJSONObject(0);
                                String name = jsonObject.getString("name");
                                // If no device is current by the time the response arrives, the
                                // name is discarded.
                                if (DeviceController.getInstance().getCurrentDevice() != null) {
                                    DeviceController.getInstance().getCurrentDevice().setLapAddress(name);
                                    DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());

                                    GetLapAddressEvent event = new GetLapAddressEvent();
                                    event.setContent(name);
                                    EventBus.getDefault().post(event);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network errors are ignored, so the device keeps the empty address.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Follows the same flow as getAddress, but uses the text of the first Mapbox feature,
     * restricted to address and POI types, in English.
     */
    private void getAddressByMapbox(double lat, double lng) {
        String location = lng + "," + lat;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN","en")
                .compose(RxHelper.<ResponseBody>observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject array = new JSONObject(responseBody.string());

                            JSONArray pois = array.getJSONArray("features");
                            if (pois.length() > 0) {
                                JSONObject regeocode = pois.getJSONObject(0);
                                String name = regeocode.getString("text");
                                if (DeviceController.getInstance().getCurrentDevice() != null) {
                                    DeviceController.getInstance().getCurrentDevice().setLapAddress(name);
                                    DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());

                                    GetLapAddressEvent event = new GetLapAddressEvent();
                                    event.setContent(name);
                                    EventBus.getDefault().post(event);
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
}
