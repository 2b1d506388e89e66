/*
 * Moves a file between the local disk and one device over TCP, on its own thread. run picks the
 * action from the command code. Backup sends an export request on port 600 and saves the bytes
 * that come back to the chosen file. Restore and firmware upgrade send the file size on port 600
 * and then stream the file on port 602. Progress goes into the panel's shared device table. A
 * firmware upgrade always acknowledges the panel's command queue and then asks for the next
 * command.
 */
package com.solbeza.nms.jetview.JetPort;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.map.JetAllDevicePanel;
import com.solbeza.nms.resource.NMSResource;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JOptionPane;

public class JetPortFileOperation implements Runnable, TLVType
{

    String dev_ip;
    String dev_mac;
    File local_file;
	int operation;
	private JetAllDevicePanel mf;

    public JetPortFileOperation(JetAllDevicePanel panel,int cmd, String ip, String mac, File f)
    {
        dev_ip = ip;
        dev_mac = mac;
        local_file = f;
        operation = cmd;
		mf = panel;
    }

	/**
	 * Copies src into dst in 1 KB chunks. read returns -1 at end of file, which ends the loop, and
	 * the nested finally blocks close both streams even when a read or write fails.
	 */
	void copy(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try {
		OutputStream out = new FileOutputStream(dst);
		try {
	
		byte[] buf = new byte[1024];
		int len;
		while((len = in.read(buf)) > 0)
			out.write(buf,0,len);
		} finally {
			out.close();
		}
		} finally {
			in.close();
		}
	}

	/**
	 * Returns true only when the target does not exist yet, so a backup never overwrites a file.
	 * An existing directory also shows an error dialog, while an existing plain file returns false
	 * without one.
	 */
	private boolean CheckFile()
	{
		if(local_file.exists())
		{
			if(local_file.isDirectory())
			{
				JOptionPane jPanl = new JOptionPane();
				jPanl.showMessageDialog(null,NMSResource.getUIString("emsg_file_type_wrong_backup"),"",JOptionPane.ERROR_MESSAGE);
			}

			return false;
		}
		else 
			return true;

	}

    /**
     * Sends the command and the file length as one CR LF line on the control connection, then
     * streams the file on a second connection. Returns 1 only for a firmware upgrade whose 14-byte
     * reply contains OK past its first character. Every other path returns 0.
     */
    private int RestoreFile(String cmd, int op) throws IOException
    {
        int ret = 0;
		final char LF = '\n';
		final char CR = '\r';
		String cmdMsg;
		long file_len = local_file.length();
     	int l = 0;
		
		
		if(file_len < 0)
			return ret;
		
		// For example, upgrading with a 4096-byte file sends "updatefirmware 4096" followed by CR
		// LF.
		cmdMsg = cmd + " " + file_len + CR + LF;

		Socket control_skt = null;
		Socket data_skt = null;
		InputStream i_stream_file = null;
		try {
		control_skt = new Socket(dev_ip, 600);

		if(control_skt.isConnected()){
			OutputStream o_stream_control;
			o_stream_control = control_skt.getOutputStream();
			
            DataOutputStream out_control;
			InputStream i_stream_control;
			i_stream_control = control_skt.getInputStream();
            out_control = new DataOutputStream(o_stream_control);

            out_control.write(cmdMsg.getBytes());

			// The data connection opens only after the command line is written, so the device has
			// the size before any file bytes arrive.
			data_skt = new Socket(dev_ip, 602);
			
			if(data_skt.isConnected()){
				OutputStream o_stream_data;
				
				o_stream_data = data_skt.getOutputStream();

                DataOutputStream out_data;
                
				i_stream_file = new FileInputStream(local_file);
                BufferedReader in = new BufferedReader(new InputStreamReader(i_stream_file));
                out_data = new DataOutputStream(o_stream_data);
                long len=0;
                byte[] buf = new byte[1460];
                // Streams the file in 1460-byte chunks until read reports end of file.
                while((l = i_stream_file.read(buf))>0){
                    out_data.write(buf, 0, l);
                }
     
				if (op == TLV_FW_UPGRADE)
				{
					// Finds the row whose column 2 holds this MAC and shows progress in column 6.
					int entry = mf.jAllDeviceTableModel.FindTableIndex(2,dev_mac);
					mf.jAllDeviceTableModel.setValueAt("Firmware burning",entry,6);

					int c = 0;
					StringBuffer buff = new StringBuffer();
					// Blocks until exactly 14 reply bytes have been read from the control
					// connection.
					for (int i = 0; i<14;i++)
					{
						c = i_stream_control.read();
						buff.append((char) c);
					}
					
					String ret_str = buff.toString();
					if (ret_str.indexOf("OK")>0){
						mf.jAllDeviceTableModel.setValueAt("waiting for reboot",entry,6);
						ret = 1;
					}
					else ret = 0;
				}
				else if ( op == TLV_CFG_FILE_RESTORE)
				{
					// A restore waits for no reply and clears the row's status, found by address
					// in column 3, once the file is sent.
					mf.jAllDeviceTableModel.clean_status(3,dev_ip);
				}
                    out_data.close();
                    o_stream_data.close();
                    i_stream_control.close();
                    i_stream_file.close();
					data_skt.close();
					control_skt.close();
				return ret;
			}

		}
		} finally {
			// Runs on both the normal return and an exception, so the file and sockets are
			// released when a connect or write fails. The exception still reaches run.
			if (i_stream_file != null) i_stream_file.close();
			if (data_skt != null) data_skt.close();
			if (control_skt != null) control_skt.close();
		}
		return ret;
    }


