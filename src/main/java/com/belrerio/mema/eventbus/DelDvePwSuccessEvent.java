package com.belrerio.mema.eventbus;

/**
 * 删除密码成功
 */
public class DelDvePwSuccessEvent {
}
