/*
 * Keeps one firmware version string per device MAC in FWUPDATEVERTABLE, a name upper-cased from
 * its mixed-case literal. addRow registers a MAC with an empty version only if the MAC is absent,
 * and updateRow changes the version only for a MAC already present. A MAC therefore has to be
 * added before its version can be set. getAllRow returns every row as a Vector of two-element
 * Vectors, and flush deletes all rows.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.jetdb.JetDbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class FWUpdateVerTable {

	public static final String Name = "FWUpdateVerTable".toUpperCase();
	JetDbConnection jetDbconnection;
	Connection dbConnection;

	public FWUpdateVerTable(JetDbConnection jConn, Connection dbConn) {
		jetDbconnection = jConn;
		dbConnection = dbConn;
	}
	
	/**
	 * The existence check makes repeat calls with the same MAC leave a single row, and an existing
	 * version is not reset.
	 */
	public void addRow(String mac){		
		ResultSet rs = null;
		String ver = new String("");
		PreparedStatement select = null, ps = null;
		if (!jetDbconnection.isConnected()) return;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_MAC from " + Name + " where DEVICE_MAC = ? ");					
			select.setString(1, mac);			
			rs = select.executeQuery();
			if(!rs.next()){
				ps = dbConnection.prepareStatement(
							"insert into " + Name + " " +
							"( DEVICE_MAC, FIRMWARE_VER ) " +
							"values (?,?)");
						
					ps.setString(1, mac);
					ps.setString(2, ver);
					ps.executeUpdate();				
			}								
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(ps != null)
					ps.close();
				if(select != null)
					select.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}	
	}
	/**
	 * For an unknown MAC no row is created and nothing is reported.
	 */
	public void updateRow(String mac, String ver){		
		ResultSet rs = null;
		PreparedStatement select = null, update = null;
		if (!jetDbconnection.isConnected()) return;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_MAC from " + Name + " where DEVICE_MAC = ? ");					
			select.setString(1, mac);			
			rs = select.executeQuery();
			if(rs.next()){
				
				 update = dbConnection.prepareStatement(
							" update " + Name + " set " +
							"FIRMWARE_VER = ? " +							
							" where DEVICE_MAC = ? ");
					
					update.setString(1, ver);
					update.setString(2, mac);
					
					update.executeUpdate();					
			}							
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(update != null)
					update.close();
				if(select != null)
					select.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}	
	}
	
	/**
	 * Returns null when there is no connection or on error, and an empty Vector for an empty
	 * table. Each entry holds the first and second columns by position from select *.
	 */
	public Vector getAllRow() {
		ResultSet rs = null;
		if (!jetDbconnection.isConnected()) return null;
		Vector list = new Vector();
		PreparedStatement select = null;
		try {	
			 select = dbConnection.prepareStatement("select * from " + Name);					
			 rs = select.executeQuery();
			 while(rs.next()) {
				 Vector entry = new Vector();
				 entry.add(rs.getString(1));
				 entry.add(rs.getString(2));
				 list.add(entry);
			 }
			 		
		} catch (Exception e) {
			e.printStackTrace();
			 return null;
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(select != null)
					select.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return list;
	}
	
	/**
	 * Guards only against a null connection and skips the isConnected check the other methods
	 * make, so the DELETE runs whenever a Connection was supplied.
	 */
	public void flush(){
		Statement stmt = null;
		if (dbConnection == null) return;
		try {
			stmt = dbConnection.createStatement();
			stmt.execute("DELETE from "+Name);			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
