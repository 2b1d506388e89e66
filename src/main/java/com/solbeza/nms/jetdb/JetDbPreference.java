/*
 * Keeps nine single-row preference tables in a JDBC database. A static schema pass creates any
 * missing table and seeds it with one default row at INDEX 0, drawn from Preferences defaults or
 * fixed literals. Each table then has an update method that rewrites that row and a get method
 * that reads it back. Every update method looks for the INDEX 0 row first and issues an UPDATE
 * when it is found or an INSERT when it is not. The update and get methods all share the
 * Connection taken from the wrapper at construction, and return without touching the database when
 * the wrapper reports it is not connected. SQL errors are printed rather than thrown, so callers
 * see either a null result or an unchanged row.
 */
package com.solbeza.nms.jetdb;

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

/**
 * Instances hold nothing but the two connection references, so several may share one wrapper; the
 * schema method is static and needs only a raw Connection.
 */
public class JetDbPreference {
	/**
	 * The constructor dereferences this wrapper, so it must not be null, and every update and get
	 * method asks it through isConnected() before running any SQL.
	 */
	private JetDbConnection jetDbconnection = null;
	/**
	 * Captured once in the constructor and never refreshed, so it keeps whatever object
	 * getDbConnection returned at that moment.
	 */
	private Connection dbConnection = null;
	// Table name
	private static final String prefEventConfigurationTableName 	= "PREF_EVENT_CONFIGURATION_TABLE";
	/**
	 * Each name is compared as an exact string literal against sys.systables in the existence
	 * check, so it must keep the letter case under which the catalog stores the table name.
	 */
	private static final String prefEventStatusColorsTableName 		= "PREF_EVENT_STATUS_COLORS_TABLE";
	private static final String prefSmtpConfigurationTableName 		= "PREF_SMTP_CONFIGURATION_TABLE";
	private static final String prefSnmpTrapReceiverTableName 		= "PREF_SNMP_TRAP_RECEIVER_TABLE";
	private static final String prefExternalApplicationsTableName 	= "PREF_EXTERNAL_APPLICATIONS_TABLE";
	private static final String prefRemoteAccessTableName 			= "PREF_REMOTE_ACCESS_TABLE";
	private static final String prefLicenseTableName 				= "PREF_LICENSE_TABLE";
	private static final String prefDesktopBgTableName 				= "PREF_DESKTOP_BG_TABLE";
	private static final String prefSelectLanguageName 				= "PREF_SELECT_LANGUAGE";

	/**
	 * Schema creation runs only when create is true and the wrapper already holds a connection.
	 * With create false, the instance assumes the tables exist; if they do not, updates only print
	 * stack traces and getters return null.
	 */
	public JetDbPreference (JetDbConnection jetDbconnection, boolean create) {
		this.jetDbconnection = jetDbconnection;
		this.dbConnection = jetDbconnection.getDbConnection();

		if (this.dbConnection != null && create)
		// create preference tables
			JetDbPreference.checkAndCreateSchema(this.dbConnection);
	}

