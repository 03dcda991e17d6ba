/*
 * Plays the user and the system through the example game under Robolectric and prints each step
 * instead of asserting. It accepts the explanation dialog, grants all requested permissions and
 * feeds the results back, then builds the web screen from the intent the game started, simulates
 * one page load and presses Back.
 */
package com.welrilio.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilio.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Starts the example game under Robolectric and plays the device's part, printing each step:
 * mvn -B test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The explanation dialog is already showing after setup, because the flow starts in the
        // game's onCreate.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(explanation).getMessage());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the permission request has been made before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        System.out.println("permissions asked (" + request.requestCode + "): " + String.join(", ", request.requestedPermissions));
        // Granting in the shadow application first keeps later permission checks in step with the
        // granted results passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // getNextStartedActivity removes and returns the most recent started intent.
        Intent sent = shadowOf(game).getNextStartedActivity();
        System.out.println("game opened: " + sent.getComponent().getShortClassName() + " " + sent.getStringExtra("url"));
        // Building from the same intent carries the url extra over as the system would.
        ExampleWebActivity screen = Robolectric.buildActivity(ExampleWebActivity.class, sent).setup().get();
        WebView webView = screen.findViewById(R.id.welrilio_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("web view loads: " + url);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's callbacks are called by hand, since Robolectric's web view loads no pages.
        client.onPageStarted(webView, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        System.out.println("page started, " + loading + " showing: " + loading.isShowing());
        client.onPageFinished(webView, url);
        System.out.println("page finished, " + loading + " showing: " + loading.isShowing());

        System.out.println("Back pressed");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idle so anything Back posted has run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web screen finishing: " + screen.isFinishing());
    }
}
