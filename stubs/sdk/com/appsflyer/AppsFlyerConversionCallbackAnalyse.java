/*
 * Stand-in for the attribution SDK's conversion-data callback (the SDK can't be had). Nothing calls it here.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionCallbackAnalyse {
	void doCallBack(Map<String, String> conversionData);
}
