/*
 * Sends a list of sensors, each given by a key, a name and a type, together with a session. It has
 * setters only.
 */
package com.belrerio.mema.network.bean.request;

import java.util.List;

public class AddSensorRequest {
    private List<SensorListBean> sensorList;
    private String session;

    public void setSensorList(List<SensorListBean> sensorList) {
        // Stores the caller's list itself, not a copy. An empty list is kept as empty and null as
        // null.
        this.sensorList = sensorList;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * One sensor entry. Its three strings stay null unless they are set.
     */
    public static class SensorListBean {
        private String sensorKey;
        private String sensorName;
        private String sensorType;

        public void setSensorKey(String sensorKey) {
            this.sensorKey = sensorKey;
        }

        public void setSensorName(String sensorName) {
            this.sensorName = sensorName;
        }

        public void setSensorType(String sensorType) {
            this.sensorType = sensorType;
        }
    }
}
