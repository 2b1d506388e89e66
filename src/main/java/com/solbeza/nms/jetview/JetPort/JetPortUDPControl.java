/*
 * Listens on UDP port 603 for address-change replies. For each reply whose MAC is already in the
 * panel's table, it starts a code-50 save command through JetPortTCP for that row and adds a
 * static ARP entry for the new address. The loop ends when the packet count reaches thread_count
 * plus 4 on a matching reply. It also ends at the first receive error once 10 seconds have passed
 * since construction. Errors before then, such as 3-second receive timeouts, just retry.
 */
package com.solbeza.nms.jetview.JetPort;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;

public class JetPortUDPControl implements Runnable, TLVType
{

    JetAllDevicePanel mf;
    private DatagramSocket skt;
    private int thread_type;
	private int thread_count;
	private int timeout;
	/**
	 * Counts every packet received, not only matching replies.
	 */
	private int rcv_count=0;
	private Date now;
	/**
	 * Set at construction, and the 10-second retry window in run is measured from this moment.
	 */
	private Date time = new java.util.Date();
	
    public JetPortUDPControl(JetAllDevicePanel mf, int type, int count, int timeout)
    {
        this.mf = mf;
		thread_type = type;
		thread_count = count ;
		this.timeout = timeout;
        this.time.getTime();
    }

    public void run()
    {
		final char LF = '\n';
		final char CR = '\r';
		
		Runtime rt = Runtime.getRuntime();
        try
        {
            // If port 603 cannot be bound, the thread ends at once.
            skt = new DatagramSocket(603);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }
        while(true)
        {
            byte rcv_buff[] = new byte[1024];
            try
            {
                DatagramPacket rcv_packet = new DatagramPacket(rcv_buff, rcv_buff.length);
                skt.setBroadcast(true);
				skt.setSoTimeout(3000);
               	skt.receive(rcv_packet);
				rcv_count++;
				System.out.println(new StringBuilder("ppp=").append(rcv_packet.getAddress().toString()).toString());
                byte target[] = new byte[rcv_buff.length];
                System.arraycopy(rcv_buff, 0, target, 0, rcv_buff.length);
                // trim removes the zero bytes left in the unused part of the buffer.
                String str_buff = new String(target).trim();
				System.out.println(new StringBuilder("str_buff = ").append(str_buff).toString());
                if (str_buff.indexOf("JETP IP SetR") >=0)
				{
					String resp_mac;
					String resp_ip;
	
					// The MAC follows the first underscore and ends at the next comma, and the
					// address runs from that comma to the end. For example, "_M,A" gives MAC M and
					// address A.
					int pos = str_buff.indexOf("_");
					int pos2 = str_buff.indexOf(",",pos);
					resp_mac = str_buff.substring(pos+1,pos2);
					resp_ip = str_buff.substring(pos2+1,str_buff.length());

					System.out.println(new StringBuilder("rev mac=").append(resp_mac).toString());
					System.out.println(new StringBuilder("rev ip=").append(resp_ip).toString());
					// Returns a negative index for an unknown MAC, in which case the reply is
					// ignored.
					int entry = mf.jAllDeviceTableModel.FindTableIndex(2,resp_mac);
					if(entry >=0)
					{
						System.out.println(new StringBuilder("save to flash : ").append(resp_ip).toString());
					       	 JetPortTCP skt2 = new JetPortTCP(mf,50, resp_ip, resp_mac,600);
						
					       	 if(skt2.skt_connedted)
					       	 {
					       	     // Passes entry so the TCP task updates the right row. The save
					       	     // command ends with two CR LF pairs.
					       	     skt2.setCmdMsg(new StringBuilder("saveconf /ser2net/com2ip.conf").append(CR).append(LF).append(CR).append(LF).toString(),entry);
					       	     Thread tjp = new Thread(skt2);
					       	     tjp.start();

					       	 }	

						try
                                			{
			                                	// Builds a dash-separated MAC from two-character
			                                	// pieces at offsets 0, 3, 6, 9, 12 and 15. For
			                                	// example, AA:BB:CC:DD:EE:FF becomes
			                                	// AA-BB-CC-DD-EE-FF, so resp_mac needs at least 17
			                                	// characters.
			                                	String t = new String(new StringBuilder(String.valueOf(resp_mac.substring(0, 2))).append("-").append(resp_mac.substring(3, 5)).append("-").append(resp_mac.substring(6, 8)).append("-").append(resp_mac.substring(9, 11)).append("-").append(resp_mac.substring(12, 14)).append("-").append(resp_mac.substring(15, 17)).toString());
			        	                        // The address is passed to arp only when it parses
			        	                        // as a dotted IPv4 quad.
			        	                        if (isIPv4Address(resp_ip))
			        	                            rt.exec(new String[] { "arp", "-s", resp_ip, t });
					
                                			} catch(IOException ioe)
                                			{
                                        			ioe.printStackTrace();
                               	 	 		}


					
					}
		
					rcv_packet.setLength(rcv_buff.length);
					for (int i = 0; i < rcv_buff.length; i++) {
            				rcv_buff[i] = 0;
        				}

					// Uses exact equality, checked only for matching replies. With thread_count 3,
					// the loop ends when the seventh packet received is a matching reply.
					if (rcv_count == thread_count+4)
					{
					    skt.close();
                    	System.out.println("JetPort UDP Control skt closed");
						return;
					}
                    else
                        System.out.println("continue...next");
				}
            }
            catch(IOException e)
            {

				now = new Date();
				// Errors within 10 seconds of construction loop back to receive again. The first
				// error after that closes the socket and ends the thread.
				if ( now.getTime() - time.getTime() < 10000)
				{
					continue;
				}
				skt.close();
                e.printStackTrace();            
                return;
				
            }
        }
    }

    /**
     * Accepts exactly four dot-separated parts, each 1 to 3 decimal digits with a value of at most
     * 255. The -1 limit keeps empty parts, so "1.2.3." fails. Leading zeros such as "010" pass.
     */
    private static boolean isIPv4Address(String s)
    {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (String p : parts)
        {
            if (p.length() == 0 || p.length() > 3)
                return false;
            for (int i = 0; i < p.length(); i++)
            {
                char ch = p.charAt(i);
                if (ch < '0' || ch > '9')
                    return false;
            }
            if (Integer.parseInt(p) > 255)
                return false;
        }
        return true;
    }



}
