/*
 * Builds, in code, a titleless vertical menu of six full-width buttons for the list position given
 * to the constructor. Every button goes through addButton, which dismisses the menu and then
 * routes by the button's fixed number to one listener method, passing this dialog and the stored
 * position. The last button calls cancel_click without a position. The online flag is read once in
 * onCreate and only disables the settings and events buttons.
 */
package calvotra.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import gartevan.com.insraHome.R;

/**
 * The per-camera menu of the device list. Each button closes the menu and reports the list
 * position it was opened for. Settings and events need the camera online.
 */
public class Multi_Setting_custom_Dialog extends Dialog {

    public interface On_Dialog_button_click_Listener {
        void btn_set_click(DialogInterface dialog, int index);

        void btn_photo_click(DialogInterface dialog, int index);

        void btn_event_click(DialogInterface dialog, int index);

        void btn_changech_click(DialogInterface dialog, int index);

        void btn_delete_click(DialogInterface dialog, int index);

        void cancel_click(DialogInterface dialog);
    }

    /**
     * The position the menu was opened for, passed back unchanged; the dialog never checks its
     * range.
     */
    private int index;
    private boolean online;
    /**
     * When this is null, every button only dismisses the menu.
     */
    private On_Dialog_button_click_Listener listener;

    public Multi_Setting_custom_Dialog(Context context, int index, boolean online) {
        super(context);
        this.index = index;
        this.online = online;
    }

    public void set_button_click_Listener(On_Dialog_button_click_Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Disabled buttons ignore taps, so while offline the settings and events callbacks are not
        // reached from these buttons.
        addButton(root, R.string.txtDeviceSetting, 0).setEnabled(online);
        addButton(root, R.string.w_menu_photo, 1);
        addButton(root, R.string.txt_Events_List, 2).setEnabled(online);
        addButton(root, R.string.w_menu_change_channel, 3);
        addButton(root, R.string.listView_Device_MENU_Remove, 4);
        addButton(root, R.string.btn_Cancel, 5);
        setContentView(root);
    }

    /**
     * The which argument ties a button to a callback: 0 settings, 1 photo, 2 events, 3 change
     * channel, 4 delete, and anything else cancel. The button is returned so the caller can
     * disable it. Reordering the calls in onCreate keeps each number with its label, but changing
     * a number alone would attach a label to the wrong callback.
     */
    private Button addButton(LinearLayout root, int text, final int which) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed even when no listener is set, so every button at least
                // closes it.
                dismiss();
                if (listener == null)
                    return;
                // Passes the outer instance so callbacks receive the dialog as a DialogInterface
                // without holding a reference to it themselves.
                DialogInterface dialog = Multi_Setting_custom_Dialog.this;
                switch (which) {
                    case 0:
                        listener.btn_set_click(dialog, index);
                        break;
                    case 1:
                        listener.btn_photo_click(dialog, index);
                        break;
                    case 2:
                        listener.btn_event_click(dialog, index);
                        break;
                    case 3:
                        listener.btn_changech_click(dialog, index);
                        break;
                    case 4:
                        listener.btn_delete_click(dialog, index);
                        break;
                    // This branch covers 5, the Cancel button; the stored position is not passed
                    // here.
                    default:
                        listener.cancel_click(dialog);
                        break;
                }
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
