package com.belrerio.mema.eventbus;

/**
 * 文件上传失败
 */
public class FileUploadFailEvent {
}
