/*
 * Sends one command string as a single UDP datagram to a given host and port from its own thread,
 * then closes the socket. No reply is read. The socket is created in the constructor and closed by
 * run, so each instance sends once.
 */
package com.solbeza.nms.jetview.JetPort;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class JetPortUDPCmd implements Runnable
{


    String dst_ip;
    int dst_port;
    String cmd;
    DatagramSocket skt;

    public JetPortUDPCmd(String dst_ip, int dst_port, String cmd)
    {
        try
        {
            skt = new DatagramSocket();
        }
        catch(SocketException e)
        {
            e.printStackTrace();
        }
        this.dst_ip = dst_ip;
        this.dst_port = dst_port;
        this.cmd = cmd;
    }

	public void run()
    {
        // getBytes uses the platform's default charset.
        byte cmd_buff[] =cmd.getBytes();
        byte rcv_buff[] =new byte[1024];
        try
        {
            DatagramPacket packet = new DatagramPacket(cmd_buff, cmd_buff.length, InetAddress.getByName(dst_ip), dst_port);
            DatagramPacket rcv_packet = new DatagramPacket(rcv_buff, rcv_buff.length);
            skt.send(packet);
			skt.close();
		}
        catch(IOException e)
        {
            // The socket is closed on failure too, so the local port is freed either way.
            skt.close();
            e.printStackTrace();
        }
    }
}
