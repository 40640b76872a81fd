package com.belrerio.mema.eventbus;

/**
 * fit上传失败
 */
public class FitUploadFailEvent {
}
