/*
 * Formats the camera's SD card after a confirmation and reports the reply both as text on the
 * screen and as a toast. The confirmation dialog calls back through a static listener, which this
 * screen takes over in onResume. Its ok callback shows a progress dialog and sends the request,
 * and the main-thread handler closes the progress dialog when the reply arrives.
 */
package calvotra.view.camera.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;


import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.widget.dialog.Custom_OkCancle_Dialog;

/**
 * Formats the camera's SD card (edit screen's SD row; extras dev_uuid, dev_uid, deviceType).
 * After a Custom_OkCancle_Dialog confirmation it sends FORMATEXTSTORAGE_REQ for storage 0 and
 * reports the reply's result byte (@4, 0 = ok), as MultiViewActivity's format prompt does.
 */
public class FormatSDActivity extends BaseActivity implements IRegisterIOTCListener, Custom_OkCancle_Dialog.OkCancelDialogListener {

    /**
     * Null when the lookup finds no camera; the format button is then disabled and no request can
     * be sent.
     */
    private MyCamera camera;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.format_sd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.txtFormatSDCard));

        String devUuid = getIntent().getStringExtra("dev_uuid");
        String devUid = getIntent().getStringExtra("dev_uid");
        camera = BaseApplication.getInstance().getCamera(getIntent().getIntExtra("deviceType", 4), devUuid, devUid);
        if (camera != null) {
            camera.registerIOTCListener(this);
        }

        resultText = (TextView) findViewById(R.id.txtFormatResult);
        Button formatButton = (Button) findViewById(R.id.btnFormatSDCard);
        // Without a camera the button is disabled, so the confirmation dialog cannot be opened.
        formatButton.setEnabled(camera != null);
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(FormatSDActivity.this, getText(R.string.tips_format_sdcard_confirm).toString());
                // A tap outside dismisses the dialog, and no request is sent.
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog listener is static: this screen takes it while it is in front.
        Custom_OkCancle_Dialog.SetDialogListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // After this, replies are no longer routed to this screen's handler.
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void ok() {
        if (camera != null) {
            showDialog();
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
        }
    }

    @Override
    public void cancel() {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP) {
                byte[] data = msg.getData().getByteArray("data");
                // The progress dialog is closed for every reply, whether it reports success or
                // not.
                dismissDialog();
                // Success needs at least 5 bytes and a zero result byte at offset 4; a missing or
                // short reply counts as failure.
                boolean ok = data != null && data.length > 4 && data[4] == 0;
                CharSequence text = getText(ok ? R.string.tips_format_sdcard_success : R.string.tips_format_sdcard_failed);
                resultText.setText(text);
                Toast.makeText(FormatSDActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Replies for other cameras are dropped; the rest go to the handler so the views change on
        // the main thread.
        if (this.camera != camera) return;
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }
}
