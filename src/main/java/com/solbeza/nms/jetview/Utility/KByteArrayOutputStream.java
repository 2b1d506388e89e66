package com.solbeza.nms.jetview.Utility;

import java.io.ByteArrayOutputStream;

public class KByteArrayOutputStream extends ByteArrayOutputStream{

    /**
     * Appends an int to the stream as four bytes, high byte first.
     *
     * @param      v   an <code>int</code> to be written.
     */
    public synchronized void writeInt(int v) 
	{
		// Big-endian: 0x01020304 writes 01 02 03 04.
		super.write((v >>> 24) & 0xFF);
		super.write((v >>> 16) & 0xFF);
		super.write((v >>>  8) & 0xFF);
		super.write((v >>>  0) & 0xFF);
	}
}
