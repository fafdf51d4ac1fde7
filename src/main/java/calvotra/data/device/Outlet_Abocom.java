/*
 * Connects to a smart outlet over an IOTC session, opens one AV channel with three worker threads,
 * and exchanges schedule and time commands as text through the passive home-automation command
 * path. When the parent reports the IOTC connection finished, startAvChannel builds an AvChannel
 * and starts a start thread that retries avClientStart2 until it gets an AV index. Meanwhile a
 * receive thread and a send thread poll that shared index before reading IO controls and draining
 * the channel's queue. Registered delegates hear channel state changes and every received IO
 * control. Schedule queries store a one-shot delegate that the RDT read callback fills from the
 * 'G' reply text, and stop() ends and joins the threads so startAvChannel can run again.
 */
package calvotra.data.device;

import android.graphics.Bitmap;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import calvotra.interfaces.Abocom_OutletDelegate;

public class Outlet_Abocom extends Outlet_STT_PL implements Serializable {
	public static final String TAG = "Outlet_Abocom";
	
	public static final int STT_UART_Protocol_PID=3;// PID of the UART protocol devices
	
	/**
	 * States passed to delegates through didChangeAvChannelStatus; this class itself only emits
	 * CONNECTING, CONNECTED, TIMEOUT and WRONG_PASSWORD, while onUpdateSessionCheck forwards
	 * whatever mConnStatus holds.
	 */
	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;	
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	
	/**
	 * Channel id that didFinishIOTCConnect hands to startAvChannel, and so the channel argument of
	 * avClientStart2.
	 */
	public static final int DEF_AV_CHANNEL = 9;
	
	public static final int MAX_IOCTRL_BUFFER_SIZE = 1024;
	/**
	 * Caps how many schedule lines are parsed; the table given to the query delegate is always
	 * this long, with unfilled slots left null.
	 */
	public static final int MAX_SCHEDULE_NUM=40;
	
	/**
	 * Shared monitor: the start thread and the wait-for-index loops of the receive and send
	 * threads wait on it with timeouts, and stop() notifies it once, which wakes a single waiter
	 * while the timeouts bound the rest.
	 */
	private final Object lock = new Object();
	
	/**
	 * Delegate callbacks are made from the worker threads and from the session-check callback, so
	 * observers may be called off the thread that registered them.
	 */
	private List<Abocom_OutletDelegate> delegates = Collections.synchronizedList(new Vector<Abocom_OutletDelegate>());
	
	/**
	 * sendIOCtrlToChannel and stop() iterate while holding this list's monitor; the 811 handler in
	 * the receive thread iterates it without that lock.
	 */
	protected List<AvChannel> mAVChannels = Collections.synchronizedList(new Vector<AvChannel>());
	
	/**
	 * One-element out array filled by avClientStart2 and shared by every start thread of this
	 * outlet.
	 */
	private volatile int[] bResend = new int[1];
	
	/**
	 * Latest raw return of avClientStart2, negative error codes included.
	 */
	private volatile int lastStartResult = -1;
	
	/**
	 * The single channel started so far; while it is non-null startAvChannel does nothing, and
	 * stop() resets it.
	 */
	private AvChannel avChannel;
	
	private byte[] ioCtrlBuffer = new byte[MAX_IOCTRL_BUFFER_SIZE];
	
	/**
	 * Per-channel state: login, AV index, mode, worker threads and outgoing queue; avIndex stays
	 * -1 until a start succeeds, and the receive and send threads gate on that.
	 */
	private class AvChannel {		
		private int mode;
		private volatile int channelId = -1;		
		private volatile int avIndex = -1;
		private long serviceType = -1;
		private String username;
		private String password;		
		public int frameCount;
		public int videoCount;
		public int retryCount;
		public int sendCount;
		public Bitmap snapshot;
		public Thread startDevThread = null;  
		public Thread recvIOCtrlThread = null;
		public Thread sendIOCtrlThread = null;
		
		public IOCtrlQueue ioCtrlQueue;		

		public AvChannel(int channelId, String username, String password) {
			this.channelId = channelId;
			this.username = username;
			this.password = password;						
			this.serviceType = -1;
			this.frameCount = 0;
			this.videoCount = 0;
			this.retryCount = 0;
			this.sendCount = 0;
			this.snapshot = null;
			this.ioCtrlQueue = new IOCtrlQueue();			
		}
		
