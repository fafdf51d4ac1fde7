/*
 * Adapts a MyCamera to the SmartDevBase interface the device lists use. connect starts the
 * camera's session and its default AV channel, and statusListener, registered in the constructor,
 * turns the session and channel callbacks into DevConnStatus values through setStatus. setStatus
 * also sets the online flag and tells the SmartDevBase listener. Other observers attach to the
 * same camera through registerAVobserver. disconnect stops the camera and reports DevDisconnected
 * at once, without waiting for a callback.
 */
package calvotra.data.device;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;

import calvotra.base.MyCamera;

/**
 * A camera in the device lists: a SmartDevBase whose connection is the wrapped MyCamera's session
 * and channel 0. Its connection state follows the camera's and is reported to the SmartDevBase
 * listener.
 */
public class HomeAutomationCamera extends SmartDevBase {

	private final MyCamera camera;

	public HomeAutomationCamera(String nickName, String uid, String account, String password) {
		camera = new MyCamera(nickName, uid, account, password);
		mstrUid = uid;
		mstrName = nickName;
		mstrPwd = password;
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		// Registered before any connect call, so the first session and channel callbacks are
		// already seen.
		camera.registerIOTCListener(statusListener);
	}

	public MyCamera getCamera() {
		return camera;
	}

	public String getCamera_uid() {
		return camera.getUID();
	}

	public String getCamera_acc() {
		return camera.getAccount();
	}

	public String getCamera_pwd() {
		return camera.getPassword();
	}

	public void registerAVobserver(IRegisterIOTCListener listener) {
		camera.registerIOTCListener(listener);
	}

	public void unregisterAVobserver(IRegisterIOTCListener listener) {
		camera.unregisterIOTCListener(listener);
	}

	@Override
	public void connect(int timeout) {
		// Repeat calls while connecting or connected do nothing, so the session is not started
		// twice.
		if (mConnStatus == DevConnStatus.DevConnected || mConnStatus == DevConnStatus.DevConnecting) {
			return;
		}
		// Reported as connecting before the session starts, so a callback that arrives during
		// start overwrites this state rather than being overwritten by it.
		setStatus(DevConnStatus.DevConnecting);
		camera.connect(camera.getUID());
		camera.start(Camera.DEFAULT_AV_CHANNEL, camera.getAccount(), camera.getPassword());
	}

	@Override
	public void disconnect() {
		camera.disconnect();
		setStatus(DevConnStatus.DevDisconnected);
	}

	private void setStatus(DevConnStatus status) {
		mConnStatus = status;
		// Online only for DevConnected; connecting and every error state count as offline.
		mIsOnline = status == DevConnStatus.DevConnected;
		if (listener != null) {
			// Passes the last stored error code with every change, not only with errors.
			listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
		}
	}

	private final IRegisterIOTCListener statusListener = new IRegisterIOTCListener() {
		@Override
		public void receiveSessionInfo(Camera cam, int resultCode) {
			switch (resultCode) {
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				// An error code is stored only for these two session failures and goes out with
				// the status.
				mLastIotcErrCode = resultCode;
				setStatus(DevConnStatus.DevConntError);
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
			case Camera.CONNECTION_STATE_TIMEOUT:
				setStatus(DevConnStatus.DevDisconnected);
				break;
			default:
				break;
			}
		}

		@Override
		public void receiveChannelInfo(Camera cam, int avChannel, int resultCode) {
			// Only the default channel drives the state; callbacks for other channels are ignored.
			if (avChannel != Camera.DEFAULT_AV_CHANNEL) {
				return;
			}
			switch (resultCode) {
			// Connected comes from the channel, not the session, so the device counts as online
			// only once channel 0 is up.
			case Camera.CONNECTION_STATE_CONNECTED:
				setStatus(DevConnStatus.DevConnected);
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				setStatus(DevConnStatus.DevConntPwdError);
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				setStatus(DevConnStatus.DevConntError);
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
			case Camera.CONNECTION_STATE_TIMEOUT:
				setStatus(DevConnStatus.DevDisconnected);
				break;
			default:
				break;
			}
		}

		@Override
		public void receiveFrameData(Camera cam, int avChannel, Bitmap bmp) {
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera cam, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		@Override
		public void receiveFrameInfo(Camera cam, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveIOCtrlData(Camera cam, int avChannel, int avIOCtrlMsgType, byte[] data) {
		}
	};
}
