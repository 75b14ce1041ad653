/*
 * Shows a bare ProgressBar in a dialog whose window background is transparent, so only the spinner
 * appears.
 */
package com.soltelio.impressionidugoni.CC;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A plain, not cancelable progress wheel shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Neither back nor a tap outside closes it, so the code that called show must also call
        // dismiss.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
