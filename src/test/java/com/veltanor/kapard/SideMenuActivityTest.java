/*
 * Checks SideMenuActivity's groups, page entries, notification toggle and login/logout entry, with
 * the app pointed at the AssociationServer. Most entries are checked the same way: click, assert
 * that the menu finishes, then read the intent it started. Login state is written straight into
 * the m2comm prefs by WebActivityTest.logIn. The toggle test takes over the AsyncTask executor, so
 * each server request runs only when the test calls answer.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuActivityTest extends ServerTest {

    static SideMenuActivity open() {
        return Robolectric.buildActivity(SideMenuActivity.class).setup().get();
    }

    /**
     * Every entry is expected to close the menu as it starts its screen, which is why the
     * finishing check sits inside this helper.
     */
    static Intent click(SideMenuActivity a, View entry) {
        entry.performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void groupsOpenAndHighlightOneAtATime() {
        SideMenuActivity a = open();
        assertEquals("로그인", a.top_menu5_txt.getText().toString());
        assertEquals(View.VISIBLE, a.layout1.getVisibility());
        // The first group starts open, with its label in #589d19. Opening another group hides the
        // first, moves that color to the new label, and turns the old label white.
        assertEquals(Color.parseColor("#589d19"), a.menu1_txt.getCurrentTextColor());

        a.menu6.performClick();
        assertEquals(View.VISIBLE, a.layout6.getVisibility());
        assertEquals(View.GONE, a.layout1.getVisibility());
        assertEquals(Color.parseColor("#589d19"), a.menu6_txt.getCurrentTextColor());
        assertEquals(Color.WHITE, a.menu1_txt.getCurrentTextColor());
    }

    @Test
    public void pageEntriesHomeAndTheWorkshop() {
        SideMenuActivity a = open();
        WebActivityTest.assertPage(click(a, a.sub_menu13), WebActivity.class, Global.URL + "about/board.php", "임원명단", "학회소개");
        a = open();
        WebActivityTest.assertPage(click(a, a.menu4), WebActivity.class, Global.URL + "app/workshop.php", "학술대회", "학술대회");
        a = open();
        assertEquals(MainActivity.class.getName(), click(a, a.top_menu1).getComponent().getClassName());
    }

    @Test
    public void loginOnlyEntriesAndMyPageNeedALogin() {
        SideMenuActivity a = open();
        // While logged out, a login-only entry opens LoginActivity and carries the page extras, so
        // the page can open after the login.
        WebActivityTest.assertPage(click(a, a.sub_menu73), LoginActivity.class,
                Global.URL + "community/scorad.php", "SCORAD 수치 계산", "자료실");
        a = open();
        assertEquals(LoginActivity.class.getName(), click(a, a.top_menu3).getComponent().getClassName());

        WebActivityTest.logIn("hong");
        a = open();
        WebActivityTest.assertPage(click(a, a.sub_menu73), WebActivity.class,
                Global.URL + "community/scorad.php", "SCORAD 수치 계산", "자료실");
        a = open();
        // While logged in, my page goes through cookie_chk.php with the stored member fields, and
        // the at sign in the email appears encoded as %40.
        WebActivityTest.assertPage(click(a, a.top_menu3), WebActivity.class, Global.URL
                + "/app/cookie_chk.php?url=/mypage/&userid=hong&sid=S1&level=2&menu_level=1&name=hong&email=h%40x",
                "마이페이지", "마이페이지");
    }

    @Test
    public void bellFollowsTheServerAndTapsToggleIt() {
        // Requests wait here until the test answers them, one at a time.
        List<Runnable> requests = new ArrayList<>();
        // The executor is swapped before the screen opens, so any request made while it is created
        // is captured too.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        SideMenuActivity a = open();
        a.top_menu4.performClick();
        assertEquals(1, requests.size());

        // Answering the single queued request sets the glyph from the server's state and posts
        // nothing to set_push.php.
        answer(requests);
        assertEquals("\uf0f3", a.bell_icon.getText().toString());
        assertFalse(server.requests.contains("/app/set_push.php"));

        a.top_menu4.performClick();
        a.top_menu4.performClick();
        // After two more taps only one request is queued, so a tap made while a request is pending
        // does not add another.
        assertEquals(1, requests.size());
        answer(requests);
        // Answering stores N for device-1 on the server and switches the glyph. The next tap and
        // answer store Y and switch it back.
        assertEquals("N", server.alarms.get("device-1"));
        assertEquals("\uf1f6", a.bell_icon.getText().toString());

        a.top_menu4.performClick();
        answer(requests);
        assertEquals("Y", server.alarms.get("device-1"));
        assertEquals("\uf0f3", a.bell_icon.getText().toString());
    }

    static void answer(List<Runnable> requests) {
        // Runs the oldest queued request, then idles the main looper so that its onPostExecute
        // updates the views before the asserts.
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutClearsTheMemberAndRestarts() {
        WebActivityTest.logIn("hong");
        SideMenuActivity a = open();
        assertEquals("로그아웃", a.top_menu5_txt.getText().toString());
        // Logout starts IntroActivity and empties every member key. The ? default never comes
        // back, which shows the keys now hold empty strings rather than being removed.
        assertEquals(IntroActivity.class.getName(), click(a, a.top_menu5).getComponent().getClassName());
        for (String key : new String[]{"userid", "sid", "level", "menu_level", "name", "email"}) {
            assertEquals("", prefs.getString(key, "?"));
        }
        assertEquals("로그인", open().top_menu5_txt.getText().toString());
    }
}
