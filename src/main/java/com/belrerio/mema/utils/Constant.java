/*
 * Static fields shared across the app: server settings, the current user, connection and mode
 * flags, the phone's ride statistics, and two lookup tables filled by loadAllDevice and
 * initLanguage. Only the tables, the executor and comm_user_id are final, so any code can reassign
 * the other fields. Nothing here is synchronized. The tables stay empty until their fill method
 * runs.
 */
package com.belrerio.mema.utils;

import android.util.SparseArray;

import com.belrerio.mema.R;
import com.belrerio.mema.bean.DeviceInfo;
import com.belrerio.mema.bean.LanguageInfo;
import com.belrerio.mema.ble.sensor.RealtimeBean;
import com.belrerio.mema.ble.sensor.StatisticalBean;
import com.belrerio.mema.db.entity.UserInfoEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide state. MyApplication and the screens assign the server, OSS and language fields.
 */
public class Constant {

    // 服务器与对象存储，由 MyApplication 按环境设置
    public static String serverUrl;
    /** The MQTT broker of the chat and of device commands (MqttHelper), set with serverUrl. */
    public static String mqttServer;
    public static String endpoint;
    public static String bucketName;
    /**
     * Starts as an empty string rather than null.
     */
    public static String defaultPendant = "";
    /** Web service key of the AMap API, handed out by the server at run time. */
    public static String a_map_web_key = "";
    /** Handed out by the server at run time. */
    public static String strava_client_secret = "";

    /**
     * Plain static booleans, false until something assigns them.
     */
    public static boolean isGooglePlay;
    public static boolean isInDebug;
    public static boolean isChinese;
    /** Language code in use, see AppUtils.getLanguageLocal. */
    public static String cusLanguage;
    /** Language code to its entry; simplified Chinese comes first. */
    public static final Map<String, LanguageInfo> languageMap = new LinkedHashMap<>();

    /** Guides are shown once per install, not per user, so they are kept under this id. */
    public static final long comm_user_id = 0;
    /**
     * A userId of 0 is the same key as comm_user_id.
     */
    public static long userId;
    public static String session;
    public static UserInfoEntity userInfoEntityBase;

    /** Product number to the device's name and images. */
    public static final SparseArray<DeviceInfo> deviceInfoSparseArray = new SparseArray<>();

    /**
     * Flags that start false and are set by whichever code uses them.
     */
    public static boolean isUpdating;
    public static boolean isFileUploading;
    public static boolean isCanReadMul;
    public static boolean isReadMul;
    public static boolean isBleEnable;
    public static boolean isNightMode;
    public static boolean hasPower;

    // 手机骑行数据
    public static RealtimeBean mRealtimeBean = new RealtimeBean();
    /**
     * Three separate StatisticalBean instances created when the class loads, so none of them
     * starts null.
     */
    public static StatisticalBean sessionData = new StatisticalBean();
    public static StatisticalBean lapData = new StatisticalBean();
    public static StatisticalBean lastLapData = new StatisticalBean();

    /** Runs the crop views' image loading off the main thread. */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Registers fifteen product numbers. Each entry uses its name string as both name and full
     * name and shares the same four images, so only the name tells the products apart. Calling
     * this again replaces entries with the same key instead of adding duplicates.
     */
    public static void loadAllDevice() {
        addDevice(10101, R.string.device_M1);
        addDevice(10102, R.string.device_M2);
        addDevice(10104, R.string.device_M4);
        addDevice(20101, R.string.device_M22);
        addDevice(10301, R.string.device_E1);
        addDevice(10401, R.string.device_L1);
        addDevice(10402, R.string.device_L2);
        addDevice(10412, R.string.device_L2_plus);
        addDevice(10403, R.string.device_L3);
        addDevice(10414, R.string.device_L4);
        addDevice(10405, R.string.device_S1);
        addDevice(10406, R.string.device_S2);
        addDevice(10501, R.string.device_G1);
        addDevice(10601, R.string.device_B1);
        addDevice(10602, R.string.device_B2);
    }

    private static void addDevice(int productNo, int name) {
        DeviceInfo info = new DeviceInfo();
        info.setProductNo(productNo);
        // The same number as text, for example "10101" for 10101.
        info.setProductNoStr(String.valueOf(productNo));
        info.setName(name);
        info.setAllName(name);
        info.setDevSearchRes(R.drawable.ic_device_search);
        info.setDevOnRes(R.drawable.ic_device_on);
        info.setDevHalfRes(R.drawable.ic_device_half);
        info.setDevPairRes(R.drawable.ic_device_pair);
        deviceInfoSparseArray.put(productNo, info);
    }

    /** Fills languageMap; the number of each language is its position, starting at 1. */
    public static void initLanguage() {
        // Cleared first so that a second call rebuilds the map instead of adding to it.
        // LinkedHashMap keeps insertion order, so iteration follows the codes array.
        languageMap.clear();
        // codes and names are parallel arrays: entry i of one belongs to entry i of the other, so
        // they must change together. For example, "ja" is the fourth code, gets the fourth name
        // and the number 4.
        String[] codes = {"zh", "en", "zh_rTW", "ja", "ko", "de", "fr", "es", "it", "pt", "nl", "pl",
                "ro", "ru", "tr", "th", "vi", "in"};
        int[] names = {R.string.language_name_zh, R.string.language_name_en, R.string.language_name_zh_tw,
                R.string.language_name_ja, R.string.language_name_ko, R.string.language_name_de,
                R.string.language_name_fr, R.string.language_name_es, R.string.language_name_it,
                R.string.language_name_pt, R.string.language_name_nl, R.string.language_name_pl,
                R.string.language_name_ro, R.string.language_name_ru, R.string.language_name_tr,
                R.string.language_name_th, R.string.language_name_vi, R.string.language_name_in};
        for (int i = 0; i < codes.length; i++) {
            languageMap.put(codes[i], new LanguageInfo(codes[i], names[i], i + 1));
        }
    }
}
