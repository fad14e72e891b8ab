/*
 * Shows a side navigation menu whose entries either open a web page in WebActivity, send the user
 * to LoginActivity, or switch which group of sub-entries is visible. Login state is read from the
 * "m2comm" preferences, where an empty "userid" means nobody is signed in, and logout clears that
 * same store. On creation the activity asks the server for this device's push-alarm setting, and
 * the reply reaches the UI through the handle Handler, which records it in chk and check and swaps
 * the bell glyph. Tapping the bell is ignored until such a reply has arrived; after that it sends
 * the opposite setting, and the server's answer goes through the same Handler.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

/**
 * Acts as the click listener for every tappable view it binds, so onClick is the single dispatch
 * point, keyed on the view id.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Preference store for the signed-in user's fields (userid, sid, level, menu_level, name,
	 * email); it is opened in onCreate before any click can read it.
	 */
	SharedPreferences prefs;	
	/**
	 * Assigned only during logout, where it writes empty strings over each session key.
	 */
	SharedPreferences.Editor editor;
		
	/**
	 * Header buttons: onClick handles top_menu1 (home), top_menu3 (my page), top_menu4 (bell
	 * toggle) and top_menu5 (login or logout).
	 */
	LinearLayout top_menu1, top_menu2, top_menu3, top_menu4, top_menu5;		
	/**
	 * Collapsible panels of sub-entries, one per group; there is no layout4 because menu4 opens a
	 * page directly instead of expanding.
	 */
	LinearLayout layout1, layout2, layout3, layout5, layout6, layout7, layout8;
	/**
	 * Group headers; exactly one is highlighted at a time, starting with menu1, and tapping any
	 * one except menu4 collapses all panels and expands its own.
	 */
	LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8;
	/**
	 * Tinted with the highlight colour while their group is selected and untinted otherwise.
	 */
	ImageView menu1_icon, menu2_icon, menu3_icon, menu4_icon, menu5_icon, menu6_icon, menu7_icon, menu8_icon;
	/**
	 * Coloured to match the icon: the highlight colour when selected, white otherwise.
	 */
	TextView menu1_txt, menu2_txt, menu3_txt, menu4_txt, menu5_txt, menu6_txt, menu7_txt, menu8_txt;
	
	/**
	 * Shows the push-alarm state; its glyph is replaced each time the Handler receives a server
	 * reply.
	 */
	TextView bell_icon;
	/**
	 * Leaf entries, each bound in onCreate and mapped in onClick to one fixed page URL with a
	 * title and a category.
	 */
	TextView sub_menu11, sub_menu12, sub_menu13, sub_menu14, sub_menu15, 
	sub_menu21, sub_menu22, sub_menu23, sub_menu24, 
	sub_menu31, sub_menu32, 
	sub_menu51, sub_menu52, 
	sub_menu61, sub_menu62, sub_menu63, sub_menu64, sub_menu65, 
	sub_menu71, sub_menu72, sub_menu73, 
	sub_menu81, sub_menu82;
	
	/**
	 * Glyph and caption of the login/logout button, set once in onCreate from the login state.
	 */
	TextView top_menu5_icon, top_menu5_txt;
	/**
	 * Last alarm state reported by the server: 1 when the reply was "Y", 0 for any other reply,
	 * and -1 before the first reply arrives.
	 */
	int chk = -1;
	/**
	 * True only while the latest server reply is the known alarm state. The Handler sets it, and
	 * sending a toggle request clears it, so a second bell tap before the reply arrives is
	 * ignored.
	 */
	boolean check = false;
	
	/**
	 * Binds all views and wires their clicks, picks the login or logout look for the header
	 * button, opens the first group, then starts the push-state request.
	 */
	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sidemenu);
		// Must run before the login check below and before any click, since both read "userid"
		// from this store.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE); 
		
		top_menu1 = (LinearLayout)findViewById(R.id.top_menu1);
		top_menu1.setOnClickListener(this);
		top_menu2 = (LinearLayout)findViewById(R.id.top_menu2);
		top_menu2.setOnClickListener(this);
		top_menu3 = (LinearLayout)findViewById(R.id.top_menu3);
		top_menu3.setOnClickListener(this);
		top_menu4 = (LinearLayout)findViewById(R.id.top_menu4);
		top_menu4.setOnClickListener(this);
		top_menu5 = (LinearLayout)findViewById(R.id.top_menu5);
		top_menu5.setOnClickListener(this);
		
		// Zero turns off the window's enter and exit animations; onPause does the same for the
		// activity transition.
		getWindow().setWindowAnimations(0);
		
		bell_icon = (TextView)findViewById(R.id.bell_icon);
		top_menu5_icon = (TextView)findViewById(R.id.top_menu5_icon);
		top_menu5_txt = (TextView)findViewById(R.id.top_menu5_txt);
		// An empty or absent "userid" counts as logged out. getString falls back to "" when the
		// key is missing, and logout writes "" explicitly, so both cases land here.
		if("".equals(prefs.getString("userid", ""))){
			top_menu5_icon.setText("\uf011");
			top_menu5_txt.setText("로그인");
		}else{
			top_menu5_icon.setText("\uf2f5");
			top_menu5_txt.setText("로그아웃");
		}
		
		// Panels are only looked up, not clicked; the group headers drive their visibility.
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		layout3 = (LinearLayout)findViewById(R.id.layout3);
		layout5 = (LinearLayout)findViewById(R.id.layout5);
		layout6 = (LinearLayout)findViewById(R.id.layout6);
		layout7 = (LinearLayout)findViewById(R.id.layout7);
		layout8 = (LinearLayout)findViewById(R.id.layout8);
		
		// Only headers, header buttons and leaf entries get this activity as their listener;
		// icons, labels and panels do not.
		menu1 = (LinearLayout)findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (LinearLayout)findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		menu3 = (LinearLayout)findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		menu4 = (LinearLayout)findViewById(R.id.menu4);
		menu4.setOnClickListener(this);
		menu5 = (LinearLayout)findViewById(R.id.menu5);
		menu5.setOnClickListener(this);
		menu6 = (LinearLayout)findViewById(R.id.menu6);
		menu6.setOnClickListener(this);
		menu7 = (LinearLayout)findViewById(R.id.menu7);
		menu7.setOnClickListener(this);
		menu8 = (LinearLayout)findViewById(R.id.menu8);
		menu8.setOnClickListener(this);
		
		menu1_icon = (ImageView)findViewById(R.id.menu1_icon);
		menu2_icon = (ImageView)findViewById(R.id.menu2_icon);
		menu3_icon = (ImageView)findViewById(R.id.menu3_icon);
		menu4_icon = (ImageView)findViewById(R.id.menu4_icon);
		menu5_icon = (ImageView)findViewById(R.id.menu5_icon);
		menu6_icon = (ImageView)findViewById(R.id.menu6_icon);
		menu7_icon = (ImageView)findViewById(R.id.menu7_icon);
		menu8_icon = (ImageView)findViewById(R.id.menu8_icon);
		
		menu1_txt = (TextView)findViewById(R.id.menu1_txt);
		menu2_txt = (TextView)findViewById(R.id.menu2_txt);
		menu3_txt = (TextView)findViewById(R.id.menu3_txt);
		menu4_txt = (TextView)findViewById(R.id.menu4_txt);
		menu5_txt = (TextView)findViewById(R.id.menu5_txt);
		menu6_txt = (TextView)findViewById(R.id.menu6_txt);
		menu7_txt = (TextView)findViewById(R.id.menu7_txt);
		menu8_txt = (TextView)findViewById(R.id.menu8_txt);
		
		sub_menu11 = (TextView)findViewById(R.id.sub_menu11);
		sub_menu11.setOnClickListener(this);
		sub_menu12 = (TextView)findViewById(R.id.sub_menu12);
		sub_menu12.setOnClickListener(this);
		sub_menu13 = (TextView)findViewById(R.id.sub_menu13);
		sub_menu13.setOnClickListener(this);
		sub_menu14 = (TextView)findViewById(R.id.sub_menu14);
		sub_menu14.setOnClickListener(this);
		sub_menu15 = (TextView)findViewById(R.id.sub_menu15);
		sub_menu15.setOnClickListener(this);
		
		sub_menu21 = (TextView)findViewById(R.id.sub_menu21);
		sub_menu21.setOnClickListener(this);
		sub_menu22 = (TextView)findViewById(R.id.sub_menu22);
		sub_menu22.setOnClickListener(this);
		sub_menu23 = (TextView)findViewById(R.id.sub_menu23);
		sub_menu23.setOnClickListener(this);
		sub_menu24 = (TextView)findViewById(R.id.sub_menu24);
		sub_menu24.setOnClickListener(this);
		
		sub_menu31 = (TextView)findViewById(R.id.sub_menu31);
		sub_menu31.setOnClickListener(this);
		sub_menu32 = (TextView)findViewById(R.id.sub_menu32);
		sub_menu32.setOnClickListener(this);
		
		sub_menu51 = (TextView)findViewById(R.id.sub_menu51);
		sub_menu51.setOnClickListener(this);
		sub_menu52 = (TextView)findViewById(R.id.sub_menu52);
		sub_menu52.setOnClickListener(this);
		
		sub_menu61 = (TextView)findViewById(R.id.sub_menu61);
		sub_menu61.setOnClickListener(this);
		sub_menu62 = (TextView)findViewById(R.id.sub_menu62);
		sub_menu62.setOnClickListener(this);
		sub_menu63 = (TextView)findViewById(R.id.sub_menu63);
		sub_menu63.setOnClickListener(this);
		sub_menu64 = (TextView)findViewById(R.id.sub_menu64);
		sub_menu64.setOnClickListener(this);
		sub_menu65 = (TextView)findViewById(R.id.sub_menu65);
		sub_menu65.setOnClickListener(this);
		
		sub_menu71 = (TextView)findViewById(R.id.sub_menu71);
		sub_menu71.setOnClickListener(this);
		sub_menu72 = (TextView)findViewById(R.id.sub_menu72);
		sub_menu72.setOnClickListener(this);
		sub_menu73 = (TextView)findViewById(R.id.sub_menu73);
		sub_menu73.setOnClickListener(this);
				
		sub_menu81 = (TextView)findViewById(R.id.sub_menu81);
		sub_menu81.setOnClickListener(this);
		sub_menu82 = (TextView)findViewById(R.id.sub_menu82);
		sub_menu82.setOnClickListener(this);
		
		// Initial state: the first group is expanded and highlighted, matching what onClick
		// produces for a menu1 tap; the other panels are not touched here.
		layout1.setVisibility(View.VISIBLE);
		menu1.setBackgroundResource(R.drawable.sidemenu_box);
		menu1_icon.setColorFilter(Color.parseColor("#589d19"));
		menu1_txt.setTextColor(Color.parseColor("#589d19"));	
		
		// The reply is forwarded as a what=1 Message instead of being handled inside onResult.
		// handle belongs to the main thread, so the bell update runs there whichever thread calls
		// onResult.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface(){
			@Override public void onResult(String result) {				
				// Logs the raw reply, which the Handler then reads as "Y" or anything else.
				Log.d("jdoe", result);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1;			
				handle.sendMessage(msg);
			}				
		});		
		// The device is identified only by Settings.Secure.ANDROID_ID. No user field is sent, so
		// the setting follows the device and not the signed-in account.
		task.execute(new HttpParam("url", Global.URL + "app/get_push.php")
				, new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
		);		
	};
	
	@Override public void onPause() {
		super.onPause();
		// Turning off the pending transition here stops the system animation when this activity is
		// left, matching setWindowAnimations(0) in onCreate.
		overridePendingTransition(0,0);
	};
	
	/**
	 * Every branch that leaves the menu starts its target with FLAG_ACTIVITY_CLEAR_TOP and then
	 * calls finish(). An existing instance of the target in the task is brought forward with the
	 * activities above it removed, and the side menu is not left on the back stack.
	 */
	@Override public void onClick(View v){
		Intent intent;
		switch(v.getId()){
		// Home: returns to MainActivity.
		case R.id.top_menu1:
			intent = new Intent(this, MainActivity.class);			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.top_menu3:
			// My page requires login; without a "userid" the user is sent to LoginActivity with no
			// extras.
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else{
				intent = new Intent(this, WebActivity.class);
				String url = Global.URL;
				// The page is reached through cookie_chk.php, with "/mypage/" as the url parameter
				// and the stored session fields appended as query parameters. Each value is
				// Uri.encode-d, so an & or = in a name or email cannot split the query string. A
				// missing key becomes an empty parameter such as "&sid=".
				url = url + "/app/cookie_chk.php?url=/mypage/";
				url = url + "&userid=" + Uri.encode(prefs.getString("userid", ""));
				url = url + "&sid=" + Uri.encode(prefs.getString("sid", ""));
				url = url + "&level=" + Uri.encode(prefs.getString("level", ""));
				url = url + "&menu_level=" + Uri.encode(prefs.getString("menu_level", ""));
				url = url + "&name=" + Uri.encode(prefs.getString("name", ""));
				url = url + "&email=" + Uri.encode(prefs.getString("email", ""));
				intent.putExtra("page", url);
				intent.putExtra("title", "마이페이지");
				intent.putExtra("category", "마이페이지");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		// Bell toggle; it does nothing until a push-state reply has set check.
		case R.id.top_menu4:
			if(check == true){
				// chk 1 means the server last said "Y", so this branch asks for "N", and chk 0
				// asks for "Y". Example: the first reply "Y" sets chk=1; a tap sends alarm=N; if
				// the server answers "N", the Handler sets chk=0 and the off glyph, and the next
				// tap sends "Y". check becomes true only after the Handler has set chk to 0 or 1,
				// so the starting -1 never reaches this test.
				if(chk == 1){
					// Cleared before the request goes out, so further taps are ignored until
					// onResult posts the reply and the Handler sets check again.
					check = false;
					HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface(){
						@Override public void onResult(String result) {				
							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = 1;			
							handle.sendMessage(msg);
						}				
					});		
					// Uses the same reply path as the first query: the server's answer, not the
					// value sent, decides the new chk and glyph.
					task.execute(new HttpParam("url", Global.URL + "app/set_push.php")
							, new HttpParam("alarm", "N")
							, new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
				}else if(chk == 0){
					check = false;
					HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface(){
						@Override public void onResult(String result) {				
							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = 1;			
							handle.sendMessage(msg);
						}				
					});		
					task.execute(new HttpParam("url", Global.URL + "app/set_push.php")
							, new HttpParam("alarm", "Y")
							, new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
				}
			}
			break;
		case R.id.top_menu5:
			// The button acts as login when nobody is signed in and as logout otherwise, matching
			// the caption chosen in onCreate.
			if("".equals(prefs.getString("userid", ""))){
				intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				// Logout overwrites each session key with "" instead of removing it, and every
				// "userid" check treats that the same as absent.
				editor = prefs.edit();
				editor.putString("userid", "");					
				editor.putString("sid", "");
				editor.putString("level", "");
				editor.putString("menu_level", "");
				editor.putString("name", "");
				editor.putString("email", "");								
				// commit writes synchronously, so the cleared values are stored before the next
				// activity starts.
				editor.commit();
							
				// Session cookies are removed so pages loaded later in a WebView no longer carry
				// the old session.
				CookieManager cookieMgr = CookieManager.getInstance();
				// removeSessionCookies with a callback exists from API 21; older devices use the
				// synchronous removeSessionCookie. The empty callback ignores whether anything was
				// removed.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    cookieMgr.removeSessionCookies(new ValueCallback<Boolean>() {
				        @Override public void onReceiveValue(Boolean value) {
				        }
				    });
				}
				else {
				    cookieMgr.removeSessionCookie();
				}
							
				// After logout the app restarts from IntroActivity instead of returning to this
				// menu.
				intent = new Intent(this, IntroActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		// Accordion behaviour: every header, menu4 included, is first reset to the unselected look
		// and every panel is hidden, then the inner switch re-selects only the tapped one. Because
		// the reset comes first, at most one panel is open afterwards. Tapping a header that is
		// already open reopens it instead of collapsing it.
		case R.id.menu1:
		case R.id.menu2:
		case R.id.menu3:
		case R.id.menu5:
		case R.id.menu6:
		case R.id.menu7:
		case R.id.menu8:
			// #383838 is the unselected header background; the selected header uses the
			// sidemenu_box drawable instead.
			menu1.setBackgroundColor(Color.parseColor("#383838"));
			menu2.setBackgroundColor(Color.parseColor("#383838"));
			menu3.setBackgroundColor(Color.parseColor("#383838"));
			menu4.setBackgroundColor(Color.parseColor("#383838"));
			menu5.setBackgroundColor(Color.parseColor("#383838"));
			menu6.setBackgroundColor(Color.parseColor("#383838"));
			menu7.setBackgroundColor(Color.parseColor("#383838"));
			menu8.setBackgroundColor(Color.parseColor("#383838"));
			
			// null removes the highlight tint, so the icon shows its own colours.
			menu1_icon.setColorFilter(null);
			menu2_icon.setColorFilter(null);
			menu3_icon.setColorFilter(null);
			menu4_icon.setColorFilter(null);
			menu5_icon.setColorFilter(null);
			menu6_icon.setColorFilter(null);
			menu7_icon.setColorFilter(null);
			menu8_icon.setColorFilter(null);
			
			menu1_txt.setTextColor(Color.parseColor("#ffffff"));
			menu2_txt.setTextColor(Color.parseColor("#ffffff"));
			menu3_txt.setTextColor(Color.parseColor("#ffffff"));
			menu4_txt.setTextColor(Color.parseColor("#ffffff"));
			menu5_txt.setTextColor(Color.parseColor("#ffffff"));
			menu6_txt.setTextColor(Color.parseColor("#ffffff"));
			menu7_txt.setTextColor(Color.parseColor("#ffffff"));
			menu8_txt.setTextColor(Color.parseColor("#ffffff"));
			
			// Seven panels are hidden because group 4 has none.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout5.setVisibility(View.GONE);
			layout6.setVisibility(View.GONE);
			layout7.setVisibility(View.GONE);
			layout8.setVisibility(View.GONE);
			
			// Switches on the same id as the outer switch; menu4 cannot reach here because it has
			// its own case below.
			switch(v.getId()){
			case R.id.menu1:
				layout1.setVisibility(View.VISIBLE);
				menu1.setBackgroundResource(R.drawable.sidemenu_box);
				menu1_icon.setColorFilter(Color.parseColor("#589d19"));
				menu1_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			case R.id.menu2:
				layout2.setVisibility(View.VISIBLE);
				menu2.setBackgroundResource(R.drawable.sidemenu_box);
				menu2_icon.setColorFilter(Color.parseColor("#589d19"));
				menu2_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			case R.id.menu3:
				layout3.setVisibility(View.VISIBLE);
				menu3.setBackgroundResource(R.drawable.sidemenu_box);
				menu3_icon.setColorFilter(Color.parseColor("#589d19"));
				menu3_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			case R.id.menu5:
				layout5.setVisibility(View.VISIBLE);
				menu5.setBackgroundResource(R.drawable.sidemenu_box);
				menu5_icon.setColorFilter(Color.parseColor("#589d19"));
				menu5_txt.setTextColor(Color.parseColor("#589d19"));
				break;
			case R.id.menu6:
				layout6.setVisibility(View.VISIBLE);
				menu6.setBackgroundResource(R.drawable.sidemenu_box);
				menu6_icon.setColorFilter(Color.parseColor("#589d19"));
				menu6_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			case R.id.menu7:
				layout7.setVisibility(View.VISIBLE);
				menu7.setBackgroundResource(R.drawable.sidemenu_box);
				menu7_icon.setColorFilter(Color.parseColor("#589d19"));
				menu7_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			case R.id.menu8:
				layout8.setVisibility(View.VISIBLE);
				menu8.setBackgroundResource(R.drawable.sidemenu_box);
				menu8_icon.setColorFilter(Color.parseColor("#589d19"));
				menu8_txt.setTextColor(Color.parseColor("#589d19"));	
				break;
			}
			break;	
		// Group 4 has no sub-entries and opens its page directly.
		case R.id.menu4:
			intent = new Intent(this, WebActivity.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "app/workshop.php");
			intent.putExtra("title", "학술대회");
			intent.putExtra("category", "학술대회");
			startActivity(intent);
			finish();
			break;
		// Each leaf passes WebActivity three extras: "page", an absolute URL built on Global.URL;
		// "title"; and "category", the name of its group.
		case R.id.sub_menu11:
			intent = new Intent(this, WebActivity.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "about/");
			intent.putExtra("title", "인사말");
			intent.putExtra("category", "학회소개");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu12:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "about/history.php");
			intent.putExtra("title", "학회연혁");
			intent.putExtra("category", "학회소개");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu13:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "about/board.php");
			intent.putExtra("title", "임원명단");
			intent.putExtra("category", "학회소개");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu14:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "about/branch.php");
			intent.putExtra("title", "연구회소개");
			intent.putExtra("category", "학회소개");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu15:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL +"about/map.php");
			intent.putExtra("title", "학회사무실");
			intent.putExtra("category", "학회소개");
			startActivity(intent);
			finish();
			break;		
		case R.id.sub_menu21:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=notice");
			intent.putExtra("title", "공지사항");
			intent.putExtra("category", "학회소식");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu22:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=insure");
			intent.putExtra("title", "보험공지");
			intent.putExtra("category", "학회소식");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu23:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=schedule");
			intent.putExtra("title", "국내외 행사일정");
			intent.putExtra("category", "학회소식");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu24:
			// Login-gated entry: when no "userid" is stored, the same extras are attached but the
			// intent targets LoginActivity instead of WebActivity. sub_menu61 to sub_menu65 and
			// sub_menu73 follow the same pattern.
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=news");
			intent.putExtra("title", "소식지");
			intent.putExtra("category", "학회소식");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu31:
			intent = new Intent(this, WebActivity.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "branch/");
			intent.putExtra("title", "지회");
			intent.putExtra("category", "지회 및 연구회");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu32:
			intent = new Intent(this, WebActivity.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "branch/research.php");
			intent.putExtra("title", "연구회");
			intent.putExtra("category", "지회 및 연구회");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu51:
			intent = new Intent(this, WebActivity.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=user");
			intent.putExtra("title", "회원게시판");
			intent.putExtra("category", "커뮤니티");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu52:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=gallery");
			intent.putExtra("title", "포토갤러리");
			intent.putExtra("category", "커뮤니티");
			startActivity(intent);
			finish();
			break;
		// Every entry in this group, sub_menu61 to sub_menu65, is login-gated.
		case R.id.sub_menu61:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "community/rule.php");
			intent.putExtra("title", "규정");
			intent.putExtra("category", "FIT");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu62:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "community/schedule.php");
			intent.putExtra("title", "연간일정");
			intent.putExtra("category", "FIT");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu63:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=f_normal");
			intent.putExtra("title", "FIT자료실");
			intent.putExtra("category", "FIT");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu64:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "bbs/index.html?code=f_reference");
			intent.putExtra("title", "발표자료실");
			intent.putExtra("category", "FIT");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu65:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "community/");
			intent.putExtra("title", "전임의 명단");
			intent.putExtra("category", "FIT");
			startActivity(intent);
			finish();
			break;
		// sub_menu71 and sub_menu72 open without login, unlike sub_menu73 below.
		case R.id.sub_menu71:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "community/pefr.php");
			intent.putExtra("title", "PEFR 정상기대치");
			intent.putExtra("category", "자료실");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu72:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL +"community/ige.php");
			intent.putExtra("title", "특이 lgE 항목 패널");
			intent.putExtra("category", "자료실");
			startActivity(intent);
			finish();
			break;			
		case R.id.sub_menu73:
			if("".equals(prefs.getString("userid", "")))
				intent = new Intent(this, LoginActivity.class);
			else
				intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "community/scorad.php");
			intent.putExtra("title", "SCORAD 수치 계산");
			intent.putExtra("category", "자료실");
			startActivity(intent);
			finish();
			break;			
		case R.id.sub_menu81:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "relsite/");
			intent.putExtra("title", "국내사이트");
			intent.putExtra("category", "관련사이트");
			startActivity(intent);
			finish();
			break;
		case R.id.sub_menu82:
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL + "relsite/international.php");
			intent.putExtra("title", "국외사이트");
			intent.putExtra("category", "관련사이트");
			startActivity(intent);
			finish();
			break;
		}
	};
	
	/**
	 * Receives push-state replies, both from the first query in onCreate and from each toggle in
	 * onClick. As a field initialiser it is created while the activity is constructed on the main
	 * thread, so it binds to the main Looper and may update views.
	 */
	public final Handler handle = new Handler(){
		@Override public void handleMessage(Message msg){
			// This class posts only what=1, and any other code is ignored.
			if(msg.what == 1){
				String result = (String)msg.obj;
				// Marks the state as known, which re-enables the bell toggle.
				check = true;
				// Only the exact string "Y" means alarms are on; "N", an empty reply or any other
				// text is treated as off, with chk=0.
				if(result.equals("Y")){
					chk = 1;
					bell_icon.setText("\uf0f3");
				}else{
					chk = 0;
					bell_icon.setText("\uf1f6");
				}
			}
		}
	};		
}
