/*
 * Holds one type-length-value record: an int type, an int length and a byte array, with helpers
 * that encode strings, bytes, shorts and ints into the array in big-endian form through
 * DataOutputStream and read them back through DataInputStream. Each typed setter replaces the
 * array and sets length to its byte count. setType, setLength and the no-argument constructor
 * leave the fields independent, so length and value can disagree.
 */
package com.solbeza.nms.jetview.TLV;

import com.solbeza.nms.jetview.Utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This class implements the basic data type that can be transfered over network. It
 * contains type, length, and it's value
 *
 */
public class TLV {
	
	private int type;
	private int length;
	private byte[] value;
	
	public TLV() {
	}

	public TLV( int type, int length, byte[] value) throws IOException {
		this.type = type;
		this.length = length;
		// Accepts 0 to 8192 inclusive, and the message shows the length in hex, so 8193 is
		// reported as 2001. The array itself is not compared with length.
		if(length < 0 || length > 8192)
			throw new IOException("Invalid TLV length " + Integer.toHexString(length));
		this.value = value;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		// Length follows the new array, so a null argument throws NullPointerException before
		// either field changes.
		this.length = value.length;
		this.value = value;
	}
	
	public String getValueString(String enc) throws UnsupportedEncodingException {
		return new String( value, enc );
	}
	
	public String getValueString() throws UnsupportedEncodingException {
		return getValueString("us-ascii");
	}
	
	public void setValueString(String value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(value.length());
		DataOutputStream dos = new DataOutputStream(baos);
		// writeBytes keeps only the low byte of each char, so the stored length equals the char
		// count.
		dos.writeBytes(value);
		
		this.length = value.length();
		this.value = baos.toByteArray();
	}
	
	public byte getValueByte() throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(value);
		DataInputStream dis = new DataInputStream(bais);
		return dis.readByte();
	}
	
	public void setValueByte(int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeByte(value);
		
		this.length = 1;
		this.value = baos.toByteArray();
	}
	
	/**
	 * Reads the first two bytes as big-endian; an array shorter than two bytes gives EOFException.
	 */
	public short getValueShort() throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(value);
		DataInputStream dis = new DataInputStream(bais);
		return dis.readShort();
	}
	
	public void setValueShort(int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
		DataOutputStream dos = new DataOutputStream(baos);
		// Only the low 16 bits are written, so 0x12345 is stored as the bytes 23 45.
		dos.writeShort(value);
		
		this.length = 2;
		this.value = baos.toByteArray();
	}
	
	public int getValueInt() throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(value);
		DataInputStream dis = new DataInputStream(bais);
		
		return dis.readInt();
	}	
	
	public void setValueInt(int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(value);
		
		this.length = 4;
		this.value = baos.toByteArray();
	}
	
	/**
	 * Converts TLV object to a readable string
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TLV(");
		sb.append("0x");
		// toHexString drops leading zeros, so type 0x03ea prints as 0x3ea.
		sb.append(Integer.toHexString(type));
		sb.append(", ");
		sb.append(this.length);
		sb.append(", ");
		if(value == null) {
			sb.append("null");
		} else {
			sb.append(Utility.byteArrayToHexString(value));
		}
		sb.append(")");
		return sb.toString();
	}
}
