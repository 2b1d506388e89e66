/*
 * Reads and writes per-port spanning-tree state of network devices in the STPPORTTABLE table,
 * through a JDBC connection handed in by the caller. A read collects every port of one device IP,
 * and a write upserts one port row. SQL errors are printed and swallowed, so callers see only a
 * null map or no change.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.jetdb.JetDbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class StpPortTable
{	
	/**
	 * Upper-casing the literal gives STPPORTTABLE, which is concatenated into every SQL string
	 * below.
	 */
	public static final String Name = 	"StpPortTable".toUpperCase();
	
	/**
	 * Only updatePortState consults this link state; getPortStateList checks dbConnection for null
	 * instead.
	 */
	JetDbConnection jetDbconnection;
	Connection dbConnection;
	
	public StpPortTable( JetDbConnection jConn, Connection dbConn)
	{
		this.jetDbconnection = jConn;
		this.dbConnection = dbConn;
	}
	
	/**
	 * Returns a map from port number to state, both boxed Integers; if a port appears twice, the
	 * last row read wins. Returns null for a null ip, a null connection, no matching rows or any
	 * SQL error.
	 */
	public HashMap getPortStateList( String ip)
	{
		ResultSet rs= null;
		PreparedStatement select = null;
		if( ip == null)
			return null;

		if( dbConnection == null)
			return null;
		
		try{
	  
	   		select = dbConnection.prepareStatement( "select " +
	     		      "STP_PORT, STP_PORT_STATE " +	     		      
	     		      "from " + Name + " where DEVICE_IP = ? " );
	   		select.setString( 1, ip);
	   		rs = select.executeQuery();
	   		
	   		HashMap remPortMap = new HashMap();
	   		
	   		while( rs.next() )
	   		{
	   			remPortMap.put( rs.getInt(1), rs.getInt(2) );
	   		}	   		
	   		
	   		// An empty result becomes null rather than an empty map, so callers must null-check.
	   		if( remPortMap.size() > 0)
	   			return remPortMap;
	   		else
	   			return null;	   		
			}catch(Exception e){
				e.printStackTrace();
		} finally{
			try{
				if( rs != null)
					rs.close();
				if( select != null)
					select.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Keyed by device IP and port: an existing row has its state overwritten, otherwise a new row
	 * is inserted with all three columns.
	 */
	public void updatePortState( String ip, int port, int state)
	{
		ResultSet rs = null;
		PreparedStatement select = null, update = null, ps = null;
		if( jetDbconnection.isConnected() == false )
			return;
		try{
	  
	   		select = dbConnection.prepareStatement( "select " +
	     		      "DEVICE_IP, STP_PORT " +
	     		      "from " + Name + " where DEVICE_IP = ? and STP_PORT = ?");
	   		select.setString( 1, ip);
	   		select.setInt(2, port);
	   		rs = select.executeQuery();
	   		
	   		// One matching row is enough to choose the update, which then rewrites every row with
	   		// this IP and port.
	   		if( rs.next() == true )
	   		{
	   			update = dbConnection.prepareStatement(" update " + Name +
	   				" set " +
	    		      "STP_PORT_STATE  = ? " +
	    		      " where DEVICE_IP = ? and STP_PORT = ?");
			
				update.setInt( 1, state);
				update.setString(2, ip);
				update.setInt(3, port);			  
				update.executeUpdate();
	   		}
	   		else
	   		{	   		
	   			ps = dbConnection.prepareStatement( "insert into " + Name + " " +
	    	    	"( DEVICE_IP, STP_PORT, STP_PORT_STATE ) " +
	    	    	"values (?,?,?)" );
	    		ps.setString(1, ip);
	    		ps.setInt(2, port);
	    		ps.setInt(3, state );
	    		ps.executeUpdate();
	   		}
			}catch(Exception e){
				e.printStackTrace();
		} finally{
			try{
				if( rs != null)
					rs.close();
				if( select != null)
					select.close();
				if( update != null)
					update.close();
				if( ps != null)
					ps.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
