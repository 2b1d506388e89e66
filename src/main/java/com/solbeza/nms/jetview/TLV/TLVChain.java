package com.solbeza.nms.jetview.TLV;

import com.solbeza.nms.jetview.Utility.KByteArrayOutputStream;
import com.solbeza.nms.jetview.Utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class keeps track a list of TLV objects. It provide
 * user friendly way to parse, create, append TLV from/to TLVChain
 * into/from byte[], KByteArrayOutputStream.
 * 
 */
public class TLVChain extends ArrayList<TLV> {

	public TLVChain() {
		// 10 is only the starting capacity. The chain grows as entries are added.
		super(10);
	}
	
	public TLVChain(int size) {
		super(size);
	}

	/**
	 * Parses TLV data into a new TLVChain object
	 * 
	 * @param data_chain TLV data in byte[]
	 * @param length TLV data length in byte[]
	 * @return TLVChain TLVChain created
	 */
    public TLVChain parseTLVFromByte (byte[] data_chain, int length ) {
    	TLVChain newTLVChain = new TLVChain(10);
    	
		// If reading fails, the stack trace is printed and the empty chain from above is returned,
		// so entries read before the failure are dropped. A zero length still returns null.
		try {
			newTLVChain = newTLVChain.readTLVChain(data_chain, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return newTLVChain;

    }
    
    /**
     * Adds a String into TLV chain
     * 
     * @param type TLV type
     * @param value string to be added to TLV data
     * @throws IOException
     */
	public void addString(int type, String value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(value.length());
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeBytes(value);
		// Strings over 8192 chars make the TLV constructor throw IOException.
		addTLV(new TLV(type, value.length(), baos.toByteArray()));
	}

	/**
	 * Adds a null into TLV chain
	 * 
	 * @param type TLV type
	 * @throws IOException
	 */
	public void addNull(int type) throws IOException {
		// The value stays null, so the getValue* readers of TLV throw NullPointerException for
		// this entry.
		this.addTLV(new TLV(type, 0, null));
	} 
	
	/**
	 * Adds a byte into TLV chain
	 * 
	 * @param type TLV type
	 * @throws IOException
	 */
	public void addByte(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
		DataOutputStream dos = new DataOutputStream(baos);
		// Only the low eight bits are kept, so 0x1FF becomes 0xFF.
		dos.writeByte(value);
		this.addTLV(new TLV(type, 1, baos.toByteArray()));
	}
	
	/**
	 * Adds a byte array into TLV chain
	 * 
	 * @param type TLV type
	 * @param value byte array object to be added into TLV data
	 * @throws IOException
	 */	
	public void addBytes(int type, byte[] value) throws IOException {
		// The array is stored as given, not copied, so later changes to it show in the chain.
		this.addTLV(new TLV(type, value.length, value));
	}
	
	/**
	 * Adds a short value into TLV chain
	 * 
	 * @param type TLV type
	 * @param value short integer object to be added into TLV data
	 * @throws IOException
	 */	
	public void addShort(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(value);
		this.addTLV(new TLV(type, 2, baos.toByteArray()));
	}
	
	/**
	 * Adds an integer value into TLV chain
	 * 
	 * @param type TLV type
	 * @param value integer object to be added into TLV data
	 * @throws IOException
	 */	
	public void addInt(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(value);
		this.addTLV(new TLV(type, 4, baos.toByteArray()));
	}
	
	/**
	 * Adds TLV object into TLV chain
	 * 
	 * @param tlv TLV object to be added
	 */
	public void addTLV( TLV tlv ) {
		add(tlv);
	}
	
	/**
	 * Gets the TLV data length
	 * 
	 * @return total length of TLV
	 */
	public int length() {
		// 4 = TLV's type field, 4 = TLV's length field
		int length = 0;
		
		int size = size();
		
		for (int i = 0; i < size; i++) {
	        TLV tlv = get(i);
	        // Sums the recorded length fields, which can differ from the array sizes after
	        // setLength.
	        length += tlv.getLength();
	    }
		return length + 8*size;
	}
	
	/**
	 * Gets total number of TLV object in this TLVChain
	 * 
	 * @return total number of TLV
	 */		
	public int size() {
		return super.size();
	}
	
	/**
	 * n counts matches of type from 1, so n = 2 returns the second such TLV. n <= 0 or too few
	 * matches gives null.
	 */
	public TLV getTLV( int type, int n) {
		
		int count = 0;
		
		int size = size();
		
		for (int i = 0; i < size; i++) {
	        TLV tlv = get(i); 
	
	        if (tlv.getType() == type) {
	        		if (++count == n) {
	        			return tlv;
	        		}
	        }
	    }
		
		return null;
	}
	
	/**
	 * Removes a TLV object from TLVChain
	 * 
	 * @param type TLV type
	 * @param n position of TLV
	 */
	public void removeTLV(int type, int n) {
		TLV tlv = getTLV(type, n);
		
		// TLV does not override equals, so remove drops the very instance found, not another TLV
		// with the same content.
		if (tlv != null) 
			remove(tlv);
	}
	
	/**
	 * Creates a TLVChain object by TLV data
	 * 
	 * @param value byte array data containing TLVChain data 
	 * @param length byte array data length containing TLVChain data
	 * @return TLVChain tlv chain created
	 */
	public TLVChain readTLVChain( byte[] value, int length ) throws IOException {
		
		// An empty input gives null, not an empty chain, so callers must check for null.
		if (length == 0) return null;
		
		TLVChain tlvchain = new TLVChain(10);
		
		ByteArrayInputStream bais = new ByteArrayInputStream( value );
		DataInputStream dis = new DataInputStream(bais);
		
		// Each entry is an 8-byte header (type and length as ints) plus len value bytes. One entry
		// with a 6-byte value moves i from 0 to 14 and ends the loop.
		for ( int i = 0; i < length; ) {
			// A header cut short makes readInt throw EOFException.
			int type= dis.readInt();
			int len = dis.readInt();
			
			// null can be TLV without value field, so validate len in here
			if ( len < 0 || len > length )
				return tlvchain;
			else if ( len  > 0 ) {
				i += 8;
				i += len;
			} else {
				i += 8;
			}			
			byte[] retValue = Utility.readBytes(dis, len);
			tlvchain.addTLV(new TLV(type, len, retValue ));			
		}
		
		return tlvchain;
	}
	
	/**
	 * Converts a TLVChain object data into KByteArrayOutputStream
	 * 
	 * @param data container
	 * @param tlvchain object to be transferred to KByteArrayOutputStream
	 */
	public void writeTLVChain( KByteArrayOutputStream data, TLVChain tlvchain ) throws IOException {
		int size = tlvchain.size();
		for ( int i=0; i<size; i++) {
			TLV tlv = tlvchain.get(i);
			data.writeInt(tlv.getType());
			data.writeInt(tlv.getLength());
			// Zero-length entries, including addNull ones, get only the header. The whole value
			// array is written, so its size must match the recorded length or a reader loses its
			// place.
			if (tlv.getLength() > 0 )
				data.write(tlv.getValue());
			
			
		}
	}
	
	public Object clone() {
		// Value arrays are copied, so changing the clone's bytes leaves this chain untouched.
		TLVChain tlvchain = new TLVChain(size());
		
		Iterator i = iterator();
		while( i.hasNext() ) {
			TLV tlv = (TLV)i.next();
			TLV tlv2 = new TLV();
			tlv2.setType(tlv.getType());
			tlv2.setLength(tlv.getLength());
			
			byte[] b = tlv.getValue();
			if (b != null) {
				// setValue resets the length to the copied array's size, so only entries without
				// an array keep the length copied above.
				tlv2.setValue(new byte[ b.length ]);			
				System.arraycopy( b, 0, tlv2.getValue(), 0, b.length );
			}
			tlvchain.addTLV(tlv2);
		}
		return tlvchain;
	}
	
	/**
	 * Compares two TLVChain objects
	 * 
	 * @return 	true if the two objects have the same total TLV data length and the same string form
	 */
	public boolean equals( Object obj ) {
		// The totals from length() and the string forms are compared. A null or non-TLVChain
		// argument gives false.
		if (!(obj instanceof TLVChain))
			return false;
		TLVChain tlvchain = (TLVChain)obj;
		if (!toString().equals(tlvchain.toString()))
			return false;
		
		int length1 = length();
		int length2 = tlvchain.length();
		
		if (length1 != length2)
			return false;
		else
			return true;
	}
	
	/**
	 * Gets the hash code of the string form of this TLVChain object
	 * 
	 * @return the hash code value of the TLVChain string
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	/**
	 * Converts TLVChain object to a readable string
	 * 
	 * @return a readable string of TLVChain object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator i = iterator();
		if (!i.hasNext())
			sb.append("no TLV's present");
		else {
			for (;;) {
				TLV tlv = (TLV)i.next();
				sb.append(tlv.toString());
				if (i.hasNext())
					sb.append(", ");
				else
					return sb.toString();
			}
		}
		return sb.toString();
	}
}
