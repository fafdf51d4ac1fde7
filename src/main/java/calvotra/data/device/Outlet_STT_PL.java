/*
 * Drives a power outlet over an IOTC/RDT link by sending short ASCII command lines through the
 * base class's passive-mode channel and turning the device's replies into listener callbacks. The
 * cmd methods build each command as ':' plus a two-digit address, a command letter and optional
 * digits, and send it with protocol id 3. onReadFromRDTChannel parses incoming data. Passive-mode
 * frames framed by '$' and '\r' are dispatched on the letter at index 3 to delegate_STT_PLOutlet.
 * Authentication results reach both the delegate and the base listener, password-change results
 * reach the delegate, and anything else falls back to SmartDevBase. The lifecycle and connection
 * hooks only log and forward to the base class.
 */
package calvotra.data.device;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.ArrayList;

/**
 * Holds one optional delegate, and every callback site null-checks it, so replies that arrive
 * while no delegate is set are parsed and then dropped.
 */
public class Outlet_STT_PL extends SmartDevBase {
	public      IRegisterSTT_PLOutletListener          delegate_STT_PLOutlet;

	/**
	 * Each callback receives the UID passed to onReadFromRDTChannel and the address parsed from
	 * bytes 1 and 2 of the reply, narrowed to a byte; the parser always passes 0 as the channel,
	 * and float values arrive already scaled.
	 */
	public interface IRegisterSTT_PLOutletListener {

		public void	didResponse_queryDevicePasswordCompleted(String strUID, short pResponse);

		public void didResponse_ChangePassword(String uid, String password, String newPassword, short result);

		/**
		 * For S and Y, on is true when byte 4 of the reply is the character '0', which matches
		 * cmdSetOnOff sending 0 to switch on.
		 */
		public void didResponse_S(String uid, byte pid, boolean on);
		public void didResponse_Y(String uid, byte pid, boolean on);
		public void didResponse_R(String uid, byte pid, byte channel);
		public void didResponse_E(String uid, byte pid, byte channel, float val);
		public void didResponse_P(String uid, byte pid, byte channel, float val);
		public void didResponse_V(String uid, byte pid, byte channel, float val);
		public void didResponse_I(String uid, byte pid, byte channel, float val);
		public void didResponse_W(String uid, byte pid, byte channel, float val);
		public void didResponse_M(String uid, byte pid, byte[] val);
	}
	
	public static final String		TAG = "Outlet_STT_PL";

	/**
	 * Protocol id sent with every outgoing command, and one of the two ids (with -1) whose
	 * passive-mode replies are decoded below.
	 */
	public static  final int   STT_UART_Protocol_PID = 3;
	public         short       mDevPID;
	public         boolean     mbON;
	public         int         mCurrent;
	public         int         mWatt;

	public int				mLastSendCmdOnOffTick;
	public int				mLastUpdateOnOffTick;
	public int				mLastUpdateWattTick;
	public int				mLastSendCmdWattTick;
	public int				mLastUpdateCurrentTick;
	public int				mLastSendCmdCurrentTick;

	@Override
	public void init()
	{
		Glog.D(TAG, "init" + mstrUid);
		// Fixes the protocol id that every cmd method passes through mDevPID.
		mDevPID = STT_UART_Protocol_PID;
		super.init();
	}

	public void dealloc()
	{
		Glog.D(TAG, "dealloc" + mstrUid);
	}

	@Override
	public void initWithDb(String UID, ClassCode LicenseCode, String name, String accessCode, String msgAccessCode, int TimeOut) 
	{
		super.initWithDb(UID, LicenseCode, name, accessCode, msgAccessCode, TimeOut);
		Glog.D(TAG, "initWithDb" + mstrUid);
		mDevPID = STT_UART_Protocol_PID;
		
		super.initWithDb(UID, LicenseCode, name, accessCode, msgAccessCode, TimeOut);
	}

	@Override
	public void connect(int TimeOut) 
	{
		Glog.D(TAG, "UID:" + mstrUid + "connect with TimeOut:" + TimeOut);
		super.connect(TimeOut);
	}

