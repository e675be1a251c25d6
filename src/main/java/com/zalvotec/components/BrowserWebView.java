/*
 * A WebView subclass whose four constructors pass their arguments straight to WebView, so it can
 * be built in code or inflated from layout XML; the four-argument form is marked for API 21 and
 * up.
 */
package com.zalvotec.components;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BrowserWebView extends WebView{
    public BrowserWebView(Context context){
        super(context);
    }
    public BrowserWebView(Context context, AttributeSet attSet) {
        super(context, attSet);
    }
    public BrowserWebView(Context context, AttributeSet attSet, int defStyle){
        super(context, attSet, defStyle);
    }
    @RequiresApi(api = 21)
    public BrowserWebView(Context context, AttributeSet attSet, int defStyle, int defStyleRes) {
        super(context, attSet, defStyle, defStyleRes);
    }
}
