/*
 * Wraps a native AAC encoder. init asks the library for an encoder handle for a sample rate and
 * channel count and stores it. Encode passes input and output buffers with that handle, and
 * release frees it. A stored handle of -1 makes Encode return -1 and makes release do nothing.
 */
package com.tutk.fdk;

public class AACEnc
{
    static {
        try {
            System.loadLibrary("fdk_aac");
        }
        catch (UnsatisfiedLinkError ule) {
            ;
        }
    }

    
    private int encoderHandle;

    private native int nativeEncode(int encoder_handle, byte [] in_buf, int len, byte [] out_buf);
    private native int nativeInitial(int sampleRate, int channelCount);
    private native void nativeDeInitial(int encoder_handle);

    public int Encode(byte [] inBuffer, int sampleCount, byte [] outBuffer )
    {
        if( encoderHandle != -1 ) 
            return nativeEncode(encoderHandle, inBuffer , sampleCount, outBuffer);
        else
            return -1;
    }

    public boolean init(int sampleRate, int channelCount) {
    	encoderHandle = nativeInitial(sampleRate, channelCount);
    	if(encoderHandle == -1)
    		return false;
    	else 
    		return true;
    }

    public void release() {
    	if(encoderHandle != -1)
    		nativeDeInitial(encoderHandle);
    }
}
