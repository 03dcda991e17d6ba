/*
 * Base for SDK dialogs whose theme and views are resolved by resource name. Subclasses supply the
 * layout id, and a string map created on first use holds per-dialog values.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrilio.sdk.base.manager.DialogManager;
import com.welrilio.sdk.utils.DialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;

import java.util.HashMap;

/**
 * While shown, the dialog is registered with DialogManager, and dismiss removes it. Every layout
 * must contain a TextView named "welrilio_title_tv", because onCreate sets its font.
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected HashMap<String, String> params;

    public BaseDialog(Context context) {
        // The theme is looked up by name when the dialog is constructed, so that style must exist
        // among the resources ResourceUtils resolves.
        super(context, ResourceUtils.getStyleId(context, "welrilioBaseDialogTheme"));
        this.context = context;
    }

    /**
     * 用于绑定布局
     */
    protected abstract int getLayoutId();

    protected View findViewByName(String idName) {
        return findViewById(ResourceUtils.getViewId(context, idName));
    }

    protected void putParam(String key, String value) {
        // The map is created on the first put, so getParam returns null both when nothing was ever
        // stored and when the key is absent.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    protected String getParam(String key) {
        String value = null;
        if (params != null) {
            value = params.get(key);
        }
        return value;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().remove(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setTitleTypeface, because the title view can only be found
        // once the content view is inflated.
        setCanceledOnTouchOutside(false);
        setContentView(getLayoutId());
        setTitleTypeface();
    }

    @Override
    public void show() {
        // Registration with the manager comes after super.show, so a show that throws leaves
        // nothing registered.
        DialogUtils.beforeShow(this);
        super.show();
        DialogManager.getInstance().add(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private void setTitleTypeface() {
        TextView titleText = (TextView) findViewByName("welrilio_title_tv");
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/jt.ttf");
        titleText.setTypeface(typeface);
    }
}
