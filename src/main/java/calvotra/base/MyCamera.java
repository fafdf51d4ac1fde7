/*
 * Extends the SDK Camera with the identity the app keeps for a camera and with two facts parsed
 * from the camera's own IO control replies. onIOCtrlReceived passes every reply to the base class
 * first, then decodes GETSUPPORTSTREAM_RESP into the stream list and GET_TIMEZONE_RESP into the
 * support flag and zone name. getSupportedStream, getTimeZone and getTimeZoneString only read
 * those fields, so they return their defaults until the replies have arrived.
 */
package calvotra.base;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * The app's camera: a Camera with its name, UID, view account and password, a per-instance UUID
 * used as list key, and what the camera reported about itself (streams, time zone).
 */
public class MyCamera extends Camera {

	private final String mName;
	private final String mUID;
	private final String mAcc;
	private String mPwd;
	/**
	 * Fresh for every instance, so two MyCamera objects made for the same UID still get different
	 * keys.
	 */
	private final String mUUID = UUID.randomUUID().toString();

	/** 0 none, 1 listening, 2 talking; kept by the live view screens. */
	public int LastAudioMode = 0;

	private AVIOCTRLDEFs.SStreamDef[] mStreamDefs;
	private boolean mTimeZoneSupported = false;
	private byte[] mTimeZoneName = new byte[0];

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
		mAcc = account;
		mPwd = password;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getAccount() {
		return mAcc;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String password) {
		mPwd = password;
	}

	/** Session and channel 0 are both up. */
	public boolean isConnet() {
		return isSessionConnected() && isChannelConnected(0);
	}

	/** The avIndex of the last channel start (an error code while it fails), shown in the list. */
	public int gettempAvIndex() {
		return getLastAvIndex();
	}

	/** Streams reported by GETSUPPORTSTREAM_RESP; the main stream (channel 0) until then. */
	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		// Reads the field once so the null check and the return use the same array even if a reply
		// replaces it in between.
		AVIOCTRLDEFs.SStreamDef[] streams = mStreamDefs;
		if (streams == null) {
			// Built anew on each call: a one-element list whose definition is read from four zero
			// bytes at offset 0.
			return new AVIOCTRLDEFs.SStreamDef[] { new AVIOCTRLDEFs.SStreamDef(new byte[4], 0) };
		}
		return streams;
	}

	// The cameras of this app all offer these settings.
	public boolean getPlaybackSupported(int avChannel) {
		return true;
	}

	public boolean getWiFiSettingSupported(int avChannel) {
		return true;
	}

	public boolean getEventSettingSupported(int avChannel) {
		return true;
	}

	public boolean getRecordSettingSupported(int avChannel) {
		return true;
	}

	public boolean getSDCardFormatSupported(int avChannel) {
		return true;
	}

	public boolean getDeviceInfoSupport(int avChannel) {
		return true;
	}

	/** Whether the camera reported time zone support (GET_TIMEZONE_RESP). */
	public boolean getTimeZone(int avChannel) {
		return mTimeZoneSupported;
	}

	/** Name of the camera's time zone as reported, without the zero padding. */
	public byte[] getTimeZoneString() {
		return mTimeZoneName;
	}

	@Override
	protected void onIOCtrlReceived(int avChannel, int type, byte[] data) {
		// The base class sees every reply before this method picks out its two types.
		super.onIOCtrlReceived(avChannel, type, data);
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP:
			// A reply shorter than the 4-byte count is ignored and the previous list stays.
			if (data.length >= 4) {
				int number = Packet.byteArrayToInt_Little(data, 0);
				int size = AVIOCTRLDEFs.SStreamDef.getTotalSize();
				int count = 0;
				// Counts only entries that fit wholly in data: if the entry size were 8, with
				// number 3 and 20 bytes, 4+8=12 and 4+16=20 fit but 4+24=28 does not, so count is
				// 2; a negative number gives an empty list.
				while (count < number && 4 + (count + 1) * size <= data.length) {
					count++;
				}
				AVIOCTRLDEFs.SStreamDef[] streams = new AVIOCTRLDEFs.SStreamDef[count];
				for (int i = 0; i < count; i++) {
					streams[i] = new AVIOCTRLDEFs.SStreamDef(data, 4 + i * size);
				}
				// The whole list is swapped in at once, so readers never see a partly filled
				// array.
				mStreamDefs = streams;
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
			if (data.length >= AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.SIZE) {
				// Support is true only when the little-endian int at offset 8 is exactly 1.
				mTimeZoneSupported = Packet.byteArrayToInt_Little(data, 8) == 1;
				int len = 0;
				// Scans the name from offset 12 up to the first zero byte, stopping after 256
				// bytes, so a name with no terminator is cut at 256.
				while (len < 256 && data[12 + len] != 0) {
					len++;
				}
				byte[] name = new byte[len];
				System.arraycopy(data, 12, name, 0, len);
				mTimeZoneName = name;
			}
			break;
		default:
			break;
		}
	}
}
