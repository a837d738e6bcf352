/*
 * Shows a page in a full-screen WebView with JavaScript on, loading the URL from the starting
 * intent's extra PREFIX + "url". Links with the privotec scheme never load: the known ones become
 * broadcasts, while other schemes load as usual. An appshelf link or the back key sends
 * APPSHELF_CLOSE and then finishes the activity.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app shelf in a screen of its own: loads the shelf page and broadcasts the page's privotec:// events to
 * WebViewService, with this process's id; finishes on close or back.
 */
public class WebViewActivity extends Activity {
    static final String PREFIX = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.";
    /**
     * Copied into the close broadcast under the same names; a parameter missing from the link
     * becomes a null extra.
     */
    private static final String[] CLOSE_PARAMS = {"close", "skinType", "scroll", "id", "link", "appName", "appNumber", "totalAppsCount", "promoBoxType"};

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every page the view finishes, so a reload or a followed link sends
                // APPSHELF_SHOW again.
                broadcast(new Intent(PREFIX + "APPSHELF_SHOW"));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!"privotec".equals(uri.getScheme())) {
                    return false;
                }
                if (url.startsWith("privotec://appshelf")) {
                    Intent close = new Intent(PREFIX + "APPSHELF_CLOSE");
                    for (String name : CLOSE_PARAMS) {
                        close.putExtra(name, uri.getQueryParameter(name));
                    }
                    broadcast(close);
                    finish();
                } else if (url.startsWith("privotec://playSound")) {
                    broadcast(new Intent(PREFIX + "APPSHELF_PLAY_SOUND").putExtra("soundFile", uri.getQueryParameter("soundFile")));
                } else if (url.startsWith("privotec://startAnimationEnded")) {
                    broadcast(new Intent(PREFIX + "APPSHELF_START_ANIMATION_ENDED"));
                }
                // Any privotec URL counts as handled, so one that matches no prefix is dropped
                // with no broadcast and no navigation.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(PREFIX + "url"));
    }

    final void broadcast(Intent intent) {
        // setPackage keeps delivery inside this app; the pid goes as decimal text, so 4321 becomes
        // "4321".
        sendBroadcast(intent.setPackage(getPackageName()).putExtra("processId", Integer.toString(Process.myPid())));
    }

    @Override
    public void onBackPressed() {
        // Only close is set here; the other names are absent, rather than present with null as
        // after a link.
        broadcast(new Intent(PREFIX + "APPSHELF_CLOSE").putExtra("close", "back"));
        finish();
    }
}
