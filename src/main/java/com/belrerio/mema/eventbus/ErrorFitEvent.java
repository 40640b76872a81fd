package com.belrerio.mema.eventbus;

/**
 * 异常fit
 */
public class ErrorFitEvent {
}
