/*
 * Sample web screen that titles itself Notice, asks to sign the player out when left and loads the
 * url its starting intent carries.
 */
package com.welrilio.sdk.example;

import android.os.Bundle;

import com.welrilio.sdk.base.BaseWebActivity;

/**
 * The game's web screen: it shows the page it was sent and signs the player out when left.
 */
public class ExampleWebActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("Notice");
        signOutOnBack = true;
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
