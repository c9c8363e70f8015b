/*
 * Contract for a model-specific parser: init once, parse name/value lists per device id, then
 * clear and uninit.
 */
package com.ys.acs.jni.cwmp;

import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.List;

public interface CwmpJNI {
	int init(String host, String db, String username, String password);

	void clear(String uuid);

	void parse(List<ParameterValueStruct> keyValues, String uuid);

	int uninit();
}
