/*
 * Sets immersive full-screen flags on a dialog's window so it hides the status and navigation bars
 * like the game behind it.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps a full-screen game full screen while an SDK dialog shows.
 */
public class DialogUtils {

    public static void beforeShow(Dialog dialog) {
        // IMMERSIVE_STICKY lets a swipe bring the bars back briefly before they hide again; the
        // LAYOUT flags keep the layout from shifting when they do.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
