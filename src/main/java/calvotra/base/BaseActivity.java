/*
 * Base activity that registers each instance with AppManager on create and removes it on destroy.
 * It also ties the static ImageLoadTool to the lifecycle: pause on onPause, resume on onResume,
 * stop on onDestroy. One LoadingOldDialog per activity is created lazily, shared by showDialog and
 * showDialogVi, and closed by dismissDialog and by onDestroy.
 */
package calvotra.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import util.AppManager;
import calvotra.util.ImageLoadTool;
import calvotra.widget.dialog.LoadingOldDialog;

public class BaseActivity extends AppCompatActivity {
	
	public final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Does nothing if no dialog was ever shown, and any exception from dismiss is swallowed.
     */
    public void dismissDialog() {
        try {
            if(loadingDialog != null)
                loadingDialog.dismiss();
        }catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The isExists check keeps the same instance from being added to AppManager twice.
        if(!(AppManager.getAppManager().isExists(this))){
            AppManager.getAppManager().addActivity(this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // Dismissing here keeps the loading dialog from outliving the destroyed activity.
        this.dismissDialog();
        ImageLoadTool.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoadTool.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        ImageLoadTool.resume();
    }
    
    
    public void onSendBroadcast(Intent broadcast) {
        this.sendBroadcast(broadcast);
    }

    /**
     * Sends an Intent that carries only the action, with no extras and no target component.
     */
    public void onSendBroadcast(String action) {
        Intent broadcast = new Intent();
        broadcast.setAction(action);
        this.sendBroadcast(broadcast);
    }
    
    
    private LoadingOldDialog loadingDialog;
    
    
    public void showDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingOldDialog(this);
            }
            loadingDialog.show();
        }catch (Exception e) {

        }
    }

    public void showDialogVi() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingOldDialog(this);
            }
            // showDialog does not reset these flags, so once showDialogVi has run, the shared
            // dialog stays non-cancelable for later showDialog calls too.
            loadingDialog.setDialogCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }catch (Exception e) {

        }
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
