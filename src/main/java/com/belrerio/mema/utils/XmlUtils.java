/*
 * Writes route and track data to GPX 1.1 files and reads GPX or KML files back into parallel
 * lists. Each writer streams one document through a fresh XmlSerializer in the same order: a fixed
 * gpx root with namespace attributes, a metadata block stamped with the current time, optional wpt
 * waypoints, then one trk with a single trkseg of trkpt points. The writers differ in target path,
 * whether an ele child is written, and whether points first pass through
 * DouglasPeuckerUtil.dealData. pareXml reads such files back into index-aligned coordinate,
 * road-name and elevation lists, plus a separate waypoint list and rounded min/max altitude.
 */
package com.belrerio.mema.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.network.bean.response.ElevationResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 类描述：XML解析
 */
public class XmlUtils {
    private static final String TAG = "XmlUtils";

    /**
     * Passes a null file name, so the five-argument overload names the file after the current time
     * in milliseconds, for example 1700000000000.gpx.
     */
    public static File createXml(List<LatLngBean> wayPointList, List<LatLngBean> gpsLatLngList, List<ElevationResponse> elevationResponseList, List<String> roadList) {
        return createXml(wayPointList, gpsLatLngList, elevationResponseList, roadList, null);
    }

    /**
     * Writes waypoints and a full track with an elevation per point into the user's gpx folder and
     * returns the file. Coordinates, road names and elevations are joined by index. Missing road
     * names become empty strings and missing elevations become 0.0, so gpsLatLngList alone sets
     * how many trkpt elements are written. The three track lists must be non-null here, while
     * wayPointList may be null. If the target file already exists, it is returned unchanged and
     * nothing is written.
     */
    public static File createXml(List<LatLngBean> wayPointList, List<LatLngBean> gpsLatLngList, List<ElevationResponse> elevationResponseList, List<String> roadList, String fileName) {
        XmlSerializer serializer = Xml.newSerializer();
        // The pattern puts a literal Z after milliseconds, giving text such as
        // 2020-01-02T03:04:05.678Z. Locale.UK keeps the digits ASCII whatever the device locale
        // is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        long currentTimeMillis = System.currentTimeMillis();
        // The path is <external files dir>/<user id>/gpx/<name>. When fileName is null, the name
        // comes from a second currentTimeMillis call, so it can differ by a few milliseconds from
        // the time written into metadata.
        File file = new File(FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gpx",
                fileName == null ? System.currentTimeMillis() + ".gpx" : fileName);
        // An existing file short-circuits the method, so calling it again with the same fileName
        // never refreshes the content. The caller gets back whatever was written the first time.
        if (file.exists()) {
            return file;
        }
        FileUtil.createFolder(file);
        FileOutputStream fileOutputStream = null;
        try {
            // Opening a FileOutputStream without append truncates the file. From here on, any
            // exception leaves a partly written file on disk.
            fileOutputStream = new FileOutputStream(file);
            serializer.setOutput(fileOutputStream, "UTF-8");
            // The serializer must be given its output and started before any tag. The null
            // standalone argument leaves that attribute out of the XML declaration. The newline
            // text only places the root tag on its own line.
            serializer.startDocument("UTF-8", null);
            serializer.text("\n");
            serializer.startTag(null, "gpx");
            serializer.attribute(null, "creator", "Navihood");
            serializer.attribute(null, "version", "1.1");
            // The namespace declarations are written as ordinary attributes with a null namespace,
            // so the serializer outputs these prefixed names literally instead of managing
            // prefixes itself.
            serializer.attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/11.xsd");
            serializer.attribute(null, "xmlns:ns3", "http://www.vendor.example/");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute(null, "xmlns:ns2", "http://www.vendor.example/");
            serializer.text("\n");
            // Metadata holds a fixed name, a link with a text child and the creation time. The
            // newline text calls between elements are only there to make the output easier to
            // read.
            serializer.startTag(null, "metadata");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "link");
            serializer.attribute(null, "href", "http://www.vendor.example/");
            serializer.startTag(null, "text");
            serializer.text("Navihood");
            serializer.endTag(null, "text");
            serializer.endTag(null, "link");
            serializer.text("\n");
            serializer.startTag(null, "time");
            serializer.text(simpleDateFormat.format(new Date(currentTimeMillis)));
            serializer.endTag(null, "time");
            serializer.text("\n");
            serializer.endTag(null, "metadata");
            serializer.text("\n");
            // Waypoints are optional. A null list skips them, but an empty list also writes no wpt
            // elements.
            if (wayPointList != null) {
                for (int i = 0; i < wayPointList.size(); i++) {
                    serializer.startTag(null, "wpt");
                    // BigDecimal.valueOf goes through the double's decimal string, and HALF_UP at
                    // scale 6 rounds, for example, 31.2345675 to 31.234568 and 121.1234564 to
                    // 121.123456. This is about 0.1 m of precision.
                    double lat = BigDecimal.valueOf(wayPointList.get(i).latitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    double lng = BigDecimal.valueOf(wayPointList.get(i).longitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    serializer.attribute(null, "lat", String.valueOf(lat));
                    serializer.attribute(null, "lon", String.valueOf(lng));
                    serializer.startTag(null, "name");
                    // Names are numbered from 1: with three waypoints, indexes 0, 1 and 2 get the
                    // suffixes 1, 2 and 3.
                    String pointName = "途经点" + (i + 1);
                    serializer.text(pointName);
                    serializer.endTag(null, "name");
                    serializer.startTag(null, "desc");
                    String pointDesc = "";
                    // Index 0 is checked first, so a single waypoint gets only the start label.
                    // With three waypoints, index 0 gets start, index 2 gets end, and index 1 gets
                    // the literal text desc.
                    if (i == 0) {
                        pointDesc = "开始";
                    } else if (i == wayPointList.size() - 1) {
                        pointDesc = "结束";
                    } else {
                        pointDesc = "desc";
                    }
                    serializer.text(pointDesc);
                    serializer.endTag(null, "desc");
                    serializer.endTag(null, "wpt");
                    serializer.text("\n");

                }
            }
            // One trk with one trkseg holds every track point in this writer.
            serializer.startTag(null, "trk");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "trkseg");
            serializer.text("\n");

            // These size logs dereference all three lists, so a null list throws here. The catch
            // below then leaves the file cut off after the opening trkseg.
            Log.e(TAG,"gpsLatLngList.size()=="+gpsLatLngList.size());
            Log.e(TAG,"elevationResponseList.size()=="+elevationResponseList.size());
            Log.e(TAG,"roadList.size()=="+roadList.size());

            // It becomes true as soon as any entry is non-empty. For example, road names "", "A",
            // "" set it, and then every trkpt gets a name element, with empty text for the blank
            // ones.
            boolean hasAllRoadName = false;

            for (String r : roadList) {
                if (!TextUtils.isEmpty(r)) {
                    hasAllRoadName = true;
                }
            }


            Log.e(TAG,"hasAllRoadName=="+hasAllRoadName);


            // Track points are copied into PointInfo objects first so that coordinates, road name
            // and elevation for one index travel together into the writing loop.
            List<PointInfo> pointInfoList = new ArrayList();

            for (int i = 0; i < gpsLatLngList.size(); i++) {
                PointInfo info = new PointInfo();
                // The same six-decimal HALF_UP rounding as the waypoints, so the lat and lon
                // attributes never carry more than six fractional digits.
                double lat = BigDecimal.valueOf(gpsLatLngList.get(i).latitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();
                double lng = BigDecimal.valueOf(gpsLatLngList.get(i).longitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();

                info.setLat(lat);
                info.setLng(lng);

                // Shorter road lists are padded. With five points and three names, points 3 and 4
                // get "".
                if (i < roadList.size()) {
                    info.setRoadName(roadList.get(i));
                } else {
                    info.setRoadName("");
                }
                // A point past the end of elevationResponseList is written with ele 0.0 instead of
                // failing. With five points and four elevations, the last trkpt reads 0.0.
                if (i < elevationResponseList.size()) {
                    info.setEle(elevationResponseList.get(i).getElevation());
                }else{
                    info.setEle(0.0);
                }
                pointInfoList.add(info);
            }
            // Every prepared point is written in input order, without thinning, so the trkpt count
            // equals gpsLatLngList.size().
            for (int i = 0; i < pointInfoList.size(); i++) {
                serializer.startTag(null, "trkpt");
                serializer.attribute(null, "lat", String.valueOf(pointInfoList.get(i).getLat()));
                serializer.attribute(null, "lon", String.valueOf(pointInfoList.get(i).getLng()));
                serializer.startTag(null, "ele");
                // Elevation is rounded to three decimals, HALF_UP, so 12.34567 becomes 12.346 and
                // 8.0005 becomes 8.001.
                serializer.text(String.valueOf((BigDecimal.valueOf(pointInfoList.get(i).getEle())
                        .setScale(3, RoundingMode.HALF_UP)
                        .doubleValue())));
                serializer.endTag(null, "ele");
                // The name child follows ele inside trkpt. It appears for all points or for none,
                // depending on the flag computed above.
                if (hasAllRoadName) {
                    serializer.startTag(null, "name");
                    serializer.text(pointInfoList.get(i).getRoadName());
                    serializer.endTag(null, "name");
                }

                serializer.text("");
                serializer.endTag(null, "trkpt");
                serializer.text("\n");
            }

            // The tags close in reverse order of opening. endDocument flushes whatever the
            // serializer still holds before the stream is closed.
            serializer.endTag(null, "trkseg");
            serializer.text("\n");
            serializer.endTag(null, "trk");
            serializer.text("\n");
            serializer.endTag(null, "gpx");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether writing succeeded or not. A failed close is
            // printed and does not affect the returned value.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The same File object is returned on success and on failure, so callers cannot tell from
        // the result whether writing completed.
        return file;

    }

    /**
     * 创建无海拔XML
     * @param fileName 文件名（不含扩展名）
     * @param wayPointList 途经点
     * @param gpsLatLngList 位置点列表
     * @param roadList 路名
     * @return 文件
     */
    public static File createNoAltitudeXML(String fileName, List<LatLngBean> wayPointList, List<LatLngBean> gpsLatLngList, List<String> roadList) {
        // A new serializer per call, so concurrent calls do not share writer state.
        XmlSerializer serializer = Xml.newSerializer();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        long currentTimeMillis = System.currentTimeMillis();
        // Files go to <external files dir>/<user id>/gpx_no_ele/<fileName>.gpx, with .gpx always
        // appended. For example, the name route1 gives route1.gpx.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gpx_no_ele" + File.separator + fileName + ".gpx";
        File file = new File(filePath);
        // There is no existence check here, unlike the gpx writer. An existing file with this name
        // is truncated and rewritten on every call.
        FileUtil.createFolder(file);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.text("\n");
            serializer.startTag(null, "gpx");
            serializer.attribute(null, "creator", "Navihood");
            serializer.attribute(null, "version", "1.1");
            serializer.attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/11.xsd");
            serializer.attribute(null, "xmlns:ns3", "http://www.vendor.example/");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute(null, "xmlns:ns2", "http://www.vendor.example/");
            serializer.text("\n");
            serializer.startTag(null, "metadata");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "link");
            serializer.attribute(null, "href", "http://www.vendor.example/");
            serializer.startTag(null, "text");
            serializer.text("Navihood");
            serializer.endTag(null, "text");
            serializer.endTag(null, "link");
            serializer.text("\n");
            serializer.startTag(null, "time");
            serializer.text(simpleDateFormat.format(new Date(currentTimeMillis)));
            serializer.endTag(null, "time");
            serializer.text("\n");
            serializer.endTag(null, "metadata");
            serializer.text("\n");
            // Waypoints are written as in the gpx writer, except for the desc of middle points.
            // Its number is the zero-based index, so for four waypoints index 2 has name suffix 3
            // but desc suffix 2.
            if (wayPointList != null) {
                for (int i = 0; i < wayPointList.size(); i++) {
                    serializer.startTag(null, "wpt");
                    double lat = BigDecimal.valueOf(wayPointList.get(i).latitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    double lng = BigDecimal.valueOf(wayPointList.get(i).longitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    serializer.attribute(null, "lat", String.valueOf(lat));
                    serializer.attribute(null, "lon", String.valueOf(lng));
                    serializer.startTag(null, "name");
                    String pointName = "途经点" + (i + 1);
                    serializer.text(pointName);
                    serializer.endTag(null, "name");
                    serializer.startTag(null, "desc");
                    String pointDesc = "";
                    if (i == 0) {
                        pointDesc = "开始";
                    } else if (i == wayPointList.size() - 1) {
                        pointDesc = "结束";
                    } else {
                        pointDesc = "途经点" + i;
                    }
                    serializer.text(pointDesc);
                    serializer.endTag(null, "desc");
                    serializer.endTag(null, "wpt");
                    serializer.text("\n");

                }
            }
            serializer.startTag(null, "trk");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "trkseg");
            serializer.text("\n");
            // The loop stops at the first non-empty road name, which gives the same flag value as
            // scanning the whole list. roadList must be non-null for this for-each.
            boolean hasAllRoadName = false;

            for (String r : roadList) {
                if (!TextUtils.isEmpty(r)) {
                    hasAllRoadName = true;
                    break;
                }
            }


            Log.e(TAG,"hasAllRoadName=="+hasAllRoadName);


            List<PointInfo> pointInfoList = new ArrayList();

            // Only coordinates and road names are copied. Elevation is never set on these
            // PointInfo objects and no ele element is written for this file.
            for (int i = 0; i < gpsLatLngList.size(); i++) {
                PointInfo info = new PointInfo();
                double lat = BigDecimal.valueOf(gpsLatLngList.get(i).latitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();
                double lng = BigDecimal.valueOf(gpsLatLngList.get(i).longitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();

                info.setLat(lat);
                info.setLng(lng);

                // Road names are padded with "" when roadList is shorter than the point list,
                // keeping every PointInfo's road name non-null.
                if (i < roadList.size()) {
                    info.setRoadName(roadList.get(i));
                } else {
                    info.setRoadName("");
                }


                pointInfoList.add(info);
            }

            // Only the list returned by DouglasPeuckerUtil.dealData is written, so the number and
            // order of trkpt elements are whatever that call returns, not necessarily
            // gpsLatLngList.size().
            List<PointInfo> realData = DouglasPeuckerUtil.dealData(pointInfoList);

            // Each kept point gives one trkpt with lat and lon attributes, which were already
            // rounded to six decimals before the points were filtered.
            for (int i = 0; i < realData.size(); i++) {
                serializer.startTag(null, "trkpt");
                serializer.attribute(null, "lat", String.valueOf(realData.get(i).getLat()));
                serializer.attribute(null, "lon", String.valueOf(realData.get(i).getLng()));
                // The name child is added only when the whole input had at least one non-empty
                // road name, so blank names still appear as empty elements in that case.
                if (hasAllRoadName) {
                    serializer.startTag(null, "name");
                    serializer.text(realData.get(i).getRoadName());
                    serializer.endTag(null, "name");
                }

                serializer.text("");
                serializer.endTag(null, "trkpt");
                serializer.text("\n");
            }

            serializer.endTag(null, "trkseg");
            serializer.text("\n");
            serializer.endTag(null, "trk");
            serializer.text("\n");
            serializer.endTag(null, "gpx");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;

    }

    /**
     * 解析GPX XML
     *
     * @param filePath 文件路径
     * @return 解析结果
     */
    public static PairXmlResult pareXml(String filePath) {
        // Parses a GPX or KML file with a pull parser and fills parallel lists. For each track
        // point, index i of gpsLatLngList, roadList and elevationResponseList refers to the same
        // point, because every branch that adds a point appends to all three together. Waypoints
        // are collected in a separate list. Any parse error stops reading and keeps whatever was
        // gathered up to that point.
        PairXmlResult result = new PairXmlResult();
        List<LatLngBean> gpsLatLngList = new ArrayList<>();
        List<String> roadList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> wptList = new ArrayList<>();
        // The most recent wpt. Its name text becomes its address while isInWpt is true.
        LatLngBean latLngBean1 = null;
        // The point under construction. For trkpt and rtept it is only stored when the end tag
        // arrives, while KML branches store it immediately.
        LatLngBean singlePoint = null;

        ElevationResponse elevationResponse = null;
        String roadName = "";
        // True between a trkpt or rtept start and its end, and while inside a KML LineString or
        // gx:Track. It gates whether ele, name and coordinates are read as track data.
        boolean isInTrkPointLatLngText = false;
        boolean isInWpt = false;
        // Null means no track elevation has been seen yet. Boxed Doubles let the first value seed
        // both bounds without a sentinel number.
        Double min = null;
        Double max = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            FileInputStream fileInputStream = new FileInputStream(filePath);
            // Namespace processing is off, so getName returns prefixed names like gx:Track and
            // gx:coord exactly as written, which the string comparisons below depend on.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the XML declaration or the byte
            // order.
            xmlPullParser.setInput(fileInputStream, null);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagText = xmlPullParser.getName();
                        // Waypoint coordinates are rounded like track points and added to wptList
                        // at once. The later name child then fills its address through the same
                        // object reference.
                        if ("wpt".equals(tagText)) {
                            double lat = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lat"));
                            double lng = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lon"));
                            double latValue = BigDecimal.valueOf(lat)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            double lngValue = BigDecimal.valueOf(lng)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            latLngBean1 = new LatLngBean(latValue, lngValue);
                            wptList.add(latLngBean1);

                            isInWpt = true;
                        } else if ("trkpt".equals(tagText)) {
                            double lat = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lat"));
                            double lng = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lon"));
                            double latValue = BigDecimal.valueOf(lat)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            double lngValue = BigDecimal.valueOf(lng)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            singlePoint = new LatLngBean(latValue, lngValue);
                            elevationResponse = new ElevationResponse();
                            roadName = "";
                            isInTrkPointLatLngText = true;
                        } else if ("rtept".equals(tagText)) {
                            double lat = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lat"));
                            double lng = Double.parseDouble(xmlPullParser.getAttributeValue(null, "lon"));
                            double latValue = BigDecimal.valueOf(lat)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            double lngValue = BigDecimal.valueOf(lng)
                                    .setScale(6, RoundingMode.HALF_UP)
                                    .doubleValue();
                            singlePoint = new LatLngBean(latValue, lngValue);
                            elevationResponse = new ElevationResponse();
                            roadName = "";
                            isInTrkPointLatLngText = true;
                        } else if ("LineString".equals(tagText)) {
                            // KML轨迹，坐标在随后的coordinates标签中
                            isInTrkPointLatLngText = true;
                        } else if ("coordinates".equals(tagText)) {
                            // KML coordinates are read only after a LineString start. The text is
                            // split on single spaces into tuples of longitude, latitude and
                            // altitude. For example, 120.1,30.2,15 gives lat 30.2, lng 120.1 and
                            // elevation 15.0.
                            if (isInTrkPointLatLngText) {
                                String text = xmlPullParser.nextText();
                                String[] lines = text.split(" ");
                                for (String line : lines) {
                                    String[] pointData = line.split(",");
                                    // Tuples with fewer than three values, such as 120.1,30.2
                                    // without altitude, are skipped silently, so those points are
                                    // missing from all three lists.
                                    if (pointData.length >= 3) {
                                        double lat = Double.parseDouble(pointData[1]);
                                        double lng = Double.parseDouble(pointData[0]);
                                        double latValue = BigDecimal.valueOf(lat)
                                                .setScale(6, RoundingMode.HALF_UP)
                                                .doubleValue();
                                        double lngValue = BigDecimal.valueOf(lng)
                                                .setScale(6, RoundingMode.HALF_UP)
                                                .doubleValue();
                                        singlePoint = new LatLngBean(latValue, lngValue);
                                        // KML points have no road name, so "" is appended to keep
                                        // roadList aligned with gpsLatLngList. These elevations
                                        // are not included in min and max.
                                        roadList.add("");
                                        gpsLatLngList.add(singlePoint);
                                        elevationResponse = new ElevationResponse();
                                        elevationResponse.setElevation(BigDecimal.valueOf(Double.parseDouble(pointData[2]))
                                                .setScale(3, RoundingMode.HALF_UP)
                                                .doubleValue());

                                        elevationResponseList.add(elevationResponse);
                                    }
                                }
                            }
                            // The flag is cleared after each coordinates block, so a second
                            // coordinates element without a new LineString is ignored.
                            isInTrkPointLatLngText = false;
                        } else if ("gx:Track".equals(tagText)) {
                            isInTrkPointLatLngText = true;
                        } else if ("gx:coord".equals(tagText)) {
                            // gx:coord is read whether or not the flag is set. Its text is
                            // space-separated longitude, latitude and altitude, so 120.1 30.2 15
                            // gives lat 30.2 and lng 120.1. Fewer than three parts skips the
                            // point.
                            String text = xmlPullParser.nextText();
                            String[] lines = text.split(" ");
                            if (lines.length >= 3) {
                                double lat = Double.parseDouble(lines[1]);
                                double lng = Double.parseDouble(lines[0]);
                                double latValue = BigDecimal.valueOf(lat)
                                        .setScale(6, RoundingMode.HALF_UP)
                                        .doubleValue();
                                double lngValue = BigDecimal.valueOf(lng)
                                        .setScale(6, RoundingMode.HALF_UP)
                                        .doubleValue();
                                singlePoint = new LatLngBean(latValue, lngValue);
                                roadList.add("");
                                gpsLatLngList.add(singlePoint);
                                elevationResponse = new ElevationResponse();

                                elevationResponse.setElevation(BigDecimal.valueOf(Double.parseDouble(lines[2]))
                                        .setScale(3, RoundingMode.HALF_UP)
                                        .doubleValue());
                                elevationResponseList.add(elevationResponse);
                            }
                        } else if ("ele".equals(tagText)) {
                            // An ele is used only inside a flagged point, so waypoint elevations
                            // are ignored. It replaces the point's ElevationResponse with a value
                            // rounded to three decimals, for example 56.7894 to 56.789.
                            if (isInTrkPointLatLngText) {
                                String textContent = xmlPullParser.nextText();
                                double altitude = Double.parseDouble(textContent);
                                double setScaleValue = (BigDecimal.valueOf(altitude)
                                        .setScale(3, RoundingMode.HALF_UP)
                                        .doubleValue());
                                elevationResponse = new ElevationResponse();
                                elevationResponse.setElevation(setScaleValue);
                                // min and max track the lowest and highest rounded elevation over
                                // all trkpt and rtept points. For example, 12.3, 8.75 and 20.1
                                // give min 8.75 and max 20.1 before the final rounding.
                                if (min == null) {
                                    min = setScaleValue;
                                } else {
                                    if (setScaleValue < min) {
                                        min = setScaleValue;
                                    }
                                }
                                if (max == null) {
                                    max = setScaleValue;
                                } else {
                                    if (setScaleValue > max) {
                                        max = setScaleValue;
                                    }
                                }
                            }

                        } else if ("name".equals(tagText)) {
                            // Inside a track point, the name text becomes that point's road name
                            // and is stored at its end tag.
                            if (isInTrkPointLatLngText) {
                                roadName = xmlPullParser.nextText();
                            }
                            // For a waypoint, the name text becomes the address of the last wpt
                            // added.
                            if (isInWpt && latLngBean1 != null) {
                                latLngBean1.setAddress(xmlPullParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags commit the point under construction. One entry is appended to
                        // each of the three lists, so they stay the same length.
                        tagText = xmlPullParser.getName();
                        if ("wpt".equals(tagText)) {
                            // Leaving a wpt stops later name tags from overwriting that waypoint's
                            // address.
                            isInWpt = false;
                        } else if ("trkpt".equals(tagText)) {
                            roadList.add(roadName);
                            gpsLatLngList.add(singlePoint);
                            elevationResponseList.add(elevationResponse);
                            isInTrkPointLatLngText = false;
                        } else if ("rtept".equals(tagText)) {
                            roadList.add(roadName);
                            gpsLatLngList.add(singlePoint);
                            elevationResponseList.add(elevationResponse);
                            isInTrkPointLatLngText = false;
                        }

                        break;
                }
                // next advances to the following event. The nextText calls above have already
                // consumed text up to their own end tag, so the end tags of ele, name, coordinates
                // and gx:coord are never seen here.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Bounds are rounded to whole metres with HALF_UP through their string form, so 8.75
        // becomes 9.0 and 20.1 becomes 20.0.
        if (min != null) {
            min = new BigDecimal(String.valueOf(min)).setScale(0, RoundingMode.HALF_UP).doubleValue();
        }
        if (max != null) {
            max = new BigDecimal(String.valueOf(max)).setScale(0, RoundingMode.HALF_UP).doubleValue();
        }

        Log.e(TAG,"wptList=="+wptList.size());
        Log.e(TAG,"gpsLatLngList=="+gpsLatLngList.size());
        Log.e(TAG,"elevationResponseList=="+elevationResponseList.size());
        Log.e(TAG,"roadList=="+roadList.size());
        Log.e(TAG,"minAltitude=="+min);
        Log.e(TAG,"maxAltitude=="+max);

        // The lists are stored even when parsing failed early, so a bad file yields partial or
        // empty lists instead of null.
        result.setElevationResponseList(elevationResponseList);
        result.setRoadList(roadList);
        result.setGpsLatLngList(gpsLatLngList);
        result.setWptList(wptList);
        // When the file had no track elevations, min and max are left unset on the result, which
        // keeps whatever values PairXmlResult starts with.
        if (min != null) {
            result.setMinAltitude(min);
        }

        if (max != null) {
            result.setMaxAltitude(max);
        }
        return result;
    }

    /**
     * 创建带海拔的分享XML
     * @param fileName 文件名（不含扩展名）
     * @param wayPointList 途经点
     * @param gpsLatLngList 位置点列表
     * @param roadList 路名
     * @param altitudeList 海拔列表
     * @return 文件
     */
    public static File createShareAltitudeXML(String fileName, List<LatLngBean> wayPointList, List<LatLngBean> gpsLatLngList, List<String> roadList,List<ElevationResponse> altitudeList) {
        // Like the gpx writer, but the track points pass through DouglasPeuckerUtil.dealData
        // first, elevations come from altitudeList by index, and the file always goes to the
        // gpx_share folder and is overwritten.
        XmlSerializer serializer = Xml.newSerializer();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        long currentTimeMillis = System.currentTimeMillis();
        // The path is <external files dir>/<user id>/gpx_share/<fileName>.gpx, and no existence
        // check follows, so a repeated share with the same name replaces the earlier file.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gpx_share" + File.separator + fileName + ".gpx";
        File file = new File(filePath);
        FileUtil.createFolder(file);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.text("\n");
            serializer.startTag(null, "gpx");
            serializer.attribute(null, "creator", "Navihood");
            serializer.attribute(null, "version", "1.1");
            serializer.attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/11.xsd");
            serializer.attribute(null, "xmlns:ns3", "http://www.vendor.example/");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute(null, "xmlns:ns2", "http://www.vendor.example/");
            serializer.text("\n");
            serializer.startTag(null, "metadata");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "link");
            serializer.attribute(null, "href", "http://www.vendor.example/");
            serializer.startTag(null, "text");
            serializer.text("Navihood");
            serializer.endTag(null, "text");
            serializer.endTag(null, "link");
            serializer.text("\n");
            serializer.startTag(null, "time");
            serializer.text(simpleDateFormat.format(new Date(currentTimeMillis)));
            serializer.endTag(null, "time");
            serializer.text("\n");
            serializer.endTag(null, "metadata");
            serializer.text("\n");
            if (wayPointList != null) {
                for (int i = 0; i < wayPointList.size(); i++) {
                    serializer.startTag(null, "wpt");
                    double lat = BigDecimal.valueOf(wayPointList.get(i).latitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    double lng = BigDecimal.valueOf(wayPointList.get(i).longitude)
                            .setScale(6, RoundingMode.HALF_UP)
                            .doubleValue();
                    serializer.attribute(null, "lat", String.valueOf(lat));
                    serializer.attribute(null, "lon", String.valueOf(lng));
                    serializer.startTag(null, "name");
                    String pointName = "途经点" + (i + 1);
                    serializer.text(pointName);
                    serializer.endTag(null, "name");
                    serializer.startTag(null, "desc");
                    String pointDesc = "";
                    if (i == 0) {
                        pointDesc = "开始";
                    } else if (i == wayPointList.size() - 1) {
                        pointDesc = "结束";
                    } else {
                        // As in the no-elevation writer, a middle waypoint's desc uses the
                        // zero-based index while its name uses the index plus one.
                        pointDesc = "途经点" + i;
                    }
                    serializer.text(pointDesc);
                    serializer.endTag(null, "desc");
                    serializer.endTag(null, "wpt");
                    serializer.text("\n");

                }
            }
            serializer.startTag(null, "trk");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "trkseg");
            serializer.text("\n");
            // Any single non-empty road name adds a name element to every written trkpt. The break
            // only ends the scan early.
            boolean hasAllRoadName = false;

            for (String r : roadList) {
                if (!TextUtils.isEmpty(r)) {
                    hasAllRoadName = true;
                    break;
                }
            }


            Log.e(TAG,"hasAllRoadName=="+hasAllRoadName);


            List<PointInfo> pointInfoList = new ArrayList();

            for (int i = 0; i < gpsLatLngList.size(); i++) {
                PointInfo info = new PointInfo();
                double lat = BigDecimal.valueOf(gpsLatLngList.get(i).latitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();
                double lng = BigDecimal.valueOf(gpsLatLngList.get(i).longitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();

                info.setLat(lat);
                info.setLng(lng);

                if (i < roadList.size()) {
                    info.setRoadName(roadList.get(i));
                } else {
                    info.setRoadName("");
                }

                // Elevation is matched to points by position before filtering, so it stays
                // attached to its coordinate when dealData drops or keeps points. Points beyond
                // altitudeList get 0.0.
                if (i < altitudeList.size()) {
                    info.setEle(altitudeList.get(i).getElevation());
                }else{
                    info.setEle(0.0);
                }
                pointInfoList.add(info);
            }

            // The output contains only the points returned by dealData, each still holding the
            // elevation and road name assigned to it above.
            List<PointInfo> realData = DouglasPeuckerUtil.dealData(pointInfoList);

            for (int i = 0; i < realData.size(); i++) {
                serializer.startTag(null, "trkpt");
                serializer.attribute(null, "lat", String.valueOf(realData.get(i).getLat()));
                serializer.attribute(null, "lon", String.valueOf(realData.get(i).getLng()));

                // ele is always written here, rounded to three decimals HALF_UP. For example, 0.0
                // prints as 0.0 and 103.4565 as 103.457.
                serializer.startTag(null, "ele");
                serializer.text(String.valueOf((BigDecimal.valueOf(realData.get(i).getEle())
                        .setScale(3, RoundingMode.HALF_UP)
                        .doubleValue())));
                serializer.endTag(null, "ele");

                if (hasAllRoadName) {
                    serializer.startTag(null, "name");
                    serializer.text(realData.get(i).getRoadName());
                    serializer.endTag(null, "name");
                }

                serializer.text("");
                serializer.endTag(null, "trkpt");
                serializer.text("\n");
            }

            serializer.endTag(null, "trkseg");
            serializer.text("\n");
            serializer.endTag(null, "trk");
            serializer.text("\n");
            serializer.endTag(null, "gpx");
            serializer.endDocument();
        } catch (Exception e) {
            // Errors are only printed. The returned file may be partial, and callers get no other
            // failure signal.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;

    }

    /**
     * Writes an already prepared list of PointInfo objects as a one-segment track with elevations
     * to the exact filePath given, with no waypoints and no return value. pointInfoList must be
     * non-null, and each entry's elevation must be present because getEle feeds straight into
     * setElevation.
     */
    public static void createXml(String filePath, List<PointInfo> pointInfoList) {
        List<LatLngBean> gpsLatLngList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<String> roadList = new ArrayList<>();

        // The PointInfo objects are split into three parallel lists of equal length. The writing
        // code below then rebuilds them with rounding, so the padding branches never apply in this
        // method.
        for(PointInfo info:pointInfoList){
            LatLngBean latLngBean = new LatLngBean(info.getLat(),info.getLng());
            ElevationResponse elevationResponse = new ElevationResponse();
            elevationResponse.setElevation(info.getEle());
            gpsLatLngList.add(latLngBean);
            elevationResponseList.add(elevationResponse);
            roadList.add(info.getRoadName());
        }

        XmlSerializer serializer = Xml.newSerializer();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        long currentTimeMillis = System.currentTimeMillis();
        // The path is used exactly as given: no user folder, no .gpx suffix added and no folder
        // creation before opening, so a missing parent directory makes the stream fail and the
        // method only prints the error.
        File file = new File(filePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.text("\n");
            serializer.startTag(null, "gpx");
            serializer.attribute(null, "creator", "Navihood");
            serializer.attribute(null, "version", "1.1");
            serializer.attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/11.xsd");
            serializer.attribute(null, "xmlns:ns3", "http://www.vendor.example/");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute(null, "xmlns:ns2", "http://www.vendor.example/");
            serializer.text("\n");
            serializer.startTag(null, "metadata");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "link");
            serializer.attribute(null, "href", "http://www.vendor.example/");
            serializer.startTag(null, "text");
            serializer.text("Navihood");
            serializer.endTag(null, "text");
            serializer.endTag(null, "link");
            serializer.text("\n");
            serializer.startTag(null, "time");
            serializer.text(simpleDateFormat.format(new Date(currentTimeMillis)));
            serializer.endTag(null, "time");
            serializer.text("\n");
            serializer.endTag(null, "metadata");
            serializer.text("\n");
            // The trk follows metadata directly because this method takes no waypoints.
            serializer.startTag(null, "trk");
            serializer.text("\n");
            serializer.startTag(null, "name");
            serializer.text("Navihood");
            serializer.endTag(null, "name");
            serializer.text("\n");
            serializer.startTag(null, "trkseg");
            serializer.text("\n");

            Log.e(TAG,"gpsLatLngList.size()=="+gpsLatLngList.size());
            Log.e(TAG,"elevationResponseList.size()=="+elevationResponseList.size());
            Log.e(TAG,"roadList.size()=="+roadList.size());

            // Any single non-empty road name turns on a name element for every point.
            boolean hasAllRoadName = false;

            for (String r : roadList) {
                if (!TextUtils.isEmpty(r)) {
                    hasAllRoadName = true;
                }
            }


            Log.e(TAG,"hasAllRoadName=="+hasAllRoadName);


            List<PointInfo> pointInfoList2 = new ArrayList();

            // Coordinates are re-rounded to six decimals and elevations to three when written, so
            // values already rounded pass through unchanged, for example 30.123457 stays
            // 30.123457.
            for (int i = 0; i < gpsLatLngList.size(); i++) {
                PointInfo info = new PointInfo();
                double lat = BigDecimal.valueOf(gpsLatLngList.get(i).latitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();
                double lng = BigDecimal.valueOf(gpsLatLngList.get(i).longitude)
                        .setScale(6, RoundingMode.HALF_UP)
                        .doubleValue();

                info.setLat(lat);
                info.setLng(lng);

                if (i < roadList.size()) {
                    info.setRoadName(roadList.get(i));
                } else {
                    info.setRoadName("");
                }
                if (i < elevationResponseList.size()) {
                    info.setEle(elevationResponseList.get(i).getElevation());
                }else{
                    info.setEle(0.0);
                }
                pointInfoList2.add(info);
            }
            // Every point is written in list order with no thinning, so the file holds exactly
            // pointInfoList.size() trkpt elements.
            for (int i = 0; i < pointInfoList2.size(); i++) {
                serializer.startTag(null, "trkpt");
                serializer.attribute(null, "lat", String.valueOf(pointInfoList2.get(i).getLat()));
                serializer.attribute(null, "lon", String.valueOf(pointInfoList2.get(i).getLng()));
                serializer.startTag(null, "ele");
                serializer.text(String.valueOf((BigDecimal.valueOf(pointInfoList2.get(i).getEle())
                        .setScale(3, RoundingMode.HALF_UP)
                        .doubleValue())));
                serializer.endTag(null, "ele");
                if (hasAllRoadName) {
                    serializer.startTag(null, "name");
                    serializer.text(pointInfoList2.get(i).getRoadName());
                    serializer.endTag(null, "name");
                }

                serializer.text("");
                serializer.endTag(null, "trkpt");
                serializer.text("\n");
            }

            serializer.endTag(null, "trkseg");
            serializer.text("\n");
            serializer.endTag(null, "trk");
            serializer.text("\n");
            serializer.endTag(null, "gpx");
            serializer.endDocument();
        } catch (Exception e) {
            // A failure is only printed. Because the method returns nothing, callers cannot tell
            // whether the file was written completely.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
