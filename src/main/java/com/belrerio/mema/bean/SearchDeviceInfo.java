/*
 * Scanned device with a mac, an rssi and a name, comparable by signal strength.
 */
package com.belrerio.mema.bean;

public class SearchDeviceInfo implements Comparable<SearchDeviceInfo> {
    private String mac;
    public int rssi;
    public String name;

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

    /**
     * Strongest signal first.
     */
    @Override
    public int compareTo(SearchDeviceInfo o) {
        // The arguments are swapped to sort in descending order: comparing -50 with -80 evaluates
        // compare(-80, -50) = -1, so -50 comes first.
        return Integer.compare(o.rssi, rssi);
    }
}
