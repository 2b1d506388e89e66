/*
 * STAND-IN for Windows' tftp.exe (not part of the program), run by stubs/bin/tftp.exe.
 */
package com.solbeza.nms.stubs.bin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Stand-in for Windows' tftp.exe (not part of the program), run by stubs/bin/tftp.exe:
 * "tftp [-i] host GET|PUT source [destination]" through commons-net's TFTPClient. -i is binary
 * mode, otherwise netascii. Success prints the transfer on standard output; a failure prints the
 * reason on standard error and exits with 1.
 */
public class WinTftp {
	public static void main(String[] args) {
		int i = 0;
		int mode = TFTP.ASCII_MODE;
		if (i < args.length && args[i].equalsIgnoreCase("-i")) {
			mode = TFTP.BINARY_MODE;
			i++;
		}
		if (args.length - i < 3 || !(args[i + 1].equalsIgnoreCase("get") || args[i + 1].equalsIgnoreCase("put"))) {
			System.err.println("usage: tftp [-i] host [GET | PUT] source [destination]");
			System.exit(1);
		}
		String host = args[i];
		boolean get = args[i + 1].equalsIgnoreCase("get");
		String source = args[i + 2];
		String dest = (args.length > i + 3) ? args[i + 3] : new File(source).getName();
		TFTPClient tftp = new TFTPClient();
		tftp.setDefaultTimeout(5000);
		tftp.setMaxTimeouts(3);
		long start = System.currentTimeMillis();
		long bytes;
		try {
			tftp.open();
			if (get) {
				FileOutputStream out = new FileOutputStream(dest);
				try {
					bytes = tftp.receiveFile(source, mode, out, host);
				} finally {
					out.close();
				}
			} else {
				File f = new File(source);
				FileInputStream in = new FileInputStream(f);
				try {
					tftp.sendFile(dest, mode, in, host);
				} finally {
					in.close();
				}
				bytes = f.length();
			}
		} catch (IOException e) {
			if (get)
				new File(dest).delete();
			System.err.println("Error on transfer: " + e.getMessage());
			System.exit(1);
			return;
		} finally {
			tftp.close();
		}
		long secs = Math.max(1, (System.currentTimeMillis() - start + 999) / 1000);
		System.out.println("Transfer successful: " + bytes + " bytes in " + secs + " second(s), " + (bytes / secs) + " bytes/s");
	}
}
