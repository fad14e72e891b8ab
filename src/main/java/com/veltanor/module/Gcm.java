package com.veltanor.module;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers this device with Google's push service and stores its token under registration_id in
 * the m2comm preferences.
 */
public class Gcm {

    // The association's project number at Google's push service.
    static final String SENDER_ID = "000000000000";

    Activity activity;

    public Gcm(Activity activity) {
        this.activity = activity;
    }

    public void ConnectGCM() {
        // register() blocks on the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
                    activity.getSharedPreferences("m2comm", Context.MODE_PRIVATE).edit()
                            .putString("registration_id", token).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
