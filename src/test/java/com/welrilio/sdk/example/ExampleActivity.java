/*
 * Sample game activity: onCreate starts the SDK with a sign-out listener, then runs
 * PermissionHelper, whose completion opens ExampleWebActivity with the notice url. The system's
 * permission results reach the helper only through onRequestPermissionsResult, so the helper must
 * exist before any request goes out.
 */
package com.welrilio.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.permission.PermissionHelper;

/**
 * The game's part: it starts the SDK, runs the permission flow and then opens a web screen.
 */
public class ExampleActivity extends Activity {

    public static final String URL = "https://example.com/notice";

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZDSdkManager.getInstance().init(this, new ZDSdkManager.SignOutListener() {
            @Override
            public void onSignOut() {
                System.out.println("game: the player signed out");
            }
        });
        permissionHelper = PermissionHelper.create(this, new PermissionHelper.PermissionListener() {
            @Override
            public void onComplete() {
                // ExampleActivity.this is needed because plain this is the anonymous listener.
                startActivity(new Intent(ExampleActivity.this, ExampleWebActivity.class).putExtra("url", URL));
            }
        });
        permissionHelper.checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
