package com.belrerio.mema.bean;

/**
 * Holds a device's mac, rssi and name, and orders instances by rssi alone, ignoring mac and name.
 */
public class TestDevInfo implements Comparable<TestDevInfo> {
    private String mac;
    private int rssi;
    private String name;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Strongest signal first.
     */
    @Override
    public int compareTo(TestDevInfo o) {
        // The arguments are swapped: for rssi -40 against -70 this gives compare(-70, -40) < 0, so
        // -40 comes first.
        return Integer.compare(o.rssi, rssi);
    }
}
