/*
 * Shows a themed dialog from a fixed layout with a confirm and a cancel button. Confirm dismisses
 * the dialog and finishes the hosting activity, while cancel only dismisses it.
 */
package com.bridevex.dingweiqinren.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.bridevex.dingweiqinren.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    public CustomDialog(final Context context, int theme) {
        super(context, theme);



        // The context must be an Activity, since the confirm handler casts it in order to finish
        // it; the one-argument constructor uses the custom_dialog theme.
        View mView = View.inflate(context, R.layout.custom_dialog_layout, null);
        setContentView(mView);

        Button btnSure =  (Button)mView.findViewById(R.id.dialog_sure);
        Button btnCancel = (Button) mView.findViewById(R.id.dialog_cancel);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
                ((Activity) context).finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
            }
        });
    }

}
