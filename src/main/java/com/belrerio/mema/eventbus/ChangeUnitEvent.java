package com.belrerio.mema.eventbus;

/**
 *  单位改变
 */
public class ChangeUnitEvent {
}
