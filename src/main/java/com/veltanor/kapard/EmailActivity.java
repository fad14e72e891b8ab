/*
 * Collects an email address and a cell-phone number and posts them through HttpAsyncTask to
 * app/email.php under Global.URL. Whatever text comes back is forwarded to the Messenger that the
 * launching intent carries under "messenger", and then the screen closes. If either field is
 * empty, nothing is posted and a toast is shown instead. The close icon just finishes. Window and
 * pause transitions are set to none, so the screen appears and leaves without animation.
 */
package com.veltanor.kapard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

/**
 * Email and cell-phone check: sends both to the site and hands its answer to LoginActivity's
 * handler, through the Messenger that LoginActivity puts in the intent.
 */
public class EmailActivity extends Activity {

    EditText email, phone;
    TextView confirm;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        // A zero animation style opens the screen without a transition; onPause clears the closing
        // transition the same way.
        getWindow().setWindowAnimations(0);

        // This is read before the listeners are built so that the reply callback can capture it as
        // a final local.
        final Messenger messenger = getIntent().getParcelableExtra("messenger");

        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);

        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field needs at least one character, and whitespace counts, so a single
                // space in each field passes and is sent.
                if (email.getText().toString().length() > 0 && phone.getText().toString().length() > 0) {
                    new HttpAsyncTask(EmailActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String data) {
                            try {
                                // The message has what 1 and obj set to the raw reply text. That
                                // text is either the body or an exception's text from
                                // HttpAsyncTask, and the receiving handler decides what it means.
                                messenger.send(Message.obtain(null, 1, data));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // This runs after the send is attempted, even if the send threw, so
                            // the screen closes once any reply arrives.
                            finish();
                        }
                    }).execute(new HttpParam("url", Global.URL + "app/email.php"), new HttpParam("email", email.getText().toString()), new HttpParam("phone", phone.getText().toString()));
                } else {
                    Toast.makeText(EmailActivity.this, "Please check your email and cell phone number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
