/*
 * Receives the result of background work, either as a JSON object or as a bitmap.
 */
package com.evrelix.eblockwatch.classes;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface Callback {

    public void onFinish(JSONObject obj);
    public void onFinish(Bitmap img);

}
