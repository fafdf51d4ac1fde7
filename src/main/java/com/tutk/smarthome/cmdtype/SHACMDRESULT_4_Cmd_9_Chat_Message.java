/*
 * Chat-message result: a sequence byte plus a record of message length and bytes, which the
 * constructor creates.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_9_Chat_Message  extends SHACMDRESULT {
	public class SMessage{	
		public int nMessageLen;
		public byte[] pMessage;
	}
	public  byte _9_bySN;
	public SMessage _9_chat_message ;
	public SHACMDRESULT_4_Cmd_9_Chat_Message() {
		_9_chat_message = new SMessage();
	}
}