		public int getChannelId() {
			return channelId;
		}
		
		public synchronized void setAvIndex(int avIndex) {
			this.avIndex = avIndex; 
		}
		
		/**
		 * Derives the mode from bit 0x1000 of the service type: clear gives 141, set gives 139,
		 * e.g. 0x1000 gives 139 and 0 gives 141; a later 811 reply can overwrite it through
		 * setMode.
		 */
		public synchronized void setServiceType(long serviceType) {
			this.serviceType = serviceType;			
			this.mode = ((serviceType & 0x1000l) == 0) ? 141 : 139;
		}
		
		public synchronized int getAvIndex() {
			return avIndex;
		}
		
		public synchronized void setMode(int mode) {
			this.mode = mode;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}
	
	/**
	 * FIFO of outgoing IO controls; every method is synchronized on the queue, so callers adding
	 * and the send thread taking never interleave inside the list.
	 */
	private class IOCtrlQueue {
		LinkedList<IOCtrlSet> ioCtrls = new LinkedList<IOCtrlSet>();
		
		public class IOCtrlSet {
			public int IOCtrlType; // used
			public byte[] IOCtrlBuf; // used			
			
			public IOCtrlSet(int ioCtrlFlag, int ioCtrlType, byte[] ioCtrlBuf) {				
				this.IOCtrlType = ioCtrlType;
				this.IOCtrlBuf = ioCtrlBuf;				
			}
			
			public IOCtrlSet(int ioCtrlType, byte[] ioCtrlBuf) {				
				this.IOCtrlType = ioCtrlType;
				this.IOCtrlBuf = ioCtrlBuf;				
			}
		}		
		
		public synchronized void add(int IOCtrlType, byte[] bytes) {
			ioCtrls.addLast(new IOCtrlSet(IOCtrlType, bytes));
		}
		
		public synchronized boolean isEmpty() {
			return ioCtrls.isEmpty();
		}
		
		/**
		 * Returns null on an empty queue instead of throwing, so the send thread still gets null
		 * if clear() runs between its isEmpty check and this call.
		 */
		public synchronized IOCtrlSet next() {
			return ioCtrls.isEmpty() ? null : ioCtrls.removeFirst();
		}
		
		public synchronized void clear() {
			if (!ioCtrls.isEmpty()) {
				ioCtrls.clear();
			}
		}
	}

	/**
	 * One-shot receiver of the next schedule reply: set by cmdQuerySchedule, cleared once a reply
	 * is delivered or by cancelQuery; a 'G' reply arriving while it is null is still counted as
	 * handled and dropped.
	 */
	QueryScheduleDelegate scheduleDelegate;
	public interface QueryScheduleDelegate{
		void responseScheduleWithValue(SABOCOMTIMERITEM psTableQuery[]);
		void responseScheduleTimeOut();	
	}

	/**
	 * One schedule entry; weekDay is a bit mask with bit i set for day i (0 to 6), e.g. days 1 and
	 * 3 give 0b1010 = 10.
	 */
	public static class SABOCOMTIMERITEM {	
		boolean  enabled;
		int   hour;
		int   minute;
		byte weekDay;
		boolean once;
		byte[] desc=new byte[MAX_IOCTRL_BUFFER_SIZE];
		}
	
	/**
	 * Retries avClientStart2 until it succeeds, a wrong-password code arrives, or stopThread
	 * clears the flag.
	 */
	private class StartDevThread extends Thread {
		private boolean	running = false;
		
		private AvChannel avChannel;
		private SIOTCHACTRLINFO connectInfo;
		private int sessionId;
		private Object monitor = new Object();

		/**
		 * Needs an entry for mstrUid in mConnectDict when the thread is built, and copies its
		 * session id then; later session changes are not seen by this thread.
		 */
		public StartDevThread(AvChannel avChannel) {
			this.avChannel = avChannel;
			connectInfo = mIotcHACtrl.mConnectDict.get(mstrUid);
			this.sessionId = connectInfo.nSessionID;
		}

		/**
		 * Clears the flag, calls avClientExit for the session and channel, then wakes the
		 * one-second retry wait on monitor so the loop sees running false without waiting out the
		 * timeout.
		 */
		public void stopThread() {
			running = false;
			if (sessionId >= 0) {
				Glog.I(TAG, "avClientExit(" + sessionId + ", " + avChannel.getChannelId() + ")");
				AVAPIs.avClientExit(sessionId, avChannel.getChannelId());
			}
						
			synchronized (monitor) {
				monitor.notify();
			}
		}

