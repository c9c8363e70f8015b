package com.ys.acs.jni;

public class F4B59CWMP {
	static {
		// Loaded once when the class is first used; if the native library cannot be found, that
		// first use fails with UnsatisfiedLinkError.
		System.loadLibrary("test");
	}

	/**
	 * 初始化数据库及配置文件
	 * @param host 地址
	 * @param db 数据库
	 * @param username 用户名
	 * @param password 密码
	 * @return 是否成功，0：成功，其他：失败
	 */
	public native int init(String host, String db, String username, String password);

	/**
	 * 清除状态
	 * @param uuid SN
	 */
	public native void clear(String uuid);

	/**
	 * 初始化数据结构并写入数据库
	 * @param keys 键
	 * @param values 值
	 * @param uuid SN
	 */
	public native void parse(String[] keys, String[] values, String uuid);

	/**
	 * 清理数据库及配置文件
	 * @return 是否成功，0：成功，其他：失败
	 */
	public native int uninit();
}
