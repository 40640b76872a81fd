package com.belrerio.mema.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.NotificationManagerCompat;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LanguageInfo;
import com.belrerio.mema.crc.CrcCalculator;
import com.mapbox.geojson.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers for the whole app. They cover converting dp and sp to pixels and packing byte
 * lists. They compute the CRC-8 check byte of device frames, expand or draw LED-grid matrices, and
 * format or parse times. They pick ride-type strings and icons, thin routes, and work out shares
 * and min, max or average values of lists. They also check emails and phone numbers, choose and
 * apply the display language, ask the system about location, network, battery and notification
 * state, and save bytes, videos and images. No state changes after class loading; the language
 * helpers read and write SPUtils and read Constant.
 */
public class AppUtils {

    /** Check byte of the device frames: CRC-8, poly 0x07, init 0, no reflection. */
    private static final CrcCalculator CRC8 =
            new CrcCalculator(new CrcCalculator.Params(8, 0x07, 0x00, false, false, 0x00));
    /**
     * The SPUtils key for the user's chosen language; setLanguageLocal writes it and
     * getLanguageLocal reads it first.
     */
    private static final String KEY_LANGUAGE = "cus_language";
    /** Most points a route keeps when it is sent to the server. */
    private static final int MAX_ROUTE_POINTS = 500;

    // ---------------------------------------------------------------- screen

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // applyDimension also applies the user's font-size setting, then the same half-up rounding
        // is used.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name; when the resource is not
        // found the id is 0 and the height 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- bytes and frames

