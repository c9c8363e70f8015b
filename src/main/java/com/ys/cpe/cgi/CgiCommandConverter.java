package com.ys.cpe.cgi;

import com.ys.acs.dao.domain.WebLogStruct;

/**
 * Turns one web configuration log entry into an argument array for a device command line.
 */
public interface CgiCommandConverter {
	/**
	 * 通过网页配置日志，转换成命令行
	 * 
	 * @param webLogStruct 网页配置日志
	 * @param deviceKey 设备标识
	 * @return 命令行
	 */
	String[] convert(WebLogStruct webLogStruct, String deviceKey);
}
