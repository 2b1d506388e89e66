/*
 * Stores and fetches device configuration blobs in DEVICECFGTABLE, one row per device IP. Both
 * updateRow overloads perform a select-then-write upsert: they look up the IP, update the row if
 * it is found and insert one otherwise. Either way they set BACKUPED to 1 and record the byte
 * length in SIZE next to the CFG stream. The longer overload also records the model, the firmware
 * version and a database timestamp. getCfg reads SIZE bytes back out of CFG, isCfgExists checks
 * for a backed-up row, and every statement is released through closeQuietly.
 */
package com.solbeza.nms.jetdb.table;

import com.solbeza.nms.jetdb.JetDbConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DeviceCfgTable {

	public static final String Name = "DEVICECFGTABLE";
	private JetDbConnection jetDbconnection;
	private Connection dbConnection;
	
	public DeviceCfgTable(JetDbConnection jConn, Connection dbConn) {
		jetDbconnection = jConn;
		dbConnection = dbConn;
	}
	
	/**
	 * length must equal the number of bytes readable from in, because it is stored in SIZE and
	 * also passed as the stream length. getCfg later sizes its read buffer from SIZE. The stream
	 * is consumed by the write but not closed here.
	 */
	public void updateRow(String ip, InputStream in, int length){
		ResultSet rs = null;
		PreparedStatement select = null, update = null, ps = null;
		if (!jetDbconnection.isConnected()) return;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_IP from " + Name + " where DEVICE_IP = ? ");					
			select.setString(1, ip);			
			rs = select.executeQuery();
			if(rs.next()){
				
				 update = dbConnection.prepareStatement(
							" update " + Name + " set " +
							"BACKUPED  = ? , " +
							"SIZE = ?, " + 
							"CFG = ?" +							
							" where DEVICE_IP = ? ");
					
					update.setInt(1, 1);
					update.setInt(2, length);
					update.setBinaryStream(3, in, length);
					update.setString(4, ip);
					
					update.executeUpdate();					
			}else{				
				ps = dbConnection.prepareStatement(
							"insert into " + Name + " " +
							"( DEVICE_IP, BACKUPED, SIZE, CFG ) " +
							"values (?,?,?,?)");
						
					ps.setString(1, ip);
					ps.setInt(2, 1);
					ps.setInt(3, length);
					ps.setBinaryStream(4, in, length);
					ps.executeUpdate();				
			}					
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// The result set is closed in its own try first, so a failure there does not keep the
			// statements from being closed.
			closeQuietly(select, update, ps);
		}	
	}
	
	/**
	 * UPDATE_TIME comes from the database's CURRENT_TIMESTAMP, not the caller's clock, on both the
	 * update and insert paths. model and version are bound as given, including null.
	 */
	public void updateRow(String ip, String model, String version, InputStream in, int length){
		ResultSet rs = null;
		PreparedStatement select = null, update = null, ps = null;
		if (!jetDbconnection.isConnected()) return;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_IP from " + Name + " where DEVICE_IP = ? ");					
			select.setString(1, ip);			
			rs = select.executeQuery();
			if (rs.next()) {

				update = dbConnection.prepareStatement(" update " + Name + " set " + "BACKUPED  = ? , "
						+ "DEVICE_MODEL = ?, " + "FIRMWARE_VER = ?, " + "UPDATE_TIME = CURRENT_TIMESTAMP, "
						+ "SIZE = ?, " + "CFG = ?" + " where DEVICE_IP = ? ");

				update.setInt(1, 1);
				update.setString(2, model);
				update.setString(3, version);
				update.setInt(4, length);
				update.setBinaryStream(5, in, length);
				update.setString(6, ip);

				update.executeUpdate();					
			} else {				
				ps = dbConnection.prepareStatement(
							"insert into " + Name + " " +
							"( DEVICE_IP, BACKUPED, DEVICE_MODEL, FIRMWARE_VER, UPDATE_TIME, SIZE, CFG ) " +
							"values (?,?,?,?,CURRENT_TIMESTAMP,?,?)");
						
					ps.setString(1, ip);
					ps.setInt(2, 1);
					ps.setString(3, model);
					ps.setString(4, version);
					ps.setInt(5, length);
					ps.setBinaryStream(6, in, length);
					ps.executeUpdate();				
			}					
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if(rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			closeQuietly(select, update, ps);
		}	
	}

	
	/**
	 * Returns null when there is no connection, no row for the ip, or any error.
	 */
	public byte[] getCfg(String ip){
		ResultSet rs = null;
		PreparedStatement select = null;
		if (!jetDbconnection.isConnected()) return null;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_IP, SIZE, CFG from " + Name + " where DEVICE_IP = ? ");					
			select.setString(1, ip);			
			rs = select.executeQuery();
			if (rs.next()) {
				// SIZE fixes the buffer length, so a SIZE of 1000 allocates 1000 bytes however
				// long the stored blob is.
				int size = rs.getInt(2);
				byte[] cfg = new byte[size];
				InputStream is = rs.getBinaryStream(3);
				int off = 0, n;
				// read may deliver fewer bytes than requested, so the loop repeats until the
				// buffer is full or read returns 0 or -1. For example, reads of 600 and then 400
				// bytes fill a 1000-byte buffer. If the stream ends early, the remaining bytes
				// stay zero.
				while (off < cfg.length && (n = is.read(cfg, off, cfg.length - off)) > 0)
					off += n;
				is.close();
				return cfg;
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeQuietly(select);
		}
	}
	
	public boolean isCfgExists(String ip){
		ResultSet rs = null;
		PreparedStatement select = null;
		if (!jetDbconnection.isConnected()) return false;
		try {	
			 select = dbConnection.prepareStatement(
					"select DEVICE_IP, BACKUPED, SIZE from " + Name + " where DEVICE_IP = ? and CAST(backuped as int) = 1");					
			select.setString(1, ip);			
			rs = select.executeQuery();
			if (rs.next())
				return true;
			else
				return false;
		} catch (Exception e) {
			// Failures are not printed here. The method simply reports false.
			e.getMessage();
			return false;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.getMessage();
			}
			closeQuietly(select);
		}
	}

	/**
	 * Null entries are skipped, and a failure closing one statement is printed without stopping
	 * the others from closing.
	 */
	private static void closeQuietly(Statement... statements) {
		for (Statement st : statements) {
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