    public static byte[] listTobyteArr(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Each element is unboxed, so a null in the list throws NullPointerException.
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    public static List<Byte> arrToList(byte[] bytes) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    /**
     * length bits of value starting at bit start (bit 0 is the lowest), e.g. getBits(0x43, 6, 2)
     * is 1.
     */
    public static int getBits(int value, int start, int length) {
        // Tracing the example: 0x43 is 0100 0011; shifting right by 6 leaves 1, and the mask (1 <<
        // 2) - 1 = 3 keeps 1. length must be below 32, because Java masks the shift count.
        return (value >> start) & ((1 << length) - 1);
    }

    /** Check byte of a frame body (cid, sid, content). */
    public static int crc(List<Byte> body) {
        byte[] bytes = listTobyteArr(body);
        // Covers every byte of the list, so the list must not already contain the check byte.
        return (int) CRC8.Calc(bytes, 0, bytes.length);
    }

    /** Check byte of a received frame held with its head and length bytes, which it skips. */
    public static int crc1(List<Byte> frame) {
        byte[] bytes = listTobyteArr(frame);
        // Starts at index 2 and runs to the last element, so the two leading bytes are left out of
        // the sum.
        return (int) CRC8.Calc(bytes, 2, bytes.length - 2);
    }

    /** Splits data into pieces of at most size bytes, e.g. for 20-byte BLE writes. */
    public static List<byte[]> splitByteArray(byte[] data, int size) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < data.length; i += size) {
            // The last piece is shorter: 45 bytes with a size of 20 give pieces of 20, 20 and 5.
            // size must be positive, or the loop never ends.
            byte[] piece = new byte[Math.min(size, data.length - i)];
            System.arraycopy(data, i, piece, 0, piece.length);
            list.add(piece);
        }
        return list;
    }

    /** ASCII text of a device field, without NUL padding. */
    public static String fromBytes(byte[] bytes) {
        // NUL bytes are removed anywhere in the text, not only at the end, and then surrounding
        // whitespace is trimmed.
        return new String(bytes, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    public static String removeBrackets(String s) {
        return s.replace("[", "").replace("]", "");
    }

    // ---------------------------------------------------------------- LED matrices

    /**
     * Expands a 144-byte B1 frame to the 16 x 10 grid; the 16 corner cells carry no data (the same
     * cells LedView leaves dark).
     */
    public static List<Byte> src144To160(List<Byte> src144) {
        List<Byte> result = new ArrayList<>(160);
        int dataIndex = 0;
        for (int i = 0; i < 160; i++) {
            int row = i / 10;
            int col = i % 10;
            // Rows 0, 1, 14 and 15 crossed with columns 0, 1, 8 and 9 make 16 corner cells, so
            // exactly 144 source bytes are used; a shorter list throws.
            boolean corner = (row <= 1 || row >= 14) && (col <= 1 || col >= 8);
            // For example, i = 2 is row 0, column 2, which is not a corner, so it takes src144[0];
            // i = 0 and i = 1 are filled with 0.
            result.add(corner ? (byte) 0 : src144.get(dataIndex++));
        }
        return result;
    }

    /** One character drawn on the B1 grid (16 rows x 10 columns), 1 for a lit cell. */
    public static byte[] textToMatrix(String text) {
        return textMatrix(text, 10, 16);
    }

    /** One character drawn on the B2 grid (9 rows x 13 columns), 1 for a lit cell. */
    public static byte[] textTo117Matrix(String text) {
        return textMatrix(text, 13, 9);
    }

    private static byte[] textMatrix(String text, int cols, int rows) {
        // The bitmap is exactly the grid size, so each pixel is one LED cell.
        Bitmap bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // A text size equal to the row count makes the glyph about as tall as the grid.
        paint.setTextSize(rows);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the glyph vertically.
        canvas.drawText(text, cols / 2f, rows / 2f - (fm.ascent + fm.descent) / 2f, paint);
        byte[] matrix = new byte[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // The bitmap starts fully transparent, so a cell is lit only where the drawn text
                // is more than half opaque, anti-aliased edges included.
                matrix[y * cols + x] = (byte) (Color.alpha(bitmap.getPixel(x, y)) > 127 ? 1 : 0);
            }
        }
        // Only the byte matrix is returned, so the bitmap's pixels are freed at once.
        bitmap.recycle();
        return matrix;
    }

    // ---------------------------------------------------------------- time

    public static String timeToString(long time, String pattern) {
        return timeToString(time, pattern, Locale.getDefault());
    }

    public static String timeToString(long time, String pattern, Locale locale) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** Formats a time that already holds the local wall clock, so it is read in UTC. */
    public static String zeroTimeToString(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Reading the value in UTC prints the stored wall-clock fields unchanged in any device
        // zone; for example, a value standing for 08:00 prints 08:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** Parses in the default zone; text that does not parse gives 0. */
    public static long timeToLong(String time, String pattern) {
        try {
            // The pattern is read in the default zone, so the same text gives a different instant
            // on devices in different zones.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Offset of the default zone from UTC now, in seconds (daylight saving included). */
    public static int getTimeZone() {
        // For example, UTC+8 gives 28800, and a zone currently on daylight saving includes the
        // extra hour.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static long getCurrentUTCTimeMillis() {
        // The system clock already counts from the UTC epoch, so no zone conversion is needed.
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- rides and routes

    public static int getMotionTypeName(int motionType) {
        // The three type switches share the same codes; any other value, including 1, falls back
        // to outdoor.
        switch (motionType) {
            case 2: return R.string.cycling_mountain;
            case 3: return R.string.cycling_indoor;
            case 4: return R.string.cycling_ebike;
            case 5: return R.string.cycling_commuter;
            case 6: return R.string.cycling_tour;
            case 7: return R.string.cycling_competition;
            case 8: return R.string.cycling_gravel;
            default: return R.string.cycling_outdoor;
        }
    }

    public static int getMotionTypeIcon(int motionType) {
        switch (motionType) {
            case 2: return R.drawable.ic_sports_mountain;
            case 3: return R.drawable.ic_sports_indoor;
            case 4: return R.drawable.ic_sports_e_bike;
            case 5: return R.drawable.ic_sports_commuting;
            case 6: return R.drawable.ic_sports_tour;
            case 7: return R.drawable.ic_sports_competition;
            case 8: return R.drawable.ic_sports_gravel;
            default: return R.drawable.ic_sports_road;
        }
    }

    public static int getMotionTypeIconWhite(int motionType) {
        switch (motionType) {
            case 2: return R.drawable.ic_cycling_mountain;
            case 3: return R.drawable.ic_cycling_indoor;
            case 4: return R.drawable.ic_cycling_ebike;
            case 5: return R.drawable.ic_cycling_commuting;
            case 6: return R.drawable.ic_cycling_tour;
            case 7: return R.drawable.ic_cycling_competition;
            case 8: return R.drawable.ic_cycling_gravel;
            default: return R.drawable.ic_cycling_outdoor;
        }
    }

    /** Total climb: the sum of rises of element [1] (elevation) from one point to the next. */
    public static double getSumRise(List<double[]> list) {
        double rise = 0;
        // For example, elevations 10, 15, 12, 20 give rises of 5 and 8, so 13; the drop is
        // ignored. Fewer than two points give 0.
        for (int i = 1; i < list.size(); i++) {
            double d = list.get(i)[1] - list.get(i - 1)[1];
            if (d > 0) {
                rise += d;
            }
        }
        return rise;
    }

    /** A reversed copy. */
    public static <T> List<T> reverseList(List<T> list) {
        // Works on a copy, so the caller's list keeps its order.
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    public static <T> List<T> samplingLatLngImport(List<T> list) {
        // Both entry points share sample, so imported routes and map routes are thinned the same
        // way.
        return sample(list);
    }

    public static List<Point> samplingLatLngMapbox(List<Point> list) {
        return sample(list);
    }

    /** Evenly spread points, at most MAX_ROUTE_POINTS, always keeping the first and the last. */
    private static <T> List<T> sample(List<T> list) {
        if (list.size() <= MAX_ROUTE_POINTS) {
            // Short routes come back unchanged, as a new list that the caller may modify.
            return new ArrayList<>(list);
        }
        List<T> result = new ArrayList<>(MAX_ROUTE_POINTS);
        // For example, 1000 points give a step of 999 / 499, about 2.002. Index 0 maps to 0 and
        // index 499 maps to round(999) = 999, so the ends are exact. The step is above 1, so no
        // point is picked twice.
        double step = (list.size() - 1) / (double) (MAX_ROUTE_POINTS - 1);
        for (int i = 0; i < MAX_ROUTE_POINTS; i++) {
            result.add(list.get((int) Math.round(i * step)));
        }
        return result;
    }

    /** Left/right pedal balance; the low 7 bits are the left share, 255 means no value. */
    public static String powerBalance(Context context, int balance) {
        if (balance == 255) {
            return "--";
        }
        // The top bit is dropped before the percentage is read; for example, 0xB2 (178) gives 50,
        // shown as 50% left and 50% right.
        int left = balance & 0x7F;
        return String.format(context.getString(R.string.left_balance_power), left + "%") + "-"
                + String.format(context.getString(R.string.right_balance_power), (100 - left) + "%");
    }

    /** Whole-number shares (largest remainder), summing to 100 unless every value is 0. */
    public static List<Integer> percentage(long... values) {
        long total = 0;
        for (long v : values) {
            total += v;
        }
        List<Integer> result = new ArrayList<>();
        // With an empty input, or values that sum to zero or less, every share is 0, so the 100
        // total is not reached.
        if (total <= 0) {
            for (long ignored : values) {
                result.add(0);
            }
            return result;
        }
        double[] rest = new double[values.length];
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            // For example, values 1, 1, 1 give a total of 3 and 33.33 each, so 33 each with a sum
            // of 99 and equal remainders.
            double exact = values[i] * 100d / total;
            result.add((int) exact);
            rest[i] = exact - (int) exact;
            sum += (int) exact;
        }
        for (; sum < 100; sum++) {
            int max = 0;
            for (int i = 1; i < rest.length; i++) {
                // The strict greater-than keeps the lowest index on ties, so in the 1, 1, 1 case
                // index 0 gets the extra point: 34, 33, 33.
                if (rest[i] > rest[max]) {
                    max = i;
                }
            }
            result.set(max, result.get(max) + 1);
            // The used slot is marked -1 so it cannot win again while other remainders are left.
            rest[max] = -1;
        }
        return result;
    }

    public static <T> List<List<T>> partitions(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Each part is copied rather than kept as a subList view; the last part may be
            // shorter, and size must be positive.
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    // ---------------------------------------------------------------- numbers

    public static double multiplyDouble(double a, double b) {
        // Going through the decimal text multiplies the values as written; for example, 0.1 times
        // 3 gives 0.3 instead of 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static float stringToFloat(String s) {
        // Bad text throws NumberFormatException and null throws NullPointerException; neither is
        // caught here.
        return Float.parseFloat(s);
    }

    public static Short getMaxShortList(List<Short> list) {
        // Collections.max throws on an empty list, so an empty list returns null instead; the same
        // holds for the other min and max helpers.
        return list.isEmpty() ? null : Collections.max(list);
    }

    public static Short getMinShortList(List<Short> list) {
        return list.isEmpty() ? null : Collections.min(list);
    }

    public static Float getMaxFloatList(List<Float> list) {
        return list.isEmpty() ? null : Collections.max(list);
    }

    public static Float getMinFloatList(List<Float> list) {
        return list.isEmpty() ? null : Collections.min(list);
    }

    public static Float getAvgFloatList(List<Float> list) {
        if (list.isEmpty()) {
            return null;
        }
        double sum = 0;
        for (Float f : list) {
            sum += f;
        }
        // The sum is kept in double and cast to float only at the end, which limits rounding loss
        // on long lists.
        return (float) (sum / list.size());
    }

    public static Integer getMaxIntegerList(List<Integer> list) {
        return list.isEmpty() ? null : Collections.max(list);
    }

    public static Integer getAvgIntegerList(List<Integer> list) {
        if (list.isEmpty()) {
            return null;
        }
        long sum = 0;
        for (Integer i : list) {
            sum += i;
        }
        // Math.round rounds halves up; for example, 1 and 2 average 1.5, which gives 2.
        return (int) Math.round(sum / (double) list.size());
    }

    public static Byte getMaxByteList(List<Byte> list) {
        return list.isEmpty() ? null : Collections.max(list);
    }

    public static Byte getMinByteList(List<Byte> list) {
        return list.isEmpty() ? null : Collections.min(list);
    }

    public static Byte getAvgByteList(List<Byte> list) {
        if (list.isEmpty()) {
            return null;
        }
        long sum = 0;
        for (Byte b : list) {
            sum += b;
        }
        // Bytes are signed, so -1 and -2 average -1.5, which rounds to -1; the average of byte
        // values always fits back into a byte.
        return (byte) Math.round(sum / (double) list.size());
    }

    // ---------------------------------------------------------------- text checks

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String s) {
        // The whole string must match: a local part of word characters, dots, plus or minus signs,
        // then a domain with at least one dot-separated label; null gives false.
        return s != null && EMAIL.matcher(s).matches();
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isNumLegal(String s) {
        // The match is exact, so spaces, a leading +86 or any separators make it fail.
        return s != null && PHONE.matcher(s).matches();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole, and only the last extension is
        // removed: "a.tar.gz" becomes "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------------------------------------------------------------- language

    public static boolean isChinese() {
        return Constant.isChinese;
    }

    public static boolean isRu() {
        return "ru".equals(Constant.cusLanguage);
    }

    /** Number of the current language as the server knows it (2 when it has none). */
    public static int getLanguageIndex() {
        LanguageInfo info = Constant.languageMap.get(Constant.cusLanguage);
        // A language missing from Constant.languageMap is sent as 2.
        return info == null ? 2 : info.getNo();
    }

    /**
     * The language the user chose, else the system one: "zh", "zh_rTW" (traditional), or the
     * language code such as "en" or "in".
     */
    public static String getLanguageLocal(Context context) {
        // The saved choice always wins; the system locale is read only when nothing has been
        // saved.
        String saved = SPUtils.geStr(KEY_LANGUAGE, "");
        if (!saved.isEmpty()) {
            return saved;
        }
        // Resources.getSystem reflects the device setting, not a locale the app applied through
        // setLanguageLocal.
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Traditional Chinese is chosen by the Hant script or by region TW, HK or MO; any
            // other zh locale counts as simplified.
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                    || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh_rTW" : "zh";
        }
        // Indonesian "id" becomes "in", the older code that Android resource folders use.
        return "id".equals(language) ? "in" : language;
    }

    /** Saves the chosen language and applies it to the application's resources. */
    public static void setLanguageLocal(Context context, String code) {
        SPUtils.putStr(KEY_LANGUAGE, code);
        // Only the traditional code carries a region; every other code becomes a language-only
        // Locale.
        Locale locale = "zh_rTW".equals(code) ? new Locale("zh", "TW") : new Locale(code);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // The change is made on the application's shared Resources, so it affects lookups through
        // that context.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- system

    public static boolean isOpenLocationService(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider being on counts as on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Without an active network the capabilities are null, giving false; the internet
        // capability alone does not prove the network reaches the internet.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI makes the system prompt ask about this app only.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isPkgInstall(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version name is "" when the package lookup fails.
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        // True when the build is marked debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and holds plain text only.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** App-internal broadcast of action. */
    public static void sendBroadcast(String action) {
        MyApplication app = MyApplication.getInstance();
        // setPackage limits delivery to receivers inside this app.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    }

    /** Shows dialog only while activity is alive. */
    public static void showDialogSafety(Activity activity, Dialog dialog) {
        // Also skips a dialog that is already showing, so show is never called twice.
        if (dialog != null && !dialog.isShowing() && activity != null
                && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    /** Dismisses dialog only while activity is alive, so no window leaks or crashes. */
    public static void closeDialogSafety(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null
                && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- files

    /** All bytes of the file, or null when it cannot be read. */
    public static byte[] getBytesByFile(String path) {
        try {
            // Reads the whole file into memory, so very large files cost their full size in RAM.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBytesToFile(String path, byte[] bytes) {
        FileUtil.writeFile(path, bytes);
    }

    /** A new .mp4 path under the user's video folder. */
    public static String getVideoFilePath(Context context) {
        // The millisecond timestamp gives a new name each call, and the folder is created before
        // the path is returned.
        String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId()
                + File.separator + "video" + File.separator + System.currentTimeMillis() + ".mp4";
        FileUtil.createFolder(path);
        return path;
    }

    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        // The name carries no .png ending, so the entry is stored as JPEG.
        Uri uri = newGalleryImage(context, System.currentTimeMillis() + ".jpg");
        if (uri == null) {
            return false;
        }
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            // Quality 100; false when the resolver gives no stream or compress fails.
            return os != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            return false;
        }
    }

    public static void saveDownloadImageToGallery(Context context, File file) {
        Uri uri = newGalleryImage(context, file.getName());
        if (uri == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os != null) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB blocks until read returns -1; when no output stream is available
                // nothing is copied.
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Uri newGalleryImage(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The MIME type comes from the file name: .png files are stored as PNG, anything else as
        // JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The image goes into the shared Pictures folder; RELATIVE_PATH takes effect from API 29,
        // and a failed insert returns null, which both callers check.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
