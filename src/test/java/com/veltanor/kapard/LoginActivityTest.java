/*
 * Drives LoginActivity, and the EmailActivity it opens, against the AssociationServer through the
 * idea, password, login, sub1, sub2 and close views. The helpers type into the fields and click.
 * Each test then polls with waitFor until a result is visible: stored prefs, the next started
 * screen, or a toast. The email-check helper follows the intent that LoginActivity starts, so the
 * Messenger extra reaches EmailActivity and its reply lands back in LoginActivity.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /**
     * A null intent lets Robolectric build a default one, so no page extras wait to be opened
     * after login.
     */
    static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static LoginActivity logIn(Intent intent, String id, String password) {
        LoginActivity a = open(intent);
        a.idea.setText(id);
        a.password.setText(password);
        a.login.performClick();
        return a;
    }

    @Test
    public void rightPairStoresTheMemberAndGoesHome() throws Exception {
        LoginActivity a = logIn(null, "hong", "pw1234");
        // Finishing is the last visible step of a successful login, so the prefs and the started
        // screen are read only after it.
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hong", prefs.getString("userid", ""));
        assertEquals("S1001", prefs.getString("sid", ""));
        assertEquals("2", prefs.getString("level", ""));
        assertEquals("1", prefs.getString("menu_level", ""));
        assertEquals("홍길동", prefs.getString("name", ""));
        assertEquals("hong@association.example", prefs.getString("email", ""));
    }

    @Test
    public void afterLoginTheNeededPageOpens() throws Exception {
        // With page, title and category extras, a successful login forwards to that WebActivity
        // instead of MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("page", Global.URL + "community/rule.php").putExtra("title", "규정").putExtra("category", "FIT");
        LoginActivity a = logIn(intent, "kim", "kimpw");
        waitFor(a::isFinishing);
        WebActivityTest.assertPage(shadowOf(a).getNextStartedActivity(), WebActivity.class,
                Global.URL + "community/rule.php", "규정", "FIT");
    }

    @Test
    public void wrongPairShowsTheAnswerAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity a = logIn(null, "hong", "wrong");
        // Waiting for the login.php request as well ensures the toast checked is the one shown
        // after the server answered.
        waitFor(() -> server.requests.contains("/app/login.php") && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("userid", ""));
        assertFalse(a.isFinishing());

        // An empty password shows the fill-in toast at once. The sleep gives any stray request
        // time to reach the server, and the single remaining login.php hit, from the first
        // attempt, shows that nothing was sent.
        logIn(null, "hong", "");
        assertEquals("아이디, 비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(1, server.requests.stream().filter("/app/login.php"::equals).count());
    }

    @Test
    public void joinOpensThePrivacyPopupAndCloseCloses() {
        LoginActivity a = open(null);
        a.sub1.performClick();
        Intent popup = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(Global.URL + "member/join/privacy.php", popup.getStringExtra("page"));
        a.close.performClick();
        assertTrue(a.isFinishing());
    }

    static EmailActivity check(LoginActivity login, String email, String phone) {
        // sub2 starts EmailActivity, and the intent taken here carries the Messenger that
        // EmailActivity replies through.
        login.sub2.performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        EmailActivity a = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        a.email.setText(email);
        a.phone.setText(phone);
        a.confirm.performClick();
        return a;
    }

    @Test
    public void emailCheckReachesTheLoginScreen() throws Exception {
        LoginActivity login = open(null);
        EmailActivity a = check(login, "kim@association.example", "010-9876-5432");
        // The login screen finishing shows that the reply came back through the Messenger and was
        // accepted.
        waitFor(login::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("kim@association.example", prefs.getString("email", ""));
        assertEquals("S1002", prefs.getString("user_sid", ""));
        assertTrue(prefs.getBoolean("login", false));
    }

    @Test
    public void emailCheckWithAWrongOrEmptyPairShowsItsToast() throws Exception {
        LoginActivity login = open(null);
        // A pair the server rejects still closes EmailActivity, but LoginActivity stays open with
        // the toast and the login flag stays unset.
        EmailActivity a = check(login, "kim@association.example", "010-0000-0000");
        waitFor(a::isFinishing);
        assertEquals("Please check your email and cell phone number.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("login", false));

        ShadowToast.reset();
        // With an empty email nothing is sent, so after the reset the toast comes from
        // EmailActivity itself and that screen stays open.
        EmailActivity empty = check(login, "", "010-9876-5432");
        assertEquals("Please check your email and cell phone number.", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
    }
}
