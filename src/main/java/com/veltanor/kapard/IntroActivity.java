/*
 * Splash screen that prepares push delivery and then hands off to the main menu after about one
 * second. On create it calls the Gcm helper's ConnectGCM, registers a notification channel on
 * Android 8.0 and later, and schedules a one-shot timer task. That task posts the stored
 * registration token and the device's ANDROID_ID to the server's token endpoint, opens
 * MainActivity and finishes the splash.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.veltanor.module.Gcm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // This is the same preferences file LoginActivity writes; the timer task below reads
        // registration_id from it.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        Gcm gcm = new Gcm(IntroActivity.this);
        gcm.ConnectGCM();

        // Channels exist only from API 26. Running this on every launch does not add a second
        // channel, because creating an existing channel ID does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            String channelId = "kapard";
            String channelName = "association";
            String channelDescription = "channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean enableVibration = true;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(enableVibration);

            if (enableVibration) {
                // The pattern alternates off and on durations in milliseconds: wait 500, vibrate
                // 1000, wait 500, vibrate 1000.
                notificationChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            }

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The 1000 ms delay keeps the splash visible for about one second before the handoff.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String data) {

                    }
                }).execute(
                        new HttpParam("url", Global.URL + "app/token.php"),
                        new HttpParam("device", "android"),
                        new HttpParam("token", prefs.getString("registration_id", null)),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );

                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Cancelling ends the Timer's background thread, which would otherwise stay alive
                // after this one-shot task has run.
                timer.cancel();
            }
        }, 1000);
    }

}
