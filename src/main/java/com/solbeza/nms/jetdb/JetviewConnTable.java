/*
 * Keeps the links between pairs of device ports in one table. Each row holds two ends, each with a
 * device index, port, port status and IP, plus a link status, group and view. Inserts skip a link
 * already stored in either direction. Deletes and updates find rows by IP and port on either end,
 * or by device index. Methods print errors and return default values instead of throwing.
 */
package com.solbeza.nms.jetdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JetviewConnTable {
    /**
     * Uppercase form of the table name, used unquoted in every statement below.
     */
    public static final String Name = "JetViewConnTable".toUpperCase();

	/**
	 * Only insertRow2JetViewConnTable consults this wrapper's isConnected; the other methods only
	 * test dbConnection for null.
	 */
	JetDbConnection jetDbconnection;
	Connection dbConnection;
	
	public JetviewConnTable(JetDbConnection jConn, Connection dbConn) {
		this.jetDbconnection = jConn;
		this.dbConnection = dbConn;
	}
	
	/**
	 * Returns -1 when disconnected, 0 when the link is already stored or on any exception, and
	 * otherwise the insert count, which is normally 1. Null name and IP strings are stored as
	 * empty strings.
	 */
	public int insertRow2JetViewConnTable(
				String name,
				int linkStatus,
				int index1,
				int port1,
				int port1Status,
				int index2,
				int port2,
				int port2Status,
				int group,
				int view,
				String ip1,
				String ip2) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		if (!jetDbconnection.isConnected()) {
			return -1;
		}
	
		try {
			// Both orientations are checked, so a link from index 3 port 1 to index 7 port 2 also
			// matches a stored row from index 7 port 2 to index 3 port 1. This prevents a reversed
			// duplicate.
			select = dbConnection.prepareStatement(
					"select DEVICE_INDEX1, DEVICE_PORT1, DEVICE_INDEX2, DEVICE_PORT2 from " + Name + 
					" where (DEVICE_INDEX1 = ? and DEVICE_PORT1 = ? and DEVICE_INDEX2 = ? and " +
					" DEVICE_PORT2 = ?) or (DEVICE_INDEX1 = ? and DEVICE_PORT1 = ? and DEVICE_INDEX2 = ? and " +
					" DEVICE_PORT2 = ?)");
			
			select.setInt(1, index1);
			select.setInt(2, port1);
			select.setInt(3, index2);
			select.setInt(4, port2);
			select.setInt(5, index2);
			select.setInt(6, port2);
			select.setInt(7, index1);
			select.setInt(8, port1);
						
			rs = select.executeQuery();
			
			// At least one matching row means the link is already stored, and 0 is returned
			// without inserting.
			if (rs.next()) {
				// --- row exists ---
				return 0;
			}
			else {
				ps = dbConnection.prepareStatement("insert into " + Name + " " +
		        		"(CONN_NAME, LINK_STATUS, " +
						"DEVICE_INDEX1, DEVICE_PORT1, DEVICE_PORT1_STATUS, " +
						"DEVICE_INDEX2, DEVICE_PORT2, DEVICE_PORT2_STATUS, " +
						"GROUP_ID, VIEW_ID, DEVICE_IP1, DEVICE_IP2) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			
				// ------ set conn name ------
				ps.setString(1, (name == null)?"":name);
				
				// ------ set link status ------
				ps.setInt(2,linkStatus);
				
				// ------ set device index 1 ------
				ps.setInt(3, index1);
				
				// ------ set device port 1 ------
				ps.setInt(4,port1);
				
				// ------ set device port 1 status ------
				ps.setInt(5,port1Status);
				
				// ------ set device index 2 ------
				ps.setInt(6, index2);
				
				// ------ set device port 2 ------
				ps.setInt(7,port2);
				
				// ------ set port2 status ------
				ps.setInt(8,port2Status);
				
				// ------ set group id ------
				ps.setInt(9,group);
				
				// ------ set view id ------
				ps.setInt(10,view);
				
				// ------ set ip 1 ------
				ps.setString(11,(ip1 == null)?"":ip1);
	
				// ------ set ip 2 ------
				ps.setString(12, (ip2 == null)?"":ip2);
				
				rowsAdded = ps.executeUpdate();
				
				return rowsAdded;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (select != null) select.close();
				if (ps != null) ps.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}    
	}

	// --- clean up connTable ---
	public void cleanUpConnTable() {
		// Removes every row in the table. Errors are only printed.
		Statement stmt = null;
		
		if (dbConnection == null) {
			return;
		}

		try {
			stmt = dbConnection.createStatement();
			stmt.execute("DELETE from " + Name);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Deletes every link with an end at this IP and port, on either side, by walking an updatable,
     * scrollable result set and deleting each row in place. A null ip or connection does nothing.
     */
    public void deleteRow(String ip,int port) {
    	ResultSet rs = null;
    	PreparedStatement select = null;
    	
    	if (ip == null) {
    		return;
    	}
    	
    	if (dbConnection == null) {
    		return;
    	}
    	
    	try {
    		select = dbConnection.prepareStatement(
    				"select LINK_STATUS from " + Name + 
    				" where (DEVICE_IP1 = ? and DEVICE_PORT1 = ?) or (DEVICE_IP2 = ? and DEVICE_PORT2 = ?)",
    				ResultSet.TYPE_SCROLL_INSENSITIVE,
    				ResultSet.CONCUR_UPDATABLE);
    		
    		select.setString(1,ip);
    		select.setInt(2,port);
    		select.setString(3,ip);
    		select.setInt(4,port);
    		
       		rs = select.executeQuery();
    		
    		// Each deleteRow acts on the current row. The loop then moves on with next, so all
    		// matches go.
    		while (rs.next()) {
    			rs.deleteRow();
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (select != null) select.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
    }

    // --- delete the row with 2 ips ---
    public void deleteRow(String ip1,int port1,String ip2,int port2) {
    	// Deletes only links joining exactly these two endpoints, matched in either orientation.
    	// It does nothing when either IP or the connection is null.
    	ResultSet rs = null;
    	PreparedStatement select = null;
    	
    	if (ip1 == null || ip2 == null) {
    		return;
    	}
    	
    	if (dbConnection == null) {
    		return;
    	}
    	
    	try {
    		select = dbConnection.prepareStatement(
    				"select LINK_STATUS from " + Name + 
    				" where ((DEVICE_IP1 = ? and DEVICE_PORT1 = ?) and (DEVICE_IP2 = ? and DEVICE_PORT2 = ?)) or " +
    				"((DEVICE_IP1 = ? and DEVICE_PORT1 = ?) and (DEVICE_IP2 = ? and DEVICE_PORT2 = ?) )",
    				ResultSet.TYPE_SCROLL_INSENSITIVE,
    				ResultSet.CONCUR_UPDATABLE);
    		
    		select.setString(1,ip1);
    		select.setInt(2,port1);
    		select.setString(3,ip2);
    		select.setInt(4, port2);
    		select.setString(5,ip2);
    		select.setInt(6,port2);
    		select.setString(7,ip1);
    		select.setInt(8,port1);
    		
       		rs = select.executeQuery();
    		
    		while (rs.next()) {
    			rs.deleteRow();
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (select != null) select.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
    }    
    
    /**
     * Removes every link where this device index is at either end. No count is returned, and
     * errors are only printed.
     */
    public synchronized void deleteByIndex(int deviceIndex) {
    	ResultSet rs = null;
    	PreparedStatement delete = null;
    	
    	if (dbConnection == null) {
    		return;
    	}
    	
   		try {
    		delete = dbConnection.prepareStatement("delete from " + Name +
    			" where (DEVICE_INDEX1 = ? ) or (DEVICE_INDEX2 = ? )");

    		delete.setInt(1, deviceIndex);
    		delete.setInt(2, deviceIndex);
       		delete.executeUpdate();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (delete != null) delete.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
	}

    /**
     * Sets LINK_STATUS to 0 on every row and prints how many rows changed.
     */
    public void linkStatusNormalAll()  {
    	int rowsChanged = 0;
		ResultSet rs = null;
		PreparedStatement update = null;
    	
    	if (dbConnection == null) {
    		return;
    	}
    	
    	try {
       		// --- update status ---
    		update = dbConnection.prepareStatement(
    			" update " + Name + " set " + "LINK_STATUS  = ? ");    			

       		update.setInt(1, 0);
       		rowsChanged = update.executeUpdate();
       		System.err.println(getClass().toString() + " updateLinkStatus: rowsChanged " + rowsChanged);    			
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (update != null) update.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
    }

    /**
     * Sets LINK_STATUS on each link with an end at this IP and port, on either side. Returns the
     * number of rows changed, or 0 for a null ip, a null connection, or an error.
     */
    public synchronized int updateLinkStatus(String ip,int port,int status) {
    	int rowsChanged = 0;
    	ResultSet rs = null;
    	PreparedStatement update = null;
    	
    	if (ip == null) {
    		return 0;
    	}
    	if (dbConnection == null) {
    		return 0;
    	}
    	
    	try {
       		// --- update status ---
    		update = dbConnection.prepareStatement(
    			" update " + Name + " set " + "LINK_STATUS  = ? " +
    			"where (DEVICE_IP1 = ? and DEVICE_PORT1 = ?) or (DEVICE_IP2 = ? and DEVICE_PORT2 = ?)");    			

    		update.setInt(1, status);
       		update.setString(2, ip);
       		update.setInt(3, port);
       		update.setString(4, ip);
       		update.setInt(5, port);

       		rowsChanged = update.executeUpdate();
       		System.err.println(getClass().toString() + " updateLinkStatus: rowsChanged " + rowsChanged);    			
       		
       		return rowsChanged;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (update != null) update.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
   	}

    /**
     * Updates the status of the port matching this IP and port. The first side is tried first, and
     * the second side only when no first-side row matched. Returns the changed row count, or 0
     * when nothing matched or on error.
     */
    public synchronized int updatePortStatus(String ip,int port,int status) {
    	int rowsChanged = 0;
    	ResultSet rs = null;
    	PreparedStatement update = null;
    	PreparedStatement select = null;
    	
    	if (ip == null) {
    		return 0;
    	}
    	if (dbConnection == null) {
    		return 0;
    	}
    	
    	try {
       		// --- update port1 status ---
    		update = dbConnection.prepareStatement(
    			" update " + Name + " set " + "DEVICE_PORT1_STATUS  = ? " +
    			" where DEVICE_IP1 = ? and DEVICE_PORT1 = ?");    			

    		update.setInt(1, status);
       		update.setString(2, ip);
       		update.setInt(3, port);
       		rowsChanged = update.executeUpdate();
       		// The second-side update runs only when the first-side update changed nothing. An
       		// endpoint that appears on both sides in different rows therefore has only its
       		// first-side rows updated.
       		if (rowsChanged == 0) {
       			update.close();
       			// --- update port2 status ---
       			update = dbConnection.prepareStatement(
       					" update " + Name + " set " + "DEVICE_PORT2_STATUS  = ? " +
       					" where DEVICE_IP2 = ? and DEVICE_PORT2 = ?");    			

       			update.setInt(1, status);
       		    update.setString(2, ip);
       		    update.setInt(3, port);
       		    rowsChanged = update.executeUpdate();
       		} 
       		// No matching endpoint on either side, so the follow-up check is skipped.
       		if (rowsChanged == 0) return 0;
       		
			select = dbConnection.prepareStatement(
					"select DEVICE_PORT1, DEVICE_PORT2, DEVICE_PORT1_STATUS, DEVICE_PORT2_STATUS from " + Name + 
					" where (DEVICE_IP1 = ? and DEVICE_PORT1 = ?) or (DEVICE_IP2 = ? and DEVICE_PORT2 = ?)");
			
			select.setString(1, ip);
			select.setInt(2, port);
			select.setString(3, ip);
			select.setInt(4, port);
					
			rs = select.executeQuery();
			// status 5 on a link where either port status is 2 is reported as no change
			while (rs.next()) {
				// Example: with status 5 and a matched row whose other port status is 2, the
				// method returns 0 even though the update was committed.
				if (status == 5 &&
					(rs.getInt(3) == 2 || rs.getInt(4) == 2))
						rowsChanged = 0;
			}
       	
       		return rowsChanged;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    	finally {
        	try {
        		if (rs != null) rs.close();
        		if (select != null) select.close();
        		if (update != null) update.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }    	
   	}

	/**
	 * The returned ResultSet is scrollable and read-only. Returns null on a null connection or an
	 * SQL error.
	 */
	public ResultSet getAllRowFromJetViewConnTb() {
        if (dbConnection == null) {
            return null;
        }

		try {    			
			PreparedStatement select = dbConnection.prepareStatement(
					"select * from " + Name,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

       		// With closeOnCompletion, closing the returned ResultSet also closes this statement,
       		// so the caller only has to close the result set.
       		select.closeOnCompletion();
       		return select.executeQuery();
		}
		catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}	
}
