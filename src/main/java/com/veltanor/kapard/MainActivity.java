/*
 * Home menu that turns nine tiles into WebActivity launches and a side-menu button into a
 * SideMenuActivity launch. The activity registers itself as the click listener for each of these
 * views in onCreate, and onClick dispatches on the view ID. Each tile case sends the full page URL
 * (Global.URL plus a path), a title and a category as extras. Every launch uses
 * FLAG_ACTIVITY_CLEAR_TOP, and animations are switched off on create and on pause.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The activity implements OnClickListener itself, unlike the per-view anonymous listeners used in
 * LoginActivity.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    ImageView sidemenu;
    LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Together with overridePendingTransition(0, 0) in onPause, this stops the entry and exit
        // transitions.
        getWindow().setWindowAnimations(0);

        sidemenu = (ImageView) findViewById(R.id.sidemenu);
        // One listener serves all ten views and onClick tells them apart by ID, so a new tile
        // needs both a setOnClickListener call here and a case in onClick.
        sidemenu.setOnClickListener(this);

        menu1 = (LinearLayout) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (LinearLayout) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (LinearLayout) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (LinearLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5 = (LinearLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6 = (LinearLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(this);
        menu7 = (LinearLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(this);
        menu8 = (LinearLayout) findViewById(R.id.menu8);
        menu8.setOnClickListener(this);
        menu9 = (LinearLayout) findViewById(R.id.menu9);
        menu9.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // An ID without a matching case does nothing.
        switch (v.getId()) {
            case R.id.menu1:
                // With CLEAR_TOP, if a WebActivity is already in the task, the activities above it
                // are removed. Under a standard launch mode that WebActivity is finished and
                // recreated with these extras, instead of a second copy being stacked.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "about/");
                intent.putExtra("title", "인사말");
                intent.putExtra("category", "학회소개");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu2:
                intent = new Intent(this, WebActivity.class);
                // Board pages share one path and differ only by the code query parameter: notice
                // here and user for menu5.
                intent.putExtra("page", Global.URL + "bbs/index.html?code=notice");
                intent.putExtra("title", "공지사항");
                intent.putExtra("category", "학회소식");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu3:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "branch/");
                intent.putExtra("title", "지회");
                intent.putExtra("category", "지회 및 연구회");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu4:
                intent = new Intent(this, WebActivity.class);
                // Adding the flag before the extras, as here, has the same effect, since their
                // order on an Intent does not matter.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Among the tiles, only menu4 points into the app/ directory, as the login and
                // token endpoints do.
                intent.putExtra("page", Global.URL + "app/workshop.php");
                intent.putExtra("title", "학술대회");
                intent.putExtra("category", "학술대회");
                startActivity(intent);
                break;
            case R.id.menu5:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "bbs/index.html?code=user");
                intent.putExtra("title", "회원게시판");
                intent.putExtra("category", "커뮤니티");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu6:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "community/rule.php");
                intent.putExtra("title", "규정");
                intent.putExtra("category", "FIT");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu7:
                intent = new Intent(this, WebActivity.class);
                // menu7 to menu9 share one category and differ only in page and title.
                intent.putExtra("page", Global.URL + "community/pefr.php");
                intent.putExtra("title", "PEFR 정상기대치");
                intent.putExtra("category", "자료실");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu8:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "community/ige.php");
                intent.putExtra("title", "특이 lgE 항목 패널");
                intent.putExtra("category", "자료실");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu9:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL + "community/scorad.php");
                intent.putExtra("title", "SCORAD 수치 계산");
                intent.putExtra("category", "자료실");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.sidemenu:
                // No extras are sent, unlike the tile cases.
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
