/*
 * Titleless dialog built in code that shows a spinner and a loading text side by side, vertically
 * centred. Callers decide through setDialogCancelable whether the back key may close it.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gartevan.com.insraHome.R;

/**
 * Modal spinner shown while a screen waits for a device.
 */
public class LoadingOldDialog extends Dialog {

    public LoadingOldDialog(Context context) {
        super(context);
    }

    /**
     * Passes the flag straight to setCancelable; false keeps the back key from closing the dialog.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(R.string.loading);
        // Uses left padding only, because the row's default horizontal orientation puts the text
        // to the right of the spinner.
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
    }
}
