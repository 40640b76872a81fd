/*
 * Singleton that tracks the device location and how many satellites are used in the fix,
 * broadcasting both over EventBus. getCurLocation must run first: it stores the LocationManager,
 * prefers the GPS provider and falls back to network, asks for updates every 2000 ms and seeds
 * curLocation with the last known fix. Each later fix replaces curLocation, posts an event and
 * saves latitude and longitude through DbUtils, while the getters read curLocation and return
 * sentinels when it is null. getGpsState counts used satellites on each status change and posts
 * GpsCountEvent. removeListener and removeGpsState undo the two registrations separately.
 */
package com.belrerio.mema.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.GpsCountEvent;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class LocationHelper {


    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * yields one instance even across threads.
     */
    private static class SingletonHolder {
        private static final LocationHelper instance = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return LocationHelper.SingletonHolder.instance;
    }

    private static final String TAG = "LocationHelper";

    /**
     * Satellites used in the most recent fix; both status paths reset it to zero before each
     * recount.
     */
    private int gpscount = 0;

    private GnssStatus.Callback gnssStatusCallback;
    private LocationManager locationManager;
    /**
     * Latest fix, null until a last-known lookup or the listener supplies one; every getter reads
     * it.
     */
    private Location curLocation;

    public void getCurLocation() {

        Context mContext = MyApplication.getInstance();

        //获取地理位置管理器
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        //没有定位权限则不获取
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns when neither fine nor coarse permission is granted, though locationManager
            // has already been assigned above.
            return;
        }
        if (AppUtils.isOpenLocationService(mContext)) {
            //判断是否为空
            if (locationManager != null) {
                //有的话
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // GPS is used whenever that provider is enabled; the network provider is used
                    // only otherwise.
                    getLngAndLatWithGPS(mContext);
                } else {
                    getLngAndLatWithNetwork(mContext);
                }
            }
        }
    }

    public void getGpsState() {

        // EasyPermissions.hasPermissions needs every listed permission, so both coarse and fine
        // must be granted.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(MyApplication.getInstance(), perms)) {
            return;
        }
        // Stays inactive until getCurLocation has stored the LocationManager.
        if (locationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 创建一个全球导航卫星状态的回调
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    // Counts satellites that took part in the fix, e.g. 12 reported with 7 used in
                    // fix posts GpsCountEvent(7); zero satellites posts 0.
                    int count = status.getSatelliteCount();
                    gpscount = 0;
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            if (status.usedInFix(i)) {
                                gpscount++;
                            }
                        }
                    }
                    EventBus.getDefault().post(new GpsCountEvent(gpscount));
                }
            };
            try {
                // Registration errors are caught and printed, in which case no count events
                // arrive.
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            locationManager.addGpsStatusListener(gpsListener);
        }

    }

    // 系统自带的判断gps卫星数量的监听
    private final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Start, stop and first-fix events are ignored; only satellite status events trigger a
            // recount.
            if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                return;
            }
            if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine permission a count of 0 is posted, so subscribers see no satellites
                // rather than a stale count.
                EventBus.getDefault().post(new GpsCountEvent(0));
                return;
            }
            gpscount = 0;
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            if (gpsStatus != null) {
                int maxSatellites = gpsStatus.getMaxSatellites();
                // 创建一个迭代器保存所有卫星
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                // The loop is also bounded by getMaxSatellites, besides ending when the iterator
                // runs out.
                while (iters.hasNext() && gpscount <= maxSatellites) {
                    GpsSatellite gpsSatellite = iters.next();
                    if (gpsSatellite.usedInFix()) {
                        gpscount++;
                    }
                }
                EventBus.getDefault().post(new GpsCountEvent(gpscount));
            }
        }

    };

    private void getLngAndLatWithGPS(Context mContext) {

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.e(TAG, "getLngAndLatWithGPS");
        // 2000 ms interval with a 0 m minimum distance delivers fixes to onLocationChanged
        // regardless of movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
        // The last known fix may be null, so getters return their sentinels until the first update
        // arrives.
        curLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private void getLngAndLatWithNetwork(Context mContext) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.e(TAG, "getLngAndLatWithNetwork");
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
        curLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public String getLatLngStr() {

        // "-1,-1" means no fix; otherwise longitude comes first, e.g. longitude 116.4 and latitude
        // 39.9 give "116.4,39.9".
        String location = "-1,-1";
        if (curLocation != null) {
            location = curLocation.getLongitude() + "," + curLocation.getLatitude();
        }

        Log.e(TAG, "location==" + location);

        return location;

    }

    public String getLatLngStrReverse() {

        // Same sentinel, but latitude first, e.g. "39.9,116.4".
        String location = "-1,-1";
        if (curLocation != null) {
            location = curLocation.getLatitude() + "," + curLocation.getLongitude();
        }

        Log.e(TAG, "location==" + location);

        return location;

    }

    /**
     * Boxed return so null signals no fix, unlike getLatitude and getLongitude which return -1.
     */
    public Double getAltitude() {
        if (curLocation != null) {
            return curLocation.getAltitude();
        }
        return null;
    }

    public double getLatitude() {
        if (curLocation != null) {
            return curLocation.getLatitude();
        }
        return -1;
    }

    public double getLongitude() {
        if (curLocation != null) {
            return curLocation.getLongitude();
        }
        return -1;
    }

    /**
     * Returns null instead of -1 when there is no fix.
     */
    public Double getLatitude1() {
        if (curLocation != null) {
            return curLocation.getLatitude();
        }
        return null;
    }

    public Double getLongitude1() {
        if (curLocation != null) {
            return curLocation.getLongitude();
        }
        return null;
    }

    public Location getLocation() {
        return curLocation;
    }

    public void removeListener() {

        try {
            if (locationManager != null) {
                // Stops only the updates requested by getCurLocation; satellite counting continues
                // until removeGpsState runs.
                locationManager.removeUpdates(locationListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public float getSpeed() {
        if (curLocation != null) {
            return curLocation.getSpeed();
        }
        // Speed and bearing both default to 0 when there is no fix.
        return 0;
    }

    public float getBearing() {
        if (curLocation != null) {
            return curLocation.getBearing();
        }
        return 0;

    }

    /**
     * One instance is built once and posted unchanged for every fix, so subscribers read the new
     * location back from this helper.
     */
    private final GetLocationEvent getLocationEvent = new GetLocationEvent();
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged==" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled==" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled==" + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // 记录下当前定位结果
            if (location != null) {
                // Null updates are ignored, keeping the previous fix.
                curLocation = location;
                EventBus.getDefault().post(getLocationEvent);
                // Every accepted fix is also persisted through DbUtils.saveLatLng.
                DbUtils.saveLatLng(location.getLatitude(), location.getLongitude());
            }
        }
    };

    public void removeGpsState() {
        if (locationManager != null) {
            try {
                // Chooses the removal call with the same SDK check getGpsState used to register;
                // exceptions are caught and printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                } else {
                    locationManager.removeGpsStatusListener(gpsListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
