/*
 * A ProgressDialog subclass that adds nothing to its parent.
 */
package com.bridevex.dingweiqinren.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
    }
}
