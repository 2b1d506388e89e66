/*
 * Keeps one row per device IP and interface index in INTERFACETABLE, holding interface
 * description, type, MTU, speed, MAC, admin and operational status, last change time and traffic
 * counters. The insert-or-update method and the status reset check the JetDbConnection first,
 * while the status list query checks only that the raw Connection is non-null. All three run their
 * SQL on the Connection passed to the constructor, and every statement and result set they open is
 * closed in their finally blocks.
 */
package com.solbeza.nms.jetdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class InterfaceTable {
	public static final String interfaceTableName = "INTERFACETABLE" ;
	/**
	 * Used only for isConnected checks before writes; no SQL runs on it here.
	 */
	JetDbConnection jetDbconnection;
	/**
	 * Every statement in this class is prepared on this connection, which the class never closes.
	 */
	Connection dbConnection;

	public InterfaceTable(JetDbConnection jConn, Connection dbConn) {
		jetDbconnection = jConn;
		dbConnection = dbConn;
	}

	/**
	 * Insert-or-update keyed by (ip, port): returns -1 when not connected, 0 after an update, the
	 * inserted row count (1 on success) after an insert, and 0 when any exception is caught.
	 */
	public int insertRow2interfaceTb(String ip, int port,
			String desc, int type, int mtu, int speed,
			String mac, int admin, int oper, long time,
			long inoct, long inucast, long indisc,
			long inerr, long inunknown, long outoct,
			long outucast, long outdisc, long outerr) {
		PreparedStatement ps = null;
		PreparedStatement update = null;
		PreparedStatement select = null;
		int rowsAdded = 0;
		ResultSet rs = null;
		if (!jetDbconnection.isConnected()) {
			System.err.println("Error! insertRow2interfaceTb Not connected!");
			return -1;
		}
		try {
			select = dbConnection
					.prepareStatement("select DEVICE_IP, IFINDEX from "+interfaceTableName+" where "
									+ "DEVICE_IP = ? and IFINDEX = ?");
			select.setString(1, ip);
			select.setInt(2, port);
			rs = select.executeQuery();
			//Found, do update.
			if(rs.next()){
				update = dbConnection.prepareStatement(
						" update "+interfaceTableName+" set IFDESCR  = ? ," +
								"IFTYPE = ? ," +
								"IFMTU = ? ," +
								"IFSPEED = ? ," +
								"IFPHYSADDR = ?," +
								"IFADMIN = ? ," +
								"IFOPERSTATUS  = ? ," +
								"IFLASTCHANGE = ? ," +
								"IFINOCTETS = ? ," +
								"IFINUCASTPKTS = ? ," +
								"IFINDISCARDS = ? ," +
								"IFINERRORS = ? ," +
								"IFINUNKNOWNPROTOS = ? ," +
								"IFOUTOCTETS = ? ," +
								"IFOUTUCASTPKTS = ? ," +
								"IFOUTDISCARDS = ? ," +
								"IFOUTERRORS = ?  " +
								" where DEVICE_IP = ? and IFINDEX = ?");
				update.setString(1, desc);
				update.setInt(2, type);
				update.setInt(3, mtu);
				update.setInt(4, speed);
				update.setString(5, mac);
				update.setInt(6, admin);
				update.setInt(7, oper);
				update.setLong(8, time);
				update.setLong(9, inoct);
				update.setLong(10, inucast);
				update.setLong(11, indisc);
				update.setLong(12, inerr);
				update.setLong(13, inunknown);
				update.setLong(14, outoct);
				update.setLong(15, outucast);
				update.setLong(16, outdisc);
				update.setLong(17, outerr);
				update.setString(18, ip);
				update.setInt(19, port);
				rowsAdded = update.executeUpdate();
				// The update count held in rowsAdded is not returned, so only the insert path ever
				// yields a positive value.
				return 0;
			}else{
				//Not found, append a row.
				ps = dbConnection.prepareStatement(
						"insert into "+interfaceTableName+" ( DEVICE_IP, IFINDEX, IFDESCR," +
								" IFTYPE, IFMTU, IFSPEED, IFPHYSADDR," +
								" IFADMIN, IFOPERSTATUS, IFLASTCHANGE," +
								" IFINOCTETS, IFINUCASTPKTS, IFINDISCARDS," +
								" IFINERRORS, IFINUNKNOWNPROTOS, IFOUTOCTETS," +
								" IFOUTUCASTPKTS, IFOUTDISCARDS, IFOUTERRORS" +
								" )  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				ps.setString(1, ip);
				ps.setInt(2, port);
				ps.setString(3, desc);
				ps.setInt(4, type);
				ps.setInt(5, mtu);
				ps.setInt(6, speed);
				ps.setString(7, mac);
				ps.setInt(8, admin);
				ps.setInt(9, oper);
				ps.setLong(10, time);
				ps.setLong(11, inoct);
				ps.setLong(12, inucast);
				ps.setLong(13, indisc);
				ps.setLong(14, inerr);
				ps.setLong(15, inunknown);
				ps.setLong(16, outoct);
				ps.setLong(17, outucast);
				ps.setLong(18, outdisc);
				ps.setLong(19, outerr);
				rowsAdded = ps.executeUpdate();
				return rowsAdded;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after either return as well as after an exception, closing whatever was opened
			// on the path taken.
			try {
				if (rs != null)
					rs.close();
				if (select != null)
					select.close();
				if (update != null)
					update.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public String getIfDescByIfIndex(String ip, int ifIndex) {
		//Not Implement yet.
		return "1";
		
	}
	
	
	/**
	 * Returns IFOPERSTATUS values in the order the query yields them, with no interface index
	 * attached; null when ip or the connection is null, and whatever was collected so far if the
	 * query fails midway.
	 */
	public ArrayList<Integer> getPortStausList(String ip) {
		ResultSet rs = null;
		PreparedStatement select = null;
		ArrayList<Integer> portSatusList = new ArrayList<Integer>();
		if (ip == null)
			return null;
		if (dbConnection == null)
			return null;
		try {
			select = dbConnection.prepareStatement("select IFINDEX, IFOPERSTATUS from INTERFACETABLE where DEVICE_IP = ? ");
			select.setString(1, ip);
			rs = select.executeQuery();
			while (rs.next()) {
				//Skip interface index 1000
				if(rs.getInt(1)==1000){
					continue;
				}
				portSatusList.add(rs.getInt(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (select != null)
					select.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return portSatusList;
	}
	
	/**
	 * Clears the operation status of all interfaces of the given device.
	 * @param ip
 	* @return
 	*/
	public boolean resetifOperStatus(String ip){
		PreparedStatement update = null;
		// False only when not connected; a failed update is printed and still reports true.
		if (!jetDbconnection.isConnected()) {
			return false;
		}
		try {
			update = dbConnection
					.prepareStatement(
						"update "+interfaceTableName+" set  IFOPERSTATUS = 0"
									+"   where DEVICE_IP = ?");
			update.setString(1, ip);
			update.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (update != null)
					update.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
