/*
 * Single callback that receives the password typed into the dialog.
 */
package calvotra.interfaces;

/**
 * The password entered in Custom_Pwd_Dialog.
 */
public interface PwdDialogListener {

    void ok(String password);
}
