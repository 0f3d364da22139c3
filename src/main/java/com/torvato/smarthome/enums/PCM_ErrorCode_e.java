package com.torvato.smarthome.enums;

/**
 * 平台接口的返回码
 */
public enum PCM_ErrorCode_e {
	/** 成功 */
	PCM_OK,
	/** 平台拒绝 */
	PCM_FAILUR,
	/** 网络超时或无法连接 */
	PCM_ERR_NET_OVERTIME
}
