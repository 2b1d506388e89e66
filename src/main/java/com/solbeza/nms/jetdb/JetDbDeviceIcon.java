/*
 * Stores one device icon per model name in a single database table, with each icon held as a
 * Java-serialized ImageIcon inside a blob. The constructor takes the live connection from the
 * JetDbConnection and, when asked, runs checkAndCreateSchema, which creates the table and seeds it
 * with a default entry plus one row per default model. The add and update methods first look up
 * the target row with a select, then write the serialized icon, and report the outcome through the
 * int codes declared below. The two getters return open result sets that the caller reads and
 * closes.
 */
package com.solbeza.nms.jetdb;

import com.solbeza.nms.map.util.MapUtils;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;

import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ImageIcon;

public class JetDbDeviceIcon {
	private JetDbConnection jetDbconnection = null;
	/**
	 * Taken from jetDbconnection once, in the constructor; every query below uses this cached
	 * reference, while connectivity checks go through jetDbconnection.isConnected().
	 */
	private Connection dbConnection = null;
	
	private static final String prefDeviceIconTableName = "PREF_DEVICE_ICON_TABLE";
	
	/**
	 * Result codes for the add and update methods; the update methods reuse ENTRY_ADD_SUCCESS and
	 * ENTRY_ADD_FAILED as their own outcomes.
	 */
	public static final int ENTRY_IS_EXISTED = 2;
	public static final int ENTRY_ADD_SUCCESS = 1;
	public static final int ENTRY_ADD_FAILED = -1;
	public static final int PARAMETER_IS_ILLEGAL = -2;
	
	/**
	 * With create false the table is assumed to exist, and no catalog check is made.
	 */
	public JetDbDeviceIcon(JetDbConnection jetDbconnection, boolean create) {
		this.jetDbconnection = jetDbconnection;
		dbConnection = this.jetDbconnection.getDbConnection();
		
		if(dbConnection != null && create) {
			checkAndCreateSchema(dbConnection);
		}
	}
	
