/*
 * Robolectric tests for WebPopupActivity, each started through open() with the page passed in the
 * "page" extra. They check three things: the loaded URL gains an appYN=Y parameter, back steps
 * through WebView history before finishing, and the WebView client diverts PDF and back.php links.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPopupActivityTest {

    /**
     * Runs the whole create/start/resume cycle through setup(), so the page is already loaded when
     * the test reads the WebView.
     */
    static WebPopupActivity open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPopupActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(WebPopupActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageAndCloses() {
        WebPopupActivity a = open(Global.URL + "member/join/privacy.php");
        // The parameter joins with "?" when the page has no query and with "&" when it does, as
        // the view.php?no=1 case shows.
        assertEquals(Global.URL + "member/join/privacy.php?appYN=Y", shadowOf(a.webview).getLastLoadedUrl());
        assertEquals(Global.URL + "bbs/view.php?no=1&appYN=Y",
                shadowOf(open(Global.URL + "bbs/view.php?no=1").webview).getLastLoadedUrl());
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backStepsBackThenCloses() {
        WebPopupActivity a = open(Global.URL + "member/join/privacy.php");
        shadowOf(a.webview).pushEntryToHistory(Global.URL + "member/join/privacy.php");
        shadowOf(a.webview).pushEntryToHistory(Global.URL + "member/join/terms.php");
        shadowOf(a.webview).pushEntryToHistory(Global.URL + "member/join/form.php");
        a.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(a.webview).getGoBackInvocations());
        // Returns true because the key was handled by stepping back in history, not by closing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(a.webview).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // After the two steps back, this press is expected to finish the activity instead of
        // stepping again.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksToBackAndPdf() {
        WebPopupActivity a = open(Global.URL + "member/join/privacy.php");
        WebViewClient client = shadowOf(a.webview).getWebViewClient();
        // A PDF link is consumed and handed to another activity started with type application/pdf.
        assertTrue(client.shouldOverrideUrlLoading(a.webview, Global.URL + "data/terms.pdf"));
        assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
        // An ordinary site page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(a.webview, Global.URL + "member/join/form.php"));
        assertTrue(client.shouldOverrideUrlLoading(a.webview, Global.URL + "back.php"));
        assertTrue(a.isFinishing());
    }
}
