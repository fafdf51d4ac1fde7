/*
 * Receives video frames for one stream channel from the AV session, counts them, and routes each
 * frame by the codec id in its header. For codec ids 78, 80 and 76 the raw frame goes to listeners
 * for external decoding, and key frames are also decoded here when a first-frame size or a
 * snapshot is needed. Codec 79 frames are decoded into bitmaps with BitmapFactory. run() first
 * waits for a valid session, sends the start command, and loops while ready is set. It sends the
 * stop command on exit unless stopStream() ran. awaitReady() and stopStream() end the loop by
 * clearing ready from another thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tutk.Logger.Glog;
import com.tutk.libmediaconvert.VideoDecoder;

import java.nio.ByteBuffer;

/**
 * Worker thread bound to one Camera and one StreamChannel; it reads and writes many of their
 * shared fields (counters, lastFrame, snapshot state).
 */
final class RecvVideoThread extends Thread {
	
	
	/**
	 * When clean is true, run() clears the AV client buffer before sending the start command.
	 */
	public RecvVideoThread( Camera parent, StreamChannel streamChannel, boolean clean ) {
		camera = parent;
		channel = streamChannel;
		cleanBuffer = clean;
	}
	
	/**
	 * Blocks in 500 ms steps until run() has set ready, then clears it. That makes run()'s loops
	 * end, so this stops the thread rather than waiting for it to start.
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
	
	/**
	 * Only checked once, before the start command is sent; after that it has no effect.
	 */
	public final void cancelStart() {
		startCancelled = true;
	}
	
	/**
	 * Waits like awaitReady(), then sets stopped so run() skips the stop command on exit, and
	 * clears ready to end the loop. Returns true only if run() had sent the start command. For
	 * example, if the session never became valid before the call, the result is false.
	 */
	public final boolean stopStream() {
		boolean stopped = false;
		while (ready == false) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		stopped = this.stopped = true;
		
		ready = false;

		if( streamStarted ) {
			streamStarted = false;
		} else {
			stopped = false;
		}
		
		return stopped;
	}
	
