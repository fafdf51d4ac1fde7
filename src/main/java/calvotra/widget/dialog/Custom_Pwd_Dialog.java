/*
 * Builds a titleless dialog in code with a title line, a single-line masked text field, and Cancel
 * and OK buttons of equal width. The listener belongs to this instance and is set with
 * SetDialogListener. OK dismisses the dialog and then passes the field's text to the listener,
 * while Cancel reports nothing. Empty input is passed on as an empty string without any check.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvotra.interfaces.PwdDialogListener;
import gartevan.com.insraHome.R;

/**
 * Asks for a Wi-Fi password. OK hands the typed text to the listener and closes; Cancel only
 * closes.
 */
public class Custom_Pwd_Dialog extends Dialog {

    private String title;
    /**
     * The listener is optional; when it is null, OK only closes the dialog.
     */
    private PwdDialogListener listener;
    /**
     * Kept as a field so the OK handler can read its text when pressed. It exists only after
     * onCreate has run.
     */
    private EditText pwdEdit;

    public Custom_Pwd_Dialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    public void SetDialogListener(PwdDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(getContext());
        text.setText(title);
        root.addView(text);

        pwdEdit = new EditText(getContext());
        pwdEdit.setSingleLine(true);
        // The text class with the password variation hides the typed characters. No length or
        // content rule is applied to the input.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pwdEdit);

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.btn_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(R.string.btn_Ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.ok(pwdEdit.getText().toString());
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
