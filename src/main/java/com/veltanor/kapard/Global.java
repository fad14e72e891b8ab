/*
 * Application subclass holding the site base URL that screens append paths to, plus a helper
 * converting dp to device pixels.
 */
package com.veltanor.kapard;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {

    public static String URL = "https://www.association.example/";

    /**
     * The cast truncates toward zero: at density 1.5, 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

}