	@Override
	public void disconnect() 
	{
		Glog.D(TAG, "UID:" + mstrUid + "disconnect");
		super.disconnect();
	}

	@Override
	public void didFinishIOTCConnect(String strUID, int nSID) 
	{
		Glog.D(TAG, "UID:" + mstrUid + "didFinishIOTCConnect SID:" + nSID);
		super.didFinishIOTCConnect(strUID, nSID);
	}

	@Override
	public void didFinishRDTConnect(String strUID, int nIDRDT, int nResend) 
	{
		Glog.D(TAG, "UID:" + mstrUid + "didFinishRDTConnect idRDT:" + nIDRDT);
		super.didFinishRDTConnect(strUID, nIDRDT, nResend);
	}

	@Override
	public void timeoutIOTCConnect(Object userData) {
		Glog.D(TAG, "UID:" + mstrUid + "timeoutIOTCConnect");
		// userData is not forwarded; the base class's no-argument variant is called.
		super.timeoutIOTCConnect();
	}

	@Override
	public void timeoutRDTConnect(Object userData) {
		Glog.D(TAG, "UID:" + mstrUid + "timeoutRDTConnect");
		super.timeoutRDTConnect();
	}

	@Override
	public void onReadFromRDTChannel(String strUID, int nIDRDT, int nCHID, byte[] pData) 
	{
		Glog.D(TAG, "UID:" + mstrUid + "onReadFromRDTChannel...");
		// stallParam is filled by parseRDTRecvData, and its data field is only read when the parse
		// returns true.
		IOTCHomeAutomationCtrl.SHACMDRESULTALL stallParam = mIotcHACtrl.new SHACMDRESULTALL();
		boolean bRet = IOTCHomeAutomationCtrl.parseRDTRecvData((char[]) null, pData.length, pData, stallParam);

		SHACMDRESULT_4_Cmd_1_Passive tmpPassiveMode;
		SHACMDRESULT_4_Cmd_7_Client_Authentication tmpCmd7;
		SHACMDRESULT_4_Cmd_8_Change_Password tmpCmd8;
		int[] nAddress = {0};
		float power;
		// Set for every passive-mode, authentication and password-change result, including invalid
		// frames and unknown PIDs, so only other operations or failed parses reach
		// super.onReadFromRDTChannel.
		boolean bProcessed = false;

		if (bRet) {
			switch (stallParam.data.operation) {
				case TYPE_1_PASSIVE_MODE:
					tmpPassiveMode = (SHACMDRESULT_4_Cmd_1_Passive) stallParam.data;
					switch(tmpPassiveMode._1_passive.usPID) {
						case STT_UART_Protocol_PID:
						case -1:
							// A frame needs at least five bytes ('$', two address digits, the
							// letter and one more), and nDataLen must not exceed the buffer, so
							// the fixed index reads below stay in range; branches that read index
							// 7 check for eight bytes themselves.
							if (tmpPassiveMode._1_passive.pData == null || tmpPassiveMode._1_passive.nDataLen < 5
									|| tmpPassiveMode._1_passive.nDataLen > tmpPassiveMode._1_passive.pData.length) {
								Glog.D(TAG, "--Invalid data length !!!");
								break;
							}
							byte startByte = tmpPassiveMode._1_passive.pData[0];
							byte stopByte = tmpPassiveMode._1_passive.pData[tmpPassiveMode._1_passive.nDataLen - 1];

							if (startByte != (byte) '$' || stopByte != (byte) '\r') {
								Glog.D(TAG, "--Invalid START or STOP byte !!!");
								break;
							}

							Glog.D(TAG, "--onReadFromRDTChannel:" + new String(tmpPassiveMode._1_passive.pData));
							int nKey;
                            ArrayList<Object> tmpArray = new ArrayList<Object>();
                            // getAddressAndChannel inserts its two strings in front of these two
                            // entries.
                            tmpArray.add(0, nAddress);
                            tmpArray.add(1, 0);

							// Byte 3 is the command letter; bytes 1 and 2 are the address digits
							// that getAddress reads.
							switch (tmpPassiveMode._1_passive.pData[3]) {
								case (byte) 'S':
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_S(strUID, (byte) nAddress[0], tmpPassiveMode._1_passive.pData[4] == '0');
									break;

								case (byte) 'Y':
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_Y(strUID, (byte) nAddress[0], tmpPassiveMode._1_passive.pData[4] == '0');
									break;

								case (byte) 'P':
									// P requires a space at index 6 and a '+' or '-' at index 7;
									// bytes 4 and 5 are not read.
									if (tmpPassiveMode._1_passive.nDataLen < 8)
										break;
									if (tmpPassiveMode._1_passive.pData[6] != (byte) ' ') {
										Glog.D(TAG, "--did NOT found <b>");
										break;
									}
									if (tmpPassiveMode._1_passive.pData[7] != '+' && tmpPassiveMode._1_passive.pData[7] != '-')
										break;

									getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
                                    // The number runs from index 7 up to the final '\r'; for
                                    // "$01P01 -250\r" (nDataLen 12) that is the 4 bytes "-250",
                                    // which become -0.25 after the sign handling below.
                                    byte[] pPower = new byte[tmpPassiveMode._1_passive.nDataLen - 1 - 7];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 7, pPower, 0, tmpPassiveMode._1_passive.nDataLen - 1 - 7);
									// Integer.valueOf accepts a leading '+' or '-', but any other
									// non-digit throws NumberFormatException, which this method
									// does not catch; an empty field gives 0.
									nKey = pPower.length < 1 ? 0 : Integer.valueOf(new String(pPower));
									// Readings are in thousandths: "+500" gives 500 * 0.001 = 0.5.
									// The magnitude is taken here, so a '-' reading only
									// becomes negative through the sign flip below.
									power = (float) (Math.abs(nKey) * 0.001);
									if (tmpPassiveMode._1_passive.pData[7] == '-')
										power = 0 - power;

									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_P(strUID, (byte) nAddress[0], (byte) 0, power);

									break;

								case (byte) 'E':
									// Unlike P, E needs no sign at index 7, and a zero or negative
									// reading is reported as 0.
									if (tmpPassiveMode._1_passive.nDataLen < 8)
										break;
                                    // The address is parsed before the space check, so a frame
                                    // with a bad separator still goes through getAddress first.
                                    getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (tmpPassiveMode._1_passive.pData[6] != (byte) ' ') {
										Glog.D(TAG, "--did NOT found <b>");
										break;
									}
									pPower = new byte[tmpPassiveMode._1_passive.nDataLen - 1 - 7];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 7, pPower, 0, tmpPassiveMode._1_passive.nDataLen - 1 - 7);
									nKey = pPower.length < 1 ? 0 : Integer.valueOf(new String(pPower));
									// Example: "$01E01 1500\r" yields the field "1500" and reports
									// 1.5.
									power = nKey > 0 ? (float) (nKey * 0.001) : 0;
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_E(strUID, (byte) nAddress[0], (byte) 0, power);

									break;

								// R has no length check beyond the shared five-byte minimum and
								// reports only the address.
								case (byte) 'R':
                                    getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);

									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_R(strUID, (byte) nAddress[0], (byte) 0);

									break;

								case (byte) 'V':
									if (tmpPassiveMode._1_passive.nDataLen < 8)
										break;
                                    getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (tmpPassiveMode._1_passive.pData[6] != (byte) ' ') {
										Glog.D(TAG, "--did NOT found <b>");
										break;
									}
                                    pPower = new byte[tmpPassiveMode._1_passive.nDataLen - 1 - 7];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 7, pPower, 0, tmpPassiveMode._1_passive.nDataLen - 1 - 7);
									nKey = pPower.length < 1 ? 0 : Integer.valueOf(new String(pPower));
									// Same layout and 0.001 scale as E: "230000" gives 230.0.
									power = nKey > 0 ? (float) (nKey * 0.001) : 0;
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_V(strUID, (byte) nAddress[0], (byte) 0, power);

									break;

								case (byte) 'I':
									if (tmpPassiveMode._1_passive.nDataLen < 8)
										break;
                                    getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (tmpPassiveMode._1_passive.pData[6] != (byte) ' ') {
										Glog.D(TAG, "--did NOT found <b>");
										break;
									}
									pPower = new byte[tmpPassiveMode._1_passive.nDataLen - 1 - 7];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 7, pPower, 0, tmpPassiveMode._1_passive.nDataLen - 1 - 7);
									nKey = pPower.length < 1 ? 0 : Integer.valueOf(new String(pPower));
									// Same layout and 0.001 scale as E and V.
									power = nKey > 0 ? (float) (nKey * 0.001) : 0;
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_I(strUID, (byte) nAddress[0], (byte) 0, power);

