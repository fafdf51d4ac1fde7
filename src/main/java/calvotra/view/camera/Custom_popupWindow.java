/*
 * Builds the live view's popup menus from an already inflated layout and keeps the newest one in a
 * static field, so building a menu or calling clearWindow first dismisses the earlier one. For the
 * quality menu each button is wired to close the window and then pass its quality level to the
 * caller's listener; other situations get the popup with no click handling added here.
 */
package calvotra.view.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;

import gartevan.com.insraHome.R;

/**
 * Builds the small menus of the live view as PopupWindows. Only one is open at a time;
 * clearWindow closes it.
 */
public class Custom_popupWindow {

    /**
     * Callbacks for the menu buttons; of these, only btn_change_quality is called from this class.
     */
    public interface On_PopupWindow_click_Listener {
        void btn_onDropbox_click(PopupWindow popupWindow);

        void btn_infomation_click(PopupWindow popupWindow);

        void btn_log_in_out_click(PopupWindow popupWindow);

        void btn_change_ch(int channel);

        void btn_change_quality(int level);

        void btn_change_env(int mode);

        void btn_add_monitor(HashMap<Integer, Boolean> map, int channel);

        void btn_photo(int value);
    }

    /** Situation 1: the stream quality menu (popup_liveview_quality). */
    public static final int SITUATION_QUALITY = 1;

    /** Stream qualities sent by the quality menu: high (720p), middle (480p), low. */
    public static final int QUALITY_MAX = 1;
    public static final int QUALITY_MID = 3;
    public static final int QUALITY_MIN = 5;

    /**
     * Static, so it is shared by every caller and at most one menu is tracked at a time.
     */
    private static PopupWindow window;

    /**
     * Wraps layout in a focusable PopupWindow sized to its content. For situation 1 the
     * btnMAX/btnMID/btnMIN buttons report their quality to the listener and close the window.
     * items is the current item of the menu's host (not used by the quality menu).
     */
    public static PopupWindow Menu_PopupWindow_newInstance(Context context, ViewGroup layout,
                                                           final On_PopupWindow_click_Listener listener,
                                                           int situation, int items) {
        clearWindow();
        // Measuring with UNSPECIFIED specs lets the layout report its natural size, which then
        // becomes the popup's width and height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final PopupWindow popupWindow = new PopupWindow(layout, layout.getMeasuredWidth(),
                layout.getMeasuredHeight(), true);
        // A transparent background together with outside-touchable lets a tap outside the menu
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        if (situation == SITUATION_QUALITY) {
            int[] ids = {R.id.btnMAX, R.id.btnMID, R.id.btnMIN};
            int[] levels = {QUALITY_MAX, QUALITY_MID, QUALITY_MIN};
            for (int i = 0; i < ids.length; i++) {
                View button = layout.findViewById(ids[i]);
                // A layout without one of the three buttons is still accepted; that level simply
                // gets no handler.
                if (button == null)
                    continue;
                // Copied per iteration so each handler keeps its own level, e.g. the button at
                // index 1 reports QUALITY_MID (3).
                final int level = levels[i];
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The window is closed before the listener runs, so the menu is already
                        // gone when the listener reacts.
                        popupWindow.dismiss();
                        if (listener != null)
                            listener.btn_change_quality(level);
                    }
                });
            }
        }
        window = popupWindow;
        return popupWindow;
    }

    /**
     * Does nothing when no menu is tracked; otherwise it dismisses the menu if it is still showing
     * and forgets it.
     */
    public static void clearWindow() {
        if (window != null) {
            if (window.isShowing())
                window.dismiss();
            window = null;
        }
    }
}