	/**
	 * Repeatable schema pass. It probes the catalog for each of the nine tables and returns at
	 * once if all of them exist; otherwise it creates and seeds only the missing ones. Existing
	 * tables are never dropped or altered, so a changed column list here does not reach databases
	 * that already have that table.
	 */
	public static void checkAndCreateSchema(Connection conn) {
		Statement s = null;
		ResultSet rs = null;

		// Progress and error text goes to standard output with autoflush on, while the stack
		// traces printed below go to standard error.
		PrintWriter pw = new PrintWriter(System.out, true);
		
		// Each flag stays false until its probe succeeds. If the probing block throws partway
		// through, the later flags stay false and those tables are attempted in the creation block
		// anyway.
		boolean hasPrefEventConfigurationTable 		= false;
		boolean hasPrefEventStatusColorsTable 		= false;
		boolean hasPrefSmtpConfigurationTable 		= false;
		boolean hasPrefSnmpTrapReceiverTable 		= false;
		boolean hasPrefExternalApplicationsTable 	= false;
		boolean hasPrefRemoteAccessTable 			= false;
		boolean hasPrefLicenseTable 				= false;
		boolean hasPrefDesktopBgTable				= false;
		boolean hasprefSelectLanguage				= false;

		try {
			// With autocommit on, every CREATE and seed INSERT commits on its own, so tables
			// finished before a later failure stay in place for the next run to detect. A failure
			// here is only reported, and the pass continues in whatever mode the connection
			// already had.
			conn.setAutoCommit(true);
		} catch (SQLException se) {
			pw.println(" Error when setting autocommit on connection; exception thrown: ");
			se.printStackTrace();
		}

		try {
			// One Statement serves all nine probes and all the CREATE TABLE calls. Each
			// executeQuery on it closes the previous ResultSet, so only the last probe's result is
			// left for the finally block to close.
			s = conn.createStatement();

			// query table
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefEventConfigurationTableName + "'");
			// next() is true when the catalog has a row with exactly that name, which means the
			// table already exists.
			hasPrefEventConfigurationTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefEventStatusColorsTableName + "'");
			hasPrefEventStatusColorsTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefSmtpConfigurationTableName + "'");
			hasPrefSmtpConfigurationTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefSnmpTrapReceiverTableName + "'");
			hasPrefSnmpTrapReceiverTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefExternalApplicationsTableName + "'");
			hasPrefExternalApplicationsTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefRemoteAccessTableName + "'");
			hasPrefRemoteAccessTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefLicenseTableName + "'");
			hasPrefLicenseTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefDesktopBgTableName + "'");
			hasPrefDesktopBgTable = rs.next();
			rs = s.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '"
							+ JetDbPreference.prefSelectLanguageName + "'");
			hasprefSelectLanguage = rs.next();

			// The early return needs all nine tables present. With even one missing, control falls
			// through, and the per-table guards below pick out just the missing ones.
			if (hasPrefEventConfigurationTable
					&& hasPrefEventStatusColorsTable
					&& hasPrefSmtpConfigurationTable
					&& hasPrefSnmpTrapReceiverTable
					&& hasPrefExternalApplicationsTable
					&& hasPrefRemoteAccessTable
					&& hasPrefLicenseTable
					&& hasPrefDesktopBgTable
					&& hasprefSelectLanguage) {
				pw.println(" Table already exists; no need to create schema again.");
				return;
			}

		} catch (SQLException se) {
			// After this report, control continues into the creation block with whichever flags
			// were set before the failure.
			pw.println(" Unable to query the metadata for existence of table ; exception is " + se);
			pw.println(" Exiting the application.");
			se.printStackTrace();
		}

		// The whole creation sequence shares one try block. An exception in any table's CREATE or
		// seed INSERT therefore skips every table after it in this order, while tables already
		// committed stay.
		try {
			// create table
			pw.println(" Begin creating tables and necessary indexes. ");

			// INDEX is the key that every update and get method filters on, and each seed row uses
			// INDEX 0.
			if (!hasPrefEventConfigurationTable) {
				s.execute("create table " + JetDbPreference.prefEventConfigurationTableName
								+ " (INDEX int NOT NULL,"
								+ "MAX_NUM_OF_EVENTS int,"
								+ "EVENT_LOG_TO_FILE char(1),"
								+ "EVENT_LOG_DIR_NAME varchar(255),"
								+ "EVENT_ID_COUNT int)");
				// Seed row: MAX_NUM_OF_EVENTS comes from Preferences, logging to file is off (0),
				// the directory is empty and the event id counter starts at 0.
				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefEventConfigurationTableName
										+ " ( INDEX, MAX_NUM_OF_EVENTS, EVENT_LOG_TO_FILE, "
										+ "EVENT_LOG_DIR_NAME, EVENT_ID_COUNT ) values (?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// Preferences is read only at table creation, so changing this default later
				// affects only tables created after the change.
				insert.setInt(2, Preferences.MAX_NUM_OF_EVENTS);
				// The char(1) flag is bound as the integer 0; every writer in this class uses 0
				// for false and 1 for true in these columns.
				insert.setInt(3, 0);
				insert.setString(4, "");
				insert.setInt(5, 0);

				insert.executeUpdate();
			}

			if (!hasPrefEventStatusColorsTable) {
				s.execute("create table " + JetDbPreference.prefEventStatusColorsTableName
								+ " (INDEX int NOT NULL,"
								+ "EVENT_OK_STATUS_BG char(12),"
								+ "EVENT_OK_STATUS_FG char(12),"
								+ "EVENT_WARNING_STATUS_BG char(12),"
								+ "EVENT_WARNING_STATUS_FG char(12),"
								+ "EVENT_ERROR_STATUS_BG char(12),"
								+ "EVENT_ERROR_STATUS_FG char(12),"
								+ "EVENT_NO_STATUS_BG char(12),"
								+ "EVENT_NO_STATUS_FG char(12))");
				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefEventStatusColorsTableName
										+ " ( INDEX, EVENT_OK_STATUS_BG, EVENT_OK_STATUS_FG, "
										+ "EVENT_WARNING_STATUS_BG, EVENT_WARNING_STATUS_FG, EVENT_ERROR_STATUS_BG, "
										+ "EVENT_ERROR_STATUS_FG, EVENT_NO_STATUS_BG, EVENT_NO_STATUS_FG "
										+ ") values (?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// Each Color default is turned into text by Preferences.convertColor2String so it
				// can be stored in the char(12) columns.
				insert.setString(2, Preferences.convertColor2String(Preferences.EVENT_OK_STATUS_BG));
				insert.setString(3, Preferences.convertColor2String(Preferences.EVENT_OK_STATUS_FG));
				insert.setString(4, Preferences.convertColor2String(Preferences.EVENT_WARNING_STATUS_BG));
				insert.setString(5, Preferences.convertColor2String(Preferences.EVENT_WARNING_STATUS_FG));
				insert.setString(6, Preferences.convertColor2String(Preferences.EVENT_ERROR_STATUS_BG));
				insert.setString(7, Preferences.convertColor2String(Preferences.EVENT_ERROR_STATUS_FG));
				// The EVENT_NO_STATUS columns take their defaults from the EVENT_NORMAL_STATUS
				// colors in Preferences.
				insert.setString(8, Preferences.convertColor2String(Preferences.EVENT_NORMAL_STATUS_BG));
				insert.setString(9, Preferences.convertColor2String(Preferences.EVENT_NORMAL_STATUS_FG));

				insert.executeUpdate();
			}

			if (!hasPrefSmtpConfigurationTable) {
				s.execute("create table " + JetDbPreference.prefSmtpConfigurationTableName	
								+ " (INDEX int NOT NULL,"
								+ "SMTP_SERVER varchar(255), "
								+ "SMTP_MAIL_ACCOUNT varchar(255),"
								+ "SMTP_AUTHENTICATION char(1), "
								+ "SMTP_USERNAME varchar(255),"
								+ "SMTP_PASSWORD varchar(255))");
				// SMTP starts with every text field empty and authentication off (0); the update
				// method later overwrites all five values together.
				PreparedStatement insert = conn
						.prepareStatement("insert into " + JetDbPreference.prefSmtpConfigurationTableName
										+ " ( INDEX, SMTP_SERVER, SMTP_MAIL_ACCOUNT, "
										+ "SMTP_AUTHENTICATION, SMTP_USERNAME, SMTP_PASSWORD"
										+ " ) values (?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				insert.setString(2, "");
				insert.setString(3, "");
				insert.setInt(4, 0);
				insert.setString(5, "");
				insert.setString(6, "");

				insert.executeUpdate();
			}

			if (!hasPrefSnmpTrapReceiverTable) {
				s.execute("create table " + JetDbPreference.prefSnmpTrapReceiverTableName
								+ " (INDEX int NOT NULL,"
								+ "START_RECEIVER_ON_START char(1),"
								+ "TRAP_LISTEN_PORT int,"
								+ "MAX_NUM_OF_TRAPS int,"
								+ "TRAP_LOG_TO_FILE char(1),"
								+ "TRAP_LOG_DIR_NAME varchar(255),"
								+ "TRAP_ID_COUNT int)");

				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefSnmpTrapReceiverTableName
										+ " ( INDEX, START_RECEIVER_ON_START, TRAP_LISTEN_PORT, "
										+ "MAX_NUM_OF_TRAPS, TRAP_LOG_TO_FILE, TRAP_LOG_DIR_NAME, "
										+ "TRAP_ID_COUNT ) values (?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// The boolean default becomes 1 or 0, the same mapping
				// updatePrefSnmpTrapReceiverTb applies, so readers can treat the column the same
				// way whichever code wrote it.
				insert.setInt(2, Preferences.START_TRAP_RECEIVER_ON_START ? 1 : 0);
				// The listen port and trap cap are copied from Preferences at creation time only;
				// later changes to those constants do not reach an existing row.
				insert.setInt(3, Preferences.TRAP_LISTEN_PORT);
				insert.setInt(4, Preferences.MAX_NUM_OF_TRAPS);
				insert.setInt(5, 0);
				insert.setString(6, "");
				insert.setInt(7, 0);

				insert.executeUpdate();
			}
			
			if (!hasPrefExternalApplicationsTable) {
				s.execute("create table " + JetDbPreference.prefExternalApplicationsTableName
								+ " (INDEX int NOT NULL,"
								+ "TELNET_AP varchar(255), "
								+ "TELNET_AP_DEFAULT char(1),"
								+ "SSH_AP varchar(255), "
								+ "SSH_AP_DEFAULT char(1),"
								+ "WEB_BROWSER_AP varchar(255), "
								+ "WEB_BROWSER_AP_DEFAULT char(1),"
								+ "PING_AP varchar(255), "
								+ "PING_AP_DEFAULT varchar(1),"
								+ "SMS_AP varchar(255), "
								+ "SMS_AP_DEFAULT char(1),"
								+ "PDF_VIWER_AP varchar(255), "
								+ "PDF_VIWER_AP_DEFAULT char(1))");
				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefExternalApplicationsTableName
										+ " ( INDEX, TELNET_AP, TELNET_AP_DEFAULT, SSH_AP, SSH_AP_DEFAULT, "
										+ "WEB_BROWSER_AP, WEB_BROWSER_AP_DEFAULT, PING_AP, PING_AP_DEFAULT, "
										+ "SMS_AP, SMS_AP_DEFAULT, PDF_VIWER_AP, PDF_VIWER_AP_DEFAULT ) "
										+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// Seed: telnet, web browser, ping and PDF viewer get default executable names with
				// their DEFAULT flag 1. SSH starts with an empty command and flag 0, while SMS has
				// an empty command but flag 1.
				insert.setString(2, "telnet.exe");
				insert.setInt(3, 1);
				insert.setString(4, "");
				insert.setInt(5, 0);
				insert.setString(6, "iexplore.exe");
				insert.setInt(7, 1);
				insert.setString(8, "ping.exe");
				insert.setInt(9, 1);
				insert.setString(10, "");
				insert.setInt(11, 1);
				insert.setString(12, "AcroRd32.exe");
				insert.setInt(13, 1);

				insert.executeUpdate();
			}
			
			if (!hasPrefRemoteAccessTable) {
				s.execute("create table " + JetDbPreference.prefRemoteAccessTableName
								+ " (INDEX int NOT NULL,"
								+ "MAX_NUM_OF_REMOTE_CLIENTS int,"
								+ "MONITOR_CLIENT_PASSWORD varchar(255),"
								+ "EDIT_CLIENT_PASSWORD varchar(255))");

				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefRemoteAccessTableName
										+ " ( INDEX, MAX_NUM_OF_REMOTE_CLIENTS, MONITOR_CLIENT_PASSWORD, "
										+ "EDIT_CLIENT_PASSWORD ) values (?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// The client cap comes from Preferences, and both password columns start with the
				// same fixed text until updatePrefRemoteAccessTb replaces them.
				insert.setInt(2, Preferences.MAX_NUM_OF_REMOTE_CLIENTS);
				insert.setString(3, "CHANGE_ME");
				insert.setString(4, "CHANGE_ME");

				insert.executeUpdate();
			}
			
			if (!hasPrefDesktopBgTable) {

				s.execute("create table " + JetDbPreference.prefDesktopBgTableName
								+ " (INDEX int NOT NULL,"
								+ "FILENAME varchar(255),"
								+ "FULLPATH varchar(255),"
								+ "IMAGE blob)");

				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefDesktopBgTableName
										+ " ( INDEX, FILENAME, FULLPATH, IMAGE ) values (?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				// FILENAME and FULLPATH both start as the word default, and the image comes from a
				// bundled icon resource.
				insert.setString(2, "default");
				insert.setString(3, "default");
				Blob blob = conn.createBlob();
				// The icon is looked up by resource file name through NMSResource. If the lookup
				// yields null, writeObject stores a serialized null reference.
				ImageIcon ii = NMSResource.getIcon("korenixlogo6.jpg");
				// create Blob
				ObjectOutputStream oos = new ObjectOutputStream(blob.setBinaryStream(1L));
				oos.writeObject(ii);
				// Closing the stream flushes the buffered serialized bytes into the Blob; binding
				// the Blob before this close could store a partial image.
				oos.close();
				insert.setBlob(4, blob);

				insert.executeUpdate();
			}

			if (!hasPrefLicenseTable) {

				s.execute("create table " + JetDbPreference.prefLicenseTableName
								+ " (INDEX int NOT NULL,"
								+ "LICENSE_USER varchar(255),"
								+ "LICENSE_COMPANY varchar(255),"
								+ "LICENSE_SERIAL_NUMBER varchar(255),"
								+ "AUTHORIZED_LEVEL int,"
								+ "AUTHORIZATION_CODE varchar(255),"
								+ "LICENSE_FILE varchar(255),"
								+ "AUTHENTICATION_INTERFACE varchar(255),"
								+ "EXPIRED_DATE varchar(24))");

				PreparedStatement insert = conn
						.prepareStatement("insert into " + JetDbPreference.prefLicenseTableName
										+ " ( INDEX, LICENSE_USER, LICENSE_COMPANY, LICENSE_SERIAL_NUMBER, "
										+ "AUTHORIZED_LEVEL, AUTHORIZATION_CODE, LICENSE_FILE, "
										+ "AUTHENTICATION_INTERFACE, EXPIRED_DATE ) "
										+ "values (?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, 0);
				insert.setString(2, "");
				insert.setString(3, "");
				insert.setString(4, "");
				// License seed: empty identity fields, AUTHORIZED_LEVEL 16, and a fixed expiry
				// string stored as plain text in the varchar(24) column.
				insert.setInt(5, 16);
				insert.setString(6, "");
				insert.setString(7, "");
				insert.setString(8, "");
				insert.setString(9, "2100-01-01 00:00:00.0");

				insert.executeUpdate();
			}
			
			if (!hasprefSelectLanguage) {

				s.execute("create table " + JetDbPreference.prefSelectLanguageName
								+ " (INDEX int NOT NULL,"
								+ "LANGUAGE varchar(255))");

				PreparedStatement insert = conn
						.prepareStatement("insert into "
										+ JetDbPreference.prefSelectLanguageName
										+ " ( INDEX, LANGUAGE ) values (?,?)");
				// initial value
				insert.setInt(1, 0);
				// The language is stored as free text, and the seed value is the word English.
				insert.setString(2, "English");

				insert.executeUpdate();
			}
		} catch (Exception se) {
			// The catch takes Exception rather than only SQLException because the Blob step can
			// also throw IOException from the object stream.
			pw.println(" Error when creating schema; exception is " + se.toString());
			pw.println(" Exiting the application.");
			se.printStackTrace();
		} finally {
			try {
				// Closes whatever the last probe left in rs, then the shared Statement; this runs
				// whether the creation block succeeds or throws.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (s != null) {
					s.close();
					s = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
		return;
	}
	
	
	/**
	 * Prefereces Configuration tb Event 
	 * query of database
	 *  Table name: PREF_EVENT_CONFIGURATION_TABLE
	 *  Index	Type	
	 *  0		MAX_NUM_OF_EVENTS	
	 *  0		EVENT_LOG_TO_FILE	
	 *  0		EVENT_LOG_DIR_NAME	
	 *  0		EVENT_ID_COUNT
	 *  
	 */
	public void updatePrefEventConfigurationTb (int maxEvent, 
													boolean log2File, 
													String logDir,
													int eventCount) {
		// Upsert of the single row at INDEX 0: a SELECT decides between UPDATE and INSERT, so the
		// call works whether or not the schema pass seeded the row. Example: (500, true, "logs",
		// 42) leaves MAX_NUM_OF_EVENTS 500, EVENT_LOG_TO_FILE 1, EVENT_LOG_DIR_NAME "logs" and
		// EVENT_ID_COUNT 42.
		ResultSet rs = null;
		// Every update and get in this class targets this one key; the literal 0 bound in the
		// SELECT is the same value.
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefEventConfigurationTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			// A result means at least one INDEX 0 row exists. The UPDATE then rewrites every row
			// whose INDEX is 0, not only the first one found.
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefEventConfigurationTableName
								+ " set MAX_NUM_OF_EVENTS  = ?, "
								+ "EVENT_LOG_TO_FILE  = ?, "
								+ "EVENT_LOG_DIR_NAME  = ?, "
								+ "EVENT_ID_COUNT  = ? "
								+ " where INDEX = ?");

				// Binding order follows the SET list, with the key last at position 5.
				update.setInt(1, maxEvent);
				update.setInt(2, log2File ? 1 : 0);
				update.setString(3, logDir);
				update.setInt(4, eventCount);
				update.setInt(5, index);

				// Whether this commits at once depends on the connection's autocommit mode; the
				// schema pass turns autocommit on when it runs.
				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefEventConfigurationTableName
								+ " ( INDEX, MAX_NUM_OF_EVENTS, EVENT_LOG_TO_FILE, "
								+ "EVENT_LOG_DIR_NAME, EVENT_ID_COUNT"
								+ " ) values (?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				// The INSERT column list starts with INDEX, so each value sits one position later
				// here than in the UPDATE above.
				insert.setInt(2, maxEvent);
				insert.setInt(3, log2File ? 1 : 0);
				insert.setString(4, logDir);
				insert.setInt(5, eventCount);

				insert.executeUpdate();
				insert.close();
			}

		} catch (Exception se) {
			// Any failure, including a null dbConnection, is only printed; the caller gets no
			// signal, and the row keeps its previous values.
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					// Closing the SELECT's statement through the ResultSet also closes the
					// ResultSet itself. The UPDATE or INSERT statement was already closed in its
					// own branch when it succeeded.
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns an open ResultSet over the INDEX 0 row, positioned before that row, or null when not
	 * connected or when the query fails. The caller must call next() before reading any column,
	 * then close rs.getStatement() afterwards, as the update methods do, because nothing here
	 * closes the PreparedStatement.
	 */
	public ResultSet getPrefEventConfigurationTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefEventConfigurationTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * Prefereces Configuration tb Event status colors
	 * query of database
	 *  Table name: PREF_EVENT_STATUS_COLORS_TABLE
	 *  Index	Type	
	 *  0		EVENT_OK_STATUS_BG 		
	 *  0		EVENT_OK_STATUS_FG	
	 *  0		EVENT_WARNING_STATUS_BG
	 *  0		EVENT_WARNING_STATUS_FG
	 *  0		EVENT_ERROR_STATUS_BG
	 *  0		EVENT_ERROR_STATUS_FG
	 *  0		EVENT_NO_STATUS_BG
	 *  0		EVENT_NO_STATUS_FG
	 *  
	 */
	public void updatePrefEventStatusColorsTb (String okStatusBG,
			                                   String okStatusFG,
			                                   String warningStatusBG,
			                                   String warningStatusFG,
			                                   String errorStatusBG,
			                                   String errorStatusFG,
			                                   String noStatusBG,
			                                   String noStatusFG) {
		// Same select-then-update-or-insert pattern as the event configuration writer. All eight
		// values arrive as already formatted strings, so callers convert Colors themselves, for
		// example with Preferences.convertColor2String as the schema seed does.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefEventStatusColorsTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefEventStatusColorsTableName
								+ " set EVENT_OK_STATUS_BG  = ?, "
								+ "EVENT_OK_STATUS_FG  = ?, "
								+ "EVENT_WARNING_STATUS_BG  = ?, "
								+ "EVENT_WARNING_STATUS_FG  = ?, "
								+ "EVENT_ERROR_STATUS_BG  = ?, "
								+ "EVENT_ERROR_STATUS_FG  = ?, "
								+ "EVENT_NO_STATUS_BG  = ?, "
								+ "EVENT_NO_STATUS_FG  = ? "
								+ " where INDEX = ?");

				// Parameter order follows the SET clause: OK, WARNING, ERROR, then NO_STATUS, each
				// background before its foreground, with the INDEX key at position 9.
				update.setString(1, okStatusBG);
				update.setString(2, okStatusFG);
				update.setString(3, warningStatusBG);
				update.setString(4, warningStatusFG);
				update.setString(5, errorStatusBG);
				update.setString(6, errorStatusFG);
				update.setString(7, noStatusBG);
				update.setString(8, noStatusFG);
				update.setInt(9, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefEventStatusColorsTableName
								+ " ( INDEX, EVENT_OK_STATUS_BG, EVENT_OK_STATUS_FG, "
								+ "EVENT_WARNING_STATUS_BG, EVENT_WARNING_STATUS_FG, EVENT_ERROR_STATUS_BG, "
								+ "EVENT_ERROR_STATUS_FG, EVENT_NO_STATUS_BG, EVENT_NO_STATUS_FG "
								+ ") values (?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				// Because INDEX leads the INSERT column list, every color shifts one position
				// compared with the UPDATE branch.
				insert.setString(2, okStatusBG);
				insert.setString(3, okStatusFG);
				insert.setString(4, warningStatusBG);
				insert.setString(5, warningStatusFG);
				insert.setString(6, errorStatusBG);
				insert.setString(7, errorStatusFG);
				insert.setString(8, noStatusBG);
				insert.setString(9, noStatusFG);

				insert.executeUpdate();
				insert.close();
			}

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads every color column of the INDEX 0 row. The same null and closing rules apply as for
	 * getPrefEventConfigurationTb.
	 */
	public ResultSet getPrefEventStatusColorsTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefEventStatusColorsTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	
	
	/**
	 * Prefereces Configuration tb Smtp Configuration
	 * query of database
	 *  Table name: PREF_SMTP_CONFIGURATION_TABLE
	 *  Index	Type	
	 *  0		SMTP_SERVER	
	 *  0		SMTP_MAIL_ACCOUNT	
	 *  0		SMTP_AUTHENTICATION
	 *  0		SMTP_USERNAME
	 *  0		SMTP_PASSWORD
	 *  
	 */
	public void updatePrefSmtpConfigurationTb (String smtpServer, 
												String mailAccount, 
												boolean authentication, 
												String userName, 
												String password) {
		// Writes the SMTP settings into the INDEX 0 row. Authentication is reduced to 1 or 0, and
		// the username and password are written exactly as passed. Example: ("mail", "ops", true,
		// "u", "p") stores SMTP_AUTHENTICATION 1 next to the four strings unchanged.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select = this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefSmtpConfigurationTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefSmtpConfigurationTableName
								+ " set SMTP_SERVER  = ?, "
								+ "SMTP_MAIL_ACCOUNT  = ?,"
								+ "SMTP_AUTHENTICATION  = ?, "
								+ "SMTP_USERNAME  = ?, "
								+ "SMTP_PASSWORD  = ? "
								+ " where INDEX = ?");

				update.setString(1, smtpServer);
				update.setString(2, mailAccount);
				// SMTP_AUTHENTICATION is a char(1) column; the seed and both branches here keep
				// its value to 0 or 1.
				update.setInt(3, authentication ? 1 : 0);
				update.setString(4, userName);
				update.setString(5, password);
				update.setInt(6, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefSmtpConfigurationTableName
								+ " ( INDEX, SMTP_SERVER, SMTP_MAIL_ACCOUNT, "
								+ "SMTP_AUTHENTICATION, SMTP_USERNAME, SMTP_PASSWORD"
								+ ") values (?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setString(2, smtpServer);
				insert.setString(3, mailAccount);
				insert.setInt(4, authentication ? 1 : 0);
				insert.setString(5, userName);
				insert.setString(6, password);

				insert.executeUpdate();
				insert.close();
			}

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the SMTP row for the caller to read and close, or null. SMTP_AUTHENTICATION comes
	 * back in the char(1) form written by the update method or the seed.
	 */
	public ResultSet getPrefSmtpConfigurationTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefSmtpConfigurationTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}


	/**
	 * Prefereces Configuration tb Snmp Trap Receiver
	 * query of database
	 *  Table name: PREF_SNMP_TRAP_RECEIVER_TABLE
	 *  Index	Type	
	 *  0		START_RECEIVER_ON_START	
	 *  0		TRAP_LISTEN_PORT	
	 *  0		MAX_NUM_OF_TRAPS
	 *  0		TRAP_LOG_TO_FILE
	 *  0		TRAP_LOG_DIR_NAME
	 *  0		TRAP_ID_COUNT
	 *  
	 */
	public void updatePrefSnmpTrapReceiverTb (boolean startReceiverOnStart, 
												int trapListenPort, 
												int maxTrap, 
												boolean log2File, 
												String logDir,
												int trapCount) {
		// Example: (true, 162, 1000, false, "", 7) stores START_RECEIVER_ON_START 1,
		// TRAP_LISTEN_PORT 162, MAX_NUM_OF_TRAPS 1000, TRAP_LOG_TO_FILE 0, an empty directory and
		// TRAP_ID_COUNT 7 at INDEX 0. The port and counts are stored without any range check here.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select = this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefSnmpTrapReceiverTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefSnmpTrapReceiverTableName
								+ " set START_RECEIVER_ON_START  = ?, "
								+ "TRAP_LISTEN_PORT = ?, "
								+ "MAX_NUM_OF_TRAPS  = ?, "
								+ "TRAP_LOG_TO_FILE  = ?, "
								+ "TRAP_LOG_DIR_NAME  = ?, "
								+ "TRAP_ID_COUNT  = ? "
								+ " where INDEX = ?");

				update.setInt(1, startReceiverOnStart ? 1 : 0);
				update.setInt(2, trapListenPort);
				update.setInt(3, maxTrap);
				update.setInt(4, log2File ? 1 : 0);
				update.setString(5, logDir);
				update.setInt(6, trapCount);
				// The key is bound last because WHERE INDEX comes after the six SET assignments.
				update.setInt(7, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefSnmpTrapReceiverTableName
								+ " ( INDEX, START_RECEIVER_ON_START, TRAP_LISTEN_PORT, "
								+ "MAX_NUM_OF_TRAPS, TRAP_LOG_TO_FILE, TRAP_LOG_DIR_NAME, "
								+ "TRAP_ID_COUNT "
								+ ") values (?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setInt(2, startReceiverOnStart ? 1 : 0);
				insert.setInt(3, trapListenPort);
				insert.setInt(4, maxTrap);
				insert.setInt(5, log2File ? 1 : 0);
				insert.setString(6, logDir);
				insert.setInt(7, trapCount);

				insert.executeUpdate();
				insert.close();
			}

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the trap receiver row, or null when not connected or when the query fails; the
	 * caller advances it with next() and closes its statement.
	 */
	public ResultSet getPrefSnmpTrapReceiverTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefSnmpTrapReceiverTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}


	/**
	 * Prefereces Configuration tb External Applications
	 * query of database
	 *  Table name: PREF_EXTERNAL_APPLICATIONS_TABLE
	 *  Index	Type	
	 *  0		TELNET_AP	
	 *  0		TELNET_AP_DEFAULT	
	 *  0		SSH_AP
	 *  0		SSH_AP_DEFAULT
	 *  0		WEB_BROWSER_AP
	 *  0		WEB_BROWSER_AP_DEFAULT
	 *  0		PING_AP
	 *  0		PING_AP_DEFAULT
	 *  0		SMS_AP
	 *  0		SMS_AP_DEFAULT
	 *  0		PDF_VIWER_AP
	 *  0		PDF_VIWER_AP_DEFAULT
	 *  
	 */
	public void updatePrefExternalApplicationsTb (String telnetAP, 
													boolean telnetAPDefault, 
													String sshAP, 
													boolean sshAPDefault, 
													String webAP, 
													boolean webAPDefault,
													String pingAP, 
													boolean pingAPDefault, 
													String smsAP, 
													boolean smsAPDefault,
													String pdfViewerAP, 
													boolean pdfViewerAPDefault) {
		// Takes twelve values as six command and flag pairs, and each boolean becomes 1 or 0 in
		// its _DEFAULT column. The SELECT key is bound from index, which is also 0.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select = this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefExternalApplicationsTableName
							+ " where INDEX = ?");
			select.setInt(1, index);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefExternalApplicationsTableName
								+ " set TELNET_AP  = ?, "
								+ "TELNET_AP_DEFAULT  = ?,"
								+ "SSH_AP  = ?, "
								+ "SSH_AP_DEFAULT  = ?, "
								+ "WEB_BROWSER_AP  = ?, "
								+ "WEB_BROWSER_AP_DEFAULT  = ?, "
								+ "PING_AP  = ?, "
								+ "PING_AP_DEFAULT  = ?, "
								+ "SMS_AP  = ?, "
								+ "SMS_AP_DEFAULT  = ?, "
								+ "PDF_VIWER_AP  = ?, "
								+ "PDF_VIWER_AP_DEFAULT  = ? "
								+ " where INDEX = ?");

				// Pairs are bound alternately, command then flag, at positions 1 to 12, with the
				// key at 13. Adding an application means extending the CREATE TABLE, this SET
				// clause, the INSERT below and the schema seed together.
				update.setString(1, telnetAP);
				update.setInt(2, telnetAPDefault ? 1 : 0);
				update.setString(3, sshAP);
				update.setInt(4, sshAPDefault ? 1 : 0);
				update.setString(5, webAP);
				update.setInt(6, webAPDefault ? 1 : 0);
				update.setString(7, pingAP);
				update.setInt(8, pingAPDefault ? 1 : 0);
				update.setString(9, smsAP);
				update.setInt(10, smsAPDefault ? 1 : 0);
				update.setString(11, pdfViewerAP);
				update.setInt(12, pdfViewerAPDefault ? 1 : 0);
				update.setInt(13, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefExternalApplicationsTableName
								+ " ( INDEX, TELNET_AP, TELNET_AP_DEFAULT, SSH_AP, SSH_AP_DEFAULT, "
								+ "WEB_BROWSER_AP, WEB_BROWSER_AP_DEFAULT, PING_AP, PING_AP_DEFAULT, "
								+ "SMS_AP, SMS_AP_DEFAULT, PDF_VIWER_AP, PDF_VIWER_AP_DEFAULT "
								+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setString(2, telnetAP);
				insert.setInt(3, telnetAPDefault ? 1 : 0);
				insert.setString(4, sshAP);
				insert.setInt(5, sshAPDefault ? 1 : 0);
				insert.setString(6, webAP);
				insert.setInt(7, webAPDefault ? 1 : 0);
				insert.setString(8, pingAP);
				insert.setInt(9, pingAPDefault ? 1 : 0);
				insert.setString(10, smsAP);
				insert.setInt(11, smsAPDefault ? 1 : 0);
				insert.setString(12, pdfViewerAP);
				insert.setInt(13, pdfViewerAPDefault ? 1 : 0);

				insert.executeUpdate();
				insert.close();
			}

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the external application row, holding each command and its 0 or 1 flag, or null; the
	 * caller is responsible for closing it.
	 */
	public ResultSet getPrefExternalApplicationsTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefExternalApplicationsTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}


	/**
	 * Prefereces Configuration tb Remote Access
	 * query of database
	 *  Table name: PREF_REMOTE_ACCESS_TABLE
	 *  Index	Type	
	 *  0		MAX_NUM_OF_REMOTE_CLIENTS	
	 *  0		MONITOR_CLIENT_PASSWORD	
	 *  0		EDIT_CLIENT_PASSWORD
	 *  
	 */
	public void updatePrefRemoteAccessTb (int maxClient,  
										String monitorPassword,  
										String EditPassword) {
		// Stores the client cap and the two password strings at INDEX 0 exactly as passed, using
		// the same SELECT-driven upsert as the other writers.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefRemoteAccessTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefRemoteAccessTableName
								+ " set MAX_NUM_OF_REMOTE_CLIENTS  = ?, "
								+ "MONITOR_CLIENT_PASSWORD = ?, "
								+ "EDIT_CLIENT_PASSWORD  = ? "
								+ " where INDEX = ?");

				// Parameters map one to one onto the three SET columns, with the key last at
				// position 4.
				update.setInt(1, maxClient);
				update.setString(2, monitorPassword);
				update.setString(3, EditPassword);
				update.setInt(4, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefRemoteAccessTableName
								+ " ( INDEX, MAX_NUM_OF_REMOTE_CLIENTS, MONITOR_CLIENT_PASSWORD, "
								+ "EDIT_CLIENT_PASSWORD "
								+ ") values (?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setInt(2, maxClient);
				insert.setString(3, monitorPassword);
				insert.setString(4, EditPassword);

				insert.executeUpdate();
				insert.close();
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the remote access row, or null when not connected or when the query fails; the
	 * caller advances and closes it.
	 */
	public ResultSet getPrefRemoteAccessTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefRemoteAccessTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}

	
	/**
	 * Prefereces Configuration tb Desktop Background
	 * query of database
	 *  Table name: PREF_DESKTOP_BG_TABLE
	 *  Index	Type	
	 *  0		FILENAME	
	 *  0		FULLPATH	
	 *  0		IMAGE
	 *  
	 */
	public void updatePrefDesktopBgTb (String filename,  
										String fullpath,  
										ImageIcon ii) {
		// Replaces the background at INDEX 0 with the file name, the path and a Java-serialized
		// copy of ii. Each call builds a fresh Blob, so the whole image is rewritten even when
		// only the name changes.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefDesktopBgTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefDesktopBgTableName
								+ " set FILENAME  = ?, "
								+ "FULLPATH = ?, "
								+ "IMAGE  = ? "
								+ " where INDEX = ?");

				update.setString(1, filename);
				update.setString(2, fullpath);
				// A new, empty Blob is filled through a stream that starts at position 1, the
				// first byte in JDBC's 1-based numbering.
				Blob blob = this.dbConnection.createBlob();
				// create Blob
				ObjectOutputStream oos = new ObjectOutputStream(
					blob.setBinaryStream(1L));
				oos.writeObject(ii);
				// The stream must be closed before setBlob so that the buffered serialized bytes
				// are in the Blob when the statement runs.
				oos.close();
				update.setBlob(3, blob);
				update.setInt(4, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefDesktopBgTableName
								+ " ( INDEX, FILENAME, FULLPATH, "
								+ "IMAGE "
								+ ") values (?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setString(2, filename);
				insert.setString(3, fullpath);
				// Same serialization path as the UPDATE branch and the schema seed, so all three
				// produce the same stored format for readers.
				Blob blob = this.dbConnection.createBlob();
				// create Blob
				ObjectOutputStream oos = new ObjectOutputStream(
					blob.setBinaryStream(1L));
			    oos.writeObject(ii);
				oos.close();
				insert.setBlob(4, blob);

				insert.executeUpdate();
				insert.close();
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the background row including the IMAGE blob, which a reader turns back into an
	 * ImageIcon with ObjectInputStream. The same null and closing rules apply as for the other
	 * getters.
	 */
	public ResultSet getPrefDesktopBgTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefDesktopBgTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}

	
	/**
	 * Prefereces Configuration tb License 
	 * query of database
	 *  Table name: PREF_LICENSE_TABLE
	 *  Index	Type	
	 *  0		LICENSE_USER	
	 *  0		LICENSE_COMPANY	
	 *  0		LICENSE_SERIAL_NUMBER
	 *  0		AUTHORIZED_LEVEL
	 *  0		AUTHORIZATION_CODE
	 *  0		LICENSE_FILE	
	 *  0		AUTHENTICATION_INTERFACE	
	 *  0		EXPIRED_DATE
	 *  
	 */
	public void updatePrefLicenseTb (String user,  
										String company,  
										String serialNumber,
										int authorizedLevel,
										String authorizationCode,
										String licenseFile,
										String authInterface,
										String expire) {
		// Writes all eight license fields into INDEX 0. authorizedLevel is an int and every other
		// field a string; expire is stored as text rather than a SQL date, so its format is
		// whatever the caller passes.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefLicenseTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefLicenseTableName
								+ " set LICENSE_USER  = ?, "
								+ "LICENSE_COMPANY = ?, "
								+ "LICENSE_SERIAL_NUMBER  = ?, "
								+ "AUTHORIZED_LEVEL  = ?, "
								+ "AUTHORIZATION_CODE  = ?, "
								+ "LICENSE_FILE  = ?, "
								+ "AUTHENTICATION_INTERFACE  = ?, "
								+ "EXPIRED_DATE  = ? "
								+ " where INDEX = ?");

				// Order matches the SET clause, with the key bound at position 9.
				update.setString(1, user);
				update.setString(2, company);
				update.setString(3, serialNumber);
				update.setInt(4, authorizedLevel);
				update.setString(5, authorizationCode);
				update.setString(6, licenseFile);
				update.setString(7, authInterface);
				update.setString(8, expire);
				update.setInt(9, index);

				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefLicenseTableName
								+ " ( INDEX, LICENSE_USER, LICENSE_COMPANY, LICENSE_SERIAL_NUMBER, "
								+ "AUTHORIZED_LEVEL, AUTHORIZATION_CODE, LICENSE_FILE, "
								+ "AUTHENTICATION_INTERFACE, EXPIRED_DATE "
								+ ") values (?,?,?,?,?,?,?,?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setString(2, user);
				insert.setString(3, company);
				insert.setString(4, serialNumber);
				insert.setInt(5, authorizedLevel);
				insert.setString(6, authorizationCode);
				insert.setString(7, licenseFile);
				insert.setString(8, authInterface);
				insert.setString(9, expire);

				insert.executeUpdate();
				insert.close();
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the license row, or null when not connected or when the query fails; the caller must
	 * advance it and close its statement.
	 */
	public ResultSet getPrefLicenseTb () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefLicenseTableName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}

	/**
	 * Prefereces Configuration Selece Language
	 * query of database
	 *  Table name: PREF_SELECT_LANGUAGE
	 *  Index	Type	
	 *  0		LANGUAGE	
	 * 
	 */
	public void updatePrefSelectLanguage (String Language) {
		// Stores the chosen language name as free text at INDEX 0, replacing the value seeded by
		// the schema pass.
		ResultSet rs = null;
		int index = 0;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return;

		try {
			// just check the index 0 is exists or not
			PreparedStatement select= this.dbConnection.prepareStatement("select INDEX from "
							+ JetDbPreference.prefSelectLanguageName
							+ " where INDEX = ?");
			// Binds the key from index rather than a literal; both are 0.
			select.setInt(1, index);
			rs = select.executeQuery();
			if (rs.next()) {
				// we found index 0 record in database, update this
				PreparedStatement update = this.dbConnection
						.prepareStatement("update "
								+ JetDbPreference.prefSelectLanguageName
								+ " set LANGUAGE = ?"
								+ " where INDEX = ?");

				update.setString(1, Language);
				update.setInt(2, index);
				update.executeUpdate();
				update.close();
			} else {
				// we don't find index 0 record in database, insert new record
				PreparedStatement insert = this.dbConnection.prepareStatement(
						"insert into " + JetDbPreference.prefSelectLanguageName
								+ " ( INDEX, LANGUAGE "
								+ ") values (?,?)");
				// initial value
				insert.setInt(1, index);
				insert.setString(2, Language);

				insert.executeUpdate();
				insert.close();
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the language row, or null when not connected or when the query fails. LANGUAGE holds
	 * the text last written by updatePrefSelectLanguage or by the seed.
	 */
	public ResultSet getPrefSelectLanguage () {
		ResultSet rs = null;
		// if we don't have connection, we won't do anything and return
		if (!this.jetDbconnection.isConnected())
			return null;

		try {

			PreparedStatement select = this.dbConnection
					.prepareStatement("select * from "
							+ JetDbPreference.prefSelectLanguageName
							+ " where INDEX = ?");
			select.setInt(1, 0);

			rs = select.executeQuery();

		}  catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
}
