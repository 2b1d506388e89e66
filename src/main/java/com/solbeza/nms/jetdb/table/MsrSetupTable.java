/*
 * Keeps one setup row per device IP, holding an OID string and an integer result, over a JDBC
 * connection supplied at construction. updateRow upserts both values, updateResult changes only
 * the result of an existing row, getRow and getAllRow read rows back, and flush empties the table.
 * Every method except flush checks JetDbConnection.isConnected() first. Errors are printed and
 * turned into return codes or nulls.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.jetdb.JetDbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class MsrSetupTable
{
	/**
	 * Resolves to the upper-case table name that every query here concatenates into its SQL.
	 */
	public static final String Name = "MsrSetupTable".toUpperCase();
	JetDbConnection jetDbconnection;
	Connection dbConnection; 
	
	public MsrSetupTable(JetDbConnection jConn, Connection dbConn)
	{
		jetDbconnection = jConn;
		dbConnection = dbConn;
		return;
	}
	
	/**
	 * Sets SETUP_RESULT only for a device that already has a row and never inserts. Returns 0
	 * after the update, and -1 when not connected, when no row exists for ip, or on any exception.
	 */
	public int updateResult(String ip, int result)
	{
		ResultSet rs = null;
		int ret = -1;
		
		if (!jetDbconnection.isConnected()) return ret;
		
		PreparedStatement select = null;
		PreparedStatement update = null;
		try 
		{
			select = this.dbConnection.prepareStatement("select DEVICE_IP from " + this.Name + " where DEVICE_IP = ? ");
			select.setString( 1, ip);
			rs = select.executeQuery();
				
			if (rs.next())// update
			{
				update = this.dbConnection.prepareStatement(" update " + this.Name + 
															" set " +
															"SETUP_RESULT = ? " + 
															" where DEVICE_IP = ? ");
				update.setInt(1, result);
				
				update.setString(2, ip);

				update.executeUpdate();
				ret = 0;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (update!=null) update.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Upsert keyed on DEVICE_IP: an existing row gets both the OID and the result replaced,
	 * otherwise a new row is inserted. Failures are printed only, and nothing is returned.
	 */
	public void updateRow( String ip, String oid, int result)
	{
		ResultSet rs = null;
		
		if (!jetDbconnection.isConnected()) return;
		
		PreparedStatement select = null;
		PreparedStatement update = null;
		PreparedStatement ps = null;
		try 
		{
			select = this.dbConnection.prepareStatement("select DEVICE_IP from " + this.Name + " where DEVICE_IP = ? ");
			select.setString( 1, ip);
			rs = select.executeQuery();
				
			if (rs.next())// update
			{
				update = this.dbConnection.prepareStatement(" update " + this.Name + 
															" set " +
															"MSR_SETUP_OID  = ? , " +
															"SETUP_RESULT = ? " + 
															" where DEVICE_IP = ? ");
				update.setString(1, oid);
				update.setInt(2, result);
				
				update.setString(3, ip);

				update.executeUpdate();
			}
			else // insert
			{
				ps = this.dbConnection.prepareStatement("insert into " + this.Name + " " +
																		  "( DEVICE_IP, MSR_SETUP_OID, SETUP_RESULT ) " +
																		  "values (?,?,?)");
				ps.setString(1, ip);
				ps.setString(2, oid);
				ps.setInt(3, result);

				ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if (ps!=null) ps.close();
				if (update!=null) update.close();
				if (select!=null) select.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns one three-element Vector per row, read by column position as String, String and
	 * Integer, so the result depends on the table's column order rather than its column names.
	 * Returns null when not connected or on any exception.
	 */
	public Vector getAllRow()
	{
		ResultSet rs = null;
		
		if (!jetDbconnection.isConnected()) return null;
		
		Vector list = new Vector();
		PreparedStatement select = null;
		
		try 
		{
			select = this.dbConnection.prepareStatement("select * from " + this.Name);
			rs = select.executeQuery();
				
			while (rs.next())
			{
				Vector entry = new Vector();
				entry.add(rs.getString(1));
				entry.add(rs.getString(2));
				entry.add(rs.getInt(3));
				list.add(entry);
			}
			
			return list;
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
	 * oid and result act as out-parameters: on a hit, element 0 of each receives the first
	 * matching row's MSR_SETUP_OID and SETUP_RESULT, and 0 is returned. Returns -1 for null or
	 * empty arrays, no connection, no matching row, or an exception.
	 */
	public int getRow(String ip, String oid[], int result[])
	{
		ResultSet rs = null;
		int ret = -1;
		
		if (oid == null || oid.length <= 0) return ret;
		if (result == null || result.length <= 0) return ret;
		PreparedStatement select = null;
		if (!jetDbconnection.isConnected()) return ret;
		
		try 
		{
			select = this.dbConnection.prepareStatement("select MSR_SETUP_OID, SETUP_RESULT from " + this.Name + " where DEVICE_IP = ? ");
			select.setString( 1, ip);
			rs = select.executeQuery();
				
			if (rs.next())
			{
				oid[0] = rs.getString(1);
				result[0]= rs.getInt(2);
				ret = 0;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
		return ret;
	}
	
	/**
	 * Deletes every row of the table; it checks only for a null connection, not isConnected().
	 */
	public void flush()
	{
		Statement stmt = null;
		
		if (this.dbConnection == null) return;
		
		try
		{
			stmt = this.dbConnection.createStatement() ;
			stmt.execute("DELETE from "+this.Name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (stmt!=null) stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	

}
