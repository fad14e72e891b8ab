package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the web screens; Setting turns on what the site's pages need.
 */
public class M2WebView extends WebView {

    public M2WebView(Context context) {
        super(context);
    }

    public M2WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Setting(Activity activity) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
