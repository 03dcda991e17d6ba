/*
 * Keeps one process-wide instance holding the game's current activity and its sign-out listener.
 * init must run before signOut, which hands the call to whatever listener the latest init stored.
 */
package com.welrilio.sdk;

import android.app.Activity;

/**
 * The SDK's entry for the game. Sign-in itself is not part of this library: the game hears of a
 * sign-out through its SignOutListener.
 */
public class ZDSdkManager {

    private static final ZDSdkManager INSTANCE = new ZDSdkManager();

    private Activity currActivity;
    private SignOutListener listener;

    private ZDSdkManager() {
    }

    public static ZDSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the game with its activity and the listener that hears of sign-outs.
     */
    public void init(Activity activity, SignOutListener listener) {
        this.currActivity = activity;
        this.listener = listener;
    }

    public Activity getCurrActivity() {
        return currActivity;
    }

    public void signOut(Activity activity) {
        // runOnUiThread runs the listener on the main thread whichever thread called signOut; from
        // another thread it is posted, so callers idle the main looper before counting sign-outs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSignOut();
            }
        });
    }

    public interface SignOutListener {
        void onSignOut();
    }
}
