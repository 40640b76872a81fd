/*
 * Defines int action codes for workouts, numbered 1010 to 1015 in sequence.
 */
package com.belrerio.mema.eventbus;

/**
 * 传感器
 */
public class SensorMessageType {

    /**
     * 继续运动
     */
    public static final int ACTION_CARRY_ON_MOVEMENT = 1010;

    /**
     * 运动下一组
     */
    public static final int ACTION_LAP_MOVEMENT = 1011;

    /**
     * 暂停运动
     */
    public static final int ACTION_SUSPEND_MOVEMENT = 1012;

    /**
     * 开始运动
     */
    public static final int ACTION_START_MOTION = 1013;

    /**
     * 结束运动
     */
    public static final int ACTION_END_MOVEMENT = 1014;

    /**
     * Undocumented code after the five movement actions; a new action needs a value not listed
     * here.
     */
    public static final int ACTION_TYPE_ACTIVITY = 1015;
}
