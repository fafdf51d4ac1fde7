/*
 * Builds a titleless dialog in code that shows a centred message above two equal-width buttons,
 * Cancel then OK. Both buttons dismiss the dialog first and then call the single class-wide
 * listener. The answer therefore goes to whichever object last passed itself to SetDialogListener,
 * not necessarily to the one that opened the dialog. With no listener set, either button only
 * closes the dialog.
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

import gartevan.com.insraHome.R;

/**
 * A question with OK and Cancel. The listener is static: the screen that set it last (in its
 * onResume) gets the answer.
 */
public class Custom_OkCancle_Dialog extends Dialog {

    public interface OkCancelDialogListener {
        void ok();

        void cancel();
    }

    /**
     * Static, so every instance shares it. It keeps a reference to the last registered object
     * until it is replaced, and a null argument makes both buttons only close the dialog.
     */
    private static OkCancelDialogListener listener;

    private String message;

    public Custom_OkCancle_Dialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static void SetDialogListener(OkCancelDialogListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; for example, density 1.5 gives 24. The value is used for the
        // outer padding and for the gap under the message.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(getContext());
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 0, 0, pad);
        root.addView(text);

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.btn_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both handlers the dialog is dismissed before the listener is told, so the
                // callback runs with this dialog already closing.
                dismiss();
                if (listener != null)
                    listener.cancel();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(R.string.btn_Ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.ok();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly, whatever the label lengths.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
