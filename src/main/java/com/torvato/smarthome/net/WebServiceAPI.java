package com.torvato.smarthome.net;

import com.torvato.smarthome.enums.PCM_ErrorCode_e;

import org.json.JSONException;

/**
 * 平台接口
 */
public interface WebServiceAPI {
	/** 登录 */
	PCM_ErrorCode_e PCM_UserLogin(String user, String password) throws JSONException;

	/** 注销当前用户 */
	PCM_ErrorCode_e PCM_Logout() throws JSONException;

	/** 获取当前用户的主机列表，成功时写入 Globals.DEVICELIST */
	PCM_ErrorCode_e PCM_GetDeviceInfo(String identify) throws JSONException;

	/** 上传推送ID */
	PCM_ErrorCode_e PCM_SetPushId(String pushId) throws JSONException;
}
