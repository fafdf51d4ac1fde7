/*
 * Writes a recording file through a native library that is keyed by one stored file handle. Open
 * creates the handle, and the track setters, writes, timestamp getters and Close all pass it back.
 * Open must therefore run before any other call. Only the two write methods lock the instance.
 */
package com.tutk.mp4v2;

public class MP4V2 {
	static {
        try {
            System.loadLibrary("LocalRecord");
        }
		catch (UnsatisfiedLinkError e) {
			// A load failure is only printed, so the native methods fail later, when they are
			// first called.
			e.printStackTrace();
        }
    }

	private long fileHandle;
	
	private native long nativeOpen(String path);
	private native void nativeWriteH264Video(long fileHandle, byte[] video, int length, int fps);
	private native void nativeWriteH264Audio(long fileHandle, byte[] audio, int length, int fps);
	private native void nativeClose(long fileHandle);
	private native boolean nativeSetVideoTrack(long fileHandle, int width, int height);
	private native boolean nativeSetAudioTrack(long fileHandle, int channelCount, int sampleRate);
	private native long nativeGetVideoTimeStamp(long fileHandle);
    private native long nativeGetAudioTimeStamp(long fileHandle);
	
	public void Open(String filePath) {
		fileHandle = nativeOpen(filePath);
	}
	
	/**
	 * Synchronized on this recorder, so a video write and an audio write on the same instance
	 * never overlap.
	 */
	public synchronized void WriteVideo(byte[] videoBuf, int len, int nFrame) {
		nativeWriteH264Video(fileHandle, videoBuf, len, nFrame);
	}
	
	public synchronized void WriteAudio(byte[] audioBuf, int len, int nBlockAlign) {
		nativeWriteH264Audio(fileHandle, audioBuf, len, nBlockAlign);
	}
	
	public void Close() {
		nativeClose(fileHandle);
	}
	
	public void SetVideoTrack(int width, int height) {
		nativeSetVideoTrack(fileHandle, width, height);
	}
	
	public void SetAudioTrack(int channelCount, int sampleRate) {
		nativeSetAudioTrack(fileHandle, channelCount, sampleRate);
	}

    public long GetVideoTimeStamp() {
        return nativeGetVideoTimeStamp(fileHandle);
    }

    public long GetAudioTimeStamp() {
        return nativeGetAudioTimeStamp(fileHandle);
    }
}
