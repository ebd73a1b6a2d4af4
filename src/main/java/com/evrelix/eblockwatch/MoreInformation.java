/*
 * Shows one bundled HTML page in a WebView, with JavaScript on and a transparent background,
 * chosen by the launching intent's "Activity" extra; any unmatched value, such as "info" from the
 * landing screen, loads info.htm.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class MoreInformation extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_information);
        WebView webView = (WebView) findViewById(R.id.myWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The intent must carry an "Activity" string extra; values are tested in order, so
        // "guardians" fails two checks before loading guardians.htm.
        if(this.getIntent().getExtras().getString("Activity").equals("communities"))
            webView.loadUrl("file:///android_asset/communities.htm");
        else if(this.getIntent().getExtras().getString("Activity").equals("subscribe"))
            webView.loadUrl("file:///android_asset/subscribe.htm");
        else if(this.getIntent().getExtras().getString("Activity").equals("guardians"))
            webView.loadUrl("file:///android_asset/guardians.htm");
        else
            webView.loadUrl("file:///android_asset/info.htm");
    }
}
