/*
 * Static helpers that convert IPv4, MAC and IPv6 addresses between text and byte or int arrays,
 * render bytes as hex, and check or mask IPv4 addresses. The text parsers walk the string with
 * indexOf on the separator, so a missing separator surfaces as StringIndexOutOfBoundsException.
 * ipApplyNetmask chains netStringToByte and getIPString.
 */
package com.solbeza.nms.jetview.Utility;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class Utility {

	/**
	 * Returns the difference at the first octet that differs, or 0 if all four match, so the sign
	 * orders addresses: {10,0,0,5} against {10,0,1,1} gives 0 - 1 = -1. Both arrays need at least
	 * 4 entries.
	 */
	public static int ipCompare(int[] a, int[] b)
	{
		int ret=0;
		for(int i=0;i<4;i++)
		{
			ret=a[i]-b[i];
			if(ret!=0) return ret;
		}
		return ret;
	}

    public static String byteArrayGetName(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        int i, j;
        int start = 0;
        
        // A leading zero byte is dropped, and index 0 is never zero-padded: {0x05, 0x1a} gives
        // "JetNet51a", while {0x00, 0x1a, 0x05} gives "JetNet1a05". An empty array throws here.
        if((b[0]&0xff)==0x00) start=1;
        for (i = start; i < b.length; i++) {
            j = b[i] & 0xff;
            if (j < 0x10 && i > 0) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(j));
        }
   
        sb.insert(0, "JetNet");
        return sb.toString();
    }

    /**
     * Gives two lowercase hex digits per byte with no separators; {0x0a, 0xff} gives "0aff".
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        int i, j;

        for (i = 0; i < b.length; i++) {
            j = b[i] & 0xff;
            if (j < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(j));
        }
        return sb.toString();
    }
    
    public static byte[] netStringToByte(String ip_string) {
        byte[] ip = new byte[4];
        int[] ip_i = new int[4];
        int s = 0, e = 0;

        ip[0] = 0;
        ip[1] = 0;
        ip[2] = 0;
        ip[3] = 0;
        if (ip_string == null) {
            return ip;
        }
        // The bytes are assigned only after all four parts parse, so a null input or a missing dot
        // returns 0.0.0.0. A non-numeric part throws NumberFormatException, which is not caught
        // here. Values above 255 wrap through the byte cast, so 256 becomes 0.
        try {
            s = ip_string.indexOf(".");
            ip_i[0] = Integer.parseInt(ip_string.substring(0, s));
            e = s + 1;
            s = ip_string.indexOf(".", e);
            ip_i[1] = Integer.parseInt(ip_string.substring(e, s));
            e = s + 1;
            s = ip_string.indexOf(".", e);
            ip_i[2] = Integer.parseInt(ip_string.substring(e, s));
            ip_i[3] = Integer.parseInt(ip_string.substring(s + 1, ip_string.length()).trim());

            ip[0] = (byte) ip_i[0];
            ip[1] = (byte) ip_i[1];
            ip[2] = (byte) ip_i[2];
            ip[3] = (byte) ip_i[3];

            return ip;
        } catch (StringIndexOutOfBoundsException eee) {
            return ip;
        }
    }

    public static int[] netStringToInt(String ip_string) {
        int[] ip = new int[4];
        int s = 0, e = 0;

        ip[0] = 0;
        ip[1] = 0;
        ip[2] = 0;
        ip[3] = 0;

        // Unlike netStringToByte, parts are stored as they parse, so "10.1" returns {10, 0, 0, 0}
        // when the second indexOf gives -1. Null input throws NullPointerException, and values are
        // not range-checked.
        try {
            s = ip_string.indexOf(".");
            ip[0] = Integer.parseInt(ip_string.substring(0, s));
            e = s + 1;
            s = ip_string.indexOf(".", e);
            ip[1] = Integer.parseInt(ip_string.substring(e, s));
            e = s + 1;
            s = ip_string.indexOf(".", e);
            ip[2] = Integer.parseInt(ip_string.substring(e, s));
            ip[3] = Integer.parseInt(ip_string.substring(s + 1, ip_string.length()).trim());
            return ip;
        } catch (StringIndexOutOfBoundsException eee) {
            return ip;
        }
    }

    /**
     * Expects six colon-separated hex parts, the last one trimmed; fewer colons or non-hex text
     * throw, since nothing is caught here.
     */
    public static byte[] macStringToByte(String mac_string) {
        byte[] mac = new byte[6];
        int[] mac_i = new int[6];
        int s = 0, e = 0;

        s = mac_string.indexOf(":");
        mac_i[0] = Integer.parseInt(mac_string.substring(0, s), 16);
        mac[0] = (byte) mac_i[0];
        for (int i = 1; i < 5; i++) {
            e = s + 1;
            s = mac_string.indexOf(":", e);
            mac_i[i] = Integer.parseInt(mac_string.substring(e, s), 16);
            mac[i] = (byte) mac_i[i];
        }
        mac_i[5] = Integer.parseInt(mac_string.substring(s + 1, mac_string.length()).trim(), 16);
        mac[5] = (byte) mac_i[5];
        return mac;
    }

    // ---------------------------------------------
    // copyMacFromBuffer
    // ---------------------------------------------
    public static byte[] copyMacFromBuffer(byte[] buffer) {

        byte[] mac = new byte[6];
        // Reads bytes 6 to 11, the position where CommanderMsg places the destination MAC; the
        // buffer needs at least 12 bytes.
        System.arraycopy(buffer, 6, mac, 0, 6);
        return mac;
    }

    // ---------------------------------------------
    // readBytes
    // ---------------------------------------------
    public static byte[] readBytes(DataInputStream value, int length)
            throws IOException {
        byte[] b = new byte[length];
        // readFully blocks until length bytes arrive and throws EOFException if the stream ends
        // first.
        value.readFully(b);
        return b;
    }

    // =============================================================================
    // Function : getIPString
    // =============================================================================
    public static String getIPString(byte[] buf) {
        StringBuffer b2 = new StringBuffer(18);
        for (int i = 0; i < 4; i++) {
            Byte bb = new Byte(buf[i]);
            int ii = bb.intValue();
            // Adds 256 to negative bytes to get 0-255, so byte -64 prints as 192.
            if (ii < 0) {
                ii = ii + 256;
            }
            String s2 = Integer.toString(ii);
            b2.append(s2);
            if (i != 3) {
                b2.append('.');
            }
        }
        String ip_string = new String(b2);
        return ip_string.trim();
    }

    // =============================================================================
    // Function : getMACString
    // =============================================================================
    public static String getMACString(byte[] buf) {
        StringBuffer b2 = new StringBuffer(18);
        for (int i = 0; i < 6; i++) {
            Byte bb = new Byte(buf[i]);
            int ii = bb.intValue();
            if (ii < 0) {
                ii = ii + 256;
            }
            // Each byte becomes two uppercase hex digits joined by colons, so {0x0a, 0xff, ...}
            // starts "0A:FF".
            if (ii <= 0x0f) {
                b2.append('0');
            }
            String s2 = Integer.toHexString(ii);
            b2.append(s2.toUpperCase());
            if (i != 5) {
                b2.append(':');
            }
        }
        String mac_string = new String(b2);
        return mac_string.trim();

    }
    
    public static String getIPV6String(byte[] buf) 
    {
        StringBuffer b2 = new StringBuffer(40);
        for (int i = 0; i < 16; i++) 
        {
            Byte bb = new Byte(buf[i]);
            int ii = bb.intValue();
            if (ii < 0) 
            {
                ii = ii + 256;
            }
            if (ii <= 0x0f) 
            {
                b2.append('0');
            }
            String s2 = Integer.toHexString(ii);
            b2.append(s2);
            // A colon follows each odd index except 15, giving eight groups of four lowercase hex
            // digits with no zero compression.
            if ((i % 2) == 1 && (i != 15))
            {
            	b2.append(':');
            }
            	
        }
        return new String(b2);
    }

    /**
     * Needs exactly four dot-separated parts in 0-255; an empty part, as in "1..2.3.4" or
     * "1.2.3.4.", fails. Any parse error or null input prints a stack trace and returns false.
     */
    public static boolean checkIPAddrFormat(String addr) 
    {
    	try 
    	{
    		if (addr.indexOf("..") >= 0 || addr.startsWith(".") || addr.endsWith(".")) return false;
    		StringTokenizer st = new StringTokenizer(addr, ".");
    		if (st.countTokens() != 4) 
    		{
    			return false;
    		}
    		
    		int octet;
    		for (int i = 0; i < 4; i++)
    		{
    			octet = Integer.parseInt(st.nextToken().trim());
    			if (octet < 0 || octet > 255)
    			{
    				return false;
    			}
    		}
    		return true;
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    		return false;
    	}
    }
    
    public static String ipApplyNetmask(String addr, String mask)
    {
    	byte[] subAddr = netStringToByte(addr);
    	byte[] subMask = netStringToByte(mask);
    	byte[] ipSubAddr = new byte[4];
    	for (int i=0; i<4; i++)
    	{
    		ipSubAddr[i] = (byte)(subMask[i] & subAddr[i]);
    	}
    	
    	return getIPString(ipSubAddr);
    }
    
}
