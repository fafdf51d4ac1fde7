/*
 * Device record passed to LanSearchResultObserver. valueOf fills it from a fixed-width
 * little-endian byte layout, and reset and the no-arg constructor give empty defaults. The
 * Parcelable methods copy all twelve fields to and from a Parcel in one shared order. Text fields
 * are decoded as UTF-8 from fixed slices, and numbers are assembled byte by byte.
 */
package com.tutk.smarthome.cmdtype;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.smarthome.dev.ClassCode;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SIOTCDEVINFO implements Parcelable{

	public String uid;
	public boolean bAlreadyInDevList;
	public short port;
	public String ip;
	public String dev_product_name;
	public ClassCode dev_class_code;

	public String dev_password;
	public String dev_oldpassword;
	public String dev_newpassword;
	public short dev_pass_response;
	public short dev_change_pass_response;
	public int dev_new_set_wifi_response;

	// --- Impl Parcelable
	private SIOTCDEVINFO(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them. Reordering either side
		// shifts every later field, for example reading a password into ip.
		uid = in.readString();
		ip = in.readString();
		// Port travels as an int and is narrowed back to short; values written from a short
		// round-trip unchanged.
		port = (short)in.readInt();
		dev_class_code = ClassCode.map((short)in.readInt());
		dev_product_name = in.readString();
		dev_password = in.readString();
		dev_pass_response = (short)in.readInt();
		dev_oldpassword = in.readString();
		dev_newpassword = in.readString();
		dev_change_pass_response = (short)in.readInt();
		dev_new_set_wifi_response = in.readInt();
		// readBooleanArray needs a preallocated array of the written length, hence the
		// single-element wrapper matching writeToParcel.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		bAlreadyInDevList = b[0];
	}
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uid);
		out.writeString(ip);
		out.writeInt(port);
		// reset sets UNKNOWN, so this is non-null after default construction; a null class code
		// would throw NullPointerException here.
		out.writeInt(dev_class_code.getValue());
		out.writeString(dev_product_name);
		out.writeString(dev_password);
		out.writeInt(dev_pass_response);
		out.writeString(dev_oldpassword);
		out.writeString(dev_newpassword);
		out.writeInt(dev_change_pass_response);
		out.writeInt(dev_new_set_wifi_response);
		boolean[] b = new boolean[1];
		b[0] = bAlreadyInDevList;
		out.writeBooleanArray(b);
	}
	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SIOTCDEVINFO> CREATOR
			= new Parcelable.Creator<SIOTCDEVINFO>() {
		@Override
		public SIOTCDEVINFO createFromParcel(Parcel in) {
			return new SIOTCDEVINFO(in);
		}

		@Override
		public SIOTCDEVINFO[] newArray(int size) {
			return new SIOTCDEVINFO[size];
		}
	};
	public SIOTCDEVINFO () {
		// Fills every field so no string or class code starts null.
		reset();
	}
	public void reset() {
		uid = "";
		ip = "";
		port = 0;
		dev_class_code = ClassCode.UNKNOWN;
		dev_product_name = "";
		bAlreadyInDevList = false;
		dev_password = "";
		dev_pass_response = -1;
		dev_oldpassword = "";
		dev_newpassword = "";
		dev_change_pass_response = 0;
		dev_new_set_wifi_response = 0;
	}

	public int sizeInBytes() {
		// Fixed widths of uid 24, ip 16, port 2, class code 2, product name 128 and the 4-byte
		// flag: 176 in all.
		return 24 + 16 + 2 + 2 + 128 + 4;
	}

	public void valueOf(byte[] bytes, int offset, int length)
	{
		// Reads from offset onward in fixed slices: 24, 16, 2, 2, 128, 4, 32, 2, 32, 32, 1 and 1
		// bytes, 276 in all. A shorter array throws ArrayIndexOutOfBoundsException from arraycopy
		// or the index reads. Each string keeps its whole slice, so padding bytes become NUL
		// characters at its end.
		try {
			byte[] uidBytes = new byte[24];
			System.arraycopy(bytes, offset, uidBytes, 0, uidBytes.length);
			uid = new String(uidBytes, "UTF-8");
			offset += uidBytes.length;

			byte[] ipBytes = new byte[16];
			System.arraycopy(bytes, offset, ipBytes, 0, ipBytes.length);
			ip = new String(ipBytes, "UTF-8");
			offset += ipBytes.length;

			// uint16 port
			port = (short)(((0xff & bytes[offset])           |
					(0xff & bytes[offset + 1]) << 8) & 0xFFFF);
			offset += 2;

			// uint16 dev_class_code
			dev_class_code = ClassCode.map((short)(((0xff & bytes[offset])            |
					(0xff & bytes[offset + 1]) << 8) & 0xFFFF));
			offset += 2;

			byte[] productNameBytes = new byte[128];
			System.arraycopy(bytes, offset, productNameBytes, 0, productNameBytes.length);
			dev_product_name = new String(productNameBytes, "UTF-8");
			offset += productNameBytes.length;

			// uint32 bAlreadyInDevList
			byte[] alreadyInDevListBytes = new byte[4];
			System.arraycopy(bytes, offset, alreadyInDevListBytes, 0, alreadyInDevListBytes.length);
			// Any nonzero little-endian int counts as true, for example bytes 01 00 00 00.
			bAlreadyInDevList = ByteBuffer.wrap(alreadyInDevListBytes)
					.order(ByteOrder.LITTLE_ENDIAN).getInt() != 0;
			offset += alreadyInDevListBytes.length;

			byte[] devPasswordBytes = new byte[32];
			System.arraycopy(bytes, offset, devPasswordBytes, 0, devPasswordBytes.length);
			dev_password = new String(devPasswordBytes, "UTF-8");
			offset += devPasswordBytes.length;

			// uint16 dev_pass_response
			dev_pass_response = (short)((bytes[offset] & 0xFF) & 0xFFFF);
			offset += 2;

			byte[] devOldpasswordBytes = new byte[32];
			System.arraycopy(bytes, offset, devOldpasswordBytes, 0, devOldpasswordBytes.length);
			dev_oldpassword = new String(devOldpasswordBytes, "UTF-8");
			offset += devOldpasswordBytes.length;

			byte[] devNewpasswordBytes = new byte[32];
			System.arraycopy(bytes, offset, devNewpasswordBytes, 0, devNewpasswordBytes.length);
			dev_newpassword = new String(devNewpasswordBytes, "UTF-8");
			offset += devNewpasswordBytes.length;

			// one byte dev_change_pass_response
			dev_change_pass_response = (short)((bytes[offset] & 0xFF) & 0xFFFF);
			offset += 1;

			// one byte dev_new_set_wifi_response
			dev_new_set_wifi_response = (bytes[offset] & 0xFF);
			offset += 1;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
