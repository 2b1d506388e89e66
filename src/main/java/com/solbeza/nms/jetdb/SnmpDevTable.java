/*
 * Reads and updates the per-device rows of SNMPDEVICETABLE, keyed by device IP, through a JDBC
 * connection paired with a JetDbConnection that is asked whether it is connected before each
 * query. The two setters write MIB-derived values into an existing row and return the JDBC update
 * count. The two getters look up the system object ID and check whether an IP has a row. No method
 * here inserts rows, so the setters change nothing until a row for the IP exists. Each method
 * catches its own exceptions, prints the trace, falls back to a neutral result and closes its
 * statement in a finally block.
 */
package com.solbeza.nms.jetdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SnmpDevTable {
	public static final String Name = "SNMPDEVICETABLE";
	JetDbConnection jetDbconnection;
	Connection dbConnection;

	public SnmpDevTable(JetDbConnection jConn, Connection dbConn) {
		jetDbconnection = jConn;
		dbConnection = dbConn;
	}
	
	/**
	 * Returns the number of rows the UPDATE changed, so 0 covers several cases: a null ip, no
	 * connection, no row for the ip, an exception, or new values equal to the stored ones. Null
	 * name, cid or desc are stored as empty strings.
	 */
	public int setLldpLocSystemMib(String ip, String cid, String name, String desc){
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement update = null;
		if(ip == null) return 0;
		if (!jetDbconnection.isConnected()) return 0;
		try {
			// only touch the row when one of the LLDP values actually changed
			String sqlStatement = " update " + Name + " set ";
				sqlStatement += "CHASSIS_ID = ? ";
				sqlStatement += ",LLDP_SYS_NAME = ? ";
				sqlStatement += ",LLDP_SYS_DESC = ? ";
				sqlStatement += " where DEVICE_IP = ? ";
				sqlStatement += " and (CHASSIS_ID <> ?";
				sqlStatement += " or LLDP_SYS_NAME <> ?";
				sqlStatement += " or LLDP_SYS_DESC <> ?)";
			update = dbConnection.prepareStatement(sqlStatement);
			// Indexes 1-3 bind the new values and 4 binds the ip. Indexes 5-7 repeat the new
			// values for the change test, so i ends at 8.
			int i = 1;
			update.setString(i++, (cid == null) ? "" : cid);
			update.setString(i++, (name == null) ? "" : name);
			update.setString(i++, (desc == null) ? "" : desc);
			update.setString(i++, ip);
			
			update.setString(i++, (cid == null) ? "" : cid);
			update.setString(i++, (name == null) ? "" : name);
			update.setString(i++, (desc == null) ? "" : desc);
			rowsAdded = update.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(update != null)
					update.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return rowsAdded;
	}

	/**
	 * Returns -1 for a null ip or no connection, unlike setLldpLocSystemMib, so callers can tell
	 * those cases from 0 rows matched. All six columns are overwritten whether or not they
	 * changed.
	 */
	public int setSystemMib(String ip, 
							String desc, 
							String oid, 
							String uptime, 
							String contact, 
							String name, 
							String loc) {
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement update = null;
		if(ip == null) return -1;
		if (!jetDbconnection.isConnected()) return -1;
		try {
			String sqlStatement = " update " + Name + " set ";
				sqlStatement += "SYS_DESC = ? ";
				sqlStatement += ",SYS_OBJ_ID = ? ";
				sqlStatement += ",SYS_UP_TIME = ? ";
				sqlStatement += ",SYS_CONTACT = ? ";
				sqlStatement += ",SYS_NAME = ? ";
				sqlStatement += ",SYS_LOC = ? ";
				sqlStatement += " where DEVICE_IP = ? ";
			update = dbConnection.prepareStatement(sqlStatement);
			int i = 1;
			update.setString(i++, (desc == null) ? "" : desc);
			update.setString(i++, (oid == null) ? "" : oid);
			update.setString(i++, (uptime == null) ? "" : uptime);
			update.setString(i++, (contact== null) ? "" : contact);
			update.setString(i++, (name == null) ? "" : name);
			update.setString(i++, (loc == null) ? "" : loc);
			update.setString(i++, ip);							
			rowsAdded = update.executeUpdate();			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(update != null)
					update.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return rowsAdded;
	}	


	/**
	 * Returns the stored SYS_OBJ_ID, or an empty string when there is no connection, no row, a
	 * null or blank value, or an error.
	 */
	public String getSystemOid(String ip){
		ResultSet rs = null;
		PreparedStatement select = null;
		if(ip == null) return "";
		if (!jetDbconnection.isConnected()) return "";
		try {	
			 select = dbConnection.prepareStatement(
					 "select SYS_OBJ_ID from " + Name + " where DEVICE_IP = ? ");					
			 select.setString(1, ip);	
			 rs = select.executeQuery();
			 if (rs.next()) {
				String sysObjectID = rs.getString(1);
				if (sysObjectID == null)
					return "";
				// A whitespace-only value such as "  " is not returned. Control falls through to
				// the final empty-string return.
				if (sysObjectID.trim().length() > 0)
					return sysObjectID;
			}			
		} catch (Exception e) {
			e.printStackTrace();			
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
		return "";
	}	


	/**
	 * Returns true only when a row with exactly this DEVICE_IP exists. Errors and a missing
	 * connection both give false.
	 */
	public boolean isIPExist(String ip){
		ResultSet rs = null;
		PreparedStatement select = null;
		if(ip == null) return false;
		if (!jetDbconnection.isConnected()) return false;
		try {	
			 select = dbConnection.prepareStatement(
					 "select DEVICE_IP from " + Name + " where DEVICE_IP = ? ");					
			 select.setString(1, ip);	
			 rs = select.executeQuery();
			 if (rs.next()) {
				 return true;
			}			
		} catch (Exception e) {
			e.printStackTrace();			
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
		return false;
	}	

}
