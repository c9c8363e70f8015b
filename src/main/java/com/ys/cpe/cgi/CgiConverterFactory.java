/*
 * Holds a process-wide registry of CgiCommandConverter instances keyed by product class, filled
 * through register and read through getCgiCoverterInstance.
 */
package com.ys.cpe.cgi;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议转换工厂
 */
public class CgiConverterFactory {
	private static Map<String, CgiCommandConverter> converters = new HashMap<>();

	public static void register(final String key, final CgiCommandConverter converter) {
		// A second registration under the same key replaces the first.
		converters.put(key, converter);
	}

	/**
	 * Looks up by productClass only, so hardware and software do not affect the result; throws
	 * NoSuchAlgorithmException when nothing is registered for that key.
	 */
	public static CgiCommandConverter getCgiCoverterInstance(final String productClass, final String hardware,
			final String software) throws NoSuchAlgorithmException {
		CgiCommandConverter converter = converters.get(productClass);
		if (converter == null) {
			throw new NoSuchAlgorithmException();
		}
		return converter;
	}
}
