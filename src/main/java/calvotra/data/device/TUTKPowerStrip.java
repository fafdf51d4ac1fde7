/*
 * Sets the strip's protocol id on both ways a SmartDevBase is set up, fresh or from stored data,
 * then leaves the rest of the work to the base class.
 */
package calvotra.data.device;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

/**
 * Power strip (class codes SmartPowerStrip, SmartOutlet_STT_TypeB, Bilink4channelowerstrip).
 * Connection handling and the RDT callbacks are SmartDevBase's; the strip adds its UART PID.
 */
public class TUTKPowerStrip extends SmartDevBase {
	public static final String TAG = "TUTKPowerStrip";
	public static final int STT_UART_Protocol_PID = 3;
	public short mDevPID;

	@Override
	public void init() {
		Glog.D(TAG, "init" + mstrUid);
		// Set before calling the base, so the id is already in place while that call runs.
		mDevPID = STT_UART_Protocol_PID;
		super.init();
	}

	@Override
	public void initWithDb(String strUid, ClassCode classCode, String strProdName, String strName, String strPwd,
			int nSmartLoc) {
		// Set before the base call, as in init; the log comes afterwards so it shows the UID the
		// base stored.
		mDevPID = STT_UART_Protocol_PID;
		super.initWithDb(strUid, classCode, strProdName, strName, strPwd, nSmartLoc);
		Glog.D(TAG, "initWithDb" + mstrUid);
	}
}
