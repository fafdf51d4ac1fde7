/*
 * Consumes frames from the channel's decode queue on its own thread, decodes them with
 * VideoDecoder into RGB_565 bitmaps, and hands them to the camera's listeners. Output is paced
 * against the frames' timestamps. The measured lag drives frame dropping: beyond 2000 ms,
 * non-I-frames and codec 79 frames are dropped until decoding catches up. An empty queue resets
 * the timing base and lag state. awaitReady() clears the shared ready flag, which ends the loop,
 * and the decoder and snapshot bitmap are released on exit.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;
import com.tutk.libmediaconvert.VideoDecoder;

import java.nio.ByteBuffer;

final class SoftwareDecodeThread extends Thread {
	
	
	public SoftwareDecodeThread( Camera parent, StreamChannel streamChannel ) {
		camera = parent;
		channel = streamChannel;
	}
	
	/**
	 * Blocks in 500 ms steps until run() has set ready, then clears it, which ends run()'s loop.
	 */
	public final void awaitReady() {
		while (ready == false) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ready = false;
	}
	
	
    @Override
    public final void run() {
        // refTimestamp and refSysTime pair a frame timestamp with the wall-clock time it was
        // shown. lagTime is how many ms output runs behind that schedule.
        long preTimestamp = 0, refTimestamp = 0,refSysTime = 0, lagTime = 0;
        
		VideoDecoder videoDecoder = new VideoDecoder();
	    byte[] yuv_Buff = new byte[1280*720*4*2];
	    int[] fb_h_w = new int[2];
		boolean  isInitialized = false;
		boolean hasImage = false;
		long startTime = 0;
		
		
		System.gc();
		camera.setupFPS(0);
		preTimestamp = 0;
		lagTime = 0;
		
		channel.videoFps = 0;
		
		ready = true;
		camera.isFirstFrame = true;
		System.gc();
		
		// Stays true after a lag drop, so later non-I and codec 79 frames keep being dropped until
		// a frame is actually decoded.
		boolean sinceInitLagMode = false;
        Bitmap bitmap = null;
        while( ready )
        {
            if( channel.decodeQueue.getCount() > 0 )
            {
                boolean drop = false;
                AVFrame avFrame = channel.decodeQueue.removeHead();
                if( avFrame != null )
                {
                	// The garbage collection runs before each codec 79 frame once output is more
                	// than one second behind.
                	if (avFrame.getCodecId() == 79 && lagTime > 1000)
                	{
                		System.gc();
                	}
                	
                	// Case 1, traced: lag 2500 ms, P-frame timestamp 10040, preTimestamp 10000.
                	// The frame is dropped, skip is 40, and lag becomes 2460.
                	if( (avFrame.isIFrame() == false && lagTime > 2000) || (avFrame.getCodecId() == 79 && lagTime > 2000) )
                	{
                		long skip_time = avFrame.getTimeStamp() - preTimestamp;
                        Glog.I(	
                        		"IOTCamera", 
                        		"case 1. low decode performance, drop " + 
                        		(avFrame.isIFrame() ? "I" : "P" ) + " frame, " +
                        		"skip time: " + (avFrame.getTimeStamp() - preTimestamp) + ", " +
                        		"total skip: " + skip_time
                        	);
                        preTimestamp 	= avFrame.getTimeStamp();
                        lagTime 		-= skip_time;
                        sinceInitLagMode = true;
                        drop = true;
                	}
                	else
                	{
                		// Clears lag mode for a codec 79 frame once lag is at most 1000 ms, so
                		// that frame can be decoded.
                		if( avFrame.getCodecId() == 79 && lagTime <= 1000 )
                		{
                			sinceInitLagMode = false;
                		}
                		
                		if( (avFrame.isIFrame() == false && sinceInitLagMode == true) || (avFrame.getCodecId() == 79 && sinceInitLagMode == true) )
                		{
                			long skip_time = avFrame.getTimeStamp() - preTimestamp;
                			Glog.I(	
                					"IOTCamera", 
                					"case 2. low decode performance, drop " + 
                					(avFrame.isIFrame() ? "I" : "P" ) + " frame, " +
                					"skip time: " + (avFrame.getTimeStamp() - preTimestamp) + ", " +
                					"total skip: " + skip_time
                				);
                			preTimestamp 	= avFrame.getTimeStamp();
                			lagTime 		-= skip_time;
                			drop = true;
                		}
                	}
                	if( drop == false )
                	{
                        if( avFrame.getFrmSize() > 0 )
                        {
                        	// A decoded frame ends lag mode, so dropping resumes only if lag
                        	// exceeds 2000 ms again.
                        	sinceInitLagMode = false;
                            Glog.I("IOTCamera", "decode frame: " + (avFrame.isIFrame() ? "I" : "P"));
                            if( isInitialized == false ) {
                            	// If the decoder cannot be created, the frame is abandoned and
                            	// creation is retried with the next frame.
                            	if ( videoDecoder.create( VideoDecoder.VideoCodec.getVideoCodec(avFrame.getCodecId()) ) == false ) {
									continue;
                            	}
                            	isInitialized = true;
                            }
                            
                            boolean decode_ok = videoDecoder.decode( avFrame.frmData, avFrame.frmData.length, yuv_Buff, fb_h_w );
        					int decode_w = fb_h_w[0], decode_h = fb_h_w[1];
        					
							if (decode_ok && decode_h > 0 && decode_w > 0) 
							{
								// Only on an I-frame, and only once the previous bitmap was handed
								// to listeners, is that bitmap recycled before a new one is made.
								if (avFrame.isIFrame() && (bitmap != null) && (!bitmap.isRecycled()) && (hasImage == true)) 
								{
									bitmap.recycle();
									System.gc();
									hasImage = false;
								}
								
								ByteBuffer byteBuffer = ByteBuffer.wrap(yuv_Buff);
								bitmap = Bitmap.createBitmap(decode_w, decode_h, Bitmap.Config.RGB_565);
				                
								bitmap.copyPixelsFromBuffer(byteBuffer);
								
								// pace output to the frame timestamps
								if (avFrame != null && refTimestamp != 0 && refSysTime != 0) 
							    {
							    	long curTime = System.currentTimeMillis();
							    	// Traced: reference timestamp 5000 at wall time 100000, frame
							    	// timestamp 5100 and now 100060 give toSleep 40. The thread
							    	// sleeps 40 ms and lag is -40.
							    	long toSleep = refSysTime + (avFrame.getTimeStamp() - refTimestamp)
							    				   - curTime;
							    	lagTime = -toSleep;
							    	if(toSleep >= 0)
							    	{
							    		// A timestamp jump above 1000 ms re-bases the schedule on
							    		// this frame. A resulting wait above 1000 ms becomes 33
							    		// ms, and every sleep is capped at 1000 ms.
							    		if(avFrame.getTimeStamp() - preTimestamp > 1000)
							    		{
				                        	refTimestamp 	= avFrame.getTimeStamp();
				                        	refSysTime 		= curTime;
				                        	Glog.I("IOTCamera", "RESET base timestamp");
				                        	if (toSleep > 1000)
				                        		toSleep = 33;
							            }
										try {
											Thread.sleep(toSleep > 1000 ? 1000 : toSleep);
										} catch (Exception e) {}
							    	}
			                        preTimestamp = avFrame.getTimeStamp();
							    }

							    // The first decoded frame after a reset sets the timing base; its
							    // own pacing step above was skipped.
							    if (refSysTime == 0 || refTimestamp == 0) {
							    	refTimestamp = preTimestamp = avFrame.getTimeStamp();
							    	refSysTime = System.currentTimeMillis();
							    }
							    
								channel.videoFps++;
								Camera.nFlow_total_FPS_count++;
								Camera.nFlow_total_FPS_count_noClear++;
								++camera.decodedFrameCount;
									
								// the first decoded frame is not handed to the listeners
								if (camera.isFirstFrame == true) 
								{
									camera.isFirstFrame = false;
									continue;
								} else {
									synchronized(camera.listeners) 
				                    {
				                    	for (int l = 0; l < camera.listeners.size(); l++)
				                        {
				                            IRegisterIOTCListener listener = camera.listeners.get(l);
										    listener.receiveFrameData(camera, channel.getChannel(), bitmap);
				                        }
				                    }
								}
								
								if (bitmap != null)
								{
									hasImage = true;
								}
								
								// A pending snapshot is saved from this bitmap and cleared. A
								// separate copy is then kept as the channel's lastFrame, replacing
								// and recycling the previous copy.
								if (camera.snapshotRequested == true)
								{
									camera.snapshotBitmap = bitmap;
									if (camera.saveSnapshot(camera.snapshotBitmap) == true && camera.snapshotListener != null)
										camera.snapshotListener.OnSnapshotComplete();
									camera.doSnapshot(false);
									
									if( bitmap.isRecycled() == false )
									{
				    		    		// keep a copy of the frame on the channel
				                        if( (channel.lastFrame != null) && (channel.lastFrame.isRecycled() == false) ) {
				                        	channel.lastFrame.recycle();
				                        }
				        				channel.lastFrame = Bitmap.createBitmap(bitmap);
									}
								}
								
								long now = System.currentTimeMillis();
								// startTime begins at 0, so the first frame shown resets the FPS
								// and camera values at once, and then every 60 s after that.
								if (now - startTime > 60 * 1000) 
						    	{
									camera.setupFPS(0);
									camera.clearAllValue(0);
									startTime = now;
						    	}
							}
                        }
                        if( avFrame != null )
                        {
                        	// Drops the frame's data reference once it has been handled or dropped
                        	// for lag.
                        	avFrame.frmData = null;
                        }
                	}
                }
            }
            else
            {
                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With the queue empty, the timing base and lag state are reset, so the next frame
                // starts a new schedule.
                refTimestamp = refSysTime = 0;
                sinceInitLagMode = false;
                lagTime = 0;
            }
        }

        if( isInitialized ) {
        	videoDecoder.release();
        }
        
		// The camera's snapshot bitmap is recycled and cleared when the thread ends.
		if( camera.snapshotBitmap != null ) {
			camera.snapshotBitmap.recycle();
			camera.snapshotBitmap = null;
		}
		Glog.I("IOTCamera", "===ThreadSoftwareDecodeVideo exit===");
		// The average divides the static decode counter by the time since the camera's recorded
		// start time.
		Glog.D("TestTool", "Total Decode Frame:" + Camera.nFlow_total_FPS_count +", average FPS:" + Camera.nFlow_total_FPS_count*1000L/(System.currentTimeMillis()-camera.getIpCamStartTime())+".");
    }

	private Camera camera;
	private StreamChannel channel;
	/**
	 * Written by run() and by awaitReady() on another thread, hence volatile.
	 */
	private volatile boolean ready = false;
}