    /**
     * Sends the export command, reads a header line that carries the size, then reads exactly that
     * many bytes. I/O errors show a dialog and clear the row status instead of propagating.
     */
    private void BackupFile(String cmd) throws IOException
    {
		final char LF = '\n';
		final char CR = '\r';
		OutputStream local = null;
		long count = 0;
		String cmdMsg;
        File tempFile = null;
		
		byte ch = 0;
		long file_len;
			
		// Unlike restore, no size follows the command.
		cmdMsg = cmd + " " + CR + LF;
		Socket TCPSocket = null;
		try{
			TCPSocket = new Socket(dev_ip, 600);
			if(TCPSocket.isConnected()){
				OutputStream o_stream;
				o_stream = TCPSocket.getOutputStream();
				InputStream i_stream;
				i_stream = TCPSocket.getInputStream();
				StringBuffer	buff = new StringBuffer();

				DataOutputStream out;
                DataInputStream in;
            
                out = new DataOutputStream(o_stream);
                in = new DataInputStream(i_stream);
                out.write(cmdMsg.getBytes());
				// read the header line that carries the file size
				while(ch != LF)	{
					ch = (byte)(in.readByte() & 0xff);	
					buff.append((char) ch);
				}
				String str = new String();
				str = buff.toString();
				// The size starts at character 12 of the header, and the trailing LF is dropped.
				// For example, a 12-character prefix, then "2048", then LF gives substring(12,16),
				// which is 2048.
				file_len = Integer.parseInt(str.substring(12,str.length()-1));
				
				// The device must send one CR after the header line. Anything else raises an
				// IOException, which the catch below handles.
				int c = in.read();
				if (c != CR)
				{
                    out.close();
                    o_stream.close();
                    in.close();
                    i_stream.close();
					TCPSocket.close();
					throw new IOException("parse error!");
				} 
				
                try
                {
                    // Data goes to a temp file first, so the target is written only after the full
                    // length has arrived.
                    tempFile = File.createTempFile("smf", ".tmp");
                }
                catch(IOException ie)
                {
                    System.err.println("Error: I/O exception occurred while create temp file.");
                    System.err.println(ie.getMessage());
                    out.close();
                    o_stream.close();
                    in.close();
                    i_stream.close();
                    TCPSocket.close();
                    JOptionPane.showMessageDialog(null, dev_ip + ": " + ie, "", JOptionPane.ERROR_MESSAGE);
                    mf.jAllDeviceTableModel.clean_status(3,dev_ip);
                    return;
                }
				local = new FileOutputStream(tempFile);
						
				while (count < file_len)
				{
					// readByte throws EOFException if the stream ends early, and the catch then
					// deletes the temp file.
					ch = (byte)(in.readByte() & 0xff);
					local.write(ch);
					count++;
				}
				local.close();
				copy(tempFile,local_file);
				tempFile.delete();
                out.close();
                o_stream.close();
                in.close();
                i_stream.close();
				TCPSocket.close();
				mf.jAllDeviceTableModel.clean_status(3,dev_ip);
			}
		}
		catch (IOException e) {
			System.err.println("Error: I/O exception occurred.");
			System.err.println(e.getMessage());
			if (TCPSocket != null) TCPSocket.close();
			if (local != null) local.close();
			if (tempFile != null) tempFile.delete();
			JOptionPane.showMessageDialog(null, dev_ip + ": " + e, "", JOptionPane.ERROR_MESSAGE);
			mf.jAllDeviceTableModel.clean_status(3,dev_ip);
			return;
		}
	}
	
	/**
	 * Runs one operation chosen by the constructor's command code. IOExceptions from restore and
	 * upgrade are printed here; backup handles its own.
	 */
	public void run()
	{
		try
		{
			switch(operation)
			{
				case TLV_CFG_FILE_BACKUP:
					//check local file
					if(CheckFile())
						BackupFile("export");
					break;
				case TLV_CFG_FILE_RESTORE:
						RestoreFile("import",TLV_CFG_FILE_RESTORE);
					break;
				case TLV_FW_UPGRADE:
						// a device that did not answer OK, or an I/O error, is acknowledged as failed
						int ack = 2;
						try {
							if (RestoreFile("updatefirmware",TLV_FW_UPGRADE) == 1)
								ack = 1;
						} finally {
							// Runs even when RestoreFile throws, so the queue is acknowledged and
							// the next command fetched before the exception reaches the catch
							// below.
							JetAllDevicePanel.cmd_queue.CmdQueue_Ack(dev_mac,ack);
							mf.fetchFromCmdQueue();
							mf.doFwAckReboot(1);
						}
					break;
				default:
					break;
			}
		}
		catch (IOException e) {
            e.printStackTrace();
        }
	}

}
