/*
 * Runs a form POST on the AsyncTask background thread and passes the response body to the
 * HttpInterface on the main thread. On any failure it passes the exception's text instead. Callers
 * hand it HttpParam pairs: the pair keyed "url" picks the address, and every other pair becomes a
 * form field in the order given.
 */
package com.veltanor.module;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the params other than "url" as a UTF-8 form to the address in "url", and hands the
 * answer's body to the HttpInterface on the main thread. A failed request hands on the error's
 * text, never null.
 */
public class HttpAsyncTask extends AsyncTask<HttpParam, Void, String> {

    HttpInterface httpInterface;

    public HttpAsyncTask(Context context, HttpInterface httpInterface) {
        this.httpInterface = httpInterface;
    }

    @Override
    protected String doInBackground(HttpParam... params) {
        String url = null;
        StringBuilder form = new StringBuilder();
        try {
            for (HttpParam param : params) {
                // When several pairs are keyed url, the last one wins. When there is none, url
                // stays null, new URL throws, and the error's text is returned.
                if (param.key.equals("url")) {
                    url = param.value;
                    continue;
                }
                // The separator goes before every field except the first, so the fields a=1 and
                // b=2 give a=1&b=2.
                if (form.length() > 0) form.append('&');
                // A null value is sent empty.
                form.append(URLEncoder.encode(param.key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // For an error status such as 404 this throws, so the caller receives the exception's
            // text rather than the server's error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            // The whole body is buffered before decoding, so a multibyte UTF-8 character split
            // across two reads stays intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        httpInterface.onResult(result);
    }
}
