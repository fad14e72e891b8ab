/*
 * Checks IntroActivity's start against the AssociationServer that ServerTest runs. It verifies
 * that a notification channel named kapard exists, that a push token is stored in the prefs and
 * posted to app/token.php, and that MainActivity opens while the intro finishes.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends ServerTest {

    @Test
    public void startRegistersForPushPostsTheTokenAndOpensHome() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(intro.getSystemService(NotificationManager.class).getNotificationChannel("kapard"));

        ShadowActivity shadow = shadowOf(intro);
        // Polls until both the next screen and the token post are seen; waitFor gives up after 500
        // rounds of 20 ms, about 10 seconds.
        waitFor(() -> shadow.peekNextStartedActivity() != null && server.requests.contains("/app/token.php"));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        String token = prefs.getString("registration_id", "");
        // The prefix ties the stored token to the device-1 id that ServerTest sets as ANDROID_ID,
        // and the server keeps the same token under that id.
        assertTrue(token.startsWith("device-1:"));
        Map<String, String> form = server.forms.get("/app/token.php");
        assertEquals("android", form.get("device"));
        assertEquals(token, form.get("token"));
        assertEquals(token, server.tokens.get("device-1"));
    }
}
