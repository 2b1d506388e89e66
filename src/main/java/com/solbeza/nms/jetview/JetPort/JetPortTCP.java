/*
 * Sends one text command to a device over a TCP connection opened in the constructor, then reads a
 * fixed-size reply on its own thread. The command code decides what is read and where the result
 * goes. Code 7 reads a 1460-character discovery answer, takes model, version and subnet at fixed
 * offsets, and adds them to the discovery frame's table. Code 50 reads a 28-character reply to a
 * save request, except for one model name, whose table row is reset without reading. setCmdMsg
 * must be called before the thread starts, because run writes cmdMsg.
 */
package com.solbeza.nms.jetview.JetPort;

import com.solbeza.nms.jetview.DiscoveryFrame;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class JetPortTCP implements Runnable, TLVType
{

    private final char LF = '\n';
    private final char CR = '\r';
    private Socket TCPSocket;
    private String cmdMsg;
    private int index;
    private int cmd;
    private String dev_ip;
    private String dev_mac;
    private JetAllDevicePanel mf;
	private DiscoveryFrame df;
    /**
     * Set only by the panel constructor, and only when the connect succeeds within the 3000 ms
     * timeout.
     */
    boolean skt_connedted;
    String file_name;
	

	/**
	 * A failed connect is only printed, so the socket stays unconnected and run sends nothing.
	 */
	public JetPortTCP(DiscoveryFrame _df,int _cmdTLVType, String dst_ip, String mac, int dst_port){
		skt_connedted=false;
        cmd = _cmdTLVType;
        dev_ip = dst_ip;
        dev_mac = mac;
	    df = _df;	
        try
        {
            TCPSocket = new Socket();
            TCPSocket.connect(new InetSocketAddress(dst_ip, dst_port), 3000);
        }
        catch(IOException e)
        {
            e.toString();
            e.printStackTrace();
        }
				
	}
	

    public JetPortTCP(JetAllDevicePanel jetAllDevicePanel, int _cmdTLVType, String dst_ip, String mac,int dst_port)
    {
        skt_connedted=false;
        mf = jetAllDevicePanel;
        cmd = _cmdTLVType;
        dev_ip = dst_ip;
        dev_mac = mac;
        try
        {
            TCPSocket = new Socket();
             TCPSocket.connect(new InetSocketAddress(dst_ip, dst_port), 3000);
             skt_connedted = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * index is the table row that run updates for code 50.
     */
    public void setCmdMsg(String strData, int index)
    {
        cmdMsg = new String(strData);
        this.index = index;
    }

	public void setCmdMsg(String strData)
	{
		cmdMsg = new String(strData);
	}

	/**
	 * Positions are measured from the first match of the model prefix and of this device's address
	 * in the reply. The model is 15 characters. The version is 4 characters starting 512 past the
	 * model, with "v" added in front. The subnet is 13 characters starting 64 past the address.
	 * For example, a model at 100 takes the version from characters 612 to 615.
	 */
	synchronized boolean parseDiscovery(String msg) throws StringIndexOutOfBoundsException
	{
		int pos_model = msg.indexOf("JetPort");
		int pos_ip = msg.indexOf(dev_ip);

		String model_name = msg.substring(pos_model,pos_model+15).trim();
		String version = new String("v");
		version = version + msg.substring(pos_model+512, pos_model+512+4).trim();

		String subnet = msg.substring(pos_ip+64,pos_ip+77);
		return df.updateTable(model_name,dev_mac,dev_ip,subnet,version,"","",0);
	}

    public void run()
    {
        Thread thisThread = Thread.currentThread();
		try
		{
			// Every read below fails with SocketTimeoutException after 3 seconds of silence,
			// instead of blocking.
			TCPSocket.setSoTimeout(3000);
		}
		catch(SocketException ee)
		{
			ee.printStackTrace();
		}
        if(TCPSocket.isConnected())
            try
            {
                OutputStream o_stream;
                o_stream = TCPSocket.getOutputStream();
                InputStream i_stream;
                i_stream = TCPSocket.getInputStream();
                StringBuffer buff = new StringBuffer();
				
				DataOutputStream out;
				BufferedReader in;

                out = new DataOutputStream(o_stream);
				in = new BufferedReader(new InputStreamReader(i_stream));
				
                out.write(cmdMsg.getBytes());


				switch(cmd)
				{
					case 7:
					{
						int c = 0;
						// Collects the reply one character at a time until 1460 have been read.
						for(int i = 0; i<1460; i++)
	                	{
							c = in.read();
				  	    	buff.append((char) c);
							 
						}
						// The result is published through a static field of the discovery frame.
						boolean added = parseDiscovery(buff.toString());
 						DiscoveryFrame.jetport_added = added;
						break;	
					}
					case 50:
					{
						// For this model name, columns 3 and 4 are recoloured black and the status
						// in column 6 is cleared. Everything is then closed and run returns
						// without reading a reply.
						if (mf.jAllDeviceTableModel.getValueAt(index,1).toString().equals("JetPort5201"))
						{
							mf.jAllDeviceTableModel.setColorAt(Color.BLACK,index,3);
							mf.jAllDeviceTableModel.setColorAt(Color.BLACK,index,4);
							mf.jAllDeviceTable.setValueAt("",index,6);
							out.close();
							o_stream.close();
							in.close();
							i_stream.close();
							TCPSocket.close();
							return;
						}
			 			int c = 0;
 	             		for(int i = 0; i<28;i++)
        		    	{
        	        			c = in.read();
	               		    	buff.append((char) c);
				    	}
				    	String ret = buff.toString();
					System.out.println(new StringBuilder("tcpsocket from").append(TCPSocket.getLocalAddress().toString()).toString());
				    	// The reply is only logged and does not change what happens next.
				    	if (ret.indexOf("OK") > 0)
						System.out.println(new StringBuilder("write to flash OK ,index = ").append(index).toString());
						break;
					}
				
	                default:
					break;
				}
	            out.close();
	            o_stream.close();
	            in.close();
	            i_stream.close();
		    	TCPSocket.close();

				// Only discovery threads remove themselves from the frame's thread list, and only
				// after a run without errors.
				if (cmd == 7) df.thread_vector.removeElement(thisThread);
           	}
            catch(IOException e)
            {
                e.printStackTrace();
                // After an error, the socket is closed if it is still open or the thread was
                // interrupted.
                if(thisThread.isInterrupted() || !TCPSocket.isClosed())
                {
                    try
                    {
                        TCPSocket.close();
                    }
                    catch(IOException ex) { }
                }	
			}
	}
}
