package com.belrerio.mema.eventbus;

/**
 * 浮窗
 */
public class ShowDelDevDialogEvent {
}
