/*
 * Fragment base with a lazily created ShapeLoadingDialog, show and dismiss helpers that swallow
 * any exception, and a short toast helper.
 */
package calvotra.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import gartevan.com.insraHome.R;
import calvotra.widget.dialog.ShapeLoadingDialog;

public class BaseFragment extends Fragment {

    private ShapeLoadingDialog loadingDialog;

    public void dismissDialog() {
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void showDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new ShapeLoadingDialog(getActivity());
                // The text is set once, on creation. getString throws if the fragment is not
                // attached, and the catch then leaves nothing shown.
                loadingDialog.setLoadingText(getString(R.string.loading) + "...");
            }
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
