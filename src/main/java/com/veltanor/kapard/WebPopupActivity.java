/*
 * Shows the "page" extra, with appYN=Y added, in an M2WebView on a popup screen with back and
 * close buttons. Its WebViewClient intercepts only back.php links, which step back or close the
 * screen, and links ending in .pdf, which open through PDF. It returns false for every other link,
 * so the WebView loads those itself without adding appYN=Y.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

public class WebPopupActivity extends Activity implements View.OnClickListener {

    TextView title;
    TextView submenu;
    TextView back;
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_web);

        webview = findViewById(R.id.webview);
        webview.Setting(this);


        Intent intent = getIntent();

        // "&" joins appYN=Y when the page already has a query, and "?" otherwise. The "page" extra
        // must be non-null.
        String str = "?";
        if(intent.getStringExtra("page").contains("?")){
            str = "&";
        }
        webview.loadUrl(intent.getStringExtra("page")+str+"appYN=Y");


        getWindow().setWindowAnimations(0);


        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if("back.php".equals(Uri.parse(url).getLastPathSegment())){
                    if(webview != null && webview.canGoBack()){
                        webview.goBack();
                    }else{
                        finish();
                    }

                    return true;
                }

                if(url.endsWith(".pdf")){
                    new PDF(WebPopupActivity.this, url);
                    return true;
                }

                return false;
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back steps through WebView history with no cookie_chk.php check, and passes to the
        // default handling once no history is left.
        if (webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
            webview.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);

    }

    @Override
    public void onClick(View v) {

        // The back button steps back through history, or closes the popup like the close button
        // once no history is left.
        if(v.getId() == R.id.back){
            if(webview != null && webview.canGoBack()){
                webview.goBack();
            } else {
                finish();
            }
        }

    }

}
