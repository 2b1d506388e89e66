/*
 * Stores and reads LLDP neighbour data in two tables over a JDBC connection supplied at
 * construction: one table keeps what each device port sees on its far end, the other keeps each
 * device's own ports, and both are keyed by device IP and local port number. The two insert
 * methods upsert by selecting first, then updating or inserting. getPeerAddress joins the tables
 * to pair ports across devices, and the other methods read or delete rows of the remote-port
 * table. Statements and result sets are closed in finally blocks, and SQLExceptions are printed
 * rather than thrown.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.daemon.handle.ShortRemPortEntry;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.map.JetLldpPortPair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class LldpTable
{
	public static final String lldpRemPortTableName = "LLDPREMPORTTABLE";
	public static final String lldpLocPortTableName = "LLDPLOCPORTTABLE";
	
	/**
	 * isConnected() on this wrapper gates only the two insert methods; the other methods either
	 * check that dbConnection is non-null or check nothing.
	 */
	JetDbConnection jetDbconnection;
	Connection dbConnection; 
	public LldpTable(JetDbConnection jConn, Connection dbConn)
	{
		jetDbconnection = jConn;
		dbConnection = dbConn;
		return;
	}
	
	/**
	 * Pairs each remote-port row recorded for myAddress with every local-port row, on any device,
	 * whose LOCAL_PORT_ID equals that row's PORT_ID. The remote-port columns build the
	 * JetLldpPortPair, and the matching device IP and port number go to setRemote. Returns an
	 * empty Vector when nothing matches and null on SQLException.
	 */
	public Vector getPeerAddress(String myAddress)
	{
		PreparedStatement select = null; 
		int numRowsSelected = 0; 
		ResultSet rs = null;
		ResultSet rs1 = null;
		JetLldpPortPair jl;
		Vector v = new Vector();
		
		try 
		{ 
			select = this.dbConnection.prepareStatement("select r.DEVICE_IP, r.LOCAL_PORT_NUM, r.CHASSIS_ID, r.PORT_ID, " +
														" l.DEVICE_IP, l.LOCAL_PORT_NUM, l.LOCAL_PORT_ID " +
														"from LLDPREMPORTTABLE r, LLDPLOCPORTTABLE l " +
														"where r.DEVICE_IP = ? and (l.LOCAL_PORT_ID = r.PORT_ID)");
			
			// The argument is trimmed before binding, so spaces around the caller's address do not
			// prevent a match.
			select.setString( 1, myAddress.trim());
			rs = select.executeQuery();
			while (rs.next())
			{
			   // Every string column is trimmed, so a NULL in DEVICE_IP, CHASSIS_ID or PORT_ID
			   // throws NullPointerException, which the SQLException handler does not catch.
			   jl = new JetLldpPortPair(rs.getString(1).trim(),rs.getInt(2), rs.getString(3).trim(), rs.getString(4).trim());
			   jl.setRemote(rs.getString(5).trim(),rs.getInt(6));
			   v.addElement(jl);
			}	
			return v;
		}
		catch (SQLException e)
		{
        	e.printStackTrace();
        	return null;
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (rs1!=null) rs1.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Upserts the neighbour row for (ip, port): an existing row gets its chassis id, port id,
	 * descriptions and system name replaced, otherwise a row is inserted. Returns -1 when not
	 * connected, 0 after an update, the inserted row count after an insert, and 0 on any
	 * exception, so 0 alone does not separate an update from a failure.
	 */
	public int insertRow2LldpRemPortTb(int idx, String ip, int port, String cid, String pid, String pdes, String sysname, String sysdes)
	{
		int rowsAdded=0;
		ResultSet rs = null;
		PreparedStatement select = null, update = null, ps = null;
		
		if (!jetDbconnection.isConnected()) return -1;
		try
		{
			select = this.dbConnection.prepareStatement("select DEVICE_IP, LOCAL_PORT_NUM from "+this.lldpRemPortTableName+
																		  " where DEVICE_IP = ? and LOCAL_PORT_NUM = ?");
			select.setString( 1, ip);
			select.setInt(2, port);
			rs = select.executeQuery();
				
			// Any existing row for the key selects the update branch; the key columns themselves
			// are never rewritten.
			if (rs.next())// update
			{
				update = this.dbConnection.prepareStatement(" update LLDPREMPORTTABLE" +
															" set  CHASSIS_ID = ?, PORT_ID = ?, PORT_DESC = ?, " +
															"SYS_NAME = ?, SYS_DESC = ? " + 
															" where DEVICE_IP = ? and LOCAL_PORT_NUM = ?");
				update.setString(1, cid);
				update.setString(2, pid);
				update.setString(3, pdes);
				update.setString(4, sysname);
				update.setString(5, sysdes);
				update.setString(6, ip);
				update.setInt(7, port);
				rowsAdded = update.executeUpdate();
				return 0;
			}
			else // insert
			{
				ps = this.dbConnection.prepareStatement("insert into LLDPREMPORTTABLE "+
																		  "( DEVICE_IP, LOCAL_PORT_NUM, CHASSIS_ID, PORT_ID, PORT_DESC, SYS_NAME, SYS_DESC) "+
																		  "values (?,?,?,?,?,?,?)");
				ps.setString(1, ip);
				ps.setInt(2, port);
				ps.setString(3,cid);
				ps.setString(4, pid);
				ps.setString(5, pdes);
				ps.setString(6, sysname);
				ps.setString(7, sysdes);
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
				if (select!=null) select.close();
				if (update!=null) update.close();
				if (ps!=null) ps.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same select-then-update-or-insert pattern as insertRow2LldpRemPortTb, applied to the
	 * device's own port. The key is (ip, port), the payload is the port id and description, and
	 * the return codes are the same.
	 */
	public int insertRow2LldpLocPortTb(int idx, String ip, int port, String pid, String pdes)
	{
		int rowsAdded=0;
		ResultSet rs=null;
		PreparedStatement select = null, update = null, ps = null;
		
		if (!jetDbconnection.isConnected()) return -1;
		try
		{
			select = this.dbConnection.prepareStatement("select DEVICE_IP, LOCAL_PORT_NUM from "+this.lldpLocPortTableName+
																		  " where DEVICE_IP = ? and LOCAL_PORT_NUM = ?");
			select.setString( 1,ip);
			select.setInt(2, port);
			rs = select.executeQuery();
				
			if (rs.next()) // update
			{
				update = this.dbConnection.prepareStatement(" update LLDPLOCPORTTABLE" +
															" set  LOCAL_PORT_ID = ?, LOCAL_PORT_DESC = ? " +
															" where DEVICE_IP = ? and LOCAL_PORT_NUM = ?");
				update.setString(1, pid);
				update.setString(2, pdes);
				update.setString(3, ip);
				update.setInt(4, port);
				rowsAdded = update.executeUpdate();
				return 0;
			}
			else // insert
			{
				ps = this.dbConnection.prepareStatement("insert into LLDPLOCPORTTABLE "+
																		  "(DEVICE_IP, LOCAL_PORT_NUM, LOCAL_PORT_ID, LOCAL_PORT_DESC) values "+
																		  "(?,?,?,?)");
			
				ps.setString(1,ip);
				ps.setInt(2, port);
				ps.setString(3, pid);
				ps.setString(4, pdes);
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
				if (select!=null) select.close();
				if (update!=null) update.close();
				if (ps!=null) ps.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the neighbour row for (ip, port). A key with no row is a no-op, and SQL errors are
	 * only printed, so the caller gets no sign of failure.
	 */
	public void deleteEntryFromLLDPRemTable(String ip, int port)
	{
		if (this.dbConnection == null) return;
		PreparedStatement stat = null;
		
		try
		{
			stat = this.dbConnection.prepareStatement("delete from LLDPREMPORTTABLE where device_ip = ? and local_port_num = ? ");
			stat.setString(1, ip);
			stat.setInt(2, port);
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
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps local port number to ShortRemPortEntry for each neighbour row of ip. Returns null
	 * instead of an empty map when ip is null, there is no connection, no row matches, or any
	 * exception occurs (including a NULL PORT_ID hitting trim), so callers must null-check.
	 */
	public HashMap getRemPortList(String ip)
	{
		int rowsAdded = 0;
		ResultSet rs = null;
		int result=0;
		PreparedStatement select = null;
		
		if (ip == null) return null;
		if (this.dbConnection == null) return null;
		
		try
		{
			select = this.dbConnection.prepareStatement("select LOCAL_PORT_NUM, PORT_ID from LLDPREMPORTTABLE where DEVICE_IP = ? ");
			select.setString( 1, ip);
			rs = select.executeQuery();
			HashMap remPortMap = new HashMap();
			while (rs.next())
			{
			   ShortRemPortEntry entry = new ShortRemPortEntry(rs.getInt(1), rs.getString(2).trim());
			   // Keys are autoboxed Integers; if two rows share a port number, the later row
			   // overwrites the earlier one.
			   remPortMap.put(rs.getInt(1), entry);
			}
			if (remPortMap.size()>0)
				return remPortMap;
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
}
