/*
 * Wraps a session and a list of device entries for one request; DeviceInfo is the element type,
 * each entry holding a Bluetooth id, product number, session, uuid and version string. Both levels
 * are plain mutable data with no checks.
 */
package com.belrerio.mema.network.bean.request;

import java.util.List;

public class AddDeviceRequest {

    /**
     * session : string
     * upRequestVo : [{"bluetoothId":"string","productNo":"string","session":"string","uuid":"string","version":"string"}]
     */

    private String session;
    /**
     * The setter keeps the caller's list reference and the getter returns that same reference, so
     * later changes to the list show in the request; it stays null until set.
     */
    private List<DeviceInfo> upRequestVo;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public List<DeviceInfo> getUpRequestVo() {
        return upRequestVo;
    }

    public void setUpRequestVo(List<DeviceInfo> upRequestVo) {
        this.upRequestVo = upRequestVo;
    }

    /**
     * Static nested, so entries can be created without an instance of the outer request.
     */
    public static class DeviceInfo {
        /**
         * bluetoothId : string
         * productNo : string
         * session : string
         * uuid : string
         * version : string
         */

        private String bluetoothId;
        private String productNo;
        /**
         * Separate from the outer request's session field; setting one leaves the other unchanged.
         */
        private String session;
        private String uuid;
        private String version;

        public String getBluetoothId() {
            return bluetoothId;
        }

        public void setBluetoothId(String bluetoothId) {
            this.bluetoothId = bluetoothId;
        }

        public String getProductNo() {
            return productNo;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
