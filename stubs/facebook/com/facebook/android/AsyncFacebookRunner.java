/*
 * Stand-in for Facebook's Android SDK (com.facebook.android.AsyncFacebookRunner).
 * A graph request is an HTTP GET on a worker thread; the graph URL is the
 * system property facebook.graph.url, so that a run here can point it at a
 * server on this machine.
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // String.valueOf puts the text null in the URL when no token is set, and an
                    // expired token is still sent; the SDK adds access_token only while
                    // isSessionValid() holds.
                    String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + graphPath
                            + "?access_token=" + URLEncoder.encode(String.valueOf(facebook.getAccessToken()), "UTF-8");
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                    }
                    in.close();
                    listener.onComplete(body.toString("UTF-8"), null);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, null);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e, null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                }
            }
        }.start();
    }

    public interface RequestListener {

        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
