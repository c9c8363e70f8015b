/*
 * Plain data holder that groups a device key, the device's product, hardware and software
 * identifiers, and the parameter values to apply to it in one batch.
 */
package com.ys.cpe.cgi;

import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.List;

/**
 * 参数批量更新的结构
 */
public class CwmpParameterStruct {
	/** 设备标识 */
	private String deviceKey;
	/** 设备的Product Class */
	private String product;
	/** 设备的硬件版本 */
	private String hardware;
	/** 设备的软件版本 */
	private String software;
	/** 设备批量更新的参数 */
	private List<ParameterValueStruct> parameters;

	public CwmpParameterStruct() {
	}

	/**
	 * Only deviceKey and parameters are set here; product, hardware and software stay null until
	 * their setters are called. The list reference is stored as given.
	 */
	public CwmpParameterStruct(String deviceKey, List<ParameterValueStruct> parameters) {
		this.deviceKey = deviceKey;
		this.parameters = parameters;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getSoftware() {
		return software;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	public List<ParameterValueStruct> getParameters() {
		return parameters;
	}

	public void setParameters(List<ParameterValueStruct> parameters) {
		this.parameters = parameters;
	}

}
