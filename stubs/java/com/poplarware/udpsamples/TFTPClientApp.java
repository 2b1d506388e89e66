/*
 * STAND-IN for a third-party TFTP client sample that is not available: a small replacement with
 * the members jetview/TFTPThread calls. The transfers are handed on, in binary mode, to
 * commons-net's org.apache.commons.net.tftp.TFTPClient.
 */
package com.poplarware.udpsamples;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

public class TFTPClientApp {
    private String host;
    private int port;
    private String remoteFilename;

    /** The owner component is accepted for the caller's form; transfers do not use it. */
    public TFTPClientApp(Component owner, String host, int port, String remoteFilename) {
        this(host, port, remoteFilename);
    }

    public TFTPClientApp(String host, int port, String remoteFilename) {
        this.host = host;
        this.port = port;
        this.remoteFilename = remoteFilename;
    }

    /**
     * Puts the stream to the remote file; the stream is left open.
     * @return 0 on success, -1 on failure
     */
    public int sendBinaryFile(InputStream in, long length) {
        TFTPClient client = new TFTPClient();
        try {
            client.open();
            client.sendFile(remoteFilename, TFTP.BINARY_MODE, in, host, port);
            System.out.println("TFTP put " + remoteFilename + " to " + host + ": " + client.getTotalBytesSent() + "/" + length + " bytes");
            return 0;
        } catch (IOException e) {
            System.err.println("TFTP put " + remoteFilename + " to " + host + " failed: " + e.getMessage());
            return -1;
        } finally {
            client.close();
        }
    }

    /**
     * Gets the remote file into out, then closes out.
     * @return 0 on success, -1 on failure
     */
    public int receiveFileAndSave(OutputStream out) {
        TFTPClient client = new TFTPClient();
        try {
            client.open();
            client.receiveFile(remoteFilename, TFTP.BINARY_MODE, out, host, port);
            return 0;
        } catch (IOException e) {
            System.err.println("TFTP get " + remoteFilename + " from " + host + " failed: " + e.getMessage());
            return -1;
        } finally {
            client.close();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
