package com.obmemex.mobile.hktsmartline.model;

/**
 * Reply to activating or deactivating a phone (PlatformAPI.actPhoneWithDevicePin): result code
 * and message only.
 */
public class ActiveOrDeactiveResult extends CommonXmlResult {
}
