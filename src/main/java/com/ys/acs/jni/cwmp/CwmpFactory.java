/*
 * Keeps a static registry that maps a model string to a CwmpJNI parser. Callers register parsers
 * under a key, then fetch one by model; the lookup uses only the model string.
 */
package com.ys.acs.jni.cwmp;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CwmpFactory {
    private static Map<String, CwmpJNI> cwmps = new HashMap<String, CwmpJNI>();

    public CwmpFactory() {
    }

    public static void register(String key, CwmpJNI parserModel) {
        cwmps.put(key, parserModel);
    }

    /**
     *
     * @param model  型号
     * @param hardwareVersion 硬件版本号
     * @param softwareVersion 软件版本号
     * @return CwmpJNI
     * @throws NoSuchAlgorithmException
     */
    public static CwmpJNI getParseModelInstance(String model, String hardwareVersion, String softwareVersion) throws NoSuchAlgorithmException {
        CwmpJNI parserModel = cwmps.get(model);
        // A model that was never registered raises NoSuchAlgorithmException instead of returning
        // null, so callers must catch it.
        if (parserModel == null) {
			throw new NoSuchAlgorithmException();
        }
        return parserModel;
    }
}
