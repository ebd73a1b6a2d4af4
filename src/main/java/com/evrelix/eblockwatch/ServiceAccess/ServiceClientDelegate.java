/*
 * Receives the outcome of an AsyncServiceLoader call: the parsed JSON together with the call kind,
 * or an exception.
 */
package com.evrelix.eblockwatch.ServiceAccess;

import org.json.JSONException;
import org.json.JSONObject;

public interface ServiceClientDelegate {

	void doServiceCallHandler(JSONObject jsonObject, ServiceCalls serviceCall)
                throws JSONException;

	void handleError(Exception ex);

	
}
