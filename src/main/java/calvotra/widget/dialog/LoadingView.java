/*
 * A vertical layout holding a spinner with a centred text line under it. The text stays empty
 * until setLoadingText is called. Both children are added in the constructor, so inflated and
 * code-created instances look the same.
 */
package calvotra.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it, the content of ShapeLoadingDialog.
 */
public class LoadingView extends LinearLayout {

    private TextView loadingText;

    public LoadingView(Context context) {
        // Delegates with null attributes so that both constructors build the same children.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setGravity(Gravity.CENTER);
        addView(loadingText);
    }

    /**
     * Replaces only the text line; the spinner is left untouched.
     */
    public void setLoadingText(CharSequence text) {
        loadingText.setText(text);
    }
}
