package com.belrerio.mema.network.bean;

/**
 * A marked point as the server lists it; same fields as MarkPoint.
 */
public class MarkPointRes extends MarkPoint {
}