	/**
	 * Looks the table up in the system catalog, and only when it is absent creates it and inserts
	 * the seed rows; a table that already exists is left untouched.
	 */
	public void checkAndCreateSchema(Connection conn)
	{
	    Statement stmt = null;
	    ResultSet rs = null;
	    PreparedStatement insert = null;
	    PrintWriter pw = new PrintWriter(System.out, true);
	        
	    
	    boolean hasPrefDeviceIconTable = false;
	       
	    try {
	      // With autocommit on, each seed insert is committed on its own, so an error part way
	      // through keeps the rows already written; a failure here is only logged.
	      conn.setAutoCommit(true);
	    }
	    catch (SQLException se) {
	      pw.println(" Error when setting autocommit on connection; exception thrown: ");
	      se.printStackTrace();
	    }
	        
	    try {
	      stmt = conn.createStatement();
	      // The catalog compares names exactly, so this works only because the constant is the
	      // uppercase form under which an unquoted table name is stored.
	      rs = stmt.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"+prefDeviceIconTableName+"'");
	      hasPrefDeviceIconTable = rs.next();
	      if (hasPrefDeviceIconTable) { 
	    	  pw.println(" Device Icon table already exists; no need to create schema again.");
	    	  rs.close();
	    	  stmt.close();
	    	  return;
	      }
	    }
	    catch (SQLException se) {
	      pw.println(" Unable to query the metadata for existence of table ; exception is "
					+ se);
	      pw.println(" Exiting the application.");
	      se.printStackTrace();
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (SQLException e) {
	        e.printStackTrace();
	      }
	      // If the catalog cannot be read, no table is created and the method gives up.
	      return;
	    }
	    
	    try {
	      pw.println(" Begin creating tables and necessary indexes. ");
	      
	      // Always true at this point, because the branch that found the table has already
	      // returned.
	      if (!hasPrefDeviceIconTable) {
	    	  // INDEX is generated by the database starting at 1, so inserts leave it out; the
	    	  // table has no uniqueness constraint on MODEL_NAME.
	    	  stmt.execute("create table "+prefDeviceIconTableName+" (" 
		    	         +"INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1)," 
		    	         +"MODEL_NAME varchar(255),"
		    	         +"FILE_NAME varchar(255),"
		    	         +"FULL_PATH varchar(255),"
		    	         +"IMAGE blob"
		    	         +")"
		    	        );
	    	  
	    	  insert = conn.prepareStatement("insert into "+prefDeviceIconTableName+" ( MODEL_NAME ,FILE_NAME, FULL_PATH, "
	                  +"IMAGE ) values (?,?,?,?)");
	    	  
	    	  // The first seed row gets INDEX 1 on a fresh table; removeRowFromDeviceIconTb
	    	  // refuses to delete this model name.
	    	  insert.setString(1, "Default Standard Device");
	    	  insert.setString(2, "unknown2.png");
	    	  insert.setString(3, "default");
	    	  ImageIcon ii = NMSResource.getDeviceIcon("unknown2.png");
	    	  
	    	  Blob blob = conn.createBlob();
	    	  // The icon is written with Java serialization starting at blob position 1, so
	    	  // readers must deserialize the IMAGE column with an ObjectInputStream.
	    	  ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1));
			  // Seed icons are resized to DEFAULT_DEVICE_ICON_DIMENSION before storage, whereas
			  // the add and update methods store whatever icon they are given.
			  oos.writeObject(new ImageIcon(MapUtils.smartResizeImage(ii, Preferences.DEFAULT_DEVICE_ICON_DIMENSION)));
		      oos.close();
			  insert.setBlob(4, blob);
	
			  insert.executeUpdate();
			  
			  // Now insert all default device icons
			  for (int i = 1; i < Preferences.DEFAULT_DEVICE_MODEL_NAME.length + 1; i++) {
		    	  insert.setString(1, Preferences.DEFAULT_DEVICE_MODEL_NAME[i - 1]);
		    	  insert.setString(2, Preferences.DEFAULT_DEVICE_ICON_FILE[i - 1]);
		    	  insert.setString(3, "default");
		    	  // Default model icons are loaded from a subfolder of the icon resources, unlike
		    	  // the default entry.
		    	  ii = NMSResource.getDeviceIcon("HARTING_Devices/" + Preferences.DEFAULT_DEVICE_ICON_FILE[i - 1]);
		    	  
		    	  blob = conn.createBlob();
		    	  oos = new ObjectOutputStream(blob.setBinaryStream(1));
				  oos.writeObject(new ImageIcon(MapUtils.smartResizeImage(ii, Preferences.DEFAULT_DEVICE_ICON_DIMENSION)));
			      oos.close();
				  insert.setBlob(4, blob);
		
				  insert.executeUpdate();
		      } 
			  
	      }
	    }
	    catch (Exception e) {
	    // Any SQL or stream error ends the seeding here, and the rows that were inserted before it
	    // stay committed.
	    pw.println(" Error when creating schema; exception is "
				+ e.toString());
	    pw.println(" Exiting the application.");
	    e.printStackTrace();
	    return;
	    }
	    finally{	    	
			try {			
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (insert != null) insert.close();
					    			
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    return;
	}
	/**
	 * Add one row to DeviceIcon table
	 */
	
	public int addRow2DeviceIconTb(String name,String fileName, String fullPath, ImageIcon ii){
		int rowsAdded = 0;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		ResultSet rs = null;		
		if(name == null) return PARAMETER_IS_ILLEGAL;
		
		if(!jetDbconnection.isConnected()) return ENTRY_ADD_FAILED;
		
		try {
			// Model names are kept unique only by this check before the insert, since the schema
			// does not enforce it.
			select = dbConnection.prepareStatement("select MODEL_NAME from "+prefDeviceIconTableName+" where MODEL_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			
			if(rs.next()){
				// The return still runs the finally block below, which closes the select and its
				// result set.
				return ENTRY_IS_EXISTED;
			} else {
				ps = dbConnection.prepareStatement("insert into "+prefDeviceIconTableName+" ( MODEL_NAME, FILE_NAME, FULL_PATH, " +
																			"IMAGE ) values (?,?,?,?)");
				ps.setString(1, name);
				ps.setString(2, fileName);
				ps.setString(3, fullPath);
				Blob blob = dbConnection.createBlob();
				ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1));
			      oos.writeObject(ii);
			      oos.close();
				ps.setBlob(4, blob);

				rowsAdded = ps.executeUpdate();
				if(rowsAdded == 0){
					return ENTRY_ADD_FAILED;
				} else {
					return ENTRY_ADD_SUCCESS;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally{
			try {
				if(rs != null) rs.close();
				if(select != null) select.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//Update one row of the DeviceIcon table selected by its index
	public int updateRow2DeviceIconTb(int index, String name, String fileName, String fullPath, ImageIcon ii){
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = dbConnection.prepareStatement("select MODEL_NAME from "+prefDeviceIconTableName+" where INDEX = ? ");
			select.setInt(1, index);
			rs = select.executeQuery();

			if(!rs.next()) return ENTRY_ADD_FAILED;
			ps = dbConnection.prepareStatement("update "+prefDeviceIconTableName+" set MODEL_NAME = ?, " +
					"FILE_NAME = ?, FULL_PATH = ?, IMAGE = ? " + 
					" where INDEX = ?");
			ps.setString(1, name);
			ps.setString(2, fileName);
			ps.setString(3, fullPath);
			Blob blob = dbConnection.createBlob();
			ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1));
			oos.writeObject(ii);
			oos.close();
			ps.setBlob(4, blob);
			// The fifth parameter is the INDEX in the where clause, so the row is matched by its
			// generated key even when its model name is being changed.
			ps.setInt(5, index);
			rowsAdded = ps.executeUpdate();
			if(rowsAdded == 0){
				return ENTRY_ADD_FAILED;
			} else {
				return ENTRY_ADD_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally{
			try {
				if(rs != null) rs.close();
				if(select != null) select.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	//Update one row of the DeviceIcon table selected by its model name
	public int updateRow2DeviceIconTb(String name,String fileName, String fullPath, ImageIcon ii){
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = dbConnection.prepareStatement("select MODEL_NAME from "+prefDeviceIconTableName+" where MODEL_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			if(!rs.next()) return ENTRY_ADD_FAILED;

			ps = dbConnection.prepareStatement("update "+prefDeviceIconTableName+" set FILE_NAME = ?, FULL_PATH = ?, IMAGE = ? " + 
						" where MODEL_NAME = ?");
			ps.setString(1, fileName);
			ps.setString(2, fullPath);
			Blob blob = dbConnection.createBlob();
			ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1));
		      oos.writeObject(ii);
		      oos.close();
			ps.setBlob(3, blob);
			ps.setString(4, name);
			rowsAdded = ps.executeUpdate();
			if(rowsAdded == 0){
				return ENTRY_ADD_FAILED;
			} else {
				return ENTRY_ADD_SUCCESS;
			}
			} catch (Exception e) {
				e.printStackTrace();
				return ENTRY_ADD_FAILED;
			} finally{
				try {
					if(rs != null) rs.close();
					if(select != null) select.close();
					if(ps != null) ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
	}

	/**
	 * Replaces only the icon of the named model; the file name and path columns keep their stored
	 * values.
	 */
	public int updateRow2DeviceIconTb(String name, ImageIcon ii){
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = dbConnection.prepareStatement("select MODEL_NAME from "+prefDeviceIconTableName+" where MODEL_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			if(!rs.next()) return ENTRY_ADD_FAILED;
			
			ps = dbConnection.prepareStatement("update "+prefDeviceIconTableName+" set IMAGE = ?  where MODEL_NAME = ?");

			Blob blob = dbConnection.createBlob();
			ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1));
		      oos.writeObject(ii);
		      oos.close();
			ps.setBlob(1, blob);
			ps.setString(2, name);
			rowsAdded = ps.executeUpdate();
			if(rowsAdded == 0){
				return ENTRY_ADD_FAILED;
			} else {
				return ENTRY_ADD_SUCCESS;
			}
			} catch (Exception e) {
				e.printStackTrace();
				return ENTRY_ADD_FAILED;
			} finally{
				try {
					if(rs != null) rs.close();
					if(select != null) select.close();
					if(ps != null) ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
	}
	/**
	 * The name must not be null, because equals is called on it; deleting a name that is not in
	 * the table affects no rows and reports nothing.
	 */
	public void removeRowFromDeviceIconTb(String name){
		// The default standard device entry is never removed
		if(name.equals("Default Standard Device")){
			return;
		}
		PreparedStatement stat = null;
		try {
			stat = dbConnection.prepareStatement("delete from "+prefDeviceIconTableName+" where MODEL_NAME = ?");
			stat.setString(1, name);
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(stat != null) stat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns an open result set positioned before the first row, or null when disconnected or on
	 * error; because of closeOnCompletion, closing the result set also closes its statement, so
	 * the caller only closes the result set.
	 */
	public ResultSet getRowFromDeviceIconTb(String name){
		ResultSet rs = null;
		
		if(!jetDbconnection.isConnected()) return null;
		
		try {
			PreparedStatement select = dbConnection.prepareStatement("select * from "+prefDeviceIconTableName+" where MODEL_NAME = ?");
			select.setString(1, name);
			select.closeOnCompletion();
			rs = select.executeQuery();
			if(rs == null){
				System.out.println("prefDeviceIconTableName rs==null");   
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}
	
	/**
	 * The result set is scroll-insensitive, so callers can move backward or jump, for example call
	 * last() to count rows and then return to the start.
	 */
	public ResultSet getAllRowsFromDeviceIconTb(){
		ResultSet rs = null;
		
		if(!jetDbconnection.isConnected()) return null;
		
		try {
			PreparedStatement select = dbConnection.prepareStatement("select * from "+prefDeviceIconTableName,
											ResultSet.TYPE_SCROLL_INSENSITIVE,
											ResultSet.CONCUR_READ_ONLY);
			select.closeOnCompletion();
			rs = select.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return rs;
	}	
}
