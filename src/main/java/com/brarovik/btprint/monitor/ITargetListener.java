package com.brarovik.btprint.monitor;

/**
 * 数据接收事件侦听
 */
public interface ITargetListener {
	/**
	 * 数据接收事件
	 * @param code - 进程ID
	 * @param id   - 数据ID
	 * @param data - 数据
	 */
	void onCallback(int code, int id, byte[] data);
}
