package com.dataeye;

import com.dataeye.cache.ConfigParamsLoader;

/**
 * The kit's online configuration parameters, as ConfigParamsLoader last loaded them.
 */
public class DCConfigParams {

    /**
     * Returns aDefault for any key missing from the last loaded set.
     */
    public static String getParameterString(String aKey, String aDefault) {
        return ConfigParamsLoader.getParameter(aKey, aDefault);
    }
}
