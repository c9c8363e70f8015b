package com.ys.acs.jni.cwmp;

import com.ys.acs.jni.F4B59CWMP;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.List;

public class F4B59Cwmp implements CwmpJNI {
	public static final String HOST = "localhost";

	public static final String DB = "db";

	public static final String USERNAME = "root";

	public static final String PASSWORD = "admin";

	/**
	 * Static, so all instances share one native handle and only the first construction creates it.
	 */
	private static F4B59CWMP cwmp;

	public F4B59Cwmp() {
		// The null check is not synchronized, so two threads constructing at once can both create
		// and init the handle.
		if (cwmp == null) {
			cwmp = new F4B59CWMP();
			// The result code of init is discarded here, so a failed native init is not reported
			// to the caller.
			init(HOST, DB, USERNAME, PASSWORD);
		}
	}

	@Override
	public int init(String host, String db, String username, String password) {
		return cwmp.init(host, db , username, password);
	}

	@Override
	public void clear(String uuid) {
		cwmp.clear(uuid);
	}

	@Override
	public void parse(List<ParameterValueStruct> keyValues, String uuid) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for(ParameterValueStruct keyValue : keyValues) {
			keys.add(keyValue.getName());
			values.add(keyValue.getValue());
		}
		// A one-slot array is passed to toArray; for an empty list toArray returns that array, so
		// native code gets length 1 with a null entry.
		cwmp.parse(
			keys.toArray(new String[1]),
			values.toArray(new String[1]),
			uuid
		);
	}

	@Override
	public int uninit() {
		return cwmp.uninit();
	}
}
