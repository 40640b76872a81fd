/*
 * Holds the parts of a decoded FIT activity: the session message, the lists of record and lap
 * messages, and a list of coordinates. Every part is stored and returned through plain accessors
 * with no checks or copying, so callers share the same list instances.
 */
package com.belrerio.mema.fit;

import com.garmin.fit.LapMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.belrerio.mema.bean.LatLngBean;

import java.util.List;

public class DecodeResult {

    /**
     * Stays null until setSessionMesg is called, and the same holds for each of the three lists.
     */
    private SessionMesg sessionMesg;
    private List<RecordMesg> recordMesgList;
    private List<LapMesg> lapMesgList;
    private List<LatLngBean> latLngBeans;


    public SessionMesg getSessionMesg() {
        return sessionMesg;
    }

    public void setSessionMesg(SessionMesg sessionMesg) {
        this.sessionMesg = sessionMesg;
    }

    public List<RecordMesg> getRecordMesgList() {
        return recordMesgList;
    }

    public void setRecordMesgList(List<RecordMesg> recordMesgList) {
        this.recordMesgList = recordMesgList;
    }

    public List<LapMesg> getLapMesgList() {
        return lapMesgList;
    }

    public void setLapMesgList(List<LapMesg> lapMesgList) {
        this.lapMesgList = lapMesgList;
    }

    public void setLatLngBeans(List<LatLngBean> latLngBeans) {
        this.latLngBeans = latLngBeans;
    }

    public List<LatLngBean> getLatLngBeans() {
        return latLngBeans;
    }
}
