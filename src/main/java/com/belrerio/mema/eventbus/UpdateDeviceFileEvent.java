package com.belrerio.mema.eventbus;

/**
 * 更新文件列表
 */
public class UpdateDeviceFileEvent {
}
