package com.belrerio.mema.eventbus;

/**
 * 刷新fit
 */
public class FitUploadEvent {
}
