/*
 * Tests the permission flow as ExampleActivity runs it, counting it completed once the game's
 * newest started intent targets ExampleWebActivity. Tests steer the flow through the shadow
 * application's granted permissions, the P_F_PERMISSION preferences file, application meta-data
 * and rationale flags, then answer each request through answer(), which gives one result to every
 * requested permission.
 */
package com.welrilio.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.welrilio.sdk.example.ExampleActivity;
import com.welrilio.sdk.example.ExampleWebActivity;
import com.welrilio.sdk.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The flow as the example game runs it: completing it opens the game's web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * The permissions the flow is expected to request, in this order.
     */
    private static final String[] ALL = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grantedRequestCompletes() {
        ExampleActivity game = start();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explanation).getMessage().toString().contains("2.电话状态"));
        click(explanation, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Under default settings the request uses code 1137.
        assertEquals(1137, request.requestCode);
        assertEquals(Arrays.asList(ALL), Arrays.asList(request.requestedPermissions));

        // An interrupted request is ignored.
        game.onRequestPermissionsResult(1137, new String[0], new int[0]);
        assertFalse(completed(game));

        // Granting in the shadow application before answering keeps any check of the real
        // permission state in step with the results passed in.
        shadowOf(app).grantPermissions(ALL);
        answer(game, PackageManager.PERMISSION_GRANTED);
        assertTrue(completed(game));
    }

    @Test
    public void laterLaunchAndGrantedPermissionsCompleteAtOnce() {
        // With permission_first_open false the flow completes at once, though nothing is granted.
        SpUtils.put(app, "P_F_PERMISSION", "permission_first_open", false);
        assertTrue(completed(start()));
        shadowOf(app).grantPermissions(ALL);
        // With all granted, even permission_first_open true completes at once, and neither launch
        // shows an alert dialog.
        SpUtils.put(app, "P_F_PERMISSION", "permission_first_open", true);
        assertTrue(completed(start()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalPermissionsCompleteEvenWhenDenied() {
        Bundle metaData = new Bundle();
        // With welrilio_must_permission false in the application meta-data, the flow skips the
        // explanation, asks with code 1138, stores permission_first_open false and completes even
        // when all are denied.
        metaData.putBoolean("welrilio_must_permission", false);
        // Robolectric's mutable package info lets the test replace the meta-data that later
        // lookups of the application info return.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ExampleActivity game = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1138, shadowOf(game).getLastRequestedPermission().requestCode);
        // The read default is true, so false shows the flow wrote the value.
        assertFalse(SpUtils.getBoolean(app, "P_F_PERMISSION", "permission_first_open", true));
        answer(game, PackageManager.PERMISSION_DENIED);
        assertTrue(completed(game));
    }

    @Test
    public void deniedPermissionsAreAskedAgain() {
        // With a rationale flag on each permission, a denial leads to a new dialog and, once
        // accepted, to the same request again rather than to settings.
        for (String permission : ALL) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ExampleActivity game = deny(start());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(again).getMessage().toString().contains("拒绝将无法游戏"));
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1137, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(completed(game));
    }

    @Test
    public void deniedForGoodSendsToSettings() {
        // With no rationale flags set, accepting the dialog after a denial opens this package's
        // details settings and finishes the game.
        ExampleActivity game = deny(start());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(game.isFinishing());
    }

    private static ExampleActivity start() {
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as the dialog's listener work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExampleActivity deny(ExampleActivity game) {
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        click(explanation, AlertDialog.BUTTON_POSITIVE);
        answer(game, PackageManager.PERMISSION_DENIED);
        // A different latest alert dialog shows the denial led to a new dialog; deny returns with
        // it on top.
        assertNotSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
        return game;
    }

    private static void answer(ExampleActivity game, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // One result per requested permission, as the system reports them.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static boolean completed(ExampleActivity game) {
        // The latest activity started is the game's web screen once the flow has completed.
        Intent next = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity removes and returns the most recent started intent, so a second
        // check sees only older ones; null means none is left.
        return next != null && new ComponentName(game, ExampleWebActivity.class).equals(next.getComponent());
    }
}
