/*
 * Checks, without a server, that each of MainActivity's nine tiles and its side-menu icon starts
 * the expected screen with the expected extras. It also checks Global's dp-to-pixel conversion.
 */
package com.veltanor.kapard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesOpenTheirPagesAndTheIconOpensTheSideMenu() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row gives the path under Global.URL, the title and the category expected from the
        // tile at the same index in ids.
        String[][] tiles = {
                {"about/", "인사말", "학회소개"},
                {"bbs/index.html?code=notice", "공지사항", "학회소식"},
                {"branch/", "지회", "지회 및 연구회"},
                {"app/workshop.php", "학술대회", "학술대회"},
                {"bbs/index.html?code=user", "회원게시판", "커뮤니티"},
                {"community/rule.php", "규정", "FIT"},
                {"community/pefr.php", "PEFR 정상기대치", "자료실"},
                {"community/ige.php", "특이 lgE 항목 패널", "자료실"},
                {"community/scorad.php", "SCORAD 수치 계산", "자료실"},
        };
        int[] ids = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6, R.id.menu7, R.id.menu8, R.id.menu9};
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start and not an earlier one.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            WebActivityTest.assertPage(shadowOf(a).getNextStartedActivity(), WebActivity.class,
                    Global.URL + tiles[i][0], tiles[i][1], tiles[i][2]);
        }
        a.sidemenu.performClick();
        assertEquals(SideMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppIsGlobalAndDpToPxTruncates() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 1.5f;
        // At density 1.5, 3 dp is 4.5 and 4 dp is 6.0. The results 4 and 6 show that the fraction
        // is dropped, not rounded.
        assertEquals(4, Global.dpToPx(3, metrics));
        assertEquals(6, Global.dpToPx(4, metrics));
    }
}
