/*
 * Records the SDK dialogs now showing in one shared list and logs the whole list after every
 * change, so a shown loading dialog logs [LoadingDialog] and its dismissal logs [].
 */
package com.welrilio.sdk.base.manager;

import android.app.Dialog;

import com.welrilio.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of the SDK's dialogs that are showing now.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    /**
     * Allows duplicates; remove drops only the first equal entry and ignores a dialog that was
     * never added.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void add(Dialog dialog) {
        dialogs.add(dialog);
        LogUtils.debug("dialogs showing: " + dialogs);
    }

    public void remove(Dialog dialog) {
        dialogs.remove(dialog);
        LogUtils.debug("dialogs showing: " + dialogs);
    }
}
