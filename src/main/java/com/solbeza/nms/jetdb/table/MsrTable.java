/*
 * Stores per-device ring status rows keyed by device IP and ring id, over a JDBC connection
 * supplied at construction, and reads them back in several shapes. insertRow2MsrStatusTb upserts a
 * row, deleteRow removes one, and getMsrRingList maps one device's rows by ring id. getRingList
 * and getRingPort keep only rows whose status casts to the integer 2. Ring port columns hold
 * colon-separated hex bytes, which parsePortList expands from a bitmap into port numbers.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.daemon.handle.MsrRingEntry;
import com.solbeza.nms.jetdb.JetDbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class MsrTable
{
	public static final String Name = "msrStatusTable".toUpperCase();
	JetDbConnection jetDbconnection;
	Connection dbConnection;
	
	public MsrTable(JetDbConnection jConn, Connection dbConn)
	{
		jetDbconnection = jConn;
		dbConnection = dbConn;
		return;
	}

	/**
	 * Maps RING_ID to a MsrRingEntry built from status, role, blocked ports and both ring port
	 * strings; a repeated RING_ID keeps the last row. Returns null rather than an empty map when
	 * ip is null, there is no connection, nothing matches, or any exception occurs.
	 */
	public HashMap getMsrRingList(String ip)
	{
		ResultSet rs = null;
		
		if (ip == null) return null;
		if (this.dbConnection == null) return null;
		PreparedStatement select = null;
		
		try
		{
			select = this.dbConnection.prepareStatement("select RING_ID, RING_STATUS, RING_ROLE, RING_BLOCK_PORTS, " +
																		  "RING_PORT_1, RING_PORT_2 from " + this.Name + " where DEVICE_IP = ? ");
			select.setString( 1, ip);
			rs = select.executeQuery();
			HashMap msrRingMap = new HashMap();
			while (rs.next())
			{
			   msrRingMap.put(rs.getInt(1), new MsrRingEntry(rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getString(6)));
			}
			if (msrRingMap.size()>0)
				return msrRingMap;
			else
				return null;
		}
		catch (Exception e)
		{
        	e.printStackTrace();
        	return null;
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}		
	}
	
	/**
	 * Deletes the ring row for (ip, ringId); no match is a no-op, and errors are only printed.
	 */
	public void deleteRow(String ip, int ringId)
	{
		if (this.dbConnection == null) return;
		PreparedStatement stat = null;
		
		try
		{
			stat = this.dbConnection.prepareStatement("delete from " + this.Name + " where device_ip = ? and RING_ID = ? ");
			stat.setString(1, ip);
			stat.setInt(2, ringId);
			stat.executeUpdate();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (stat!=null) stat.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lists each distinct (ring id, RING_RM_MAC) pair among status-2 rows across all devices, as
	 * two-element Vectors of Integer and String. Grouping collapses rows from different devices
	 * that report the same pair. On SQLException, the pairs gathered so far are returned.
	 */
	public Vector getRingList()
	{
		PreparedStatement select = null; 
		ResultSet rs = null;
		
		Vector v = new Vector();
		
		try 
		{ 
			select = this.dbConnection.prepareStatement("select ring_id, ring_rm_mac from " + this.Name + " where CAST(ring_status AS int) = 2 group by ring_id, ring_rm_mac");
			
			
			rs = select.executeQuery();
			while (rs.next())
			{
			   Vector msr = new Vector();
			   msr.add(rs.getInt(1));
			   msr.add(rs.getString(2));
			   System.out.println("MSR  Found!!! rind id = "+ ((Integer)msr.elementAt(0)).intValue());
			   v.addElement(msr);
			}
			
			return v;
		}
		catch (SQLException e)
		{
        	e.printStackTrace();
        	return v;
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Upserts the ring row keyed on (ip, id). Returns -1 when not connected, 0 after an update,
	 * the inserted row count after an insert, and 0 on any exception.
	 */
	public int insertRow2MsrStatusTb(String ip, int id, int ver, int role, String ports1, String ports2, int status,String mac, String blockPorts)
	{
		int rowsAdded=0;
		ResultSet rs = null;
		
		if (!jetDbconnection.isConnected()) return -1;
		PreparedStatement select = null;
		PreparedStatement update = null;
		PreparedStatement ps = null;
		try
		{
			select = this.dbConnection.prepareStatement("select DEVICE_IP, RING_ID from " + this.Name + " " + 
																		  "where DEVICE_IP = ? and RING_ID = ?");
			select.setString( 1, ip);
			select.setInt( 2, id);
			rs = select.executeQuery();
				
			if (rs.next())// update
			{
				update = this.dbConnection.prepareStatement(" update " + this.Name +
															" set " +
															" RING_VER = ?, " +
															"RING_ROLE = ?, " + 
															"RING_PORT_1 = ?, " +
															"RING_PORT_2 = ?, " +
															"RING_STATUS = ?," +
															" RING_RM_MAC = ?, " +
															"RING_BLOCK_PORTS = ? " + 
															" where DEVICE_IP = ? and RING_ID = ?");
				update.setInt(1, ver);
				update.setInt(2, role);
				update.setString(3, ports1);
				update.setString(4, ports2);
				update.setInt(5, status);
				update.setString(6, mac);
				update.setString(7, blockPorts);
				update.setString(8, ip);
				update.setInt(9, id);
				
				rowsAdded = update.executeUpdate();
				return 0;
			}
			else // insert
			{
				ps = this.dbConnection.prepareStatement("insert into " + this.Name + " " +
																		  "( DEVICE_IP, RING_ID, RING_VER, RING_ROLE, RING_PORT_1, " +
																		  "RING_PORT_2, RING_STATUS, RING_RM_MAC, RING_BLOCK_PORTS) " +
																		  "values (?,?,?,?,?,?,?,?,?)");
				ps.setString(1, ip);
				ps.setInt(2, id);
				ps.setInt(3, ver);
				ps.setInt(4, role);
				ps.setString(5, ports1);
				ps.setString(6, ports2);
				ps.setInt(7, status);
				ps.setString(8, mac);
				ps.setString(9, blockPorts);
				
		    	rowsAdded = ps.executeUpdate();
		    	return rowsAdded;
			}
		}
		catch (Exception e)
		{
        	e.printStackTrace();
        	return 0;
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (update!=null) update.close();
				if (ps!=null) ps.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Collects the port numbers in both ring port columns of every status-2 row for ip, decoded by
	 * parsePortList. Duplicates are kept, and ports from different rings are mixed into one list.
	 * Returns the ports gathered so far on SQLException.
	 */
	public Vector<Integer> getRingPort(String ip)
	{
		ResultSet rs = null;
		
		Vector<Integer> ports = new Vector<Integer>();
		PreparedStatement select = null;
		
		try 
		{
			select = this.dbConnection.prepareStatement("select ring_port_1, ring_port_2 from " + this.Name + " where device_ip = ? and CAST(ring_status as int) = 2");
			select.setString( 1, ip);
				
			rs = select.executeQuery();
					
			while (rs.next())
			{
				ports.addAll(parsePortList(rs.getString(1)));
				ports.addAll(parsePortList(rs.getString(2)));
			}
			return ports;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			
			return ports;
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes a colon-separated list of hex bytes as a port bitmap, eight ports per byte, with
	 * ports numbered from 1. Null or blank input gives an empty list. A non-hex token throws
	 * NumberFormatException out to the caller.
	 */
	public static ArrayList<Integer> parsePortList(String portList)
	{
		 ArrayList<Integer> ports = new ArrayList<Integer>();
		 if(portList==null || portList.trim().length()==0) {
			 return ports; 
		 }
			 
		 StringTokenizer st1 = new StringTokenizer(portList,":"); // one hex byte per token
		 int base = 0;
		 
		 while(st1.hasMoreTokens())
		 {
			 String strBlockPort = st1.nextToken();
				
			 // The byte cast keeps only the low eight bits of the parsed value, and b&0xff below
			 // undoes sign extension so the 0x80 test works.
			 byte b = (byte) Integer.parseInt(strBlockPort,16);
			 // the most significant bit stands for the lowest port of this byte
			 for( int i=0;i<8;i++) {
				 // Example: for "c0:01", 0xc0 has bits set for i=0 and i=1, adding ports 1 and 2.
				 // Then 0x01 with base 8 sets only i=7, adding port 16, so the result is [1, 2,
				 // 16].
				 if( (b&0xff & (0x80>>i))>0 ) {
					int port = i+1+base;
					ports.add(port);
				 }
			 }
			 // Every token advances the base by eight ports, even when it has no bits set, so a
			 // token's position in the list fixes which ports it covers.
			 base += 8;
		 }
		 return ports;
	}
	
}
