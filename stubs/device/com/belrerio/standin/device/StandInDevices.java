/*
 * Stand-in for the bike computer and the LED tail light, not the devices: their GATT tables, as the
 * app's ble/MeilanBleManager and ble/LedBleManager look them up, on a StandInPeripheral.
 */
package com.belrerio.standin.device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static com.belrerio.standin.device.StandInPeripheral.characteristic;

import java.util.UUID;

public final class StandInDevices {
    private static final int WRITE = PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE;

    private StandInDevices() {
    }

    /** 16-bit UUID on the Bluetooth base UUID, e.g. 0xa001. */
    public static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * The bike computer: service a000 with the command, file and exchange channels (a001/a002,
     * a003/a004, a005/a006, a007/a008, a010/a011, a012/a013), device information 180a (2a27
     * hardware, 2a28 software revision) and battery 180f (2a19).
     */
    public static StandInPeripheral bikeComputer(String address, String name) {
        return new StandInPeripheral(address, name)
                .service(uuid(0xa000),
                        characteristic(uuid(0xa001), WRITE), characteristic(uuid(0xa002), PROPERTY_NOTIFY),
                        characteristic(uuid(0xa003), WRITE), characteristic(uuid(0xa004), PROPERTY_NOTIFY),
                        characteristic(uuid(0xa005), WRITE), characteristic(uuid(0xa006), PROPERTY_NOTIFY),
                        characteristic(uuid(0xa007), WRITE), characteristic(uuid(0xa008), PROPERTY_NOTIFY),
                        characteristic(uuid(0xa010), WRITE), characteristic(uuid(0xa011), PROPERTY_NOTIFY),
                        characteristic(uuid(0xa012), WRITE), characteristic(uuid(0xa013), PROPERTY_NOTIFY))
                .service(uuid(0x180a),
                        characteristic(uuid(0x2a27), PROPERTY_READ), characteristic(uuid(0x2a28), PROPERTY_READ))
                .service(uuid(0x180f), characteristic(uuid(0x2a19), PROPERTY_READ | PROPERTY_NOTIFY));
    }

    /**
     * The tail light: service b000 (b001 commands, b002 notifications), the a000 exchange channel
     * (a005/a006) and battery 180f (2a19).
     */
    public static StandInPeripheral tailLight(String address, String name) {
        return new StandInPeripheral(address, name)
                .service(uuid(0xb000), characteristic(uuid(0xb001), WRITE), characteristic(uuid(0xb002), PROPERTY_NOTIFY))
                .service(uuid(0xa000), characteristic(uuid(0xa005), WRITE), characteristic(uuid(0xa006), PROPERTY_NOTIFY))
                .service(uuid(0x180f), characteristic(uuid(0x2a19), PROPERTY_READ | PROPERTY_NOTIFY));
    }
}
