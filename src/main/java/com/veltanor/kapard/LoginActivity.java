/*
 * Login screen that posts the entered ID and password to the server, saves the returned member
 * fields in the m2comm preferences and forwards the user. When the launching intent carried a page
 * extra, success reopens that page in WebActivity with its title and category; otherwise it opens
 * MainActivity. Side links open the privacy page in WebPopupActivity, and open EmailActivity,
 * which gets a Messenger wrapping the handle Handler. Window animations are turned off on create
 * and on pause, so the screen switches without transitions.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    TextView login, sub1, sub2;
    EditText idea, password;
    ImageView close;
    LinearLayout bg;

    InputMethodManager imm;
    SharedPreferences prefs;

    /**
     * These are copied from the launching intent and passed on to WebActivity after a successful
     * login; each is null when absent.
     */
    String page, title, category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();

        // Disables the window's enter and exit animations for this screen.
        getWindow().setWindowAnimations(0);

        page = intent.getStringExtra("page");
        title = intent.getStringExtra("title");
        category = intent.getStringExtra("category");

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idea and password are assigned at the end of onCreate; this is fine because the
                // listener only reads them when clicked, after onCreate has finished.
                if (idea.getText().toString().length() > 0 && password.getText().toString().length() > 0) {
                    new HttpAsyncTask(LoginActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String data) {
                            try {
                                // A missing key, or a body that is not JSON such as a plain error
                                // message, throws JSONException and lands in the catch below.
                                JSONObject jo = new JSONObject(data);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("userid", jo.getString("member_id"));
                                editor.putString("sid", jo.getString("member_sid"));
                                editor.putString("level", jo.getString("member_level"));
                                editor.putString("menu_level", jo.getString("member_menu_level"));
                                editor.putString("name", jo.getString("member_name"));
                                editor.putString("email", jo.getString("member_email"));
                                // commit writes synchronously, so the next screen already sees the
                                // new values.
                                editor.commit();

                                // The length must be above one, so null, an empty string or a
                                // single character falls back to MainActivity.
                                if (page != null && page.length() > 1) {
                                    Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                                    intent.putExtra("page", page);
                                    intent.putExtra("title", title);
                                    intent.putExtra("category", category);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The raw response body is shown as the error, so any non-JSON
                                // text from the server reaches the user.
                                Toast.makeText(LoginActivity.this, data, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute(new HttpParam("url", Global.URL + "app/login.php"), new HttpParam("id", idea.getText().toString()), new HttpParam("passwd", password.getText().toString()));
                } else {
                    Toast.makeText(LoginActivity.this, "아이디, 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sub1 = (TextView) findViewById(R.id.sub1);
        sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebPopupActivity.class);
                intent.putExtra("page", Global.URL + "member/join/privacy.php");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        sub2 = (TextView) findViewById(R.id.sub2);
        sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, EmailActivity.class);
                // The Messenger lets EmailActivity deliver Messages to handle; only what 1 with a
                // JSON string in obj is acted upon.
                intent.putExtra("messenger", new Messenger(handle));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        idea = (EditText) findViewById(R.id.idea);
        password = (EditText) findViewById(R.id.password);
    }

    /**
     * Handles messages sent through the Messenger passed to EmailActivity. On status Y it stores
     * email, user_sid and a login flag, then closes this screen. Any other status, or a parse
     * failure, shows the same toast. These keys differ from the login path, which writes sid
     * rather than user_sid. The handler is built during construction on the main thread, so
     * handleMessage runs there and may touch views.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {

                    // msg.obj must be a String holding a JSON object with status, email and sid.
                    JSONObject jo = new JSONObject((String) msg.obj);

                    if (jo.getString("status").equals("Y")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("email", jo.getString("email"));
                        editor.putString("user_sid", jo.getString("sid"));
                        editor.putBoolean("login", true);
                        editor.commit();

                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Please check your email and cell phone number.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Please check your email and cell phone number.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setWindowAnimations(0), so that leaving this screen also plays no
        // transition.
        overridePendingTransition(0, 0);
    }

}
