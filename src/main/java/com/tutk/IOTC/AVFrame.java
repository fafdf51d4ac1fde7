/*
 * Parses a received frame header into codec, flag and timestamp fields and keeps a copy of the
 * payload. Static helpers read single header fields without building a frame, or build a header
 * for frames sent out.
 */
package com.tutk.IOTC;

/**
 * One received audio or video frame with its 16-byte frame header (frameInfo), all little-endian:
 * [0..1] codec id, [2] flags (bit 0 = I-frame), [3] camera index, [4] online number (viewers),
 * [5..7] reserved, [8..11] timestamp in milliseconds (unsigned), [12..15] reserved.
 * Callers may pass longer buffers (24 bytes); only the first 16 are read.
 */
public class AVFrame {

	public static final int FRAMEINFO_SIZE = 16;

	public static final int FLAG_IFRAME = 0x01;

	public static final short MEDIA_CODEC_VIDEO_MPEG4 = 76;
	public static final short MEDIA_CODEC_VIDEO_H264 = 78;
	public static final short MEDIA_CODEC_VIDEO_MJPEG = 79;
	public static final short MEDIA_CODEC_AUDIO_PCM = 0x8C;

	private short codecId;
	private byte flags;
	private long timeStamp;
	private int frmSize;

	public byte[] frmData;

	public AVFrame(long frameNo, byte[] frameInfo, byte[] data, int size) {
		codecId = parseCodecId(frameInfo);
		flags = frameInfo[2];
		// Masked to unsigned, so header bytes FF FF FF FF give 4294967295, not -1.
		timeStamp = Packet.byteArrayToInt_Little(frameInfo, 8) & 0xFFFFFFFFL;
		frmSize = size;
		frmData = new byte[size];
		// Copies only the first size bytes, so data must hold at least size bytes.
		System.arraycopy(data, 0, frmData, 0, size);
	}

	public static short parseCodecId(byte[] frameInfo) {
		return Packet.byteArrayToShort_Little(frameInfo, 0);
	}

	public static boolean parseIfIFrame(byte[] frameInfo) {
		return (frameInfo[2] & FLAG_IFRAME) == FLAG_IFRAME;
	}

	public static int parseOnlineNum(byte[] frameInfo) {
		// Masked so the count reads 0 to 255 instead of a negative byte.
		return frameInfo[4] & 0xFF;
	}

	/**
	 * Builds the 16-byte header for a frame sent by this side (talk audio).
	 */
	public static byte[] makeFrameInfo(short codecId, boolean iFrame, int onlineNum, long timeStamp) {
		byte[] info = new byte[FRAMEINFO_SIZE];
		System.arraycopy(Packet.shortToByteArray_Little(codecId), 0, info, 0, 2);
		info[2] = (byte) (iFrame ? FLAG_IFRAME : 0);
		info[4] = (byte) onlineNum;
		// The cast keeps the low 32 bits, the part the constructor reads back as unsigned; bytes
		// 3, 5 to 7 and 12 to 15 stay zero.
		System.arraycopy(Packet.intToByteArray_Little((int) timeStamp), 0, info, 8, 4);
		return info;
	}

	public int getCodecId() {
		return codecId;
	}

	public boolean isIFrame() {
		return (flags & FLAG_IFRAME) == FLAG_IFRAME;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getFrmSize() {
		return frmSize;
	}
}
