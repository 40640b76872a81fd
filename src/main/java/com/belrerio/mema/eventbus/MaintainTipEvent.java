/*
 * Carries three maintenance status codes, each 0 when normal: the overall maintenance state, the
 * whole-bike mileage or time state, and the common-part state.
 */
package com.belrerio.mema.eventbus;

public class MaintainTipEvent {
    private int maintainState;//0-正常，1-距离上次保养500公里,2-距离上次保养1000公里,3-距离上次保养1500公里,4-距离上次保养2000公里
    private int wholeMaintain;//总里程保养状态：0-正常，1-距离上次保养100公里，2-距离上次保养时间1个月
    private int commonMaintain;//通用配件保养（根据不同车型，通用配件可能不一样）：0-正常，1-距离上次保养 500 公里

    /**
     * Getters and setters pass codes through unchanged, and no range check enforces the documented
     * values, so callers must keep them in range.
     */
    public int getWholeMaintain() {
        return wholeMaintain;
    }

    public void setWholeMaintain(int wholeMaintain) {
        this.wholeMaintain = wholeMaintain;
    }

    public int getCommonMaintain() {
        return commonMaintain;
    }

    public void setCommonMaintain(int commonMaintain) {
        this.commonMaintain = commonMaintain;
    }

    public int getMaintainState() {
        return maintainState;
    }

    public void setMaintainState(int maintainState) {
        this.maintainState = maintainState;
    }
}
