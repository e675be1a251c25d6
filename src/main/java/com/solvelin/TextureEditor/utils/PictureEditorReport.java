/*
 * Receives attribution attributes through the AppsFlyer callback and logs each one. It calls
 * ImagesUtils.report once when the af_status attribute equals Non-organic, ignoring case.
 */
package com.solvelin.TextureEditor.utils;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionCallbackAnalyse;

import java.util.Map;

public class PictureEditorReport implements AppsFlyerConversionCallbackAnalyse{

    private static final String LOG_TAG = "AppsFlyer";
    private static String AF_STATUS = "af_status";
    private static String NONORGANIC = "Non-organic";
    private static boolean hasReport = false;

    private Context context;

    public PictureEditorReport(Context context){
        this.context = context;
    }

    @Override
    public void doCallBack(Map<String, String> map) {
        for (String attrName : map.keySet()) {
            Log.d(LOG_TAG, "attr: " + attrName + " = " + map.get(attrName));
            boolean b = AF_STATUS.equalsIgnoreCase(attrName);
            if(b){
                boolean nonorganic = NONORGANIC.equalsIgnoreCase(map.get(attrName));
                // hasReport is static, so the report fires at most once across all instances while
                // the class stays loaded, even if later callbacks repeat the status.
                if(nonorganic && !hasReport) {
                    hasReport = true;
                    ImagesUtils.report(context);
                }
            }
        }
    }
}
