/*
 * Pairs a MotionCyclingResponseVoBean with a CyclingRecordResponseVo, and both start null. Unlike
 * the other response beans, this one has setters, so callers can assemble it or replace either
 * part after it is read.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;

public class MotionDetailsResponse {
    private MotionCyclingResponseVoBean motionCyclingResponseVo;
    private CyclingRecordResponseVo cyclingRecordResponseVo;

    public MotionCyclingResponseVoBean getMotionCyclingResponseVo() {
        return motionCyclingResponseVo;
    }

    public void setMotionCyclingResponseVo(MotionCyclingResponseVoBean motionCyclingResponseVo) {
        this.motionCyclingResponseVo = motionCyclingResponseVo;
    }

    public CyclingRecordResponseVo getCyclingRecordResponseVo() {
        return cyclingRecordResponseVo;
    }

    public void setCyclingRecordResponseVo(CyclingRecordResponseVo cyclingRecordResponseVo) {
        this.cyclingRecordResponseVo = cyclingRecordResponseVo;
    }
}
