package com.belrerio.mema.eventbus;

/**
 * 所有记录都上传成功了
 */
public class UploadAllFitOkEvent {
}
