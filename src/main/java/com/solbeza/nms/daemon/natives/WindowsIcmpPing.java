package com.solbeza.nms.daemon.natives;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * JNI wrapper of the native ICMP echo library (resource lib/windowsping.dll) that
 * JetViewProService.loadLibrary loads into the service. It must be loaded before isReachable runs.
 */
public class WindowsIcmpPing {
    private int timeout;

    /**
     * timeout (ms) is used when isReachable is given none.
     */
    public WindowsIcmpPing(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sends one ICMP echo request to the IPv4 address and waits up to timeout ms for its reply.
     */
    public boolean isReachable(String ip, int timeout) throws UnknownHostException, IOException {
        InetAddress address = InetAddress.getByName(ip);
        if (!(address instanceof Inet4Address)) {
            throw new UnknownHostException(ip + " is not an IPv4 address");
        }
        int result = icmpEcho(address.getAddress(), (timeout > 0) ? timeout : this.timeout);
        if (result < 0) {
            throw new IOException("ICMP echo to " + ip + " failed");
        }
        return result == 1;
    }

    /**
     * Returns 1 on an echo reply, 0 on a timeout or unreachable network, -1 on a socket error.
     */
    private native int icmpEcho(byte[] address, int timeout);
}
