/*
 * Robolectric tests of the SDK's loading dialog and the example web screen, checked through
 * shadows and the SDK's log tag. The screen tests begin with open(), which starts
 * ExampleWebActivity with a url extra and registers a listener counting sign-outs in signOuts; key
 * presses go through pressKey, which idles the main looper so posted work has run before the
 * asserts.
 */
package com.welrilio.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrilio.sdk.R;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.example.ExampleWebActivity;
import com.welrilio.sdk.utils.LoadingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The SDK's dialogs and the example game's web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    private static final String URL = "https://example.com/a";

    /**
     * JUnit makes a new instance for each test, so these start empty and signOuts starts at 0.
     */
    private ExampleWebActivity screen;
    private WebView webView;
    private int signOuts;

    @Test
    public void sdkDialogIsThemedFullScreenAndRegisteredWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = LoadingUtils.showLoading(activity, "Loading");
        TextView title = dialog.findViewById(R.id.welrilio_title_tv);
        assertEquals("Loading", title.getText().toString());
        // A title typeface other than Typeface.DEFAULT shows the dialog's styling applied a font.
        assertNotSame(Typeface.DEFAULT, title.getTypeface());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Only the three hiding flags are masked and compared, so the layout flags DialogUtils
        // also sets do not matter.
        int flags = dialog.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        // DialogManager logs its list on every add; a newest line ending in [LoadingDialog] means
        // the shown dialog was added.
        assertTrue(lastLog().endsWith("[LoadingDialog]"));
        LoadingUtils.dismiss(dialog);
        assertFalse(dialog.isShowing());
        // Dismissing removes it again, so the list is logged empty.
        assertTrue(lastLog().endsWith("[]"));
    }

    @Test
    public void pagesLoadInPlaceUnderALoadingDialog() {
        open();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the client took the link itself, and the last loaded url shows it loaded in
        // this same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, URL + "/b"));
        assertEquals(URL + "/b", shadowOf(webView).getLastLoadedUrl());

        client.onPageStarted(webView, URL, null);
        Dialog first = ShadowDialog.getLatestDialog();
        // A second page start replaces the first dialog, so only one loading dialog shows at a
        // time.
        client.onPageStarted(webView, URL + "/b", null);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        client.onPageFinished(webView, URL + "/b");
        assertFalse(second.isShowing());

        // A one-element array lets the anonymous handler change a value the test reads, since
        // captured locals must be effectively final.
        boolean[] cancelled = {false};
        // The error passed is null, so the check covers only that cancel is called.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backWalksTheHistoryThenLeavesAndSignsOutOnce() {
        open();
        // Two pages were visited.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "/b");
        // With an earlier entry in history, Back goes back one page and neither finishes the
        // screen nor signs out.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        assertEquals(0, signOuts);

        // After that step the shadow history has no earlier entry, so this Back finishes the
        // screen.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
        // Sign-outs are counted only after both the second Back and the icon click, and must be 1,
        // so the two ways of leaving sign out once in all.
        screen.findViewById(R.id.welrilio_back_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, signOuts);
    }

    @Test
    public void otherKeysLeaveTheScreenOpen() {
        open();
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(screen.isFinishing());
        assertEquals(0, signOuts);
    }

    private void open() {
        Intent intent = new Intent().putExtra("url", URL);
        screen = Robolectric.buildActivity(ExampleWebActivity.class, intent).setup().get();
        webView = screen.findViewById(R.id.welrilio_webview);
        // Set after setup, so the screen is the current activity and nothing signalled during
        // creation is counted.
        ZDSdkManager.getInstance().init(screen, () -> signOuts++);
    }

    private void pressKey(int keyCode) {
        // onKeyDown is called directly, so only the activity's own key handling runs; the idle
        // then runs anything it posted.
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLog() {
        // Takes the newest line under the SDK's tag; with no line logged, get throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WelrilioSdk");
        return logs.get(logs.size() - 1).msg;
    }
}
