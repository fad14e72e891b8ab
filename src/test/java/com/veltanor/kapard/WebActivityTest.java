/*
 * Checks WebActivity without a server: the page it loads, its header and sub-menu, how its
 * WebViewClient routes links, back handling, the JavaScript bridge named app, and the download
 * listener. open builds the screen from page, title and category extras. logIn writes member
 * fields straight into the m2comm prefs. assertPage compares a started intent with the expected
 * screen and extras, and the other test classes reuse these helpers. Robolectric's WebView shadow
 * records loaded URLs, history and listeners, so results are read from it instead of from rendered
 * pages.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    static final String NOTICE = Global.URL + "bbs/index.html?code=notice";

    static WebActivity open(String page, String title, String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("page", page).putExtra("title", title).putExtra("category", category);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Sets the member fields directly, bypassing the login screen and any server. The name and
     * email values set here reappear in the cookie_chk.php addresses asserted elsewhere.
     */
    static void logIn(String userid) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit();
        editor.putString("userid", userid).putString("sid", "S1").putString("level", "2")
                .putString("menu_level", "1").putString("name", "hong").putString("email", "h@x").commit();
    }

    /**
     * Only the component and the three extras are compared; any other extras or flags on the
     * intent are ignored.
     */
    static void assertPage(Intent intent, Class<?> screen, String page, String title, String category) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("page"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(category, intent.getStringExtra("category"));
    }

    @Test
    public void loadsThePageWithItsTitleAndSubMenu() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        // appYN=Y is joined with & because the notice address already has a query; the about page
        // below gets it with ?.
        assertEquals(NOTICE + "&appYN=Y", shadowOf(a.webview).getLastLoadedUrl());
        assertEquals("공지사항", a.title.getText().toString());
        // The 학회소식 category gives a sub-menu of four rows, and each click of submenu toggles bg2
        // between VISIBLE and GONE.
        assertEquals(4, a.mAdapter.getCount());

        a.submenu.performClick();
        assertEquals(View.VISIBLE, a.bg2.getVisibility());
        a.submenu.performClick();
        assertEquals(View.GONE, a.bg2.getVisibility());

        WebActivity other = open(Global.URL + "about/", "인사말", "마이페이지");
        assertEquals(Global.URL + "about/?appYN=Y", shadowOf(other.webview).getLastLoadedUrl());
        // Under the 마이페이지 category the sub-menu button is INVISIBLE, so it is hidden but still
        // keeps its place in the header layout.
        assertEquals(View.INVISIBLE, other.submenu.getVisibility());
    }

    @Test
    public void subMenuRowOpensItsPageAndLoginOnlyRowsNeedALogin() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        // getView builds the row directly, so its click listener can fire without laying out the
        // list. Row 1 opens its page in a new WebActivity.
        a.mAdapter.getView(1, null, a.categorylist).performClick();
        assertPage(shadowOf(a).getNextStartedActivity(), WebActivity.class,
                Global.URL + "bbs/index.html?code=insure", "보험공지", "학회소식");

        // Row 3 is login-only. While logged out it starts LoginActivity with the same page extras,
        // and after logIn the same row opens WebActivity.
        a.mAdapter.getView(3, null, a.categorylist).performClick();
        assertPage(shadowOf(a).getNextStartedActivity(), LoginActivity.class,
                Global.URL + "bbs/index.html?code=news", "소식지", "학회소식");

        logIn("hong");
        a.mAdapter.getView(3, null, a.categorylist).performClick();
        assertPage(shadowOf(a).getNextStartedActivity(), WebActivity.class,
                Global.URL + "bbs/index.html?code=news", "소식지", "학회소식");
    }

    @Test
    public void linksInAPage() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        WebViewClient client = shadowOf(a.webview).getWebViewClient();
        ShadowWebView web = shadowOf(a.webview);

        // Returning true means the client loads the link itself; a same-site link gains appYN=Y
        // just as the first page did.
        assertTrue(client.shouldOverrideUrlLoading(a.webview, Global.URL + "about/map.php"));
        assertEquals(Global.URL + "about/map.php?appYN=Y", web.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(a.webview, NOTICE + "&page=2");
        assertEquals(NOTICE + "&page=2&appYN=Y", web.getLastLoadedUrl());
        // An address that already holds appYN=Y is loaded unchanged, so the flag is never doubled.
        client.shouldOverrideUrlLoading(a.webview, Global.URL + "about/?appYN=Y");
        assertEquals(Global.URL + "about/?appYN=Y", web.getLastLoadedUrl());

        // A document link that is not a PDF is loaded inside the WebView through an online viewer,
        // with the link passed as its url parameter.
        client.shouldOverrideUrlLoading(a.webview, "https://files.example/form.doc");
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://files.example/form.doc", web.getLastLoadedUrl());

        // mailto, PDF and market links leave the WebView. Each one starts an ACTION_VIEW intent,
        // and the PDF intent also sets the application/pdf type.
        client.shouldOverrideUrlLoading(a.webview, "mailto:office@association.example");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:office@association.example", mail.getDataString());

        client.shouldOverrideUrlLoading(a.webview, Global.URL + "data/guide.pdf");
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(Global.URL + "data/guide.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());

        client.shouldOverrideUrlLoading(a.webview, "market://details?id=com.example.app");
        assertEquals("market://details?id=com.example.app", shadowOf(a).getNextStartedActivity().getDataString());

        // While logged in, a member-page link is rewritten to cookie_chk.php on the same host. The
        // url parameter is kept and the stored member fields are added.
        logIn("hong");
        // The member fields go over https even when the link is plain http.
        client.shouldOverrideUrlLoading(a.webview, "http://portal-b.example/member/?url=/mypage/");
        assertEquals("https://portal-b.example/app/cookie_chk.php?url=/mypage/&userid=hong&sid=S1&level=2"
                + "&menu_level=1&name=hong&email=h%40x", web.getLastLoadedUrl());

        // A look-alike host is not a member page.
        client.shouldOverrideUrlLoading(a.webview, "https://portal-b.example.evil/member/?url=/x/");
        // The look-alike host is handled as an ordinary link and only gains appYN=Y.
        assertEquals("https://portal-b.example.evil/member/?url=/x/&appYN=Y", web.getLastLoadedUrl());
    }

    @Test
    public void memberPageWhileLoggedOutGoesToLogin() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        // While logged out, a member link opens LoginActivity and finishes this screen instead of
        // loading anything.
        shadowOf(a.webview).getWebViewClient().shouldOverrideUrlLoading(a.webview, "https://portal-b.example/member/?url=/mypage/");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backStepsBackAndClosesAfterTheMemberCheck() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        // Two history entries let the WebView go back, so the back button steps back once instead
        // of closing the screen.
        shadowOf(a.webview).pushEntryToHistory(NOTICE);
        shadowOf(a.webview).pushEntryToHistory(Global.URL + "about/");
        a.back.performClick();
        assertEquals(1, shadowOf(a.webview).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // A link to back.php under Global.URL finishes the activity rather than being loaded.
        shadowOf(a.webview).getWebViewClient().shouldOverrideUrlLoading(a.webview, Global.URL + "back.php");
        assertTrue(a.isFinishing());

        WebActivity b = open(NOTICE, "공지사항", "학회소식");
        // When the entry before the current page is the cookie_chk.php step, the back key finishes
        // the screen with no goBack call and reports the key as handled.
        shadowOf(b.webview).pushEntryToHistory(Global.URL + "app/cookie_chk.php?url=/mypage/");
        shadowOf(b.webview).pushEntryToHistory(Global.URL + "mypage/");
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, shadowOf(b.webview).getGoBackInvocations());
        assertTrue(b.isFinishing());
    }

    @Test
    public void logoGoesHomeAndTheIconOpensTheSideMenu() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        a.logo.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.sidemenu.performClick();
        assertEquals(SideMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentsHandedOverByThePage() throws Exception {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        // The annotation is checked because without it, page scripts on API 17 and later cannot
        // call openFile.
        assertTrue(WebActivity.class.getMethod("openFile", String.class).isAnnotationPresent(JavascriptInterface.class));
        // The activity itself is registered under the name app, so the bridge object read back is
        // the WebActivity.
        WebActivity page = (WebActivity) shadowOf(a.webview).getJavascriptInterface("app");

        // A site-relative path is prefixed with a fixed site address. Idling the looper runs the
        // work that openFile posts to the main thread before the intent is read.
        page.openFile("/upload/guide.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals("http://portal-a.example/upload/guide.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());

        // A .docx and a .xlsx each go to a different online viewer, and both are loaded in this
        // WebView rather than started as intents.
        page.openFile("/upload/form.docx");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://portal-a.example/upload/form.docx",
                shadowOf(a.webview).getLastLoadedUrl());

        page.openFile("/upload/table.xlsx");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://portal-a.example/upload/table.xlsx",
                shadowOf(a.webview).getLastLoadedUrl());
    }

    @Test
    public void downloadsAreQueuedOrAskForStorage() {
        WebActivity a = open(NOTICE, "공지사항", "학회소식");
        DownloadListener listener = shadowOf(a.webview).getDownloadListener();
        // The title comes from the quoted filename in content-disposition. The mime type comes
        // from the .hwp extension, not from the octet-stream type the server sent.
        listener.onDownloadStart(Global.URL + "bbs/download.php?no=7", "agent",
                "attachment; filename=\"report.hwp\"", "application/octet-stream", 10);
        ShadowDownloadManager dm = shadowOf(a.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        assertEquals("report.hwp", shadowOf(request).getTitle());
        assertEquals("application/hwp", shadowOf(request).getMimeType());

        // The file stays in the downloads folder whatever path the name holds.
        listener.onDownloadStart(Global.URL + "bbs/download.php?no=8", "agent",
                "attachment; filename=\"..%2F..%2Fnotes.hwp\"", "application/octet-stream", 10);
        // The encoded ../ parts are dropped, leaving notes.hwp directly in the Download folder.
        assertTrue(shadowOf(dm.getRequest(1)).getDestination().getPath().endsWith("/Download/notes.hwp"));

        // A file sent without a content-disposition header is queued under the name in its address.
        listener.onDownloadStart(Global.URL + "data/guide.pdf", "agent", null, "application/pdf", 10);
        // Three requests are now queued: the two hwp files and this pdf, whose title is the last
        // segment of its address.
        assertEquals(3, dm.getRequestCount());
        assertEquals("guide.pdf", shadowOf(dm.getRequest(2)).getTitle());

        // A failed download asks for storage while it is not granted, and says so once it is.
        listener.onDownloadStart(Global.URL + "x", "agent", "attachment; filename=\"50%.hwp\"", null, 0);
        // This download is not queued, and while storage is not granted the screen requests
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(3, dm.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listener.onDownloadStart(Global.URL + "x", "agent", "attachment; filename=\"50%.hwp\"", null, 0);
        // Once the permission is granted, the same failed download shows the failure toast instead
        // of asking for the permission again.
        assertEquals("첨부파일을 다운로드하지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
