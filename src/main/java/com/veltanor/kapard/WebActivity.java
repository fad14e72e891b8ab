/*
 * Shows one site page in an M2WebView on a screen with a title, a logo, a side-menu button, a back
 * button and an optional submenu list. onCreate loads the "page" extra with appYN=Y added and
 * fills the submenu from the "category" extra. It also installs a download listener and a
 * WebViewClient that reroute back.php, mail, PDF, store, member and Word links and reload every
 * other link itself. Pages call openFile through the "app" JavaScript bridge, and the path is
 * posted to handle, which opens it from the main thread according to its extension. Choosing a
 * submenu row starts a fresh WebActivity, or LoginActivity for a login-only row when no userid is
 * saved.
 */
package com.veltanor.kapard;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebActivity extends Activity implements View.OnClickListener{

    TextView title;
    ImageView sidemenu;
    TextView submenu;
    ImageView logo;
    M2WebView webview;
    TextView back;
    WebBackForwardList historyList;
    String stitle;
    LinearLayout bg2;
    ListView categorylist;
    CategoryAdapter mAdapter;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String category;

    /**
     * Created on the main thread along with the activity, so handleMessage runs there. openFile is
     * called on the WebView's JavaScript bridge thread and passes its path through this Handler,
     * so loadUrl and PDF are only used from the main thread. Only what 1 is handled, and msg.obj
     * carries the path string.
     */
    public final Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    String url = (String) msg.obj;
                    Log.d("hgkim", "result : "+url);

                    if(url.endsWith(".pdf")){
                        new PDF(WebActivity.this, "http://portal-a.example"+url);
                    }
                    else if(url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".dox")){
                        // Word files are shown through an embedded external viewer page instead of
                        // being downloaded.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=http://portal-a.example"+url);
                    }
                    else if(url.endsWith(".doc") || url.endsWith(".dox") || url.endsWith(".xlsx") || url.endsWith(".csv") || url.endsWith(".xls") || url.endsWith(".pptx")|| url.endsWith(".ppt")){

                        webview.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=http://portal-a.example"+url);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);


        webview = findViewById(R.id.webview);
        webview.Setting(this);
        // The site's pages hand a document's path to openFile, which passes it on to handle.
        webview.addJavascriptInterface(this, "app");

        getWindow().setWindowAnimations(0);

        Intent intent = getIntent();
        // Holds the login session (userid, sid, level, menu_level, name, email), which is read
        // when member links are rewritten and when deciding whether a login-only submenu row needs
        // LoginActivity.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        // appYN=Y is joined to the start page with "&" when the URL already has a query and with
        // "?" otherwise. So "x/bbs/index.html?code=notice" becomes "...?code=notice&appYN=Y", and
        // "x/about/" becomes "x/about/?appYN=Y". The "page" extra must be non-null here.
        String str = "?";

        if(intent.getStringExtra("page").contains("?")){
            str = "&";
        }



        webview.loadUrl(intent.getStringExtra("page")+str+"appYN=Y");

        stitle = intent.getStringExtra("title");


        getWindow().setWindowAnimations(0);

        bg2 = findViewById(R.id.bg2);
        bg2.setOnClickListener(this);

        title = findViewById(R.id.title);
        title.setText(stitle);

        logo = findViewById(R.id.logo);
        logo.setOnClickListener(this);

        sidemenu = findViewById(R.id.sidemenu);
        sidemenu.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        submenu = findViewById(R.id.submenu);
        submenu.setOnClickListener(this);

        mAdapter = new CategoryAdapter(this, R.layout.category_item);

        categorylist = findViewById(R.id.category);
        categorylist.setAdapter(mAdapter);


        // The category extra picks which fixed set of rows fills the submenu. A non-null name that
        // matches none of them hides the submenu button, while a null one leaves the button as the
        // layout has it. Rows built with true as the third argument are login-only. The same
        // category is passed on when a row is chosen, so the next screen shows the same submenu.
        category = intent.getStringExtra("category");

        if(category != null) {

            if(category.equals("학회소개")){

                mAdapter.add(new CategoryItem(Global.URL+"about/", "인사말"));
                mAdapter.add(new CategoryItem(Global.URL+"about/history.php", "학회연혁"));
                mAdapter.add(new CategoryItem(Global.URL+"about/board.php", "임원명단"));
                mAdapter.add(new CategoryItem(Global.URL+"about/branch.php", "연구회소개"));
                mAdapter.add(new CategoryItem(Global.URL+"about/map.php", "학회사무실"));
                mAdapter.notifyDataSetChanged();
            }
            else if(category.equals("학회소식")){

                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=notice", "공지사항"));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=insure", "보험공지"));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=schedule", "국내외 행사일정"));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=news", "소식지",true));
                mAdapter.notifyDataSetChanged();
            }
            else if(category.equals("지회 및 연구회")){

                mAdapter.add(new CategoryItem(Global.URL+"branch/", "지회"));
                mAdapter.add(new CategoryItem(Global.URL+"branch/research.php", "연구회"));
                mAdapter.notifyDataSetChanged();
            }
            else if(category.equals("커뮤니티")){

                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=user", "회원게시판"));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=gallery", "포토갤러리"));
                mAdapter.notifyDataSetChanged();
            }
            else if(category.equals("FIT")){

                mAdapter.add(new CategoryItem(Global.URL+"community/rule.php", "규정",true));
                mAdapter.add(new CategoryItem(Global.URL+"community/schedule.php", "연간일정",true));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=f_normal", "FIT자료실",true));
                mAdapter.add(new CategoryItem(Global.URL+"bbs/index.html?code=f_reference", "발표자료실",true));
                mAdapter.add(new CategoryItem(Global.URL+"community/", "전임의 명단",true));
            }
            else if(category.equals("자료실")){

                mAdapter.add(new CategoryItem(Global.URL+"community/pefr.php", "PEFR 정상기대치"));
                mAdapter.add(new CategoryItem(Global.URL+"community/ige.php", "특이 lgE 항목 패널"));
                mAdapter.add(new CategoryItem(Global.URL+"community/scorad.php", "SCORAD 수치 계산",true));
                mAdapter.notifyDataSetChanged();
            }
            else if(category.equals("관련사이트")){

                mAdapter.add(new CategoryItem(Global.URL+"relsite/", "국내사이트"));
                mAdapter.add(new CategoryItem(Global.URL+"relsite/international.php", "국외사이트"));
                mAdapter.notifyDataSetChanged();
            }
            else{
                submenu.setVisibility(View.INVISIBLE);
            }
        }


        // Every file download the page starts is handed to the system DownloadManager, which saves
        // it under the public Downloads folder and shows a notification when it completes.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
                try {
                    // The file name is taken from Content-Disposition by stripping the
                    // "attachment; filename=" prefix and every double quote, so attachment;
                    // filename="a.pdf" gives a.pdf. Without that header the name is guessed from
                    // the URL and MIME type.
                    String filename = contentDisposition == null ? URLUtil.guessFileName(url, null, mimetype)
                            : contentDisposition.replace("attachment; filename=", "").replaceAll("\"", "");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // Takes the text after the last dot, lower-cased, so "Report.XLSX" gives
                    // "xlsx". A name with no dot gives the whole name, because lastIndexOf returns
                    // -1 and the substring starts at 0.
                    String fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();

                    Log.d("hgkim", "fileExtension : "+fileExtension);

                    // The platform's MIME lookup is used unless the extension is one of those
                    // listed below, which get fixed types instead; hwp, for example, gets
                    // application/hwp.
                    String ff = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
                    if(fileExtension.equals("hwp")) ff = "application/hwp";
                    else if(fileExtension.equals("pdf")) ff = "application/pdf";
                    else if(fileExtension.equals("doc") || fileExtension.equals("docx")) ff = "application/msword";
                    else if(fileExtension.equals("xls") || fileExtension.equals("xlsx") || fileExtension.equals("xlsm")) ff = "application/vnd.ms-excel";
                    else if(fileExtension.equals("ppt") || fileExtension.equals("pptx")) ff = "application/vnd.ms-powerpoint";

                    request.setMimeType(ff);

                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    // The notification title is the URL-decoded name.
                    request.setTitle(URLDecoder.decode(filename, "utf-8"));

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The saved file keeps only the last path element of the decoded name, encoded
                    // again, so any folder part in the name is dropped.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.encode(new File(Uri.decode(filename)).getName()));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                            Toast.LENGTH_LONG).show();


                }catch (Exception ex){

                    // Any failure while building or queuing the request lands here. If storage
                    // write permission is missing, both branches show the same toast and request
                    // the permission with code 110. If the permission is already granted, the
                    // failure is only reported in a toast.
                    if (ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) { // permission  얻어오기

                        if (ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(getBaseContext(), "첨부파일 다운로드를 위해\n동의가 필요합니다."
                                    , Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 110);
                        } else {

                            Toast.makeText(getBaseContext(), "첨부파일 다운로드를 위해\n동의가 필요합니다."
                                    , Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 110);

                        }
                    } else {
                        Toast.makeText(getBaseContext(), "첨부파일을 다운로드하지 못했습니다.", Toast.LENGTH_LONG).show();
                    }

                }


            }
        });


        // Every navigation is handled here, and every branch returns true, so the WebView never
        // loads a link on its own. Ordinary links are reloaded through loadUrl with appYN=Y
        // present exactly once.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("hgkim", "url : "+url);

                // back 처리
                if("back.php".equals(Uri.parse(url).getLastPathSegment())){
                    // A page asks to go back by linking to a URL whose last path segment is
                    // back.php. When there is no history left, the activity closes instead.
                    if(webview != null && webview.canGoBack()){
                        webview.goBack();
                    } else {
                        finish();
                    }

                    return true;
                }

                if (url.startsWith("mailto:")) {
                    Intent mail_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(mail_intent);
                    return true;
                }

                else if(url.endsWith(".pdf")){
                    new PDF(WebActivity.this, url);
                    return true;
                }
                else if (url.startsWith("market://")) {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                    marketLaunch.setData(Uri.parse(url));
                    startActivity(marketLaunch);
                    return true;
                }

                // app 처리
                if(url.contains("portal-b.example/member/?url=") && isMemberUrl(url)){
                    String id = prefs.getString("userid", "");


                    // Without a saved userid, the user is sent to LoginActivity and this screen
                    // closes.
                    if(id.equals("")){

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                    else{

                        url = url.replace("portal-b.example/member/", "portal-b.example/app/cookie_chk.php").replaceFirst("(?i)^http:", "https:");
                        url += "&userid="+Uri.encode(prefs.getString("userid", ""));
                        url += "&sid="+Uri.encode(prefs.getString("sid", ""));
                        url += "&level="+Uri.encode(prefs.getString("level", ""));
                        url += "&menu_level="+Uri.encode(prefs.getString("menu_level", ""));
                        url += "&name="+Uri.encode(prefs.getString("name", ""));
                        url += "&email="+Uri.encode(prefs.getString("email", ""));
                        webview.loadUrl(url);
                    }

                    return true;
                }



                // Only .doc and .dox links go to the external viewer here; other office files fall
                // through to a normal load.
                if(url.endsWith(".doc") || url.endsWith(".dox")){

                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+url);
                    return true;
                }

                // appYN=Y is added only when it is absent, using "&" or "?" as on the start page,
                // so a link that already carries it does not get a second copy.
                if(url.contains("appYN=Y")) webview.loadUrl(url);
                else{
                    if(url.contains("?")) {
                        webview.loadUrl(url+"&appYN=Y");
                    }
                    else {
                        webview.loadUrl(url+"?appYN=Y");
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });

    }

    /**
     * Page scripts call this as app.openFile(path) on the WebView's bridge thread, and it only
     * posts the path as message 1 to handle.
     */
    @JavascriptInterface
    public void openFile(String path) {
        handle.obtainMessage(1, path).sendToTarget();
    }

    /**
     * Returns true only for http or https, in any letter case, on portal-b.example or one of its
     * subdomains, with a path of exactly /member/. A path such as /member/index.php, or a URL with
     * no scheme or host, gives false.
     */
    private static boolean isMemberUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        scheme = scheme.toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        return (scheme.equals("http") || scheme.equals("https"))
                && (host.equals("portal-b.example") || host.endsWith(".portal-b.example"))
                && "/member/".equals(uri.getPath());
    }

    @Override
    public void onPause() {
        super.onPause();


        // Turns off the transition animation when this screen is left.
        overridePendingTransition(0, 0);

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the WebView has history, Back steps back through it; otherwise the key goes to the
        // default handling. canGoBack guarantees the current index is at least 1, so the index
        // minus one is a real entry. If that previous entry is the cookie_chk.php page, the
        // activity finishes instead of going back to it.
        if (webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){

            historyList = webview.copyBackForwardList();


            if(historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl().contains("cookie_chk.php")){
                finish();
                return true;
            }else{
                webview.goBack();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * One submenu row: the page to open, its label, and whether it is login-only, which stays
     * false unless the three-argument constructor sets it.
     */
    class CategoryItem{

        public String url;
        public String title;

        boolean login = false;

        CategoryItem(String url, String title){

            this.url = url;
            this.title = title;
        }
        CategoryItem(String url, String title, boolean login){

            this.url = url;
            this.title = title;
            this.login = login;
        }
    }

    @Override
    public void onClick(View view) {

        // Handles the header views. The back button acts like the Back key, but also finishes the
        // screen when there is no history.
        switch(view.getId()){

            case R.id.logo:

                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task and closes the
                // screens above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.sidemenu:
                Intent intent2 = new Intent(this, SideMenuActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);

                break;

            case R.id.submenu:
                // Toggles the submenu background between shown and GONE; from any other state, the
                // first tap hides it.
                if(bg2.getVisibility() == View.GONE){
                    bg2.setVisibility(View.VISIBLE);
                }else{
                    bg2.setVisibility(View.GONE);
                }
                break;

            case R.id.back:
                if(webview != null && webview.canGoBack()) {

                    historyList = webview.copyBackForwardList();

                    if(historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl().contains("cookie_chk.php")){
                        finish();
                    }
                    else{
                        webview.goBack();
                    }
                }
                else{
                    finish();
                }
                break;

        }
    }

    /**
     * Keeps its rows in its own CategoryList as well as in ArrayAdapter's storage. getCount and
     * getItem read CategoryList, so a row appears only if it is added through add(CategoryItem).
     */
    public class CategoryAdapter extends ArrayAdapter {

        Context context;

        public CategoryAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        List CategoryList = new ArrayList();

        public void add(CategoryItem object) {
            CategoryList.add(object); // 어댑터에 데이터 저장
            super.add(object);
        }

        @Override
        public int getCount() {
            return this.CategoryList.size();
        }

        @Override
        public CategoryItem getItem(int position) {
            return (CategoryItem) this.CategoryList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row's label comes from the CategoryItem at this position, and the click
            // listener below keeps a reference to that same item.
            final CategoryItem item = getItem(position);
            // a new row view is inflated on every call
            convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_item, parent, false);

            TextView title = convertView.findViewById(R.id.title);
            title.setText(item.title);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap hides the submenu and opens the row's page as a new screen, carrying
                    // the row's title and the current category.
                    bg2.setVisibility(View.GONE);

                    // A login-only entry goes through LoginActivity, with the same extras, while nobody is logged in.
                    Intent intent = new Intent(WebActivity.this, item.login && "".equals(prefs.getString("userid", "")) ? LoginActivity.class : WebActivity.class);
                    intent.putExtra("page", item.url);
                    intent.putExtra("title", item.title);
                    intent.putExtra("category", category);
                    startActivity(intent);

                    overridePendingTransition(0, 0);


                }
            });

            return convertView;
        }
    }
}
