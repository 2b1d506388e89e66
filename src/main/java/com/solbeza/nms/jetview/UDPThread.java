/*
 * Runs one UDP command exchange with a device. It sends cmd_buff to dst_addr port 5010 from the
 * socket a constructor bound, then, unless noReceive is set, waits for a reply from target_addr,
 * parses it into a TLV chain and acts on the type of its third TLV. Restore, firmware, bootloader
 * and SFP-check replies are written into status column 6 of the panel's device-table row whose
 * column 2 matches the reported MAC, and several of them also acknowledge the shared command queue
 * and prompt the panel. An IP configuration reply is forwarded to the TLV server, and file-data
 * replies are collected block by block into diagBuffer. The socket is closed when run() ends.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.daemon.TLVServer;
import com.solbeza.nms.jetview.MyTable.MyTable;
import com.solbeza.nms.jetview.MyTable.MyTableModel;
import com.solbeza.nms.jetview.TLV.TLV;
import com.solbeza.nms.jetview.TLV.TLVChain;
import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;
import java.util.Vector;

public class UDPThread implements Runnable, TLVType{

	/**
	 * Destination port for commands; the reply filter in run() connects to port 5010 directly, not
	 * through this field.
	 */
	int udp_port = 5010;
	/**
	 * Bound once in a constructor and used for every send and receive of run(); run() closes it
	 * when it ends, so running the same instance again fails on the closed socket.
	 */
	DatagramSocket UDPskt;	// Use the same socket
	Vector ip_list = new Vector();
	/**
	 * dst_addr is where the command goes, target_addr is the only source whose replies are
	 * accepted, and src_add, when non-null, is the local address the socket binds to.
	 */
	InetAddress dst_addr, src_add, target_addr;
	/**
	 * Receive timeout in milliseconds; 0 means wait forever, so no timeout and no retry can
	 * happen.
	 */
	int timeout;
	byte[] cmd_buff;
	JetAllDevicePanel mf = null;
	TLVServer tlvServ=null;
	/**
	 * Counts consecutive reply timeouts while needAck is set; it is reset to 0 after the third.
	 */
	int resend=0;
	/**
	 * When true, run() sends the command once and stops without waiting for any reply.
	 */
	public boolean noReceive=false;
	boolean needAck=false;
	
	/**
	 * Block index of the last file-data packet accepted; it starts at 0.
	 */
	int last_index=0;
	/**
	 * Address the device had before the IP change; it is passed to the TLV server together with
	 * the new settings.
	 */
	String origIP="";
	
	MyTableModel table_model;
	MyTable dev_table;
	/**
	 * Collects the text payloads of file-data blocks in arrival order.
	 */
	StringBuffer diagBuffer = new StringBuffer();
	/*  need to send
		   1. target
		   2. dst address
		   3. cmd_buff
	 */
	public void run(){
		
		byte[] rcv_buff = new byte[1024];
		String cmd_header="", dev_model="", dev_mac="", dev_ip="", dev_mask="", s="";
		int dev_opmode=0, dhcp_enable=0;
		DatagramPacket send_packet;
		TLVChain newTLVChain = new TLVChain(10);
		TLV tlv;
		// Cleared once file data starts arriving, so later passes only receive and do not re-send
		// the command.
		boolean continuing=true;
		// Each pass normally ends at the break after the try; only the continue statements start
		// another pass: repeated or further file blocks, and timeout retries.
		while (true){
			try{
				if(continuing){
				// Send packet	
					send_packet = new DatagramPacket(cmd_buff, cmd_buff.length, dst_addr, udp_port);
					UDPskt.send(send_packet);
					send_packet.setLength(cmd_buff.length);
				} 
				if(noReceive)
					break;
				
				DatagramPacket packet = new DatagramPacket(rcv_buff, rcv_buff.length);
				UDPskt.setSoTimeout(timeout);
				// Connecting limits receive to datagrams from target_addr port 5010. It also ties
				// later sends to that address, which is why the retry path disconnects first.
				UDPskt.connect(target_addr, 5010);
				UDPskt.receive(packet);
				
				// The chain is rebuilt from the received bytes alone. Its third TLV (index 2)
				// selects the case below, and most cases read the device MAC from index 3.
				newTLVChain=newTLVChain.parseTLVFromByte(rcv_buff, packet.getLength());
				
	            tlv=newTLVChain.get(2);
	            switch(tlv.getType()){
	            // TLVs 3, 4 and 5 carry the MAC, the new IP and the mask; the server is told only
	            // when this instance was built with one.
	            case TLV_IP_CFG_OK:
	            	
		            tlv=newTLVChain.get(3);
	            	s = Utility.getMACString(tlv.getValue());
	            	dev_mac = s;
	            	
	            	tlv=newTLVChain.get(4);
	            	s = Utility.getIPString(tlv.getValue());	
	            	dev_ip = s;
	            	
	            	tlv=newTLVChain.get(5);
	            	s = Utility.getIPString(tlv.getValue());	
	            	dev_mask = s;

					if(tlvServ!=null)
						tlvServ.doUpdateAfterChangeIP(dev_mac.trim(), dev_ip.trim(), origIP, dev_mask.trim());
	            	
					break;
	            case TLV_CFG_FILE_BACKUP_OK:
	            case TLV_CFG_LOAD_DEFAULT:
	            case TLV_REBOOT_ACK:
	            case TLV_SELF_TEST_DONE:
	            case TLV_SELF_TEST_FAILED:
					break;
	            // Marks the matching row's status, acknowledges the queued command with code 1,
	            // then lets the panel send the next queued command and run its ack-check and
	            // reboot handling.
	            case TLV_CFG_FILE_RESTORE_OK:
	            	tlv=newTLVChain.get(3);
	            	s =Utility.getMACString(tlv.getValue());
	            	dev_mac = new String(s);
	            	for(int i=0; i<table_model.getRowCount(); i++){
	            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
	            	    	table_model.setValueAt("restore OK", i, 6);
	            	    	break;
	            		}
	            	}
	            	JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac, 1);
	            	mf.fetchFromCmdQueue();
	    				
	            	mf.doConfigAckCheckHandler(TLV_CFG_FILE_RESTORE_OK);
	    				
	    				mf.doFwAckReboot(0);
	    				break;
	            case TLV_CFG_FILE_RESTORE_FAILED:
	            	tlv=newTLVChain.get(3);
	            	
	            	s = Utility.getMACString(tlv.getValue());	
	            	dev_mac = new String(s);
	            	for(int i=0; i<table_model.getRowCount(); i++){
	            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
	            	    	table_model.setValueAt("restore failed", i, 6);
	            	    	break;
	            		}
	            	}
	            	
	            	mf.doConfigAckCheckHandler(TLV_CFG_FILE_RESTORE_FAILED);
	            	break;
	            case TLV_FW_UPGRADE_OK:
	            	
	            	tlv=newTLVChain.get(3);
					s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            	    	table_model.setValueAt("waiting for reboot", i, 6);
		            	    	break;
		            		}
		            	}
	    				
	    				JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac, 1);
	    				mf.fetchFromCmdQueue();
	    				mf.doFwAckReboot(1);
	    				break;
	            // Failure cases acknowledge the queue with code 2, where success cases use 1.
	            case TLV_FW_UPGRADE_FAILED:

	            	tlv=newTLVChain.get(3);
					s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            	    	table_model.setValueAt("upgrade failed", i, 6);
		            		}
		            	}
	    				

		            	JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac, 2);
		            	mf.fetchFromCmdQueue();
	    				
	    				mf.doFwAckReboot(1);
	    				break;
	            case TLV_BLOADER_UPGRADE_OK:
	            	
	            	tlv=newTLVChain.get(3);
					s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            	    	table_model.setValueAt("waiting for reboot", i, 6);
		            	    	break;
		            		}
		            	}
	    				
	    				JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac, 1);
	    				mf.fetchFromCmdQueue();
	    				mf.doFwAckReboot(1);
	    				break;
	            case TLV_BLOADER_UPGRADE_FAILED:
	
	            	tlv=newTLVChain.get(3);
					s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            	    	table_model.setValueAt("upgrade failed", i, 6);
		            	    	break;
		            		}
		            	}
	    				
	    				
	    				JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac, 2);
	    				mf.fetchFromCmdQueue();
	    				
	    				mf.doFwAckReboot(1);
	    				break;
	            // Spaces in the result become line breaks so each word sits on its own line in a
	            // row made three times taller. The column is widened at 6 pixels per character: a
	            // 21-character result plus the 9-character suffix needs 30*6 = 180 pixels.
	            case TLV_SFP_CHK_OK:
	            	dev_table.showHorScroll(true);
	            	tlv=newTLVChain.get(3);
	            	
	            	s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	
	            	tlv=newTLVChain.get(2);
	            	String SFPOkResult=tlv.getValueString();
	            	SFPOkResult=SFPOkResult.replace(' ','\n');
	            	SFPOkResult+=",SFP OK !";
	            			
	            	// Widen the result column so the whole text fits
	            	if( (dev_table.getColumnWidth(6))<  (SFPOkResult.length()*6) ){
	            		dev_table.setColumnWidth(6 , SFPOkResult.length()*6);
					}
					for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            			table_model.setValueAt(SFPOkResult, i, 6);
		            			 
		            			dev_table.setRowHeight(i,dev_table.getRowHeight()*3);
		            	    	break;
		            		}
		            }	
					 
	            	break;
	            case TLV_SFP_CHK_FAILED:
	
	            	tlv=newTLVChain.get(3);
	            	
	            	s = Utility.getMACString(tlv.getValue());
			    	dev_mac = new String(s);
			    	
	            	tlv=newTLVChain.get(2);
	            	String SFPFailResult=tlv.getValueString();
	            	SFPFailResult=SFPFailResult.replace(' ','\n');
	            	// The horizontal scrollbar is turned on only past 200 pixels, that is from 34
	            	// characters (34*6 = 204).
	            	if((SFPFailResult.length()*6)>200)
	            		dev_table.showHorScroll(true);
	            	if(dev_table.getColumnWidth(6)<(SFPFailResult.length()*6)){
	            		dev_table.setColumnWidth(6 , SFPFailResult.length()*6);
	            	}
					for(int i=0; i<table_model.getRowCount(); i++){
		            		if(table_model.getValueAt(i, 2).toString().trim().equals(dev_mac)){
		            			table_model.setValueAt(SFPFailResult, i, 6);
		            			dev_table.setRowHeight(i,dev_table.getRowHeight()*3);
		            	    	break;
		            		}
    				}	
	            	break;
	            case TLV_SELF_TEST_NOT_SUPPORT:
	            	System.err.println("TLV_SELF_TEST_NOT_SUPPORT");
					break;
	            case TLV_FILE_DOWNLOAD:	   
	            	
	        		System.err.println("TLV_FILE_DOWNLOAD");
	        		
					break;
	            case TLV_FILE_DATA:
	            	
	            	System.err.println("TLV_FILE_DATA");
	            	// File-data packets carry the block index in TLV 0, the MAC in TLV 1 and the
	            	// text in TLV 2.
	            	tlv=newTLVChain.get(0);
	            	
	            	// Same block index again: wait for the next packet
	            	if(tlv.getValueInt()==last_index) {
	            		// Re-enters the loop, re-sending the command while continuing is still
	            		// true. Because last_index starts at 0, a first block with index 0 also
	            		// lands here.
	            		continue;
	            	}
	            		
	            	last_index=tlv.getValueInt();
	            	
	            	tlv=newTLVChain.get(1);
	            	s = Utility.getMACString(tlv.getValue());
	            	
	            	tlv=newTLVChain.get(2);
	            	diagBuffer.append(tlv.getValueString());
	
	            	tlv=newTLVChain.get(0);
	            	
	            	// Index 0 marks the last block: break leaves the switch and the pass then ends
	            	// at the final break. Any other index waits for the next block without
	            	// re-sending.
	            	if(tlv.getValueInt()==0)
	            		break;	
	            	else{
	            		continuing=false;
	            		continue;
	            	}
	            default:
	    			System.err.println("Unknown command ("+tlv.getType()+")"+
	    					" form "+packet.getAddress().toString());
					break;
	            }
				packet.setLength(rcv_buff.length);				

			}
			catch (InterruptedIOException ii){
				
				// With needAck, a timeout re-sends the command (while continuing is still true) at
				// most twice more, so there are three sends before giving up. The disconnect is
				// needed because a connected socket rejects sends to an address other than
				// target_addr.
				if(this.needAck){
					System.out.println("no response, re-send command");
					this.resend++;
					
					if(this.resend>=3){
						System.out.println("scoket receive timeout...");
						resend=0;				
					}
					else{
						if(timeout!=0){
							UDPskt.disconnect();
							continue;
						}
					}
				}				
				ii.printStackTrace();				
			}
			catch (IOException e){
				e.printStackTrace();
				// The socket is closed here and again after the loop; closing an already closed
				// DatagramSocket has no effect.
				UDPskt.close();
			}
			catch (RuntimeException re){
				re.printStackTrace();
			}
			
			break;
		}
		
		// Finish packet received, close UDPskt
		UDPskt.close();
		
	}
	
	/**
	 * Binds the socket right away. With no src it takes any free port; otherwise it tries
	 * 2000+seed, or 3000 to 3499 from the panel's shared random when seed is 0. For example, seed
	 * 7 tries port 2007; if that bind throws an IOException whose text does not begin with
	 * "Address already in use", the next try picks a port from 4000 to 4999 with new Random(2007),
	 * for up to 10000 tries. Any other exception ends the attempts.
	 */
	public UDPThread(int t, InetAddress src, InetAddress dst, byte[] buff, JetAllDevicePanel jetAllDevicePanel,
			 InetAddress target, int seed, boolean need_ack){
		timeout = t;
		target_addr = target;		// Target to receive packet for ...
		src_add = src;
		dst_addr = dst;
		cmd_buff = buff;
		if(jetAllDevicePanel != null){
			mf = jetAllDevicePanel;
			table_model = jetAllDevicePanel.jAllDeviceTableModel;
			dev_table = jetAllDevicePanel.jAllDeviceTable;
		}
		int port = 0, limit = 0, ran_seed = 0;
		this.needAck=need_ack;
		
		do{
			try{
				if(src_add == null)
					UDPskt = new DatagramSocket();
				else{
					if(ran_seed != 0){
						Random ran = new Random(ran_seed);
						port = 4000 + ran.nextInt(1000);
						ran_seed = 0;
					}
					else{
						if(seed != 0)
						port = 2000+seed;
						else
							port = 3000 + JetAllDevicePanel.system_random.nextInt(500);
					}
					UDPskt = new DatagramSocket(port, src_add);
				}
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				if(ioe.toString().indexOf("Address already in use") == 0)
					break;
				else{
					ran_seed = port;
					limit++;
					continue;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			break;
		} while(limit<10000);
	}

	/**
	 * Variant for the TLV server: no panel is attached, so the table fields stay null and the IP
	 * configuration result goes to tServ. The seed is fixed at 100, so the first bind tries port
	 * 2100, with the same retry scheme as the other constructor.
	 */
	public UDPThread(int t, InetAddress src, InetAddress dst, byte[] buff, TLVServer tServ, 
			 InetAddress target, String oldIP, boolean need_ack){
		timeout = t;
		target_addr = target;		// Target to receive packet for ...
		src_add = src;
		dst_addr = dst;
		cmd_buff = buff;
		mf = null;
		table_model = null;
		dev_table = null;
		
		tlvServ=tServ;
		origIP=oldIP;
		
		int port = 0, limit = 0, ran_seed = 0, seed=100;
		this.needAck=need_ack;
		
		do{
			try{
				if(src_add == null)
					UDPskt = new DatagramSocket();
				else{
					if(ran_seed != 0){
						Random ran = new Random(ran_seed);
						port = 4000 + ran.nextInt(1000);
						ran_seed = 0;
					}
					else{
						if(seed != 0)
						port = 2000+seed;
						else
							port = 3000 + JetAllDevicePanel.system_random.nextInt(500);
					}
					UDPskt = new DatagramSocket(port, src_add);
				}
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				if(ioe.toString().indexOf("Address already in use") == 0)
					break;
				else{
					ran_seed = port;
					limit++;
					continue;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			break;
		} while(limit<10000);
	}
}
