/*
 * Keeps each device's spanning-tree designated root and root port in the STPTABLE table, keyed by
 * device IP. updateRow upserts one device and needs the JetDbConnection link to report connected;
 * flush empties the table and only needs a non-null JDBC connection. Errors are printed, never
 * rethrown.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.jetdb.JetDbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class StpTable {

	public static final String Name = 	"StpTable".toUpperCase();
	
	JetDbConnection jetDbconnection;
	Connection dbConnection;
	
	public StpTable( JetDbConnection jConn, Connection dbConn)
	{
		this.jetDbconnection = jConn;
		this.dbConnection = dbConn;
	}
	
	/**
	 * An existing row for ip gets both root fields replaced; otherwise a row is inserted. Whether
	 * the select found a row decides which of update or ps is prepared.
	 */
	public void updateRow( String ip, String root, int rootPort)
	{
		ResultSet rs = null;
		PreparedStatement select = null, update = null, ps = null;
		if( jetDbconnection.isConnected() == false )
			return;
		try{
	  
	   		select = dbConnection.prepareStatement( "select " +
	     		      "DEVICE_IP " +
	     		      "from " + Name + " where DEVICE_IP = ? " );
	   		select.setString( 1, ip);
	   		rs = select.executeQuery();
	   		
	   		if( rs.next() == true )
	   		{
	   			update = dbConnection.prepareStatement(" update " + Name +
	   				" set " +
	    		      "STP_DESIGNATED_ROOT  = ? , STP_ROOT_PORT = ? " +
	    		      " where DEVICE_IP = ? " );
			
				update.setString( 1, root);
				update.setInt(2, rootPort);
				update.setString(3, ip);			  
				update.executeUpdate();
	   		}
	   		else
	   		{	   		
	   			ps = dbConnection.prepareStatement( "insert into " + Name + " " +
	    	    	"( DEVICE_IP, STP_DESIGNATED_ROOT, STP_ROOT_PORT ) " +
	    	    	"values (?,?,?)" );
	    		ps.setString(1, ip);
	    		ps.setString(2, root);
	    		ps.setInt(3, rootPort );
	    		ps.executeUpdate();
	   		}
			}catch(Exception e){
				e.printStackTrace();
		} finally{
			try{
				if( rs != null)
					rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Each close has its own try, so failing to close one statement does not stop the
			// others from being closed.
			try{ if( select != null) select.close(); }catch(Exception e){ e.printStackTrace(); }
			try{ if( update != null) update.close(); }catch(Exception e){ e.printStackTrace(); }
			try{ if( ps != null) ps.close(); }catch(Exception e){ e.printStackTrace(); }
		}
	}
	
	/**
	 * Removes every row with one DELETE that has no WHERE clause; a failure is only printed.
	 */
	public void flush()
	{
		Statement stmt = null;
		if( dbConnection == null)
			return;
		
		try{
			stmt = dbConnection.createStatement();
			stmt.execute("DELETE from " + Name );
		}catch(Exception e)
		{
			e.printStackTrace();
		} finally{
			try{
				if( stmt != null)
					stmt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
