/*
 * Wraps a Dialog styled with custom_dialog around an inflated loading layout and forwards show,
 * dismiss, text and background calls to it. A touch outside does not cancel it unless
 * setCanceledOnTouchOutside(true) is called.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import gartevan.com.insraHome.R;

public class ShapeLoadingDialog {

    private Context context;
    private LoadingView loadingView;
    private Dialog dialog;
    private View contentView;

    public ShapeLoadingDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        dialog = new Dialog(context, R.style.custom_dialog);
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog, null);
        loadingView = (LoadingView) contentView.findViewById(R.id.loadView);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Guarded by isShowing, so calling it while hidden does nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setBackground(int res) {
        // Needs the layout root's background to be a GradientDrawable; res goes straight to
        // setColor, so it is taken as an ARGB color value.
        GradientDrawable drawable = (GradientDrawable) contentView.getBackground();
        drawable.setColor(res);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setLoadingText(CharSequence text) {
        loadingView.setLoadingText(text);
    }

    /**
     * Does nothing if the dialog is already showing.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
