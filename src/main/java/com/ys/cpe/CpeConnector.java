package com.ys.cpe;

import java.io.IOException;
import java.net.URL;

/**
 * 连接CPE的nat后面的ip及端口
 */
public interface CpeConnector {
	/**
	 * 请求CPE连接ACS
	 */
	int requestConnection() throws IOException;

	/**
	 * 获取CPE访问的URL
	 */
	URL getCpeUrl();
}
