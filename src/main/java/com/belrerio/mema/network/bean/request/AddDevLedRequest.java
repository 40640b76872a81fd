/*
 * Holds the parameters for adding a device light: where it sits, its weight, its id and mac, and
 * tailLightNum.
 */
package com.belrerio.mema.network.bean.request;

public class AddDevLedRequest {
    /**
     * locat is the only field with a getter, so it is the only value a caller can read back from
     * this object.
     */
    private int locat;
    private int weight;
    private int id;
    private String mac;
    private String session;
    private int tailLightNum;

    public int getLocat() {
        return locat;
    }

    public void setLocat(int locat) {
        this.locat = locat;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTailLightNum(int tailLightNum) {
        this.tailLightNum = tailLightNum;
    }
}
