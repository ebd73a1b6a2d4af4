package com.evrelix.eblockwatch.ServiceAccess;

import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls a method of the web service's user API with its parameters in the
 * query string.
 */
public class ServiceClient {

    // The same server as R.string.base_url: this class gets no Context to read it from.
    public static final String BASE_URL = "http://localhost:8080";

    /**
     * paramValues must be at least as long as paramNames. Names go into the url as they are, and
     * only values are URL-encoded. A null isPost fails on unboxing.
     */
    public JSONObject doServiceCall(String method, String[] paramNames, String[] paramValues, Boolean isPost)
            throws IOException, JSONException {
        StringBuilder url = new StringBuilder(BASE_URL + "/user/" + method);
        for (int i = 0; i < paramNames.length; i++) {
            url.append(i == 0 ? "?" : "&").append(paramNames[i]).append("=")
                    .append(URLEncoder.encode(paramValues[i], "UTF-8"));
        }
        // A POST sends an empty body so the request carries one. Exceptions reach the caller here,
        // not null.
        return new WebServicesIntegration().send(url.toString(), isPost ? "POST" : "GET", isPost ? "" : null);
    }
}
