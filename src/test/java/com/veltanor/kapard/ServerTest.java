package com.veltanor.kapard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.veltanor.stub.AssociationServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Points the app at the stand-in server for each test, on a device whose id is device-1. */
public abstract class ServerTest {

    AssociationServer server;
    SharedPreferences prefs;
    String siteUrl;

    @Before
    public void startServer() throws Exception {
        server = new AssociationServer().start();
        siteUrl = Global.URL;
        Global.URL = server.url();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
    }

    @After
    public void stopServer() {
        Global.URL = siteUrl;
        server.stop();
    }

    /** Lets background requests finish and the main looper run their results, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
