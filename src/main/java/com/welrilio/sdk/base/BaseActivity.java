/*
 * Lets the SDK's activities find a view by its id's name, resolved at run time through
 * ResourceUtils in the app's own package.
 */
package com.welrilio.sdk.base;

import android.app.Activity;
import android.view.View;

import com.welrilio.sdk.utils.ResourceUtils;

/**
 * Base of the SDK's screens: views are found by their id's name.
 */
public abstract class BaseActivity extends Activity {

    protected View findViewByName(String idName) {
        return findViewById(ResourceUtils.getViewId(this, idName));
    }
}
