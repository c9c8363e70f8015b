package com.ys.acs.jni.cwmp;

import com.ys.acs.jni.F4B59CWMP;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.List;

public class F4B59Cwmp implements CwmpJNI {
	public static final String HOST = "localhost";

	public static final String DB = "db";

	/**
	 * The database account of the native parser comes from the server's environment, not from this
	 * source.
	 */
	public static final String USERNAME = System.getenv("CWMP_JNI_DB_USERNAME");

	public static final String PASSWORD = System.getenv("CWMP_JNI_DB_PASSWORD");

	/**
	 * Static, so all instances share one native handle and only the first construction creates it.
	 */
	private static F4B59CWMP cwmp;

	public F4B59Cwmp() {
		// The null check is not synchronized, so two threads constructing at once can both create
		// and init the handle.
		if (cwmp == null) {
			cwmp = new F4B59CWMP();
			// A failed native init leaves no handle, so the parser is not used and the next
			// construction tries again.
			if (init(HOST, DB, USERNAME, PASSWORD) != 0) {
				cwmp = null;
				throw new IllegalStateException("native cwmp init failed");
			}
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
		cwmp.parse(
			keys.toArray(new String[0]),
			values.toArray(new String[0]),
			uuid
		);
	}

	@Override
	public int uninit() {
		return cwmp.uninit();
	}
}
