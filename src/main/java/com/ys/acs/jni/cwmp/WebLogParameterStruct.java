/*
 * Plain holder grouping a device key, its product, hardware and software strings, and a list of
 * WebLogStruct entries; every field is read and written only through its getter and setter.
 */
package com.ys.acs.jni.cwmp;

import com.ys.acs.dao.domain.WebLogStruct;

import java.util.List;

public class WebLogParameterStruct {
	private String deviceKey;

	private String product;

	private String hardware;

	private String software;

	private List<WebLogStruct> weblogs;
	
    public WebLogParameterStruct() {
    	
    }
    
	/**
	 * Sets only the device key and the log list; product, hardware and software stay null until
	 * their setters run.
	 */
	public WebLogParameterStruct(String deviceKey,
			List<WebLogStruct> weblogs) {
		super();
		this.deviceKey = deviceKey;
		this.weblogs = weblogs;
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

	/**
	 * Returns the stored list reference itself, so changes made by the caller are seen in this
	 * holder.
	 */
	public List<WebLogStruct> getWeblogs() {
		return weblogs;
	}

	public void setWeblogs(List<WebLogStruct> weblogs) {
		this.weblogs = weblogs;
	}
	
}
