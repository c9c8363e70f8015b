package com.ys.acs.web.service;

import com.ys.acs.dao.IWebLogDao;
import com.ys.acs.dao.IWebLogSyncDao;
import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.dao.domain.WebLogSyncItem;
import com.ys.acs.dao.impl.WebLogImpl;
import com.ys.acs.dao.impl.WebLogSyncImpl;

import java.util.List;

/**
 * 用来处理用户访问记录Service
 */
public class WebLogService {

	/**
	 * 根据序列号读取最后同步记录信息
	 * @param sn 设备序列号
	 * @return 最后同步信息
	 */
	public static WebLogSyncItem getWebLogLastSync(String sn) {
		IWebLogSyncDao webLogSyncDao = new WebLogSyncImpl();
		return webLogSyncDao.readWebLogSync(sn);
	}

	/**
	 * 添加同步记录
	 * @param item 同步记录
	 * @return TRUE-添加成功,而FALSE-添加失败
	 */
	public static boolean addWebLogSync(WebLogSyncItem item) {
		IWebLogSyncDao webLogSyncDao = new WebLogSyncImpl();
		return webLogSyncDao.addWebLogSync(item);
	}

	/**
	 * 获取用户访问记录
	 * @param sn 设备序列号
	 * @param beginIndex 起始索引
	 * @return 从起始索引开始的记录
	 */
	public static List<WebLogStruct> getWebLogs(String sn, int beginIndex) {
		IWebLogDao webLogDao = new WebLogImpl();
		return webLogDao.readWebLogItems(sn, beginIndex);
	}

	/**
	 * 更新同步记录信息
	 * @param item 同步记录
	 * @return TRUE-更新成功,而FALSE-更新失败
	 */
	public static boolean updateWebLogSync(WebLogSyncItem item) {
		IWebLogSyncDao webLogSyncDao = new WebLogSyncImpl();
		return webLogSyncDao.updateWebLogSync(item);
	}

}
