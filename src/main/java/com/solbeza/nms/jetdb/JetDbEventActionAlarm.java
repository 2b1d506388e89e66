/*
 * Keeps event actions and event alarms in two Derby tables and offers insert, update, delete and
 * read operations over them. The constructor takes the JDBC connection from a JetDbConnection once
 * and can create any missing table through checkAndCreateSchema. Each insert first looks the name
 * up and adds nothing if it is already there. Each update first checks that its target row exists.
 * The raw readers return open ResultSets that the caller must close. getEventActions and
 * getEventAlarms build on them, copying every row into EventAction or EventAlarm objects and
 * closing the result themselves.
 */
package com.solbeza.nms.jetdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Stores event actions and event alarms in the Jet DB (Derby) database.
 */

public class JetDbEventActionAlarm {
	/**
	 * Wrapper used only for its isConnected() checks and, once in the constructor, to obtain
	 * dbConnection.
	 */
	private JetDbConnection jetDbconnection = null;
	/**
	 * Fetched once in the constructor and used by every statement afterwards; it is never re-read,
	 * and it stays null if the wrapper had no connection then.
	 */
	private Connection dbConnection = null;

	/**
	 * Fixed upper-case table names are concatenated into the SQL text, so only the bound "?"
	 * values vary between calls.
	 */
	private static final String prefEventActionTableName = "PREF_EVENT_ACTION_TABLE";
	private static final String prefEventAlarmTableName = "PREF_EVENT_ALARM_TABLE";
	
	/**
	 * Status codes returned by the add and update methods: 2 means the name already exists, 1
	 * means the insert or update changed a row, -1 covers a missing row, a disconnected database
	 * or any exception, and -2 means a null name was given to an add method.
	 */
	public static final int ENTRY_IS_EXISTED = 2;
	public static final int ENTRY_ADD_SUCCESS = 1;
	public static final int ENTRY_ADD_FAILED = -1;
	public static final int PARAMETER_IS_ILLEGAL = -2;

	/**
	 * Construction 
	 * 
	 * @param jetDbconnection
	 * @param create whether to create the tables if they do not exist
	 */
	public JetDbEventActionAlarm(JetDbConnection jetDbconnection, boolean create) {
		this.jetDbconnection = jetDbconnection;
		this.dbConnection = this.jetDbconnection.getDbConnection();
		
		// A null connection skips schema creation; later methods then either return early on
		// isConnected() or fail inside their catch blocks.
		if (this.dbConnection != null) {
			if (create)
				this.checkAndCreateSchema(this.dbConnection);
		}
	}
	
