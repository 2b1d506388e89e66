/*
 * One Runnable transfer with a JetNet 4508 device over UDP port 1638. It first logs in, then
 * either downloads a configuration backup, uploads a configuration and commits it to flash, or
 * uploads firmware. All steps share the DatagramSocket that login opens and run closes in its
 * finally block. Messages are built by CommanderMsg, and each request waits for a reply before
 * continuing. Failures are written to column 6 of the panel's table. A firmware upload reports its
 * outcome to the shared command queue itself.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.CommanderMsg;
import com.solbeza.nms.jetview.Utility.Utility;
import com.solbeza.nms.map.JetAllDevicePanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class JN4508FileTransfer implements Runnable, TLVType
{
    int cmd; // TLV command: 21 download, 24 configuration upload, 31 firmware upload
    File f;
    String ip;
    byte[] mac;
    String username;
    String password;
    JetAllDevicePanel mf;
    /**
     * Table row whose column 6 this transfer writes its status into.
     */
    int array_index;
    static final int port = 1638;
    /**
     * Created by login and reused by every later step, so login must succeed first.
     */
    DatagramSocket dsocket;
	
    public JN4508FileTransfer(JetAllDevicePanel jetPanel, int idx, int tlvCmd,byte[] macaddr, String dest, File fd, 
                                  String id, String pw) {
        this.cmd = tlvCmd;
        this.mac = macaddr;
        this.f = fd;
        this.ip = dest;
        this.username = id;
        this.password = pw;
        mf = jetPanel;
        array_index = idx;

    }
	
    @Override
    public void run() {
        try {
        if (!login()) {
            mf.jAllDeviceTable.setValueAt("failed",array_index,6);
            return;
        }
        if (cmd == TLV_CFG_FILE_BACKUP) {
            if (!fileDownload()) {
                mf.jAllDeviceTable.setValueAt("failed",array_index,6);
            }
        }else if (cmd == TLV_CFG_FILE_RESTORE || cmd == TLV_FW_UPGRADE) {
            if(cmd == TLV_CFG_FILE_RESTORE){
                if (!fileUpload(false)) {
                    mf.jAllDeviceTable.setValueAt("failed",array_index,6);
                    return;
                }
                if (!commitToFlash()) {
                    mf.jAllDeviceTable.setValueAt("Commit to flash failed",array_index,6);
                }
                return;
            } else {    // firmware upload
                // The result is not checked here, because fileUpload acknowledges firmware results
                // on the command queue itself.
                fileUpload(true);
            }



        } else {
            System.err.println("Error! unsupported command");
        }
        } finally {
            if (dsocket != null) {
                dsocket.close();
            }
        }
    }
	
    private boolean login()
    {
        try {
            CommanderMsg msg = new CommanderMsg();
            byte[] auth = msg.genAuthMsg(mac, username, password);
                    
            InetAddress address = InetAddress.getByName("255.255.255.255");

            dsocket = new DatagramSocket();
            dsocket.setSoTimeout(1000);
            DatagramPacket to_packet = new DatagramPacket(auth,auth.length,address,port);
            dsocket.send(to_packet);
            Thread.sleep(10);
            to_packet.setLength(auth.length);

            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
            dsocket.receive(packet);
            byte[] received = packet.getData();
            if (received[3] != 0x00) {
                return false;
            }
                    
            return true;
        }catch(SocketTimeoutException soe) {
            soe.printStackTrace();
        }catch(Exception e){
            System.err.println(e);
        }
		
        return false;

    }
	
    /**
     * Sends the commit message directly to the device IP and waits up to 10 s. Like login, it
     * succeeds only when byte 3 of the reply is 0.
     */
    private boolean commitToFlash()
    {
        try {
            CommanderMsg msg = new CommanderMsg();
            byte[] commit = msg.genCommit2FlashMsg(mac);
            InetAddress address = InetAddress.getByName(ip);
            dsocket.setSoTimeout(10000);
            DatagramPacket to_packet = new DatagramPacket(commit,commit.length,address,port);
            dsocket.send(to_packet);
            Thread.sleep(10);
            to_packet.setLength(commit.length);
            
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            dsocket.receive(packet);
            byte[] received = packet.getData();
            if(received[3] != 0x00){
                return false;
            }
                    
            return true;
        } catch(SocketTimeoutException soe) {
            System.err.println(soe);
        } catch(Exception e){
            System.err.println(e);
        }
		
        return false;
    }

    /**
     * Requests 80 blocks, putting the block index in byte 13. From each reply it writes the 512
     * bytes starting at offset 14, whatever the reply length, so the file is always 80 × 512 =
     * 40960 bytes. On error the stream is closed and false returned, and the partial file stays.
     */
    private boolean fileDownload()
    {
        FileOutputStream to = null;
        try {
            to = new FileOutputStream(f);

            int bytes_read = 0; //File Bytes read so far
            int index = 0; //block index of file transfer
            InetAddress address = InetAddress.getByName(ip);
            CommanderMsg cmd = new CommanderMsg();
            byte[] message = cmd.genFileDownloadMsg(mac);
            do {
                message[13] = (byte)(index);
                index++;
                DatagramPacket to_packet = new DatagramPacket(message,message.length,address,port);
                dsocket.send(to_packet);
                Thread.sleep(10);
                to_packet.setLength(message.length);

                // receive Response
                byte[] buffer = new byte[2048];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dsocket.receive(packet);
                to.write(packet.getData(), 14, 512);
                packet.setLength(buffer.length);

            }while(index<80);
            if (to != null){    
                try{
                    to.flush();
                    to.close();
	
                } catch (IOException ioe){
                    ioe.printStackTrace();
                }
            } // end of if
        } catch(Exception e){
            System.err.println(e);
            if (to != null) {
                try {
                    to.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return false;
        }
		
        return true;
    }

    /**
     * A missing file or a directory returns false before anything is sent. The type byte is 0x01
     * for firmware and 0x03 for configuration.
     */
    private boolean fileUpload(boolean isFirmware)
    {
        FileInputStream in = null;
        try{
            if(!f.exists()){
                return false;
            }
            if(f.isDirectory()){
                return false;
            }
            int len = (int)f.length();
            in = new FileInputStream(f);
            int bytes_read = 0; //File Bytes read so far
            int index = 0; //block index of file transfer
            int n; //number of bytes read in last fileInput.read

            InetAddress address = InetAddress.getByName("255.255.255.255");
            dsocket.setSoTimeout(1000);
	
            CommanderMsg msg = new CommanderMsg();
            byte[] message;
            if ( isFirmware == true ){
                message = msg.genFileUploadMsg(mac, (byte)0x01);
            }
            else{
                message = msg.genFileUploadMsg(mac, (byte)0x03);
            }
            do {
                // The block index is split high byte into 12 and low byte into 13. For example,
                // index 300 gives 0x01 and 0x2C.
                message[12] = (byte)(index>>8);
                message[13] = (byte)(index);

                // Up to 512 file bytes go at offset 14. A 1300-byte file is sent as blocks 0, 1
                // and 2 with 512, 512 and 276 bytes, and the loop ends when bytes_read reaches
                // 1300.
                n = in.read(message,14,512);
                bytes_read += n;
                index++;
                DatagramPacket packet = new DatagramPacket(message,message.length,address,port);
                dsocket.send(packet);
                Thread.sleep(10);
                packet.setLength(message.length);
                byte[] rbuffer = new byte[1024];
                DatagramPacket received = new DatagramPacket(rbuffer, rbuffer.length);
                // Each block waits for one reply, up to 1 s, before the next is sent. The reply's
                // content is not checked.
                dsocket.receive(received);



            }while(bytes_read < len && n!=-1);
            // configuration uploads are padded up to 1024 blocks
            while(index < 1024 && !(isFirmware)){
                // For configuration only, the last message keeps being resent with rising indexes
                // until 1024 blocks are out. A 1300-byte file ends at index 3, so 1021 more are
                // sent.
                message[12] = (byte)(index>>8);
                message[13] = (byte)(index);
                DatagramPacket packet = new DatagramPacket(message,message.length,address,port);
                dsocket.send(packet);
                packet.setLength(message.length);
                index += 1;
                Thread.sleep(10);
                byte[] rbuffer = new byte[1024];
                DatagramPacket received = new DatagramPacket(rbuffer, rbuffer.length);
                dsocket.receive(received);
            }
            // wait for the upload-finished acknowledgement
            for(int  i=0;i<4;i++){
                // Reads up to four replies, waiting up to 50 s each, for one with bytes 1, 5 and
                // 15 equal to 0x01, 0x04 and 0x03.
                dsocket.setSoTimeout(50000);
                byte[] rbuffer = new byte[1024];
                DatagramPacket received = new DatagramPacket(rbuffer, rbuffer.length);
                dsocket.receive(received);

                // On that reply, the matching table row shows "waiting for reboot" and the queue
                // entry is acknowledged with 1. The queue is then processed and doFwAckReboot is
                // called.
                if (rbuffer[1]==0x01 && rbuffer[5] == 0x04 && rbuffer[15] == 0x03) {
                    int u=0;
                    for(u=0;u<this.mf.jAllDeviceTableModel.getRowCount();u++){
                        if(this.mf.jAllDeviceTableModel.getValueAt(u, 2).toString().equals(Utility.getMACString(mac))){
                            this.mf.jAllDeviceTableModel.setValueAt("waiting for reboot", u, 6);
                            break;
                        }
                    }
                    Thread.sleep(100);
                    JetAllDevicePanel.cmd_queue.CmdQueue_Ack(Utility.getMACString(mac),1);
                    this.mf.fetchFromCmdQueue();
                    this.mf.doFwAckReboot(1);
                    return true;
                }
            }
            // If none of the four replies matches, the upload still returns true.
            dsocket.close();
		
            return true;
        } catch(SocketTimeoutException soe) {
            // A timeout at any point acknowledges a firmware upload with 2 and runs the same queue
            // follow-up. The method then returns false.
            soe.printStackTrace();
            if(isFirmware){
                JetAllDevicePanel.cmd_queue.CmdQueue_Ack(Utility.getMACString(mac),2);
                this.mf.fetchFromCmdQueue();
                this.mf.doFwAckReboot(1);
            }

        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return false;
    }

}
