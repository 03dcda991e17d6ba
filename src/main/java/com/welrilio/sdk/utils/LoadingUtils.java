/*
 * Shows a loading dialog at once and returns it, so the caller keeps the handle and later passes
 * it to dismiss. The layout and title view are looked up by name at run time.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseDialog;

/**
 * The SDK's loading dialog: a spinner and an optional message.
 */
public class LoadingUtils {

    public static Dialog showLoading(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context, msg);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing for null or an already hidden dialog, so it can be called more than once.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static class LoadingDialog extends BaseDialog {

        private final String msg;

        LoadingDialog(Context context, String msg) {
            super(context);
            this.msg = msg;
        }

        @Override
        protected int getLayoutId() {
            return ResourceUtils.getLayoutId(context, "welrilio_dialog_loading");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // super.onCreate runs first so the view lookup comes after it; with a null message the
            // layout's own title text is left.
            super.onCreate(savedInstanceState);
            if (msg != null) {
                ((TextView) findViewByName("welrilio_title_tv")).setText(msg);
            }
        }
    }
}
