/*
 * Stand-in for Google's push client (GCM), which no registry here serves and whose service can't be
 * reached. It keeps the called members only: register() hands out a token that it makes for this
 * device (its Android id, the sender and a random part) instead of asking Google's servers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return device + ":" + senderIds[0] + ":" + UUID.randomUUID();
    }
}
