/*
 * Keeps an event log in a single table, whose identity column EVENT_INDEX grows with each insert
 * and serves as the event's ID. The constructor takes the connection from the JetDbConnection and
 * can create the table; addRow2EventTb appends an event and returns its index. The readers use the
 * current maximum index to choose a window, either everything after a given index or the newest N
 * entries. Acknowledgement updates and deletes address rows by that index, and maintainEventTb
 * trims old rows by index distance from the maximum. The readers return open result sets that the
 * caller must close.
 */
package com.solbeza.nms.jetdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class JetDbEvent {
	private JetDbConnection jetDbconnection = null;

	private Connection dbConnection = null;
    
	/**
	 * Size of the index window that maintainEventTb keeps.
	 */
	private final int MAX_ENTRY = 10000;
	
	// Table names
	private static final String jetviewEventTableName = "jetviewEventTable".toUpperCase();
	
	public JetDbEvent(JetDbConnection jetDbconnection, boolean create) {
		this.jetDbconnection = jetDbconnection;
		dbConnection = this.jetDbconnection.getDbConnection();
		
		if(dbConnection != null && create) {
			checkAndCreateSchema(dbConnection);
		}
	}
	
	/**
	 * Static, so it can prepare the table without an instance; if the catalog query fails, that is
	 * only logged, creation is still attempted, and any error from it is caught and logged below.
	 */
	public static void checkAndCreateSchema(Connection conn)
	{
	    Statement stmt = null;
	    ResultSet rs = null;
	    PrintWriter pw = new PrintWriter(System.out, true);
	    
	    boolean hasEventTable = false;
	    
	    try {
	      conn.setAutoCommit(true);
	    }
	    catch (SQLException se) {
	      pw.println(" Error when setting autocommit on connection; exception thrown: ");
	      se.printStackTrace();
	    }
	    
	    try {
	      stmt = conn.createStatement();
	      rs = stmt.executeQuery
	    		 ("SELECT tablename FROM sys.systables  WHERE tablename = '"+jetviewEventTableName+"'");
	      hasEventTable = rs.next();
	      if (hasEventTable) {
	    	  pw.println(" Table already exists; no need to create schema again.");
	    	  return;
	      }
	    }
	    catch (SQLException se) {
	      pw.println(" Unable to query the metadata for existence of table ; exception is "
					 + se);
	      pw.println(" Exiting the application.");
	      se.printStackTrace();
	    }
	    
	    try {
	      pw.println(" Begin creating tables and necessary indexes. ");
	      
	      if (!hasEventTable) {
	    	  // EVENT_INDEX is generated from 1 upward, so inserts omit it, and the later code
	    	  // treats its maximum as the newest event.
	    	  stmt.execute("create table "+jetviewEventTableName+" (" 
	    	         +"EVENT_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1)," 
	    	         +"EVENT_SOURCE char(128) NOT NULL,"
	    	         +"EVENT_ACK char(1) ," 
	    	         +"EVENT_TYPE char(1) ,"
	    	         +"EVENT_CATE char(1) ,"
	    	         +"EVENT_TIME timestamp,"
	    	         +"EVENT_COMP varchar(255) ,"
	    	         +"EVENT_MESSAGE varchar(255),"
	    	         +"EVENT_COMP_INDEX int"
	    	         +")"
	    	        );
	      }
	    }
	    catch (Exception e) {
	    pw.println(" Error when creating schema; exception is "
				+ e.toString());
	    pw.println(" Exiting the application.");
	    e.printStackTrace();
	    }
	    finally{
			try {			
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
					    			
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    return;
	}
	/**
	 * Returns the index of the new row, read back as the table maximum, or -1 for a null source,
	 * no connection, or any exception; a null message throws inside the try and also yields -1.
	 */
	public int addRow2EventTb(String source, int type, int cat, long timestamp, String component,
			String message, int componentIndex){
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		PreparedStatement select1 = null;
		if(source == null) return -1;
		
		if(!jetDbconnection.isConnected()) return -1;
		
		int result = 0;
		
		try {
			ps1 = dbConnection.prepareStatement("insert into "+jetviewEventTableName+" ( EVENT_SOURCE, EVENT_ACK, EVENT_TYPE, EVENT_CATE, EVENT_TIME, " +
					"EVENT_COMP, EVENT_MESSAGE, EVENT_COMP_INDEX ) values (?,?,?,?,?,?,?,?)");
			ps1.setString(1, source);
			// New events start unacknowledged (0); updateAck2EventTb later sets 1 or 0.
			ps1.setInt(2, 0);
			ps1.setInt(3, type);
			ps1.setInt(4, cat);
			// The row's time is taken from the clock at insertion.
			ps1.setTimestamp(5, new Timestamp(System.currentTimeMillis()));			
			ps1.setString(6, component);
			// Cuts the message to its first 255 characters to fit the column; a 300-character
			// message is stored as characters 0 to 254.
			if(message.length() >= 255) message = message.substring(0, 255);
			ps1.setString(7, message);
			ps1.setInt(8, componentIndex);
			
			ps1.executeUpdate();
			
			// The new index is read with a separate query after the insert.
			select1 = dbConnection.prepareStatement("select max(event_index) from "+jetviewEventTableName);
			rs = select1.executeQuery();
			if(rs.next()){
				result = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally{
			try {
				if(rs != null) rs.close();
				if(ps1 != null) ps1.close();
				if(select1 != null) select1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Returns every row with no ordering clause, or null when disconnected or on error.
	 */
	public ResultSet getAllRowsFromEventTb(){
		ResultSet rs = null;
		
		if(!jetDbconnection.isConnected()) return null;
		
		int result = 0;
		
		try{
			PreparedStatement select1 = dbConnection.prepareStatement("select max(event_index) from "+jetviewEventTableName);
			ResultSet rs1 = select1.executeQuery();
			if(rs1.next()){
				result = rs1.getInt(1);
			}
			select1.close();
			
			PreparedStatement select = dbConnection.prepareStatement("select * from "+jetviewEventTableName);
			rs = select.executeQuery();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}
	
	/**
	 * Returns the rows with index greater than startIndex in ascending order, limited to the
	 * newest maxCount indexes; with max 120, startIndex 50 and maxCount 30, startIndex becomes 90
	 * and rows 91 to 120 come back, or fewer if some were deleted.
	 */
	public ResultSet getRows(int startIndex, int maxCount){
		ResultSet rs = null;
		if(!jetDbconnection.isConnected()) return null;
		
		int maxIndex = 0;
		
		try{
			PreparedStatement select1 = dbConnection.prepareStatement("select max(event_index) from "+jetviewEventTableName);
			ResultSet rs1 = select1.executeQuery();
			if(rs1.next()){
				maxIndex = rs1.getInt(1);
			}
			select1.close();

			// An empty table reads as max 0, because getInt maps SQL NULL to 0; a startIndex at or
			// above the maximum means there is nothing newer, and both cases return null rather
			// than an empty result set.
			if((maxIndex == 0) || (startIndex >= maxIndex)){
				return null;
			}
			
			if((maxIndex - startIndex) > maxCount) {
				startIndex = maxIndex - maxCount;
			}
			
			PreparedStatement select = dbConnection.prepareStatement("select * from "+jetviewEventTableName
					+ " where event_index > " + startIndex+" order by event_index asc",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = select.executeQuery();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}
	
	
	/**
	 * Returns the newest count indexes in descending order; with max 500 and count 100 the filter
	 * is index > 400, and when the maximum is at most count the filter drops to 0, so every row
	 * comes back.
	 */
	public ResultSet getRowsFromEventTb(int count){
		ResultSet rs = null;
		
		if(!jetDbconnection.isConnected()) return null;
		
		int result = 0;
		
		try{
			PreparedStatement select1 = dbConnection.prepareStatement("select max(event_index) from "+jetviewEventTableName);
			ResultSet rs1 = select1.executeQuery();
			if(rs1.next()){
				result = rs1.getInt(1);
			}
			select1.close();
			PreparedStatement select = dbConnection.prepareStatement("select * from "+jetviewEventTableName 
					+ " where event_index > " + (result > count ? result - count : 0) +" order by event_index desc",
									ResultSet.TYPE_SCROLL_INSENSITIVE,
									ResultSet.CONCUR_READ_ONLY);
			rs = select.executeQuery();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}
	
	public ResultSet getRowFromEventTb(int index){
		ResultSet rs = null;
		if(!jetDbconnection.isConnected()) return null;
		try {
			PreparedStatement select = dbConnection.prepareStatement("select * from "+jetviewEventTableName+" where event_index = ? ");
			select.setInt(1, index);
			rs = select.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}
	
	/**
	 * Does nothing when no row has this ID; otherwise it stores 1 for acknowledged and 0 for not.
	 */
	public void updateAck2EventTb(int ID, boolean ack){
		ResultSet rs = null;
		if(!jetDbconnection.isConnected()) return;
		
		try {
			PreparedStatement select = dbConnection.prepareStatement(
					  "select EVENT_INDEX from "+jetviewEventTableName+" where EVENT_INDEX = ?");
			select.setInt(1, ID);
			rs = select.executeQuery();
			
			if(rs.next()){
				PreparedStatement update = dbConnection.prepareStatement(
						"update "+ jetviewEventTableName + " set "+
						"EVENT_ACK  = ? " +
						" where EVENT_INDEX = ?");
				update.setInt(1, ack ? 1 : 0);
				update.setInt(2, ID);
				update.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(rs != null) rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deleting an ID that does not exist affects no rows and is not reported.
	 */
	public void removeRowFromEventTb(int ID){
		if(!jetDbconnection.isConnected()) return ;
		try {
			PreparedStatement stat = dbConnection.prepareStatement("delete from "+jetviewEventTableName+" where EVENT_INDEX = ?");
			stat.setInt(1, ID);
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes rows whose index is more than MAX_ENTRY below the current maximum; with max 12500 it
	 * removes indexes below 2500. Below 10000 nothing happens. Because it works on indexes rather
	 * than on a row count, earlier deletions can leave fewer rows than MAX_ENTRY.
	 */
	public void maintainEventTb(){
		
		if(!jetDbconnection.isConnected()) return ;
		
		int result = 0;
		
		try{
			PreparedStatement select1 = dbConnection.prepareStatement("select max(event_index) from "+jetviewEventTableName);
			ResultSet rs1 = select1.executeQuery();
			if(rs1.next()){
				result = rs1.getInt(1);
			}
			select1.close();
			
			if(result < MAX_ENTRY) return;
			
			result = result - MAX_ENTRY;
			
			PreparedStatement stat = dbConnection.prepareStatement("delete from "+jetviewEventTableName+
																			" where event_index < "+result);
			stat.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
}
