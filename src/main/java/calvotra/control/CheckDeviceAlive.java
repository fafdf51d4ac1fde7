/*
 * Checks whether a device given by UID and password is reachable and, for IP cameras, which class
 * code it reports, delivering results to two listeners. With an RDT listener, startCheck queries
 * class code and product name through IOTCHomeAutomationCtrl on a worker thread, and the
 * QueryDeviceObserver callbacks report errors or the password result to it. An IP_Camera result
 * drops that listener and connects a MyCamera. When the channel reports code 2, a class-code IO
 * control request goes out and a Timer drives handler retries until a response or the third
 * timeout calls getConnected. quit tears down the camera link, timer and queued messages.
 */
package calvotra.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import calvotra.base.MyCamera;
import calvotra.interfaces.CheckDevListener;
import calvotra.interfaces.CheckRDTDevListener;
import calvotra.util.BluetoothUtils;
import calvotra.view.camera.pir_camera.CustomCommand;

public class CheckDeviceAlive implements IRegisterIOTCListener, QueryDeviceObserver {

    /**
     * Message codes for the handler: msgCancelTimer stops the retry timer, while msgCheckDevice
     * resends the class-code request or, after enough tries, reports the camera.
     */
    private final int msgCancelTimer = 1256;
    private final int msgCheckDevice = 1257;
    private Context context;
    private String nickname;
    private String uid;
    private String password;
    private CheckDevListener checkListener;
    private CheckRDTDevListener rdtListener;
    private MyCamera camera = null;
    /**
     * Counts handler-driven resends; it is reset to 0 only when the handler reports the camera
     * after the third timeout.
     */
    private int retryCount = 0;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object; Timer threads only post to it, and the resends and timer swaps of the retry
     * chain happen in handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCheckDevice: {
                    // Allows two sends (retryCount 0 and 1); at the third timeout the camera,
                    // connected but silent on its class code, has no model of its own.
                    if (retryCount > 1) {
                        // Trace with intervalMs 3000: the first request goes out from
                        // receiveChannelInfo at t=0, resends follow at 3 s (retryCount 0 to 1) and
                        // 6 s (1 to 2), and at 9 s this branch reports the camera.
                        retryCount = 0;
                        checkListener.getConnected(camera);
                        handler.sendEmptyMessage(msgCancelTimer);
                    } else {
                        // The channel travels in arg1 so every rescheduled timer keeps resending
                        // on the same channel.
                        final int sessionId = msg.arg1;
                        byte[] data = {1};
                        // class code request
                        camera.sendIOCtrl(sessionId, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_REQ, data);
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(msgCheckDevice, sessionId, 0).sendToTarget();
                                }
                            }, intervalMs);
                        } else {
                            // A cancelled java.util.Timer cannot schedule again, so the old one is
                            // cancelled and a fresh Timer is created for each retry.
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(msgCheckDevice, sessionId, 0).sendToTarget();
                                }
                            }, intervalMs);
                        }
                        retryCount++;
                    }
                    break;
                }
                case msgCancelTimer: {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                }
            }
        }
    };
    /**
     * One-shot retry Timer shared by receiveChannelInfo, the handler, receiveIOCtrlData and quit;
     * null means no retry is pending.
     */
    private Timer timer = null;
    private int intervalMs = 3000;
    /**
     * Set when a request goes out from receiveChannelInfo and cleared by the first class-code
     * response, so later responses are ignored.
     */
    private boolean awaitingClassCodeResp = false;

    /**
     * 建構子
     *
     * @param context
     * @param nickname
     * @param uid
     * @param password
     */
    public CheckDeviceAlive(Context context, CheckDevListener listener, String nickname, String uid, String password) {
        // This constructor leaves rdtListener null, so startCheck does nothing for objects built
        // with it.
        this.context = context;
        this.checkListener = listener;
        this.nickname = nickname;
        this.uid = uid;
        this.password = password;
    }


    /**
     * 建構子
     *
     * @param context
     * @param nickname
     * @param uid
     * @param password
     */
    public CheckDeviceAlive(Context context, CheckRDTDevListener rdtListener, CheckDevListener listener, String nickname, String uid, String password) {
        this.rdtListener = rdtListener;
        this.context = context;
        this.checkListener = listener;
        this.nickname = nickname;
        this.uid = uid;
        this.password = password;
    }


    private String logTag = "CheckDeviceAlive";

    /**
     * 開始檢查設備
     */
    public void startCheck() {
        if (rdtListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The controller is created on the worker thread before the query;
                    // queryDevicePasswordCompleted later reads its devVer.
                    homeAutomationCtrl = new IOTCHomeAutomationCtrl();
                    Glog.D(logTag, "Connect RDT with UID");
                    queryClassCode();
                }
            }).start();
        }
    }

    private IOTCHomeAutomationCtrl homeAutomationCtrl;

    /**
     * 1.取得裝置 ClassCode
     */
    void queryClassCode() {
        // Only 20-character UIDs are queried; any other length returns without calling the
        // controller or any listener, so the check ends silently.
        if (uid.length() == 20) {
            homeAutomationCtrl.queryDeviceClassCodeAndProdName(uid, password, 20, this);
        }
    }

    String deviceName;
    ClassCode deviceClassCode;

    public void queryDeviceCompleted(String strDeviceName, ClassCode classCode) {
        Glog.D("Gianni", logTag + ",queryDeviceCompleted!!!");
        deviceName = strDeviceName;
        deviceClassCode = classCode;
        // Other class codes only store the name and code; no camera connection is made.
        if (classCode == ClassCode.IP_Camera) {
            // Clearing rdtListener mutes later queryDeviceFailed, queryDeviceTimeOut and password
            // callbacks for this check.
            rdtListener = null;
            if (checkListener != null) {
                camera = new MyCamera(nickname, uid, "admin", password);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is registered before connect and start so the session and
                        // channel callbacks for this camera reach this object.
                        camera.registerIOTCListener(CheckDeviceAlive.this);
                        camera.connect(uid);
                        camera.start(0, "admin", password);
                    }
                }).start();
            }
        }
    }

    public void queryDeviceFailed(int errorCode, int site) {
        Glog.D("Gianni", logTag + ",queryDeviceFailed!!!");
        // The listener receives the fixed arguments 5566, 7788 and 0 whatever errorCode and site
        // were.
        if (rdtListener != null)
            rdtListener.getRDTCheckingErr(5566, 7788, 0);
    }

    public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> pWiFi, int pCurrentSSID) {
        Glog.D("Gianni", logTag + ",queryDeviceWiFiListAndSetWiFiCompleted!!!");
        // Only the current-SSID value is kept and the WiFi list is discarded; the value is later
        // passed along with the password result.
        wifiSetResult = pCurrentSSID;
    }

    public void queryDeviceTimeOut() {
        Glog.D("Gianni", logTag + ",queryDeviceTimeOut!!!");
        if (rdtListener != null)
            rdtListener.getRDTCheckingErr(1, 1, 1);
    }


    short passwordResponse = -1;

    public void queryDevicePasswordCompleted(String strDevPwd, short pPassResponse) {
        Glog.D("Gianni", logTag + ",queryDevicePasswordCompleted!!! , pPassResponse:" + pPassResponse);
        passwordResponse = pPassResponse;
        // Case 0 and default share one branch, so every password response value is forwarded, with
        // wifiSetResult still -1 unless the WiFi callback came first.
        switch (pPassResponse) {
            case 0:
            default: {
                if (rdtListener != null)
                    rdtListener.getRDTDeviceCompleted(deviceName, deviceClassCode, passwordResponse, wifiSetResult, homeAutomationCtrl.devVer);
                break;
            }
        }
    }

    int wifiSetResult = -1;

    /**
     * 關閉提供的裝置連接
     *
     * @param keepDev 是否保持連線
     */
    public void quit(boolean keepDev) {
        // 關閉裝置連接
        if (camera != null) {
            // Unregistering first means no further session, channel or IO control callbacks are
            // handled by this object.
            camera.unregisterIOTCListener(this);
            if (!keepDev) {
                camera.disconnect();
            }
        }
        //關閉Handler
        if (handler != null) {
            // The Timer is cancelled first, then a null token removes all pending retry and
            // cancel messages.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // Callbacks from any other camera are ignored.
        if (this.camera == camera) {
            // Code 2 starts the class-code check, codes 5 and 6 disconnect and report -3 and -2,
            // and other codes are ignored here.
            if (resultCode == 2) {
                if (checkListener != null) {
                    if (this.camera != null) {
                        final int sessionid = avChannel;
                        byte[] data = {1};
                        awaitingClassCodeResp = true;
                        // class code request
                        this.camera.sendIOCtrl(avChannel, CustomCommand.IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_REQ, data);
                        // If a timer already exists, its schedule is kept, so a repeated code 2
                        // resends the request without starting a second retry chain.
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(msgCheckDevice, sessionid, 0).sendToTarget();
                                }
                            }, intervalMs);
                        }
                        // Also drops the RDT listener so no RDT callback fires once the camera
                        // path is active.
                        if (rdtListener != null)
                            rdtListener = null;
                    }
                }
            } else if (resultCode == 5) {

                if (this.camera != null)
                    this.camera.disconnect();
                if (checkListener != null)
                    checkListener.getCheckingErr(-3);
            } else if (resultCode == 6) {
                if (this.camera != null)
                    this.camera.disconnect();
                if (checkListener != null)
                    checkListener.getCheckingErr(-2);
            }
        }
    }

    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Only the class-code response is handled, and the first byte of its payload carries the value
     * compared below.
     */
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Glog.E(logTag, "--------------------------------------------:" + data[0]);
        Glog.E(logTag, "**-----byte[] data:" + BluetoothUtils.byteArray2HexStr(data));
        switch (avIOCtrlMsgType) {
            case CustomCommand.IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_RESP: {
                Glog.E(logTag, "------------IOTYPE_ATOBO_IPCAM_GET_CLASS_CODE_RESP:" + data[0]);
                if (awaitingClassCodeResp) {
                    // Only 1, 44 and 45 stop the timer and report; any other value still clears
                    // the flag, so the timer retries and its third timeout reports the camera.
                    if (data[0] == 1) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // Unlike the timeout path, the two-argument getConnected passes the
                        // received value along with the camera.
                        checkListener.getConnected(this.camera, 1);
                    } else if (data[0] == 44) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        checkListener.getConnected(this.camera, 44);
                    } else if (data[0] == 45) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        checkListener.getConnected(this.camera, 45);
                    }
                    awaitingClassCodeResp = false;
                }
                break;
            }
        }
    }

    public void receiveSessionInfo(Camera camera, int resultCode) {
        // As in receiveChannelInfo, only the checked camera counts: code 4 maps to -1, codes 1 and
        // 2 pass without action, and any other code maps to -2 after a disconnect.
        if (camera == this.camera) {
            if (resultCode == 4) {
                if (this.camera != null)
                    this.camera.disconnect();
                if (checkListener != null)
                    checkListener.getCheckingErr(-1);
            } else if (resultCode != 1 && resultCode != 2) {
                if (this.camera != null)
                    this.camera.disconnect();
                if (checkListener != null)
                    checkListener.getCheckingErr(-2);
            }
        }
    }

    /**
     * Frame data is not used by this check; only the session, channel and IO control callbacks
     * act.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {

    }

}