									break;

								case (byte) 'W':
									if (tmpPassiveMode._1_passive.nDataLen < 8)
										break;
                                    getAddressAndChannel(tmpPassiveMode._1_passive.pData, tmpArray);
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);
									if (tmpPassiveMode._1_passive.pData[6] != (byte) ' ') {
										Glog.D(TAG, "--did NOT found <b>");
										break;
									}
									pPower = new byte[tmpPassiveMode._1_passive.nDataLen - 1 - 7];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 7, pPower, 0, tmpPassiveMode._1_passive.nDataLen - 1 - 7);
									nKey = pPower.length < 1 ? 0 : Integer.valueOf(new String(pPower));
									// W scales by 0.01, not 0.001, so "1500" gives 15.0.
									power = nKey > 0 ? (float) (Integer.valueOf(new String(pPower)) * 0.01) : 0;
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_W(strUID, (byte) nAddress[0], (byte) 0, power);

									break;

								case (byte) 'M':
									getAddress(tmpPassiveMode._1_passive.pData, nAddress);

                                    // The payload is copied from index 4 into a fixed 10-byte
                                    // array. At most 10 bytes are copied, fewer for short frames,
                                    // and the rest stay zero. The copy can include the closing
                                    // '\r': for nDataLen 9 it takes indices 4 to 8.
                                    byte[] pMsg = new byte[10];
									System.arraycopy(tmpPassiveMode._1_passive.pData, 4, pMsg, 0, Math.min(pMsg.length, tmpPassiveMode._1_passive.nDataLen - 4));
									if (delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_M(strUID, (byte) nAddress[0], pMsg);

									break;

								default:
									// The unrecognised letter is logged as two hex digits.
									Glog.D(TAG, "--Invalid command :" + String.format("0x%02X ", tmpPassiveMode._1_passive.pData[3]));
									break;
							}

							break;

						default:
							Glog.D(TAG, "--Invalid PID !!!");
							break;
					}

					bProcessed = true;
					break;

				case TYPE_7_CLIENT_AUTHENTICATION:
					tmpCmd7 = (SHACMDRESULT_4_Cmd_7_Client_Authentication) stallParam.data;
					if (delegate_STT_PLOutlet != null)
						delegate_STT_PLOutlet.didResponse_queryDevicePasswordCompleted(strUID, tmpCmd7._7_password.pResponse);
					if (listener != null) {
						listener.didResponse_queryDevicePassword(strUID, tmpCmd7._7_password.pResponse);
						// After the password result, the base listener also gets the current
						// connection status and last IOTC error code held in the base class
						// fields.
						listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
					}

					bProcessed = true;
					break;

				case TYPE_8_CHANGE_PASSWORD:
					tmpCmd8 = (SHACMDRESULT_4_Cmd_8_Change_Password) stallParam.data;
					if (delegate_STT_PLOutlet != null)
						delegate_STT_PLOutlet.didResponse_ChangePassword(strUID, null, null, tmpCmd8._8_change_password.pChange_Password_Response);

					bProcessed = true;
					break;

				default:
					break;
			}
		}

		if (!bProcessed)
			super.onReadFromRDTChannel(strUID, nIDRDT, nCHID, pData);
	}

	@Override
	public void onUpdateSessionCheck(String uid, int sid, int rdtStatus, int bytes_sent, Object userData)
	{
		super.onUpdateSessionCheck(uid, sid, rdtStatus, bytes_sent, userData);
	}

	@Override
	public void onWriteToRDTChannel(int nEr, String strUID, int nSID, int nRdtId, byte[] pData)
	{
		Glog.D(TAG, "UID:" + mstrUid + " onWriteToRDTChannel...");
		super.onWriteToRDTChannel(nEr, strUID, nSID, nRdtId, pData);
	}

	/**
	 * Inserts two strings at list indices 0 and 1, pushing any existing entries back; both strings
	 * are built from bytes 1 and 2 of the buffer.
	 */
	public void getAddressAndChannel(byte[] pCmdBuffer, ArrayList<Object> nAddress) {
		byte[] pAddr = {0, 0};
		pAddr[0] = pCmdBuffer[1];
		pAddr[1] = pCmdBuffer[2];
		nAddress.add(0, new String(pAddr));

		byte[] pCh = {0, 0};
		pCh[0] = pCmdBuffer[1];
		pCh[1] = pCmdBuffer[2];
		nAddress.add(1, new String(pCh));
	}

	/**
	 * Parses bytes 1 and 2 as a decimal number, so "07" gives 7, and non-digit bytes throw
	 * NumberFormatException. The result is written to nAddress[0] so the caller reads it through
	 * the shared array.
	 */
	public void getAddress(byte[] pCmdBuffer, int[] nAddress) {
		byte[] pAddr = {0, 0};
		pAddr[0] = pCmdBuffer[1];
		pAddr[1] = pCmdBuffer[2];
		nAddress[0] = Integer.valueOf(new String(pAddr));
	}

	/**
	 * Sends ':', the address as at least two digits, 'Y', then 0 for on or 1 for off, and a
	 * newline; address 5 switched on gives ":05Y0\n", 6 bytes, with the length taken from the
	 * encoded string.
	 */
	public void cmdSetOnOff(byte address, boolean bOnOff) {
		String strCommand = String.format(":%02dY%1d\n", address, bOnOff ? 0 : 1);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, strCommand.getBytes().length, strCommand.getBytes(), 700);
	}

	/**
	 * The fixed length 5 equals the string only when the address formats as two characters (0 to
	 * 99 or -9 to -1), as in ":05S\n".
	 */
	public void cmdQueryOnOff(byte address) {
		String strCommand = String.format(":%02dS\n", address);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 5, strCommand.getBytes(), 700);
	}

	/**
	 * The fixed length 7 fits the address and channel as two characters each: address 5, channel 1
	 * gives ":05I01\n".
	 */
	public void cmdQueryCurrent(byte address, byte mChannel) {
		String strCommand = String.format(":%02dI%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}

	/**
	 * Same seven-byte layout as cmdQueryCurrent, with letter V; the reply is decoded by the V
	 * branch at 0.001 scale.
	 */
	public void cmdQueryVoltage(byte address, byte mChannel) {
		String strCommand = String.format(":%02dV%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}

	/**
	 * Same seven-byte layout with letter W; its reply uses the 0.01 scale.
	 */
	public void cmdQueryPowerInWatt(byte address, byte mChannel) {
		String strCommand = String.format(":%02dW%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}

	/**
	 * Same five-byte layout as cmdQueryOnOff; the reply's payload from index 4 is passed to
	 * didResponse_M.
	 */
	public void cmdQueryFirmwareVersion(byte address) {
		String strCommand = String.format(":%02dM\n", address);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 5, strCommand.getBytes(), 700);
	}

	/**
	 * Same seven-byte layout with letter E; zero or negative replies are reported as 0.
	 */
	public void cmdQueryEnergy(byte address, byte mChannel) {
		String strCommand = String.format(":%02dE%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}

	/**
	 * Same seven-byte layout with letter R; the reply reports only the address.
	 */
	public void cmdResetEnergy(byte address, byte mChannel) {
		String strCommand = String.format(":%02dR%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}

	/**
	 * Same seven-byte layout with letter P; its reply is the only one whose value can be reported
	 * as negative.
	 */
	public void cmdQueryPowerFactor(byte address, byte mChannel) {
		String strCommand = String.format(":%02dP%02d\n", address, mChannel);
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, strCommand.getBytes(), 700);
	}
}
