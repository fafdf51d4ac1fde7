/*
 * The constructor only stores texts and flags; the views are built in onCreate, when the dialog is
 * first shown. Both buttons pass this dialog to the listener. The listener can then dismiss it or
 * keep it open, for example to show an error and let the user type again. With no listener set,
 * either button just dismisses.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a text field and two buttons. The left button reports only the dialog; the
 * right one also reports the typed text. Both leave dismissing to the listener.
 */
public class Custom_Dialog_Edit extends Dialog {

    public interface On_button_click_listener {
        void left_click(DialogInterface dialog);

        void right_click(DialogInterface dialog, String input);
    }

    private String title;
    private String message;
    private String hint;
    private String leftText;
    private String rightText;
    private boolean password;
    /**
     * Zero or less leaves the length unlimited.
     */
    private int maxLength;
    private On_button_click_listener listener;
    /**
     * Null until onCreate has run; the right button reads it at click time, so the text is taken
     * as typed.
     */
    private EditText edit;

    /**
     * @param title      shown above the message, when not null
     * @param message    the question
     * @param hint       hint of the text field, when not null
     * @param leftText   left button text
     * @param rightText  right button text
     * @param cancelable whether back or an outside touch closes the dialog
     * @param password   whether the text field hides what is typed
     * @param maxLength  longest text the field takes
     */
    public Custom_Dialog_Edit(Context context, String title, String message, String hint, String leftText,
                              String rightText, boolean cancelable, boolean password, int maxLength) {
        super(context);
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.leftText = leftText;
        this.rightText = rightText;
        this.password = password;
        this.maxLength = maxLength;
        // Applied in the constructor, so it already holds when the dialog is first shown.
        setCancelable(cancelable);
    }

    public void setOn_button_click_Listener(On_button_click_listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels of padding around all content.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            root.addView(titleView);
        }
        TextView text = new TextView(getContext());
        text.setText(message);
        root.addView(text);

        edit = new EditText(getContext());
        // Single line, so Enter never puts a line break into the returned text.
        edit.setSingleLine(true);
        if (hint != null)
            edit.setHint(hint);
        // TYPE_CLASS_TEXT must accompany the password variation; the variation alone has no input
        // class.
        if (password)
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The filter cuts both typing and pasting at maxLength characters.
        if (maxLength > 0)
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        root.addView(edit);

        LinearLayout buttons = new LinearLayout(getContext());
        Button left = new Button(getContext());
        left.setText(leftText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.left_click(Custom_Dialog_Edit.this);
                else
                    dismiss();
            }
        });
        Button right = new Button(getContext());
        right.setText(rightText);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, without trimming; an empty field gives an
                // empty string.
                if (listener != null)
                    listener.right_click(Custom_Dialog_Edit.this, edit.getText().toString());
                else
                    dismiss();
            }
        });
        // Width 0 with weight 1 splits the row evenly between the two buttons.
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