	/**
	 * Creates the tables needed for storing event actions and event alarms if these do not already exist.
	 */
	public void checkAndCreateSchema(Connection conn) {
		Statement stmt = null;
		ResultSet rs = null;
		// Status messages go to standard output, with auto-flush enabled so each println appears
		// at once.
		PrintWriter pw = new PrintWriter(System.out, true);
		boolean hasPrefEventActionTable = false;
		boolean hasPrefEventAlarmTable = false;
		
		try {
			// Autocommit makes each CREATE TABLE take effect as soon as it runs, without a
			// separate commit; a failure here is only printed and the check still continues.
			conn.setAutoCommit(true);
		} catch (SQLException se) {
			pw.println(" Error when setting autocommit on connection; exception thrown: ");
			se.printStackTrace();
		}

		try {
			stmt = conn.createStatement();
			// The catalog keeps unquoted identifiers in upper case, and the constants are already
			// upper case, so this literal comparison finds tables created below.
			String sql_pref_event_action_table_query = "SELECT tablename FROM sys.systables "
					+" WHERE tablename = '" + prefEventActionTableName + "'";
			rs = stmt.executeQuery(sql_pref_event_action_table_query);
			// rs.next() is true when the catalog query returned a row, meaning the table exists.
			hasPrefEventActionTable = rs.next();
			
			String sql_pref_event_alarm_table_query = "SELECT tablename FROM sys.systables "
				+" WHERE tablename = '" + prefEventAlarmTableName + "'";
			rs = stmt.executeQuery(sql_pref_event_alarm_table_query);
			hasPrefEventAlarmTable = rs.next();
			
			// Return early only when both tables are present; if exactly one exists, only the
			// missing one is created below.
			if ( hasPrefEventActionTable && hasPrefEventAlarmTable ) {
				pw.println(" Table already exists; no need to create schema again.");
				close(stmt);
				return;
			}
		} catch (SQLException se) {
			// If the catalog cannot be queried, the method returns without creating any table, and
			// the constructor still completes normally.
			pw.println(" Unable to query the metadata for existence of table"
							+ " ; exception is " + se);
			pw.println(" Exiting the application.");
			se.printStackTrace();
			close(stmt);
			return;
		}

		try {
			pw.println(" Begin creating tables and necessary indexes. ");
			if ( !hasPrefEventActionTable ) {
				// INDEX is a Derby identity column generated as 1, 2, 3 and so on; inserts must
				// leave it out, and the update-by-index methods use it as the key. The name column
				// carries no unique constraint, so name uniqueness depends on the lookups in the
				// add methods.
				stmt.execute("create table " + prefEventActionTableName + " ("
				                           + "INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1),"
				                           + "EVENT_ACTION_NAME varchar(255),"
				                           + "EVENT_ACTION_TYPE char(1),"
				                           + "EVENT_ACTION_RETRY_TIMES int,"
				                           + "EVENT_ACTION_RETRY_DELAY int,"
				                           + "EVENT_ACTION_PARAMETER1 varchar(255),"
				                           + "EVENT_ACTION_PARAMETER2 varchar(255),"
				                           + "EVENT_ACTION_PARAMETER3 varchar(255),"
				                           + "EVENT_ACTION_PARAMETER4 varchar(255)"
										 + ")");
			}
			
			// If creating the action table threw, this block is never reached, and the alarm table
			// is not created in that call.
			if ( !hasPrefEventAlarmTable ) {
				stmt.execute("create table " + prefEventAlarmTableName + " ("
				                           + "INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1),"
				                           + "EVENT_ALARM_NAME varchar(255),"
				                           + "EVENT_ALARM_ACTIVE char(1),"
				                           + "EVENT_ALARM_LANGUAGE char(1),"
				                           + "EVENT_ALARM_FILTER_TYPE char(1),"
				                           + "EVENT_ALARM_FILTER_CATEGORY varchar(255),"
				                           + "EVENT_ALARM_FILTER_USER varchar(255),"
				                           + "EVENT_ALARM_FILTER_SOURCE varchar(255),"
				                           + "EVENT_ALARM_FILTER_COMPONENT varchar(255),"
				                           + "EVENT_ALARM_FILTER_MESSAGE varchar(255),"
				                           + "EVENT_ALARM_MESSAGE varchar(255),"
				                           + "EVENT_ALARM_ACTIONS1 varchar(255),"
				                           + "EVENT_ALARM_ACTIONS2 varchar(255)"
										 + ")");
			}
		} catch (Exception e) {
			pw.println(" Error when creating schema; exception is " + e.toString());
			pw.println(" Exiting the application.");
			e.printStackTrace();
			return;
		} finally {
			// Runs whether creation succeeded or failed, releasing the last catalog result and the
			// shared statement.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts a new event action only when no row with the same name exists, and reports the
	 * outcome as one of the status codes above.
	 */
	public int addRow2EventActionTb( String name, int type, int retries, int delay,
			String parameter1, String parameter2, String parameter3, String parameter4) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		
		// A null name is rejected before any database access, so it is the only input that yields
		// PARAMETER_IS_ILLEGAL.
		if ( name == null )
			return PARAMETER_IS_ILLEGAL;
		
		if ( !jetDbconnection.isConnected() )
			return ENTRY_ADD_FAILED;
		
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ACTION_NAME from " + prefEventActionTableName + " where EVENT_ACTION_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			// A name already present returns ENTRY_IS_EXISTED without inserting; the finally block
			// still closes rs and select, and close() ignores the still-null ps.
			if ( rs.next() )
				return ENTRY_IS_EXISTED;
			
			ps = this.dbConnection
					.prepareStatement("insert into " 
										+ prefEventActionTableName + " ( EVENT_ACTION_NAME, EVENT_ACTION_TYPE, "
																	+ "EVENT_ACTION_RETRY_TIMES, EVENT_ACTION_RETRY_DELAY, "
																	+ "EVENT_ACTION_PARAMETER1, EVENT_ACTION_PARAMETER2, "
																	+ "EVENT_ACTION_PARAMETER3, EVENT_ACTION_PARAMETER4 ) "
															+ "values (?,?,?,?,?,?,?,?)");
			// The values are bound in the order of the column list above; the integer type is
			// bound with setInt even though the column is char(1).
			ps.setString(1, name);
			ps.setInt(2, type);
			ps.setInt(3, retries);
			ps.setInt(4, delay);
			ps.setString(5, parameter1);
			ps.setString(6, parameter2);
			ps.setString(7, parameter3);
			ps.setString(8, parameter4);
			rowsAdded = ps.executeUpdate();
			
			// executeUpdate returns the inserted row count, normally 1; a count of 0 is reported
			// as a failure.
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			// Any exception, including a NullPointerException from a null dbConnection, becomes
			// ENTRY_ADD_FAILED instead of reaching the caller.
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Overwrites every column of the action row identified by its identity INDEX, including the
	 * name. There is no connection check here, so a missing connection ends in the catch block
	 * with ENTRY_ADD_FAILED.
	 */
	public int updateRow2EventActionTb( int index, String name, 
			int type, int retries, int delay,
			String parameter1, String parameter2, String parameter3, String parameter4) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ACTION_NAME from " + prefEventActionTableName + " where INDEX = ? ");
			select.setInt(1, index);
			rs = select.executeQuery();
			
			// An unknown index returns ENTRY_ADD_FAILED, the same code used for errors, so callers
			// cannot tell the two apart.
			if ( rs.next() == false ) {
				return ENTRY_ADD_FAILED;
			}
			
			ps = this.dbConnection
					.prepareStatement("update " + prefEventActionTableName + " set EVENT_ACTION_NAME = ?, "
										+ "EVENT_ACTION_TYPE = ?, EVENT_ACTION_RETRY_TIMES = ?, EVENT_ACTION_RETRY_DELAY = ?,"
										+ "EVENT_ACTION_PARAMETER1 = ?, EVENT_ACTION_PARAMETER2 = ?,"
										+ "EVENT_ACTION_PARAMETER3 = ?,EVENT_ACTION_PARAMETER4 = ?  "
										+ "where INDEX = ?");
			ps.setString(1, name);
			ps.setInt(2, type);
			ps.setInt(3, retries);
			ps.setInt(4, delay);
			ps.setString(5, parameter1);
			ps.setString(6, parameter2);
			ps.setString(7, parameter3);
			ps.setString(8, parameter4);
			// Parameter 9 is the WHERE key; parameters 1 to 8 follow the SET order.
			ps.setInt(9, index);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Updates every column except the name, which serves as the key, so this overload cannot
	 * rename an action; use the index overload for that.
	 */
	public int updateRow2EventActionTb( String name, 
			int type, int retries, int delay,
			String parameter1, String parameter2, String parameter3, String parameter4) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ACTION_NAME from " + prefEventActionTableName + " where EVENT_ACTION_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			// A name that is not stored returns ENTRY_ADD_FAILED without running the update.
			if ( rs.next() == false ) {
				return ENTRY_ADD_FAILED;
			}
			
			ps = this.dbConnection
					.prepareStatement("update " + prefEventActionTableName + " set "
										+ "EVENT_ACTION_TYPE = ?, EVENT_ACTION_RETRY_TIMES = ?, EVENT_ACTION_RETRY_DELAY = ?,"
										+ "EVENT_ACTION_PARAMETER1 = ?, EVENT_ACTION_PARAMETER2 = ?,"
										+ "EVENT_ACTION_PARAMETER3 = ?,EVENT_ACTION_PARAMETER4 = ?  "
										+ "where EVENT_ACTION_NAME = ?");
			ps.setInt(1, type);
			ps.setInt(2, retries);
			ps.setInt(3, delay);
			ps.setString(4, parameter1);
			ps.setString(5, parameter2);
			ps.setString(6, parameter3);
			ps.setString(7, parameter4);
			// The name is bound last because it fills the WHERE placeholder, which follows the
			// seven SET placeholders.
			ps.setString(8, name);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Deletes every action row with this name; an unknown name deletes nothing and reports
	 * nothing.
	 */
	public void removeRowFromEventActionTb( String name ) {
		PreparedStatement stat = null;
		try {
			String tname = prefEventActionTableName;
			stat = this.dbConnection
					.prepareStatement("delete from "+tname+" where EVENT_ACTION_NAME = ?");
			stat.setString(1, name);
			// The deleted row count is ignored. Only SQLException is caught here, so other runtime
			// exceptions, such as one from a null connection, reach the caller.
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(stat);
		}
	}
	
	/**
	 * Returns an open result holding the action rows with this name, or null when disconnected or
	 * on an SQL error; the caller must close it.
	 */
	public ResultSet getRowFromEventActionTb( String name ) {
		ResultSet rs = null;
		if ( !jetDbconnection.isConnected() )
			return null;
		
		try {
			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "+prefEventActionTableName+" where EVENT_ACTION_NAME = ?");
			select.setString(1, name);
			rs = select.executeQuery();
			// closeOnCompletion ties the statement's lifetime to the returned result: closing rs
			// also closes select, which otherwise has no other reference left.
			select.closeOnCompletion();
			if (rs == null)
				System.out.println("getRowFromActionTb rs==null");
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns an open result over the whole action table, with columns in CREATE TABLE order, or
	 * null when disconnected or on error; getEventActions relies on that column order.
	 */
	public ResultSet getAllRowsFromEventActionTb() {
		ResultSet rs = null;
		if ( !jetDbconnection.isConnected() )
			return null;
		
		try {
			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "+prefEventActionTableName);
			rs = select.executeQuery();
			select.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Inserts a new event alarm unless its name already exists, with the same status codes and
	 * checks as addRow2EventActionTb.
	 */
	public int addRow2EventAlarmTb( String name, Boolean active, char language, char filterType, String filterCategory,
			String filterUser, String filterSource, String filterCompneent, String filterMessage, String message,
			String actions1, String actions2 ) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		
		if ( name == null )
			return PARAMETER_IS_ILLEGAL;
		
		if ( !jetDbconnection.isConnected() )
			return ENTRY_ADD_FAILED;
		
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ALARM_NAME from " + prefEventAlarmTableName + " where EVENT_ALARM_NAME = ? ");
			select.setString(1, name);
			rs = select.executeQuery();
			
			// An existing name yields ENTRY_IS_EXISTED and no second row.
			if ( rs.next() )
				return ENTRY_IS_EXISTED;
			
			ps = this.dbConnection
					.prepareStatement("insert into " 
							+ prefEventAlarmTableName + " ( EVENT_ALARM_NAME, EVENT_ALARM_ACTIVE, "
													+ "EVENT_ALARM_LANGUAGE, EVENT_ALARM_FILTER_TYPE, "
													+ "EVENT_ALARM_FILTER_CATEGORY, EVENT_ALARM_FILTER_USER, "
													+ "EVENT_ALARM_FILTER_SOURCE, EVENT_ALARM_FILTER_COMPONENT, "
													+ "EVENT_ALARM_FILTER_MESSAGE, EVENT_ALARM_MESSAGE,  "
													+ "EVENT_ALARM_ACTIONS1, EVENT_ALARM_ACTIONS2 ) "
										+ "values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setString(1, name);
			// Comparing the Boolean with true unboxes it, so true is stored as 1 and false as 0; a
			// null active throws a NullPointerException, which the catch below turns into
			// ENTRY_ADD_FAILED.
			ps.setInt( 2, ( active == true ) ? 1 : 0 );
			// The char arguments are widened to their int codes by setInt before binding.
			ps.setInt(3, language); 
			ps.setInt(4, filterType); 
			ps.setString(5, filterCategory); 
			ps.setString(6, filterUser); 
			ps.setString(7, filterSource); 
			ps.setString(8, filterCompneent); 
			ps.setString(9, filterMessage); 
			ps.setString(10, message);
			ps.setString(11, actions1);
			ps.setString(12, actions2);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Rewrites every column, including the name, of the alarm row with this identity INDEX; there
	 * is no connection or null-name check.
	 */
	public int updateRow2EventAlarmTb( int index, String name, Boolean active, char language, 
			char filterType, String filterCategory,
			String filterUser, String filterSource, String filterCompneent, String filterMessage, String message,
			String actions1, String actions2 ) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ALARM_NAME from " + prefEventAlarmTableName + " where INDEX = ? ");
			select.setInt(1, index);
			rs = select.executeQuery();
			
			// A missing index is reported as ENTRY_ADD_FAILED.
			if ( rs.next() == false ) {
				return ENTRY_ADD_FAILED;
			}
			
			ps = this.dbConnection
					.prepareStatement("update " + prefEventAlarmTableName + " set EVENT_ALARM_NAME = ?, "
										+ "EVENT_ALARM_ACTIVE = ?, EVENT_ALARM_LANGUAGE = ?, "
										+ "EVENT_ALARM_FILTER_TYPE = ?,EVENT_ALARM_FILTER_CATEGORY = ?, "
										+ "EVENT_ALARM_FILTER_USER = ?, EVENT_ALARM_FILTER_SOURCE = ?, "
										+ "EVENT_ALARM_FILTER_COMPONENT = ?, EVENT_ALARM_FILTER_MESSAGE = ?, "
										+ "EVENT_ALARM_MESSAGE = ?,EVENT_ALARM_ACTIONS1 = ?, EVENT_ALARM_ACTIONS2 = ? "
										+ " where INDEX = ?");
			ps.setString(1, name);
			// Parameters 1 to 12 follow the SET order, and parameter 13 is the WHERE index.
			ps.setInt( 2, ( active == true ) ? 1 : 0 );
			ps.setInt(3, language); 
			ps.setInt(4, filterType); 
			ps.setString(5, filterCategory); 
			ps.setString(6, filterUser); 
			ps.setString(7, filterSource); 
			ps.setString(8, filterCompneent); 
			ps.setString(9, filterMessage); 
			ps.setString(10, message);
			ps.setString(11, actions1);
			ps.setString(12, actions2);
			ps.setInt(13, index);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Updates all alarm columns except the name, which selects the row, so an alarm cannot be
	 * renamed through this overload.
	 */
	public int updateRow2EventAlarmTb( String name, Boolean active, char language, 
			char filterType, String filterCategory,
			String filterUser, String filterSource, String filterCompneent, String filterMessage, String message,
			String actions1, String actions2 ) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ALARM_NAME from " + prefEventAlarmTableName + " where EVENT_ALARM_NAME = ? ");
			select.setString( 1, name );
			rs = select.executeQuery();
			
			// Returns ENTRY_ADD_FAILED when no alarm has this name, before any update runs.
			if ( rs.next() == false ) {
				return ENTRY_ADD_FAILED;
			}
			
			ps = this.dbConnection
					.prepareStatement("update " + prefEventAlarmTableName + " set "
										+ "EVENT_ALARM_ACTIVE = ?, EVENT_ALARM_LANGUAGE = ?, "
										+ "EVENT_ALARM_FILTER_TYPE = ?,EVENT_ALARM_FILTER_CATEGORY = ?, "
										+ "EVENT_ALARM_FILTER_USER = ?, EVENT_ALARM_FILTER_SOURCE = ?, "
										+ "EVENT_ALARM_FILTER_COMPONENT = ?, EVENT_ALARM_FILTER_MESSAGE = ?, "
										+ "EVENT_ALARM_MESSAGE = ?,EVENT_ALARM_ACTIONS1 = ?, EVENT_ALARM_ACTIONS2 = ? "
										+ " where EVENT_ALARM_NAME = ?");
			
			// Because the name is not in the SET list, every placeholder index shifts down by one
			// compared with the index overload, and the name moves to position 12.
			ps.setInt( 1, ( active == true ) ? 1 : 0 );
			ps.setInt(2, language); 
			ps.setInt(3, filterType); 
			ps.setString(4, filterCategory); 
			ps.setString(5, filterUser); 
			ps.setString(6, filterSource); 
			ps.setString(7, filterCompneent); 
			ps.setString(8, filterMessage); 
			ps.setString(9, message);
			ps.setString(10, actions1);
			ps.setString(11, actions2);
			ps.setString(12, name);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Replaces only the two action-list columns of the named alarm and leaves its filters, message
	 * and flags unchanged.
	 */
	public int updateActions2EventAlarmTb( String name, 
			String actions1, String actions2 ) {
		
		int rowsAdded = 0;
		ResultSet rs = null;
		PreparedStatement select = null;
		PreparedStatement ps = null;
		try {
			select = this.dbConnection
					.prepareStatement("select EVENT_ALARM_NAME from " + prefEventAlarmTableName + " where EVENT_ALARM_NAME = ? ");
			select.setString( 1, name );
			rs = select.executeQuery();
			
			if ( rs.next() == false ) {
				return ENTRY_ADD_FAILED;
			}
			
			// Both columns are overwritten together, so passing null for one clears it.
			ps = this.dbConnection
					.prepareStatement("update " + prefEventAlarmTableName + " set "
										+ "EVENT_ALARM_ACTIONS1 = ?, EVENT_ALARM_ACTIONS2 = ? "
										+ " where EVENT_ALARM_NAME = ?");
			
			ps.setString(1, actions1);
			ps.setString(2, actions2);
			ps.setString(3, name);
			rowsAdded = ps.executeUpdate();
			
			if ( rowsAdded != 0 )
				return ENTRY_ADD_SUCCESS;
			else
				return ENTRY_ADD_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return ENTRY_ADD_FAILED;
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(select);
			close(ps);
		}
	}
	
	/**
	 * Deletes all alarm rows with the given name; an absent name is a silent no-op, and only
	 * SQLException is caught.
	 */
	public void removeRowFromEventAlarmTb( String name ) {
		PreparedStatement stat = null;
		try {
			String tname = prefEventAlarmTableName;
			stat = this.dbConnection
					.prepareStatement("delete from "+tname+" where EVENT_ALARM_NAME = ?");
			stat.setString(1, name);
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(stat);
		}
	}
	
	/**
	 * Returns an open result for the named alarm, or null when disconnected or on error; closing
	 * it also closes its statement.
	 */
	public ResultSet getRowFromEventAlarmTb( String name ) {
		ResultSet rs = null;
		if ( !jetDbconnection.isConnected() )
			return null;
		
		try {
			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "+prefEventAlarmTableName+" where EVENT_ALARM_NAME = ?");
			select.setString(1, name);
			rs = select.executeQuery();
			select.closeOnCompletion();
			if (rs == null)
				System.out.println("getRowFromAlarmTb rs==null");
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns an open result over every alarm row in CREATE TABLE column order; getEventAlarms
	 * reads its columns by position.
	 */
	public ResultSet getAllRowsFromEventAlarmTb() {
		ResultSet rs = null;
		if ( !jetDbconnection.isConnected() )
			return null;
		
		try {
			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "+prefEventAlarmTableName);
			rs = select.executeQuery();
			select.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** One stored event action. */
	public static class EventAction {
		/**
		 * Identity value from the INDEX column, usable as the key for the update-by-index
		 * overload.
		 */
		public int index;
		public String name = "";
		public int type;
		public int retries;
		public int delay;
		/**
		 * Only the first two parameter columns are carried, because getEventActions reads columns
		 * 1 to 7; the text fields start as "" rather than null.
		 */
		public String parameter1 = "";
		public String parameter2 = "";
	}

	/** One stored event alarm; an empty filter text matches every event. */
	public static class EventAlarm {
		public int index;
		public String name = "";
		/**
		 * New objects default to active; rows read from the table set this from the stored flag.
		 */
		public boolean active = true;
		public int language;
		public int filterType;
		public String filterCategory = "";
		public String filterUser = "";
		public String filterSource = "";
		public String filterComponent = "";
		public String filterMessage = "";
		public String message = "";
		/**
		 * The action names from both action columns, split on commas and trimmed, with empty
		 * pieces dropped.
		 */
		public Vector<String> actions = new Vector<String>();
	}

	/**
	 * Every stored event action, texts trimmed; null when disconnected or on error, as the rows.
	 */
	public Vector<EventAction> getEventActions() {
		Vector<EventAction> actions = new Vector<EventAction>();
		ResultSet rs = getAllRowsFromEventActionTb();
		if (rs == null)
			return null;
		try {
			// Every row becomes one EventAction; columns are read by position, so the order of the
			// CREATE TABLE column list must not change.
			while (rs.next()) {
				EventAction action = new EventAction();
				action.index = rs.getInt(1);
				action.name = trim(rs.getString(2));
				action.type = rs.getInt(3);
				action.retries = rs.getInt(4);
				action.delay = rs.getInt(5);
				action.parameter1 = trim(rs.getString(6));
				action.parameter2 = trim(rs.getString(7));
				actions.add(action);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			// rs is non-null here because of the early return; closing it also closes its
			// statement through closeOnCompletion, on success and on error alike.
			close(rs);
		}
		return actions;
	}

	/**
	 * Every stored event alarm, texts trimmed and the action names of both columns joined; null
	 * when disconnected or on error, as the rows.
	 */
	public Vector<EventAlarm> getEventAlarms() {
		Vector<EventAlarm> alarms = new Vector<EventAlarm>();
		ResultSet rs = getAllRowsFromEventAlarmTb();
		if (rs == null)
			return null;
		try {
			while (rs.next()) {
				EventAlarm alarm = new EventAlarm();
				alarm.index = rs.getInt(1);
				alarm.name = trim(rs.getString(2));
				// Only a stored 1 counts as active; 0 or any other value gives false.
				alarm.active = rs.getInt(3) == 1;
				alarm.language = rs.getInt(4);
				alarm.filterType = rs.getInt(5);
				alarm.filterCategory = trim(rs.getString(6));
				alarm.filterUser = trim(rs.getString(7));
				alarm.filterSource = trim(rs.getString(8));
				alarm.filterComponent = trim(rs.getString(9));
				alarm.filterMessage = trim(rs.getString(10));
				alarm.message = trim(rs.getString(11));
				// The two columns are joined with a comma and split again. For example, "mail,
				// beep" and null become "mail, beep," and then the pieces "mail" and " beep";
				// after trimming, the actions are mail and beep.
				for (String name : (trim(rs.getString(12)) + "," + trim(rs.getString(13))).split(",")) {
					// Blank pieces, for example from "a,,b" or an all-space column, are skipped;
					// duplicate names are kept in order.
					if (name.trim().length() > 0)
						alarm.actions.add(name.trim());
				}
				alarms.add(alarm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(rs);
		}
		return alarms;
	}

	/**
	 * Null-safe statement close; failures are printed, never thrown, so it can run inside finally
	 * blocks.
	 */
	private static void close(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps null to "", so mapped objects never hold null texts and the comma join never produces
	 * the text "null".
	 */
	private static String trim(String s) {
		return (s == null) ? "" : s.trim();
	}

	/**
	 * Unlike the statement overload, this close has no null check; callers pass it only a result
	 * they have already checked for null.
	 */
	private static void close(ResultSet rs) {
		try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
