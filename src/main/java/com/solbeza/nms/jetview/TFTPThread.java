/*
 * Moves one file between the local disk and a device over TFTP, then sends the device a follow-up
 * command and returns control to the panel's command queue. run checks the local file, stages it
 * through a temp file and runs tftp.exe through cmd, either to put it (config restore, firmware,
 * bootloader) or to get the device config (backup). After a successful transfer it sends the
 * matching command with a timeout, marks the device as running in the FwCmd batch and fetches the
 * next queued command. These follow-up steps call fw directly, so callers need the constructor
 * that takes a FwCmd.
 */
package com.solbeza.nms.jetview;

import com.solbeza.nms.jetview.TLV.TLVType;
import com.solbeza.nms.jetview.Utility.FwCmd;
import com.solbeza.nms.map.JetAllDevicePanel;
import com.solbeza.nms.resource.NMSResource;
import com.poplarware.udpsamples.TFTPClientApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class TFTPThread implements Runnable, TLVType
{
	File localFile;
	File tempFile = null;
	String ip;
	String mask;
	int cmd;
	JetAllDevicePanel parent;
	int tftp_port = 69;
	/**
	 * Result of the built-in client's send. In mode 0, firmware and bootloader follow-up commands
	 * are sent only when this is 0.
	 */
	int ret;
	FwCmd fw;
	
	public TFTPThread(int cmd, String ip, String mask, File localFile, JetAllDevicePanel p)
	{
		this.ip = ip;
		this.mask = mask;
		this.localFile = localFile;
		this.cmd = cmd;
		this.parent = p;
	}
	
	public TFTPThread(FwCmd fwCmd, int cmd, String ip, String mask, File localFile, JetAllDevicePanel p)
	{
		this.ip = ip;
		this.mask = mask;
		this.localFile = localFile;
		this.cmd = cmd;
		this.parent = p;
		this.fw = fwCmd;
	}
	
	public void run()
	{
		// 1: external tftp.exe, 0: built-in Java client
		int tftp_mode = 1;
		
		// These checks run only when the file exists. A missing backup target is created later by
		// copy, and a missing source for an upload makes copy throw, which the I/O handler below
		// reports.
		if (localFile.exists())
		{
			if (localFile.isDirectory())
			{
				new JOptionPane();
				JOptionPane.showMessageDialog(parent, NMSResource.getUIString("emsg_file_type_wrong_backup"), "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if ((!localFile.canWrite()) && (cmd == TLV_CFG_FILE_BACKUP))
			{
				
				new JOptionPane();
				JOptionPane.showMessageDialog(parent, NMSResource.getUIString("emsg_file_permission_wrong"), "", JOptionPane.ERROR_MESSAGE);				
				
				return;
			}
			
			try
			{
				if (cmd == TLV_CFG_FILE_BACKUP)
				{
					// Opening a FileOutputStream in append mode checks the file can be written
					// without cutting it before anything is downloaded.
					new FileOutputStream(localFile, true).close();
				}
				else if ((cmd == TLV_CFG_FILE_RESTORE) ||
						 (cmd == TLV_FW_UPGRADE) ||
						 (cmd == TLV_BLOADER_UPGRADE))
				{
					new FileInputStream(localFile).close();
				}
				
			}
			catch (IOException ie)
			{
				System.err.println("Error: I/O exception occurred while open local file.");
				System.err.println(ie.getMessage());
				return;
			}
		}
		
		if (tftp_mode == 1)
		{
			try
			{
				// In mode 1 every transfer goes through this temp file. Uploads copy the local
				// file into it. Backups download into it and copy it over the local file only on
				// success, so a failed get leaves the local file as it was.
				tempFile = File.createTempFile("smf", ".tmp");
			}
			catch (IOException ie)
			{
				System.err.println("Error: I/O exception occurred while create temp file.");
				System.err.println(ie.getMessage());
				return;
			}
		}
		
		InputStream inputStream;
		try
		{
			if ((cmd == TLV_FW_UPGRADE) || 
				(cmd == TLV_CFG_FILE_RESTORE)||
				(cmd == TLV_BLOADER_UPGRADE))
			{
				String remoteFilename = "";
				switch (cmd)
				{
			  		case TLV_CFG_FILE_RESTORE:
			  			remoteFilename = "/home/Quagga.conf";
			  			break;
			  		case TLV_FW_UPGRADE: 
			  			remoteFilename = "/home/firmware.bin";
			  			break;
			  		case TLV_BLOADER_UPGRADE: 
			  			remoteFilename = "/home/bootloader.bin";
			  			break;
				}
						
				// Command 43 is sent to the device before the transfer in both modes.
				parent.send_simple_command(ip, mask, 43, 100, false);
				
				if (((cmd == TLV_FW_UPGRADE) || 
					 (cmd == TLV_BLOADER_UPGRADE) ||
					 (cmd == TLV_CFG_FILE_RESTORE)) && fw != null)
				{
					// The batch object gets the temp file so it can reach the staged upload.
					fw.tmpFile = tempFile;
				}
					
				if (tftp_mode == 1)
				{
					copy(localFile, tempFile);
					
					Runtime rt = Runtime.getRuntime();
					// The -i option makes the Windows tftp client put the file in binary mode.
					Process p = rt.exec(new String[] {"cmd", "/c", "tftp.exe", "-i", ip, "put", tempFile.getAbsolutePath(), remoteFilename});
					
					inputStream = p.getErrorStream();
					byte[] readStr = new byte[1000];
					// Only one read of up to 1000 bytes is taken from stderr. It blocks until the
					// client writes an error or closes the stream, and returns -1 when the client
					// exits silently.
					int n = inputStream.read(readStr);
					int v;
					try { v = p.waitFor(); } catch (InterruptedException ie) { return; }
					// A nonzero exit code, or any error output, ends the thread with no follow-up
					// command. Only a silent exit with code 0 goes on and, for firmware, marks
					// column 6 of the row whose column 3 matches the IP.
					if (v != 0)
						return;
					
					if (n > 0)
					{				
						new String(readStr, 0, n);
						
						return;
					}
					else if ((n < 0) && (v == 0))
					{
						for (int j = 0; j < parent.jAllDeviceTableModel.getRowCount(); j++)
						{
							if (((parent.jAllDeviceTableModel.getValueAt(j, 3).toString().trim()).equals(ip)))
							{
								if (cmd == TLV_FW_UPGRADE)
								{
									parent.jAllDeviceTableModel.setValueAt("Firmware burning", j, 6);
								}
								break;
							}
						}
					}
				}
				else if (tftp_mode == 0)
				{
					TFTPClientApp tftpclient = new TFTPClientApp(parent, ip, tftp_port, remoteFilename);
					FileInputStream fis = new FileInputStream(localFile);
					BufferedInputStream bin = new BufferedInputStream(fis);
					ret = tftpclient.sendBinaryFile(bin, localFile.length());
					
					bin.close();
					fis.close();
				}
		
			}
			else if (cmd == TLV_CFG_FILE_BACKUP)
			{
				
				if (tftp_mode != 1)						// pure java
				{
					if (tftp_mode == 0)
					{
						String remoteFilename = "/usr/etc/config/Quagga.conf";
	
						TFTPClientApp tftpclient = new TFTPClientApp(ip, tftp_port, remoteFilename);
						FileOutputStream fos = new FileOutputStream(localFile);
				
						tftpclient.receiveFileAndSave(fos);
					}
				}
				else
				{
					String remoteFilename = "/usr/etc/config/Quagga.conf";
					Runtime rt = Runtime.getRuntime();
					Process p = rt.exec(new String[] {"cmd", "/c", "tftp.exe", ip, "get", remoteFilename, tempFile.getAbsolutePath()});
					
					inputStream = p.getErrorStream();
					byte[] readStr = new byte[1000];
					int n = inputStream.read(readStr);
					int v;
					try { v = p.waitFor(); } catch (InterruptedException ie) { return; }
					
					// On error output or a nonzero exit, the temp file is deleted and the local
					// file is never written.
					if (n > 0 || v != 0)
					{				
						tempFile.delete();
						return;
					}
					
					copy(tempFile, localFile);
					tempFile.delete();
				}
			}
		}	
		catch(IOException ie)
		{
			// An I/O failure is shown and ends the thread with no follow-up command and without
			// marking fw, so the batch's timeout acknowledges the device as failed.
			JOptionPane.showMessageDialog(parent, ip + ": " + ie, "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (cmd == TLV_FW_UPGRADE)
		{
			if (tftp_mode != 0)
			{
				for (int i = 0; i < (parent.jAllDeviceTableModel.getRowCount()); i++)
				{
					if (((parent.jAllDeviceTableModel.getValueAt(i, 3).toString().trim()).equals(ip)))
					{
						// Rows whose model text in column 1 contains this string get a 900000
						// timeout instead of 300000. Every row matching the IP in column 3 gets
						// the command.
						if ((parent.jAllDeviceTableModel.getValueAt(i, 1).toString().indexOf("JetBox 95")) >= 0)
							parent.send_simple_command(ip, mask, TLV_FW_UPGRADE, 900000, false);
						else
							parent.send_simple_command(ip, mask, TLV_FW_UPGRADE, 300000, false);
					}
				}
			}
			else
			{
				if (ret == 0)
					parent.send_simple_command(ip, mask, TLV_FW_UPGRADE, 300000, false);
			}

			// This runs even when the mode 0 send failed, so the device is still marked and the
			// queue still moves on.
			fw.fw_cmd_running(ip, true);
			parent.fetchFromCmdQueue();
			
		}
		else if (cmd == TLV_CFG_FILE_BACKUP)
		{
			// Backup and restore both use a 120000 timeout for their follow-up command.
			parent.send_simple_command(ip, mask, TLV_CFG_FILE_BACKUP, 120000, false);

			fw.fw_cmd_running(ip, true);
			parent.fetchFromCmdQueue();
		}
		else if (cmd == TLV_CFG_FILE_RESTORE)
		{
			parent.send_simple_command(ip, mask, TLV_CFG_FILE_RESTORE, 120000, false);

			fw.fw_cmd_running(ip, true);
			parent.fetchFromCmdQueue();
		}
		else if (cmd == TLV_BLOADER_UPGRADE)
		{
			if (tftp_mode == 0)
			{
				if (ret == 0)
					parent.send_simple_command(ip, mask, TLV_BLOADER_UPGRADE, 120000, false);
			}
			else
			{
				parent.send_simple_command(ip, mask, TLV_BLOADER_UPGRADE, 120000, false);
			}

			fw.fw_cmd_running(ip, true);
			parent.fetchFromCmdQueue();
		}
	}
	
	/**
	 * Streams src into dst in 1024-byte chunks, creating or truncating dst. The nested finally
	 * blocks close the output and then the input even when a read or write throws. read returns -1
	 * at end of stream, which ends the loop.
	 */
	void copy(File src, File dst) throws IOException
	{
	    InputStream in = new FileInputStream(src);
	    try
	    {
	        OutputStream out = new FileOutputStream(dst);
	        try
	        {
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) 
	            {
	                out.write(buf, 0, len);
	            }
	        }
	        finally
	        {
	            out.close();
	        }
	    }
	    finally
	    {
	        in.close();
	    }
	}
	
	
}
