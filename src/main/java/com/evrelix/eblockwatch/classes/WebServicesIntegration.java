package com.evrelix.eblockwatch.classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over HTTP to the eBlock Watch web service. The public calls return
 * null when the call fails, and each caller falls into its own error branch.
 */
public class WebServicesIntegration {

    /**
     * The value is in milliseconds, so 15 seconds each for connecting and for every read.
     */
    private static final int TIMEOUT = 15000;

    public JSONObject getJSONFromUrl(String url) {
        return call(url, "GET", null);
    }

    /**
     * This expects a JSON object as well. An answer whose top level is an array fails to parse and
     * gives null.
     */
    public JSONObject getJSONArrayFromUrl(String url) {
        return getJSONFromUrl(url);
    }

    /**
     * body must not be null: toString runs before the try in call.
     */
    public JSONObject getPostJSONFromUrl(String url, JSONObject body) {
        return call(url, "POST", body.toString());
    }

    public JSONObject PostJSONArray(String url, JSONArray body) {
        return call(url, "POST", body.toString());
    }

    private JSONObject call(String url, String method, String body) {
        try {
            return send(url, method, body);
        } catch (Exception e) {
            System.out.println("Exception caught : " + e);
            return null;
        }
    }

    /**
     * Sends the body (none when null) and reads the answer as a JSON object.
     * Spaces in the url are escaped, as the phone's HTTP stack does.
     */
    public JSONObject send(String url, String method, String body) throws IOException, JSONException {
        // Only spaces are escaped here. The caller must encode everything else, as ServiceClient
        // does for values.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // setDoOutput and the headers must come before getOutputStream, which starts the
                // request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For a 4xx or 5xx status this throws IOException, so error bodies are never read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole answer is collected before decoding, so a UTF-8 character split across two
            // reads still decodes correctly.
            for (int read; (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            in.close();
            // An empty answer throws JSONException.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // This runs on every path, including when an exception is thrown.
            connection.disconnect();
        }
    }
}
