/*
 * Alarm store contract: count unread alarms and add a new unread one. DatabaseImpl implements it
 * on SQLite.
 */
package com.torvato.smarthome.db;

import com.torvato.smarthome.bean.CustomContent;

public interface Database {
	/** 未读告警数 */
	int getUnreadAlarmNums();

	/** 保存一条告警，未读 */
	void insertAlarm(CustomContent c);
}
