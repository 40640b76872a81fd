/*
 * Checks DbUtils round trips against a real SQLite database: each test writes through DbUtils,
 * reads back with the matching query, then changes or deletes the row and reads again. Rows are
 * keyed by user id and MAC, so the tests check both that user 7 finds its rows and that another
 * user id does not. localSettingsAreOneRow expects no exercise mode at the start, so it relies on
 * each test getting a fresh application.
 */
package com.belrerio.mema.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app saves through DbUtils comes back through DbUtils, from the SQLite database that
 * Robolectric provides; MyApplication opens it at start as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /**
     * Shared by all tests; user ids 7 and 8 act as two owners of the same address.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @Test
    public void ledLightIsSavedQueriedUpdatedAndDeleted() {
        LedSensorEntity led = new LedSensorEntity();
        led.setUserId(7);
        led.setMacAddress(MAC);
        led.setProductNo("2");
        led.setPlayMode(1);
        led.setIsConnectDev(true);
        // updateLedDev also inserts when the row is new: the id is set on the entity passed in.
        DbUtils.updateLedDev(led);
        assertNotNull(led.getId());

        LedSensorEntity read = DbUtils.queryLedDev(MAC, 7);
        assertNotNull(read);
        assertEquals("2", read.getProductNo());
        assertEquals(1, read.getPlayMode());
        assertEquals(1, DbUtils.queryConnectLedDevice(7).size());
        assertEquals(1, DbUtils.queryLedDevByUserIdAndProduct(7, "2").size());
        // The same MAC under user 8 gives null, so the lookup filters on both keys.
        assertNull(DbUtils.queryLedDev(MAC, 8));

        read.setPlayMode(3);
        // Saving the row read back replaces it rather than adding one: the per-user count stays 1.
        DbUtils.updateLedDev(read);
        assertEquals(1, DbUtils.queryLedDevByUserId(7).size());
        assertEquals(3, DbUtils.queryLedDev(MAC, 7).getPlayMode());

        DbUtils.delLedDev(MAC, 7);
        assertNull(DbUtils.queryLedDev(MAC, 7));
        assertTrue(DbUtils.queryLedDevByUserId(7).isEmpty());
    }

    @Test
    public void deviceIsSavedWithItsRecordAndDeleted() {
        DeviceInformationEntity device = new DeviceInformationEntity();
        device.setUserId(7);
        device.setMacAddress(MAC);
        device.setProductNo("10401");
        device.setHasPair(true);
        DbUtils.addDevice(device);

        DeviceInformationEntity read = DbUtils.queryDeviceInfoUnique(7, MAC);
        assertNotNull(read);
        assertEquals("10401", read.getProductNo());
        read.setVersion("1.2.3");
        DbUtils.updateDevice(read);
        assertEquals(1, DbUtils.deviceInfoList(7).size());

        // The test never writes a record directly; one exists after addDevice and updateDevice and
        // carries the updated version.
        DeviceRecordEntity record = DbUtils.queryDeviceRecordUnique(7, MAC);
        assertNotNull(record);
        assertEquals("1.2.3", record.getVersion());

        assertTrue(DbUtils.deleteDevice(7, MAC));
        assertNull(DbUtils.queryDeviceInfoUnique(7, MAC));
        // A second delete of the same device returns false once no row remains.
        assertFalse(DbUtils.deleteDevice(7, MAC));
        // The record stays for later log uploads.
        assertNotNull(DbUtils.queryDeviceRecordUnique(7, MAC));
    }

    @Test
    public void localSettingsAreOneRow() {
        assertNull(DbUtils.getDefaultLocalData().getExerciseSportMode());
        // Both saves go to the same default row, so each later read sees both values.
        DbUtils.saveExerciseMode(5);
        DbUtils.saveAmapState(true);
        assertEquals(Integer.valueOf(5), DbUtils.getDefaultLocalData().getExerciseSportMode());
        assertTrue(DbUtils.getDefaultLocalData().getIsCloseGaoDeMap());
    }
}
