/*
 * Stand-in for a BLE device (the bike computer, the LED tail light), not the device: a peripheral
 * on Robolectric's Bluetooth shadows. It advertises to the phone's LE scanner, takes the app's
 * GATT connection, offers the services and characteristics it is given, records every write and
 * sends the notification frames a run hands it. It knows no protocol and answers nothing by itself.
 */
package com.belrerio.standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInPeripheral {
    /** Client Characteristic Configuration: the app writes it to switch notifications on. */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public StandInPeripheral(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Adds a primary service with characteristics made by {@link #characteristic}. */
    public StandInPeripheral service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        services.add(service);
        return this;
    }

    /** A characteristic; one that notifies gets its configuration descriptor. */
    public static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            // empty until the run gives a value: a read is answered either way
            c.setValue(new byte[0]);
        }
        return c;
    }

    /** The value the device gives when the app reads this characteristic. */
    public StandInPeripheral value(UUID characteristic, byte[] value) {
        find(characteristic).setValue(value);
        return this;
    }

    /**
     * Makes the device known to the phone's radio and advertises it: a scan running now reports it
     * at once, a later scan when it starts. The advertising data holds the flags and the complete
     * local name, which the app's search matches, and the list of its services' 16-bit UUIDs, by
     * which the app tells a sensor's kind.
     */
    public StandInPeripheral advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ad.write(n.length + 1);
        ad.write(0x09);
        ad.write(n, 0, n.length);
        ByteArrayOutputStream uuids = new ByteArrayOutputStream();
        for (BluetoothGattService s : services) {
            long msb = s.getUuid().getMostSignificantBits();
            if (s.getUuid().getLeastSignificantBits() == 0x800000805f9b34fbL && (msb & 0xFFFF0000FFFFFFFFL) == 0x1000L) {
                uuids.write((int) (msb >>> 32));
                uuids.write((int) (msb >>> 40));
            }
        }
        if (uuids.size() > 0) {
            ad.write(uuids.size() + 1);
            ad.write(0x03);
            ad.write(uuids.toByteArray(), 0, uuids.size());
        }
        // Each call gives one scan result, while a connectable device keeps advertising at its
        // interval until a link is made.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                scan.scanCallback().onScanResult(1, result);
            }
        }
        return this;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter f : filters) {
            if (f.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** The app opened a GATT client to this address: offer the services, then accept the link. */
    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        // Discovery finds only the services given here, while a device's GATT server also holds
        // the mandatory Generic Access service (1800).
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (c.getDescriptor(CCCD) != null) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        gatt = newGatt;
        app = shadow.getGattCallback();
        subscribed.clear();
        shadow.setGattCallback(new Link(app));
        main.post(() -> shadow.notifyConnection(address));
    }

    /**
     * Sends one notification frame on a characteristic the app has subscribed to, as the device
     * does; it must be connected.
     */
    public void notify(UUID characteristic, byte[] value) {
        if (!isConnected() || !subscribed.contains(characteristic)) {
            throw new IllegalStateException("the app has not subscribed to " + characteristic);
        }
        BluetoothGattCharacteristic c = find(characteristic);
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value.clone());
    }

    private boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Every value the app wrote to this characteristic, oldest first. */
    public List<byte[]> writesTo(UUID characteristic) {
        synchronized (writes) {
            List<byte[]> list = writes.get(characteristic);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("no characteristic " + characteristic);
    }

    /** Passes the phone stack's callbacks on to the app, keeping what the app writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                subscribed.clear();
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            synchronized (writes) {
                writes.computeIfAbsent(c.getUuid(), k -> new ArrayList<>()).add(value);
            }
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                byte[] v = d.getValue();
                // Indications (bit 1) count as a subscription too, yet notify() then sends a plain
                // notification, with none of the confirmation an indication needs.
                if (v != null && v.length > 0 && (v[0] & 0x03) != 0) {
                    subscribed.add(d.getCharacteristic().getUuid());
                } else {
                    subscribed.remove(d.getCharacteristic().getUuid());
                }
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            to.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            to.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            to.onConnectionUpdated(g, interval, latency, timeout, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }
    }
}