	/**
	 * While set, run() skips every frame that is not an I-frame.
	 */
	public final void requestKeyFrame() {
		waitKeyFrame  = true;
	}
	
	
	@Override
	public final void run() {
	    // frmCount and incompleteFrmCount are running totals for the thread's life. lastFrmCount
	    // holds the complete-frame total at the last 10-second log, and onlineNum is the latest
	    // value parsed from a frame header.
	    int frmCount = 0, incompleteFrmCount = 0, onlineNum = 0, lastFrmCount = 0;
	    // Compared against each new frame number. A non-I-frame whose number is not exactly
	    // lastFrmNo + 1 is not passed on.
	    long lastFrmNo = 268435455L;

        VideoDecoder videoDecoder = null;
	    byte[] yuv_Buff = new byte[1280*720*4*4];
	    int[] w_array = new int[1];
	    int[] h_array = new int[1];
	    int[] decodeSize = new int[2];
		boolean  isInitialized = false;
		long  startDecodeTime = 0;

		long lastReportTime = System.currentTimeMillis();
        
        Glog.I("IOTCamera", "===ThreadRecvVideo start===");
        System.gc();
        // Set before the session wait so that awaitReady() or stopStream() can clear it and break
        // out of that wait.
        ready = true;
        
        // Waits in 100 ms slices on the camera's session lock until both the session id and the
        // channel's AV index are non-negative, or until ready is cleared.
        while ( ready && (camera.sessionId < 0 || channel.getAvIndex() < 0) ) {
        	try {
	    		synchronized( camera.sessionLock ) {
	    			camera.sessionLock.wait( 100 );
	    		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        channel.videoBytes = 0;
        
		// Receive buffer reused for every frame. Only its first nRet bytes belong to the current
		// frame.
		byte[] imgBuf        = new byte[1280*720*4*2];
		byte[] frameInfo    = new byte[24];
		int[]  frameNumber  = new int[1];
		int nRet        = 0;
        short codecId = 0;
        startDecodeTime = System.currentTimeMillis();
        int[] temp1 = new int[1];

        videoDecoder = new VideoDecoder();
        
        camera.clearAllValue(0);
        
        // Options reused for every codec 79 decode below. The purgeable and input-shareable flags
        // let BitmapFactory decode into memory it may reclaim.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        option.inSampleSize = Camera.computeSampleSize(option, -1, 800*1024);
        option.inJustDecodeBounds = false;
        
        option.inPurgeable = true;
        option.inInputShareable = true;
        option.inDither = false;
        option.inPurgeable = true;
        option.inTempStorage = new byte[16 * 1024];
        
        // Drops frames queued by an earlier run so they are not mixed with this stream.
        channel.frameQueue.clear();
        
        if( camera.sessionId >= 0 && channel.getAvIndex() >= 0 && cleanBuffer ) {
        	AVAPIs.avClientCleanBuf( channel.getAvIndex() );
        }
        
        // Sends the start command (io type 511, logged as IOTYPE_USER_IPCAM_START) only if the
        // session is valid, the loop was not already stopped, and cancelStart() was not called.
        // streamStarted records that it was sent for stopStream().
        if( ready && camera.sessionId >= 0 && channel.getAvIndex() >= 0 && !startCancelled ) {
			camera.activeChannel = channel.getChannel();
			Glog.D("TestTool", "Send 'IOTYPE_USER_IPCAM_START' command.");
			camera.ipCamStartTime = System.currentTimeMillis();
			startDecodeTime = camera.ipCamStartTime;
			channel.ioCtrlQueue.enqueue( channel.getAvIndex(), 511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent( channel.getChannel() ) );
			Glog.D("TestTool", "Send 'IOTYPE_USER_IPCAM_START' command.(Done)");
			streamStarted = true;
        }
        
        while( ready ) {
        	if( camera.sessionId >= 0 && channel.getAvIndex() >= 0 ) {
	        	// About once per second, reports to each listener the bitrate as (audio + video
	        	// bytes) * 8 / 1024, plus fps and frame counters. Then it zeroes the per-second
	        	// values, e.g. 64000 bytes gives 500.
	        	if( System.currentTimeMillis() - lastReportTime > 1000 ) {
	        		lastReportTime = System.currentTimeMillis();
	        		for (int l = 0; l < camera.listeners.size(); l++) {
	        			IRegisterIOTCListener listener = camera.listeners.get(l);
	        			listener.receiveFrameInfo(camera, channel.getChannel(), (channel.audioBytes + channel.videoBytes) * 8 / 1024, channel.videoFps, onlineNum, frmCount, incompleteFrmCount);
	        		}

		            channel.audioBytes = channel.videoBytes = channel.videoFps = 0;
	        	}
	      
	            nRet = AVAPIs.avRecvFrameData2 (
	            				channel.getAvIndex(), 
		            			imgBuf, 
		            			imgBuf.length, 
		            			w_array, 
		            			h_array, 
		            			frameInfo, 
		            			24,
		            			temp1, 
		            			frameNumber
		            		);
	            
	            if( nRet >= 0 ) {
					// Adds the value the receive call wrote into w_array[0] to the byte counter
					// used for the bitrate report.
					channel.videoBytes += w_array[0];
					frmCount++;
	                codecId = AVFrame.parseCodecId (frameInfo);
	                channel.codecId = codecId;
	                Camera.nCodecId_temp = codecId;
	                
	                onlineNum = AVFrame.parseOnlineNum(frameInfo);
	            
		            //skip delta frame
		            if ( waitKeyFrame && AVFrame.parseIfIFrame (frameInfo) == false ) {
		            	// This continue skips the codec handling and the 10-second stats block for
		            	// this pass, but the frame was already counted in frmCount.
		            	continue;
		            }
		            
		            // The decoder is created from the codec id of the first frame that gets this
		            // far. If create returns false, it is retried on the next frame.
		            if ( isInitialized == false ) {
		            	isInitialized = videoDecoder.create( VideoDecoder.VideoCodec.getVideoCodec(channel.codecId) );
		            	camera.isFirstFrame = true;
		            }
		            
	            	// In-order check, traced: lastFrmNo 41, P-frame 43 is dropped and lastFrmNo
	            	// stays 41. Every later P-frame is then dropped too, until an I-frame resets
	            	// the sequence.
	            	if ( codecId == 78 || codecId == 80 ) {
	            		if ( AVFrame.parseIfIFrame (frameInfo) == false && frameNumber[0] != lastFrmNo + 1 ) {
	            			Glog.I ("IOTCamera", "Incorrect frame no(" + frameNumber[0] + "), prev:" + lastFrmNo + " -> drop frame");
	            		} else {
	                    	lastFrmNo = frameNumber[0];
	                    	
	    	        		channel.videoFps++;
	    	        		++camera.receivedFrameCount;

	    	        		for (int l = 0; l < camera.listeners.size(); l++) {
	    	                    IRegisterIOTCListener listener = camera.listeners.get(l);
	    	                    listener.receiveFrameDataForMediaCodec(camera, 
	    	                    									   channel.getChannel(), 
	    	                    									   imgBuf, 
	    	                    									   nRet, 
	    	                    									   frameNumber[0],
	    	                    									   frameInfo, 
	    	                    									   AVFrame.parseIfIFrame (frameInfo),
	    	                    									   codecId);
	    	                }
	    	        		// Tells the codec 79 branch to send its next frame to the media-codec
	    	        		// listeners as well.
	    	        		feedMediaCodec = true;
	    	        		
	    	        		camera.codec_ID_for_recording = codecId;
	    	        		if ( camera.recorder.isRecording() ) {
	    	        			camera.recorder.recordVideoFrame( imgBuf, nRet, AVFrame.parseIfIFrame (frameInfo) );
	    	        		}
	            		}
	            		
	                    if ( AVFrame.parseIfIFrame (frameInfo) ) {
	                    	// Key frames are decoded here only to learn the picture size on the
	                    	// first frame, or to build a bitmap for a pending snapshot.
	                    	if ( camera.isFirstFrame || camera.snapshotRequested) {
	                            byte[] imgDatas = new byte[nRet];
	                            System.arraycopy(imgBuf, 0, imgDatas, 0, nRet);

	                            directBuffer = ByteBuffer.allocateDirect(imgDatas.length);
	                            directBuffer.put(imgDatas);

	                            videoDecoder.decode( imgDatas, imgDatas.length, yuv_Buff, decodeSize );
	                            width = decodeSize[0];
	                            height = decodeSize[1];
	                            
	                            // A zero width or height means the decoder produced no picture, so
	                            // no bitmap is built and the flags are left unchanged.
	                            if( width != 0 && height != 0 )
	                            {
	                            	Camera.view_Width = width;
	                            	Camera.view_Height = height;
	                            	
	                            	System.gc();

	                            	if( bitmap != null ) {
	                            		bitmap.recycle();
	                            	}
	                            	try {
						            	ByteBuffer byteBuffer = ByteBuffer.wrap(yuv_Buff);
										// The decoder output in yuv_Buff is copied as RGB_565
										// pixels into a bitmap of the decoded size.
										bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
										bitmap.copyPixelsFromBuffer(byteBuffer);
						                
		    							channel.lastFrame = bitmap;
		    							
		        						// The first decoded key frame only sets the view size and
		        						// clears isFirstFrame. Later ones reach here only for a
		        						// snapshot, which is saved and then cleared.
		        						if ( camera.isFirstFrame == false ) {
		        							if (camera.saveSnapshot(bitmap) == true && camera.snapshotListener != null) {
		        								camera.snapshotListener.OnSnapshotComplete();
		        							}
		                                    camera.doSnapshot(false);
		        						} 
		        						else {
		        							camera.isFirstFrame = false;
		        						}
	                            	} catch (OutOfMemoryError oom) {
	                        			Glog.D("snapshot create bmp", "thread: " + this.getName() + "OutOfMemoryError" + oom );
	                        			System.gc();
	                        		}
	                            }
	                		}
	                	}
	        		}
	            	else if ( codecId == 79 ) {
	            		// Each codec 79 frame is a standalone image that BitmapFactory decodes on
	            		// its own, so no frame-number check or key-frame wait applies.
	            		++camera.receivedFrameCount;
		        		try {
		        			Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, nRet, option);
		        			
				            if( bitmap != null )
				            {
				        		channel.videoFps++;
								Camera.nFlow_total_FPS_count++;
								Camera.nFlow_total_FPS_count_noClear++;
				        		++camera.decodedFrameCount;
				        		
				                for( int l = 0; l < camera.listeners.size(); l++ ) {
				                    IRegisterIOTCListener listener = camera.listeners.get(l);
				                    listener.receiveFrameData(camera, channel.getChannel(), bitmap);
				                    // Set when the previous handled frame came from the 78/80/76
				                    // branch, or on the first pass. Listeners then get this
				                    // frame's raw data once too, and the flag is cleared below.
				                    if( feedMediaCodec ) {
					                    listener.receiveFrameDataForMediaCodec(camera, 
					                									 channel.getChannel(), 
					                									 imgBuf, 
					                									 nRet, 
					                									 frameNumber[0],
					                									 frameInfo, 
					                									 AVFrame.parseIfIFrame (frameInfo),
					                									 codecId);
				                    }
				                }
				                feedMediaCodec = false;
				                
					        	channel.lastFrame = bitmap;
					        	
			    				Camera.view_Width = bitmap.getWidth();
			    				Camera.view_Height = bitmap.getHeight();
			
			                    if( camera.snapshotRequested == true ) {
			                    	camera.snapshotBitmap = bitmap;
			                    	if (camera.saveSnapshot(camera.snapshotBitmap) == true && camera.snapshotListener != null)
			                            camera.snapshotListener.OnSnapshotComplete();
			                    	camera.doSnapshot(false);
				    		    }
				            }

			        		try {
								// Pauses 32 ms after every codec 79 frame, so this branch handles
								// at most about 31 frames per second.
								Thread.sleep(32);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
	            	}
	            	else if ( codecId == 76 ) {
	            		// Same in-order rule and listener hand-off as for codecs 78/80, but the
	            		// frame is not written to the recorder.
	            		if ( AVFrame.parseIfIFrame (frameInfo) == false && frameNumber[0] != lastFrmNo + 1 ) {
	            			Glog.I ("IOTCamera", "Incorrect frame no(" + frameNumber[0] + "), prev:" + lastFrmNo + " -> drop frame");
	            		} else {
	                    	lastFrmNo = frameNumber[0];
	                    	
	    	        		channel.videoFps++;
	    	        		++camera.receivedFrameCount;

	    	        		for (int l = 0; l < camera.listeners.size(); l++) {
	    	                    IRegisterIOTCListener listener = camera.listeners.get(l);
	    	                    listener.receiveFrameDataForMediaCodec(camera, 
	    	                    									   channel.getChannel(), 
	    	                    									   imgBuf, 
	    	                    									   nRet, 
	    	                    									   frameNumber[0],
	    	                    									   frameInfo, 
	    	                    									   AVFrame.parseIfIFrame (frameInfo),
	    	                    									   codecId);
	    	                }
	    	        		feedMediaCodec = true;
	            		}
	            		
	                    if ( AVFrame.parseIfIFrame (frameInfo) ) {
	                    	if ( camera.isFirstFrame || camera.snapshotRequested) {
	                            byte[] imgDatas = new byte[nRet];
	                            System.arraycopy(imgBuf, 0, imgDatas, 0, nRet);

	                            directBuffer = ByteBuffer.allocateDirect(imgDatas.length);
	                            directBuffer.put(imgDatas);

	                            videoDecoder.decode( imgDatas, imgDatas.length, yuv_Buff, decodeSize );
	                            width = decodeSize[0];
	                            height = decodeSize[1];
	                            
	                            if( width != 0 && height != 0 )
	                            {
	                            	Camera.view_Width = width;
	                            	Camera.view_Height = height;
	                            	
	                            	System.gc();
	                            	if( bitmap != null ) {
	                            		bitmap.recycle();
	                            	}
	                				bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
	                    			
	            					ByteBuffer byteBuffer = ByteBuffer.wrap(yuv_Buff);
	            					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	            	                
	            					bitmap.copyPixelsFromBuffer(byteBuffer);
	                            	
	                            	// Unlike the 78/80 branch, the new bitmap also replaces
	                            	// camera.snapshotBitmap after the old one is recycled.
	                            	if( camera.snapshotBitmap != null ) {
	                            		camera.snapshotBitmap.recycle();
	                            	}
	                            	camera.snapshotBitmap = bitmap;
	                    			channel.lastFrame = bitmap;

	                            	if ( camera.isFirstFrame == false ) {
	                            		if (camera.saveSnapshot(bitmap) == true && camera.snapshotListener != null) {
	                                      	camera.snapshotListener.OnSnapshotComplete();
	                                    }
	                                    camera.doSnapshot(false);
	                            	}
	                            	else
	                            	{
	                            		camera.isFirstFrame = false;
	                            	}
	                            	
	                            }
	                		}
	                	}
	            	}
	            } else if (nRet == -20012) {
	                try {
	                    Thread.sleep(4);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                continue;
	            } else if (nRet == -20001) {
	                continue;
	            } else if (nRet == -20003) {
	                incompleteFrmCount++;
	                Glog.I("IOTCamera", "AV_ER_MEM_INSUFF");
	                frmCount++;
	            } else if (nRet == -20014) {
	                Glog.I("IOTCamera", "AV_ER_LOSED_THIS_FRAME");
	                incompleteFrmCount++;
	                frmCount++;
	            } else if (nRet != -20013) {
	                try {
	                    Thread.sleep(4);
	                } catch (Exception e) {
	                }
	            }
        	}
            
            // Every 10 s, logs the complete frames in the window times 1000 over the elapsed ms.
            // For example, frmCount 320, incomplete 20, lastFrmCount 0 and 10000 ms give 30 fps.
            if( System.currentTimeMillis() - startDecodeTime > 10*1000 ) {
		        Glog.D("TestTool","Average FPS:"+(frmCount-incompleteFrmCount-lastFrmCount)*1000L/(System.currentTimeMillis()-startDecodeTime)+"------in this " + 10 + " seconds.");
		        Glog.D("TestTool","Frame count:"+frmCount+",Incomplete Frame:" + incompleteFrmCount + ",(in this " + 10  + " seconds)");
        		startDecodeTime = System.currentTimeMillis();
        		lastFrmCount = frmCount - incompleteFrmCount;
            }
        }

        // Sends the stop command (io type 767, logged as IOTYPE_USER_IPCAM_STOP) only when the
        // loop was ended by awaitReady() and the session is still valid. stopStream() sets stopped
        // to skip it.
        if( camera.sessionId >= 0 && channel.getAvIndex() >= 0 && !stopped ) {
			Glog.D("TestTool", "Send 'IOTYPE_USER_IPCAM_STOP' command.");
			channel.ioCtrlQueue.enqueue( channel.getAvIndex(), 767, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent( channel.getChannel() ) );
			Glog.D("TestTool", "Send 'IOTYPE_USER_IPCAM_STOP' command.(Done)");
        }
        
        // The decoder is released only if create succeeded.
        if( isInitialized ) {
        	videoDecoder.release();
        }
        
        feedMediaCodec = true;
        Glog.I("IOTCamera", "===ThreadRecvVideo exit===");
		// These averages divide the lifetime totals by the time since the camera's recorded start
		// time.
		Glog.D("TestTool", "Total Receive Frame:" + frmCount +", average FPS:" + frmCount*1000L/(System.currentTimeMillis()-camera.getIpCamStartTime())+".");
		Glog.D("TestTool", "Total Incomplete Frame:" + incompleteFrmCount +", average Incomplete FPS:" + incompleteFrmCount*1000L/(System.currentTimeMillis()-camera.getIpCamStartTime())+".");
        
    }

	/**
	 * Fields shared between run() and the caller's thread. Only ready is volatile.
	 */
	private Camera camera;
	private StreamChannel channel;
	private volatile boolean ready = false;
	private boolean feedMediaCodec = true;
	private boolean startCancelled = false;
	private boolean stopped = false;
	private boolean cleanBuffer = false;
	private boolean waitKeyFrame = false;
	private boolean streamStarted = false;
	
	private int width;
	private int height;
	private Bitmap bitmap;   
	private ByteBuffer directBuffer;

}
