/*
 * Reads a GPX route and a KML file with XmlUtils.pareXml, and checks the points, elevations, road
 * names and altitude range it returns. It then writes the device's GPX with createNoAltitudeXML
 * and reads that back with the same reader. This shows that waypoints, track points and road names
 * survive the write, while elevations do not.
 */
package com.belrerio.mema.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The route files: GPX and KML read as the routes use them, and the GPX sent to the device. */
@RunWith(RobolectricTestRunner.class)
public class GpxRulesTest {

    @Test
    public void readRoutesAndWriteTheDeviceFile() throws Exception {
        // a GPX route: waypoints with their names, track points with elevation and road name
        PairXmlResult gpx = XmlUtils.pareXml("src/test/resources/route/route/9/R41.gpx");
        assertEquals(2, gpx.getWptList().size());
        assertEquals("B", gpx.getWptList().get(1).getAddress());
        assertEquals(4, gpx.getGpsLatLngList().size());
        // The third track point; the coordinates must match exactly, since the delta is 0.
        assertEquals(47.386, gpx.getGpsLatLngList().get(2).latitude, 0);
        assertEquals(8.549, gpx.getGpsLatLngList().get(2).longitude, 0);
        assertEquals(420, gpx.getElevationResponseList().get(2).getElevation(), 0);
        assertEquals("Lake Road", gpx.getRoadList().get(2));
        // The altitude range spans all the track elevations, from 400 to 445.
        assertEquals(400, gpx.getMinAltitude(), 0);
        assertEquals(445, gpx.getMaxAltitude(), 0);

        // KML puts longitude first
        PairXmlResult kml = XmlUtils.pareXml("src/test/resources/route/pick/lake.kml");
        assertEquals(2, kml.getGpsLatLngList().size());
        // Latitude still lands in latitude, even though the file lists longitude first.
        assertEquals(47.378, kml.getGpsLatLngList().get(1).latitude, 0);
        assertEquals(430.5, kml.getElevationResponseList().get(1).getElevation(), 0);

        // the device gets the same route without elevations
        File toDevice = XmlUtils.createNoAltitudeXML("R41", gpx.getWptList(), gpx.getGpsLatLngList(), gpx.getRoadList());
        assertFalse(new String(Files.readAllBytes(toDevice.toPath()), "UTF-8").contains("<ele>"));
        PairXmlResult sent = XmlUtils.pareXml(toDevice.getPath());
        assertEquals(2, sent.getWptList().size());
        assertEquals(4, sent.getGpsLatLngList().size());
        assertEquals(8.55, sent.getGpsLatLngList().get(3).longitude, 0);
        assertEquals("Lake Road", sent.getRoadList().get(3));
        // With no elevations in the file, the maximum altitude stays null rather than zero.
        assertNull(sent.getMaxAltitude());
    }
}
