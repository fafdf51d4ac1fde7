/*
 * Version-check settings: the check flag is off and the endpoint is a fixed string.
 */
package com.tutk.smarthome;

public class ReleaseConfig {
    public static final boolean OTA_CHECK_VERSION = false;
    public static final String  URL_OTA_VERSION_CHECK = "http://203.0.113.10/api/v?pd=KalayHome+GCT_App_Version";
}
