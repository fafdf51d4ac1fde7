/*
 * Shows a titleless dialog built in code: a centred message and, below it, one button labelled
 * with the caller's text that closes the dialog. Nothing is reported back to the caller when the
 * button is pressed.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button; the button only closes the dialog.
 */
public class Custom_Ok_Dialog extends Dialog {

    private String message;
    private String buttonText;

    /**
     * Both strings are fixed at construction and only applied to the views in onCreate, and there
     * are no setters to change them afterwards.
     */
    public Custom_Ok_Dialog(Context context, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, used for the outer padding and for the gap under the message.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(getContext());
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        // Uses bottom padding only, to separate the text from the button below it.
        text.setPadding(0, 0, 0, pad);
        root.addView(text);

        Button ok = new Button(getContext());
        ok.setText(buttonText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
