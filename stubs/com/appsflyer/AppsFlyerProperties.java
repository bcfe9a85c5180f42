/*
 * Stand-in for AppsFlyer's Android SDK properties (com.appsflyer.AppsFlyerProperties): only the
 * e-mail hashing types that AppsFlyerLogChannel names.
 */
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType {
        /**
         * The SDK also has NONE and SHA1.
         */
        MD5
    }
}