		@Override
		public void run() {
			int[] psType = { -1 };
			int nAvIndex = -1;

			running = true;
			outer: while (running) {			
				// sessionId never changes after construction, so a negative id keeps this thread
				// polling every 100 ms until stopThread.
				if (sessionId < 0) {
					try {
						synchronized (lock) {
							lock.wait(100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					continue;
				}

				// notify the delegates the channel is became CONNECTING
				for (int i = 0; i < delegates.size(); i++) {
					Abocom_OutletDelegate delegate = delegates.get(i);
					delegate.didChangeAvChannelStatus(avChannel.getChannelId(), CONNECTION_STATE_CONNECTING, Outlet_Abocom.this);
				}

				nAvIndex = AVAPIs.avClientStart2(sessionId, avChannel.getUsername(), avChannel.getPassword(), 30, psType, avChannel.getChannelId(), bResend);
				
				lastStartResult = nAvIndex;
				Glog.I(TAG, "avClientStart2(" + avChannel.getChannelId() + ", " + avChannel.getUsername() + ", ****) in Session(" + sessionId + ") returns " 
						+ nAvIndex + " bResend = " + bResend[0]);
				
				long serviceType = psType[0];
				
				// A non-negative return is the AV index; it is stored before CONNECTED is
				// announced, which releases the receive and send threads waiting on getAvIndex.
				if (nAvIndex >= 0) {
					avChannel.setAvIndex(nAvIndex);
					avChannel.setServiceType(serviceType);
					
					// notify the delegates
					for (int i = 0; i < delegates.size(); i++) {
						Abocom_OutletDelegate delegate = delegates.get(i);
						delegate.didChangeAvChannelStatus(avChannel.getChannelId(), CONNECTION_STATE_CONNECTED, Outlet_Abocom.this);
					}
					
					break outer;
				}				
						
				// -20016 and -20011 report TIMEOUT and retry at once, skipping the one-second
				// wait; -20009 reports WRONG_PASSWORD and ends the thread; any other negative code
				// waits up to a second on monitor and retries without notifying anyone.
				switch (nAvIndex) {							
					case -20016:
					case -20011:
						// notify the delegates the channel is TIMEOUT
						for (int i = 0; i < delegates.size(); i++) {
							Abocom_OutletDelegate delegate = delegates.get(i);
							delegate.didChangeAvChannelStatus(avChannel.getChannelId(), CONNECTION_STATE_TIMEOUT, Outlet_Abocom.this);
						}
						continue;
						
					case -20009:
						// notify the delegates the channel got wrong password
						for (int i = 0; i < delegates.size(); i++) {
							Abocom_OutletDelegate delegate = delegates.get(i);
							delegate.didChangeAvChannelStatus(avChannel.getChannelId(), CONNECTION_STATE_WRONG_PASSWORD, Outlet_Abocom.this);
						}
						break outer;
				}
				
				try {
					synchronized (monitor) {
						monitor.wait(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				continue;
			}
			
			Glog.I(TAG, "===ThreadStartDev exit===");
		}
	}
	
	private class RecvIOCtrlThread extends Thread {
		private final int ioCtrlFlag = 0;
		
		private boolean	running = false;
		private AvChannel avChannel;
		private SIOTCHACTRLINFO connectInfo;
		private int sessionId;		

		public RecvIOCtrlThread(AvChannel avChannel) {
			this.avChannel = avChannel;
			connectInfo = mIotcHACtrl.mConnectDict.get(mstrUid);
			this.sessionId = connectInfo.nSessionID;			
		}

		/**
		 * Only clears the flag; stop() also interrupts and joins this thread.
		 */
		public void stopThread() {
			running = false;
		}
		
		@Override
		public void run() {			
			running = true;
			while (running && (sessionId < 0 || avChannel.getAvIndex() < 0)) {
				try {
					synchronized (lock) {
						lock.wait(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			while (running) {
				if (sessionId < 0 || avChannel.getAvIndex() < 0) {
					continue;
				}
				
				int ioCtrlType[] = new int[1];
				byte[] ioCtrlBuffer = new byte[MAX_IOCTRL_BUFFER_SIZE];
				
				// A non-negative return is used as the byte count received; a negative one leads
				// to a 100 ms sleep and another try.
				int ret = AVAPIs.avRecvIOCtrl(avChannel.getAvIndex(), ioCtrlType, ioCtrlBuffer, ioCtrlBuffer.length, 0);
				Glog.I("AVAPIs nRet",""+ret);
				if(ret >= 0){
					Glog.I(TAG, "avRecvIOCtrl(" + avChannel.getAvIndex() + ", 0x" + Integer.toHexString(ioCtrlType[0]) + ", ioCtrlBuf:"  + toHexString(ioCtrlBuffer, ret) + ")" + "nRet:" + ret);				
				
					// Copies exactly ret bytes so delegates get only the received payload, not the
					// rest of the 1024-byte buffer.
					byte[] output = new byte[ret];
					System.arraycopy(ioCtrlBuffer, 0, output, 0, ret);
					switch (ioCtrlType[0]) {
					// Payload is two little-endian ints, channel id at offset 0 and new mode at 4,
					// e.g. 09 00 00 00 8B 00 00 00 sets channel 9 to mode 139; a payload shorter
					// than 8 bytes skips the update but is still forwarded to delegates below.
					case 811:{
						if (output.length < 8) {
							break;
						}
						int channelId = Packet.byteArrayToInt_Little(output, 0);
						int resultId = Packet.byteArrayToInt_Little(output, 4);
						
						// only the first channel with this id takes the new mode
						for (AvChannel av : mAVChannels) {
							if (channelId == av.getChannelId()) {
								av.setMode(resultId);
								break;
							}
						}
					}
					break;
					
					// Values are parsed and logged only; delegates still receive the raw bytes
					// below.
					case 913:{
						if (output.length < 8) {
							break;
						}
						int channelId = Packet.byteArrayToInt_Little(output, 0);
					    int resultId = Packet.byteArrayToInt_Little(output, 4);
					    Glog.I(TAG, "AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FLOWINFO_RESP ++");
					}
					break;
					}					
					
					// Runs for every successful receive, including types not handled in the switch
					// above.
					for(int i = 0; i < delegates.size(); i++ ) {
						Abocom_OutletDelegate delegate = delegates.get(i);
						delegate.didReceiveIOCtrlWithType(avChannel.getChannelId(), ioCtrlType[0], output, Outlet_Abocom.this);
					}
				}
				else{
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			Glog.I(TAG, "===ThreadRecvIOCtrl exit===");
		}
	}
	
	private class SendIOCtrlThread extends Thread {		
		private boolean	running = false;		
		
		private AvChannel avChannel;
		private SIOTCHACTRLINFO connectInfo;
		private int sessionId;
		
		public SendIOCtrlThread(AvChannel avChannel) {
			this.avChannel = avChannel;
			connectInfo = mIotcHACtrl.mConnectDict.get(mstrUid);
			this.sessionId = connectInfo.nSessionID;			
		}

		/**
		 * Calls avSendIOCtrlExit only when an AV index exists; stop() then interrupts and joins
		 * this thread.
		 */
		public void stopThread() {
			running = false;
			if (avChannel.getAvIndex() >= 0) {
				Glog.I(TAG, "avSendIOCtrlExit("+ avChannel.getAvIndex() +")");
				AVAPIs.avSendIOCtrlExit(avChannel.getAvIndex());
			}							
		}

		@Override
		public void run() {
			running = true;
			while (running && (sessionId < 0 || avChannel.getAvIndex() < 0)) {
				try {
					synchronized (lock) {
						lock.wait(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			// Once the index is known, a single type 0xFF control carrying four zero bytes goes
			// out before the queue is drained; its result is not checked.
			if (running && sessionId >= 0 && avChannel.getAvIndex() >= 0) {
				byte[] data = Packet.intToByteArray_Little(0);
				
				AVAPIs.avSendIOCtrl(avChannel.getAvIndex(), 0xFF, data, 4);				
							
				Glog.I(TAG, "avSendIOCtrl(" + avChannel.getAvIndex() + ", 0x" + Integer.toHexString(0xFF) + ", " + toHexString(data, 4) + ")");				
			}	
							
			while (running) {				
				// Polls every 50 ms while there is no index or nothing is queued.
				if (sessionId < 0 || avChannel.getAvIndex() < 0 || avChannel.ioCtrlQueue.isEmpty()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}										
					
					continue;
				}
				
				// Entries go out one at a time in queue order; a failed send is only logged and
				// the entry is not requeued.
				IOCtrlQueue.IOCtrlSet ioctrl = avChannel.ioCtrlQueue.next();

				if (running && ioctrl != null) {
					int result = AVAPIs.avSendIOCtrl(avChannel.getAvIndex(), ioctrl.IOCtrlType, ioctrl.IOCtrlBuf, ioctrl.IOCtrlBuf.length);
					if(result >= 0){
						Glog.I(TAG, "avSendIOCtrl(" + avChannel.getAvIndex() + ", 0x" + Integer.toHexString(ioctrl.IOCtrlType) + ", " + toHexString(ioctrl.IOCtrlBuf, ioctrl.IOCtrlBuf.length) + ")");
					}
					else{
						Glog.I(TAG, "avSendIOCtrl failed : " + result);
					}
				}
			}			
			Glog.I(TAG, "===ThreadSendIOCtrl exit===");
		}
	}
	
	/**
	 * Renders up to length bytes as two uppercase hex digits and a space, e.g. {0x0A, 0xFF} with
	 * length 2 gives "0A FF "; because the count is checked after appending, a length of 0 still
	 * prints the first byte, and an empty array gives "".
	 */
	private static String toHexString(byte[] buf, int length) {
		if (buf == null)
			return null;

		StringBuilder sb = new StringBuilder(2 * buf.length);
		final String hex = "0123456789ABCDEF";
		int i = 0;
		for (byte b : buf) {
			sb.append(hex.charAt((b & 0xF0) >> 4)).append(hex.charAt((b & 0x0F))).append(" ");
			
			i += 1;
			if (i >= length)
				break;
		}

		return sb.toString();
	}
	
	/**
	 * Splits on runs of '|' or whitespace and adds 2^day for each part, e.g. "1|3" gives 2 + 8 =
	 * 10; a repeated day is added twice ("1|1" gives 4), day 7 overflows the byte to -128, and an
	 * empty string or leading separator yields an empty part that makes parseByte throw
	 * NumberFormatException.
	 */
	public static byte calcWeekDayString(String strWeekDay){		
		Glog.D(TAG,"calcWeekDayString");
		
		String[] daybyte= strWeekDay.split("[|\\s]+");		
		double sum=0;
		byte ans=0;
		for(int i=0;i<daybyte.length;i++){
		sum+=Math.pow(2,(int)Byte.parseByte(daybyte[i]));
		ans=(byte)sum;
		}
		Glog.D(TAG,"-calcWeekDayString ans:"+ans);
		return ans;
	}
	
	/**
	 * Inverse of calcWeekDayString for bits 0 to 6, e.g. mask 10 builds "|1|3" and dropping the
	 * first '|' leaves "1|3"; bit 7 is ignored, and an empty mask becomes "0", which
	 * calcWeekDayString reads back as mask 1.
	 */
	public static String getWeekDayString(byte weekDay) {
		Glog.D(TAG,"getWeekDayString");
		String strWeekDay = "";
		int checker=1;
		for(int i=0;i<7;i++){
			if( (checker<<i&weekDay)!=0 ){
				strWeekDay=strWeekDay+"|"+String.valueOf(i);
			}
		}			
		strWeekDay=strWeekDay.replaceFirst("[|\\s]", "");
		if(strWeekDay.equals(""))
			strWeekDay="0";
		Glog.D(TAG,"-getWeekDayString ans:"+strWeekDay);
		return strWeekDay;
	}
	
	/**
	 * Same bit walk but returns the day indices as an array; an empty mask yields an array holding
	 * one empty string.
	 */
	public static String[] getWeekDaybooltoString(byte weekDay) {
	Glog.D(TAG,"getWeekDayString");
		String strWeekDay = "";
		int checker=1;
		for(int i=0;i<7;i++){
			if( (checker<<i&weekDay)!=0 ){
				strWeekDay=strWeekDay+"|"+String.valueOf(i);
			}
		}			
		return strWeekDay.replaceFirst("[|\\s]", "").split("[|\\s]+");
	}
	//Cmd APIs 
	
	public void cancelQuery() {
		scheduleDelegate = null;
	}
	
	/**
	 * Sends "G#\n" as a passive command for mDevPID; the reply arrives later in
	 * onReadFromRDTChannel, and a second call before then replaces the pending delegate.
	 */
	public void cmdQuerySchedule(byte byAlarmType, byte bySubType,QueryScheduleDelegate scheduleDelegate){
		this.scheduleDelegate=scheduleDelegate;
		
		String strContent = String.format("G#\n");
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, strContent.length(), strContent.getBytes(), 700);
	}
	
	/**
	 * Each of the first size entries becomes "enabled,HH:MM,days,once,desc\n", e.g. enabled at
	 * 7:05 on days 1 and 3, repeating, desc "A" gives "1,07:05,1|3,0,A\n"; all lines are wrapped
	 * as "Scontent:...#", and size must not exceed psTable.length.
	 */
	public void cmdSetSchedule(byte byAlarmType, byte bySubType, SABOCOMTIMERITEM[] psTable, int size) {
		String strSend="";
		int i;
		String strTemp = null;
		
			for (i = 0; i < size; i++) {
				strTemp = String.format("%d,%02d:%02d,%s,%d,%s\n"
						, psTable[i].enabled?1:0, psTable[i].hour, psTable[i].minute,
						getWeekDayString(psTable[i].weekDay), psTable[i].once?1:0, new String(psTable[i].desc));		
				strSend+=strTemp;
				Glog.D(TAG,"cmdSetSchedule count:"+size+" --> "+"::new String(psTable["+i+"].szDesc::) "+new String(psTable[i].desc));
			}
			
			int contentLength = strSend.length()+10;
			String strContent = String.format("Scontent:%s#", strSend);
			Glog.D(TAG,"cmdSetSchedule count:"+size+" --> "+strContent+",strSend:"+strSend);
			
			mIotcHACtrl.hacmd_Passive(mstrUid,mDevPID, true, strContent.getBytes().length, strContent.getBytes(),700);
			
	}	
		
	/**
	 * Wraps the given text as "Stime:...#"; strTime must be non-null, since its length() is called
	 * first.
	 */
	public void cmdSetTime(String strTime){
		strTime.length();
				
		String strContent = String.format("Stime:%s#", strTime);
		Glog.D(TAG,"cmdSetTime ---> "+strContent);
		
			mIotcHACtrl.hacmd_Passive(mstrUid,mDevPID, true, strContent.length(), strContent.getBytes(),700);

	}
	
	/**
	 * Starts the default channel after the parent finishes its own handling; a repeat call before
	 * stop() starts nothing new because avChannel is already set.
	 */
	@Override
	public void didFinishIOTCConnect(String UID, int SID) {
		Glog.D(TAG, ">>>>Abocom_Outlet>>>>[" + mstrUid + "] didFinishIOTCConnect SID:" + SID);	
		super.didFinishIOTCConnect(UID, SID);
		startAvChannel(DEF_AV_CHANNEL);		
	}
	
	/**
	 * stop() joins the worker threads, so this blocks until they exit before the parent
	 * disconnects.
	 */
	@Override
	public void disconnect(){
		Glog.D(TAG,"UID:"+mstrUid+" disconnect");
		this.stop();
		super.disconnect();
	}
	
	@Override
	public void onReadFromRDTChannel(String strUID, int pSID, int result, byte[] data) {
		Glog.D(TAG, "UID:"+mstrUid+" onReadFromRDTChannel...");
		boolean RDTIsCMDValid = true;
		boolean isHandled = false;
		SIOTCHACTRLINFO hacInfoStruct =null;
		
		IOTCHomeAutomationCtrl.SHACMDRESULTALL cmdResultAll = mIotcHACtrl.new SHACMDRESULTALL();
		
		RDTIsCMDValid = IOTCHomeAutomationCtrl.parseRDTRecvData(hacInfoStruct, data.length, data, cmdResultAll);

		if (RDTIsCMDValid){
			// TYPE_7_CLIENT_AUTHENTICATION and operations not listed leave isHandled false, so
			// super handles them.
			switch (cmdResultAll.data.operation) {
			case TYPE_1_PASSIVE_MODE:{
				switch(((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.usPID){
				case STT_UART_Protocol_PID:
				case -1:
					if( ((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.pData[0] == 71 ){// 'G': schedule query response
						Glog.D(TAG,String.format("0x%02X ",((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.pData[0]));
						Glog.D(TAG,"--------------------------");
						
						if(scheduleDelegate!=null){
							SABOCOMTIMERITEM[] psTable = new SABOCOMTIMERITEM[MAX_SCHEDULE_NUM];
							int indexij = 0;
							
							String[] vstrLine,strLine;
							String strValue = new String(((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.pData);
							// Keeps the text after "Gcontent:\n"; if the marker is missing,
							// indexOf gives -1, so the first 9 characters are skipped.
							int fromIndex=strValue.indexOf("Gcontent:\n")+"Gcontent:\n".length();
							strValue=strValue.substring(fromIndex);
							// Only lines starting with '0' or '1' become entries, and parsing
							// stops once 40 entries are filled.
							vstrLine= strValue.split("[\n]+");//split items 
							for(int lineIndex=0;lineIndex < vstrLine.length && indexij < MAX_SCHEDULE_NUM;lineIndex++){
								byte[] lineBytes = vstrLine[lineIndex].getBytes();
								if( lineBytes.length > 0 && (lineBytes[0]==48
								|| lineBytes[0]==49)	){// item lines start with '0' or '1'
									// Splitting on runs of ',' or ':' turns "1,07:05,1|3,0,A" into
									// six fields, matched below by i % 6; an empty field ends the
									// entry early.
									strLine= vstrLine[lineIndex].split("[,:]+");//split values 
									
									psTable[indexij] = new SABOCOMTIMERITEM();
									for(int i = 0;i<strLine.length;i++){
										String str = strLine[i];
										Glog.D(TAG,"["+String.valueOf(i)+"] "+str);
										if(str.equals("")){
											break;
										}
										switch(i%6){//6個一組
											case 0:psTable[indexij].enabled = !str.equals("0");//on off
												break;
											// Integer.valueOf throws NumberFormatException on a
											// non-numeric hour or minute, which ends parsing of
											// the whole reply.
											case 1:psTable[indexij].hour = Integer.valueOf(str);//h
												break;
											case 2:psTable[indexij].minute = Integer.valueOf(str);//min
												break;
											case 3:psTable[indexij].weekDay = calcWeekDayString(str);
												break;
											case 4:psTable[indexij].once = !str.equals("0");//once else day
												break;
											case 5:psTable[indexij].desc = str.getBytes();
											Glog.D(TAG,String.valueOf(indexij)+"----------");
												break;
										}
									}
									indexij++;
								}
							}	
						// Each query gets one delivery: the table is handed over, null slots
						// included, and the delegate is cleared.
						scheduleDelegate.responseScheduleWithValue(psTable);
						scheduleDelegate=null;
						}
					isHandled=true;
					break;
					}
					// 'S' replies are only logged and marked handled.
					if( ((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.pData[0] == 83 ){// 'S': set command response
						Glog.D(TAG,new String(((SHACMDRESULT_4_Cmd_1_Passive)cmdResultAll.data)._1_passive.pData));
						Glog.D(TAG,"--------------------------");
						isHandled=true;
						break;
					}
					break;//CmdPassive
				// Replies for any other PID go to super.
				default:
					Glog.D(TAG, "- Invalid PID !!!");
					isHandled=false;
					break;					
				}//switch PID
				break;
			}
			case TYPE_7_CLIENT_AUTHENTICATION:			
				break;
			}//switch::operation
			if(!isHandled){
				super.onReadFromRDTChannel(strUID, pSID, result, data);
			}
		}//valid
	}
	
	/**
	 * With a valid SID, IOCT check -23 triggers a reconnect through disconnect() and
	 * connect(12000); other negative checks are only logged; every delegate is then sent the
	 * current mConnStatus value for the open channel.
	 */
	@Override
	public void onUpdateSessionCheck(String strUID, int pSID,
			int IOCTSessionChk, int RDTSessionChk, Object hacObject) {
		Glog.D(TAG,"UID:"+mstrUid+"onUpdateSessionCheck...");	
		if(pSID>=0){
			if(IOCTSessionChk<0 || RDTSessionChk <0){
				Glog.D(TAG,"IOCTSessionChk:"+String.valueOf(IOCTSessionChk)+"RDTSessionChk:"+String.valueOf(RDTSessionChk));
				switch(IOCTSessionChk){
				case -23:this.disconnect();
					this.connect(12000);
					break;
				}	
			}
		}
		// After the -23 path, stop() has cleared avChannel, so this loop reports nothing unless a
		// new channel has been started by then.
		for(int i = 0; i < delegates.size(); i++ ) {
			Abocom_OutletDelegate delegate = delegates.get(i);			
			if (avChannel != null) {	
				delegate.didChangeAvChannelStatus(avChannel.getChannelId(), mConnStatus.getValue(), this);
			}
		}
		super.onUpdateSessionCheck(strUID, pSID, IOCTSessionChk, RDTSessionChk, hacObject);
	}
	
	/**
	 * Builds one channel with fixed login and starts all three threads before publishing it in
	 * avChannel; later calls are ignored until stop() clears it.
	 */
	public void startAvChannel(int channelId){
		if (avChannel == null) {
			AvChannel newAvChannel = new AvChannel(channelId, "admin", "888888");			
			mAVChannels.add(newAvChannel);			
			
			newAvChannel.startDevThread  = new StartDevThread(newAvChannel);
			newAvChannel.startDevThread.start();
			
			newAvChannel.recvIOCtrlThread = new RecvIOCtrlThread(newAvChannel);
			newAvChannel.recvIOCtrlThread.start();
			
			newAvChannel.sendIOCtrlThread = new SendIOCtrlThread(newAvChannel);
			newAvChannel.sendIOCtrlThread.start();			
			
			avChannel = newAvChannel;
		}
	}
	
	public void registerAVobserver(Abocom_OutletDelegate delegate) {
		delegates.add(delegate);
	}
	
	/**
	 * Queues onto every channel with a matching id and silently drops data when none matches; the
	 * array is stored by reference, so later changes by the caller alter what is sent.
	 */
	public void sendIOCtrlToChannel(int channelId, int type, byte[] data) {
		synchronized (mAVChannels) {
			for (AvChannel avChannel : mAVChannels) {
				if (channelId == avChannel.getChannelId()) {					
					avChannel.ioCtrlQueue.add(type, data);					
				}
			}
		}
	}
	
	/**
	 * Signals all three threads first, then interrupts and joins receive and send, then the start
	 * thread if it is still alive, so no thread uses the AV index when avClientStop runs.
	 */
	public void stop() {
		synchronized (mAVChannels) {			
			for (AvChannel avChannel : mAVChannels) {
				if (avChannel.startDevThread != null) {
					StartDevThread startDev = (StartDevThread) avChannel.startDevThread;
					startDev.stopThread();
				}
				
				if (avChannel.recvIOCtrlThread != null) {
					RecvIOCtrlThread recvIOCtrl = (RecvIOCtrlThread) avChannel.recvIOCtrlThread;
					recvIOCtrl.stopThread();
				}
				
				if (avChannel.sendIOCtrlThread != null) {
					SendIOCtrlThread sendIOCtrl = (SendIOCtrlThread) avChannel.sendIOCtrlThread;
					sendIOCtrl.stopThread();
				}	
				
				if (avChannel.recvIOCtrlThread != null) {
					try {
						avChannel.recvIOCtrlThread.interrupt();
						avChannel.recvIOCtrlThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					avChannel.recvIOCtrlThread = null;
				}
				
				if (avChannel.sendIOCtrlThread != null) {
					try {
						avChannel.sendIOCtrlThread.interrupt();
						avChannel.sendIOCtrlThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					avChannel.sendIOCtrlThread = null;
				}
				
				if (avChannel.startDevThread != null && avChannel.startDevThread.isAlive()) {
					try {
						avChannel.startDevThread.interrupt();
						avChannel.startDevThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				avChannel.startDevThread = null;				
				
				// The queue is emptied and detached after the send thread has been joined.
				avChannel.ioCtrlQueue.clear();
				avChannel.ioCtrlQueue = null;
				
				if (avChannel.getAvIndex() >= 0) {
					AVAPIs.avClientStop(avChannel.getAvIndex());
					Glog.I("IOTCamera", "avClientStop(avIndex = " + avChannel.getAvIndex() + ")");
				}		
			}
		}

		// Clearing the list and avChannel below lets a later startAvChannel build a fresh channel;
		// the notify wakes one thread still waiting on lock.
		mAVChannels.clear();
		
		synchronized (lock) {
			lock.notify();
		}		
		
		avChannel = null;
	}
	
	public void unregisterAVobserver(Abocom_OutletDelegate delegate) {
		delegates.remove(delegate);
	}
}
