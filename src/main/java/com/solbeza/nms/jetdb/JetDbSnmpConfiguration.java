/*
 * Stores SNMP agent profiles and MIB file records in two database tables, using the JDBC
 * connection taken from a JetDbConnection. The constructor can run checkAndCreateSchema, which
 * creates whichever table is missing; creating the MIB file table also fills it with default MIB
 * file paths built from the install path. The add methods first look up the key column (agent IP
 * or file path) and report an existing row instead of inserting a second one. The update methods
 * change rows in place, and the get methods hand back open ResultSets that the caller must close.
 * Every method returns the integer status codes below or null, and none of them throws.
 */
package com.solbeza.nms.jetdb;

import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.RegQuery;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One instance wraps one connection for its whole life, and all methods run against that shared
 * connection.
 */
public class JetDbSnmpConfiguration {
  /**
   * Source of the connection, and the object the add, update and get methods ask through
   * isConnected() before doing anything. The remove methods skip that check.
   */
  private JetDbConnection jetDbconnection = null;
	/**
	 * Fetched once in the constructor and never refreshed. It can be null, in which case the
	 * constructor skips the schema check.
	 */
	private Connection dbConnection = null;
	/**
	 * Used in the DDL and in most statements. The duplicate-check selects in the add and update
	 * methods spell the table names out literally, so a rename must change those strings too.
	 */
	private static final  String snmpAgentProfileTableName = "SNMP_AGENT_PROFILE_TABLE";
  private static final  String snmpMibFileTableName = "SNMP_MIB_FILE_TABLE";
  
  /**
   * Values stored in FILE_FLAG. addRow2SnmpMibFileTb stores any other value as
   * MIB_FILE_FLAG_AVAILABLE, while updateFlag2SnmpMibFileTb rejects other values with
   * PARAMETER_IS_ILLEGAL.
   */
  public static final int MIB_FILE_FLAG_AVAILABLE = 1;
  public static final int MIB_FILE_FLAG_LOADED = 2;
  
  /**
   * Return codes shared by the add and update methods. The update methods reuse ENTRY_ADD_SUCCESS
   * and ENTRY_ADD_FAILED. updateFlag2SnmpMibFileTb returns a raw row count on success, not one of
   * these codes.
   */
  public static final int ENTRY_IS_EXISTED = 2;
  public static final int ENTRY_ADD_SUCCESS = 1;
  public static final int ENTRY_ADD_FAILED = -1;
  public static final int PARAMETER_IS_ILLEGAL = -2;
  
	
  /**
   * getDbConnection is called once here. The schema check runs only when that connection is
   * non-null and createTable is true, so passing false assumes both tables already exist.
   */
  public JetDbSnmpConfiguration(JetDbConnection jetDbObj, boolean createTable) {
     jetDbconnection = jetDbObj;
    dbConnection =   jetDbconnection.getDbConnection();
    
    if (dbConnection != null && createTable)
      checkAndCreateSchema(dbConnection);
  }
  
  
  /**
   * Looks up both table names in the system catalog and returns at once if both exist. Otherwise
   * it creates only the missing ones. Default MIB rows are inserted only in the same call that
   * creates the MIB file table, so an existing table is never reseeded. Failures are printed and
   * the method returns normally, so callers get no signal that the schema is incomplete.
   */
  public void checkAndCreateSchema(Connection conn) {
		Statement stmt = null;
		ResultSet rs = null;
		// The second argument turns on auto-flush, so each println reaches standard output
		// immediately.
		PrintWriter pw = new PrintWriter(System.out, true);
		boolean hasSnmpAgentProfileTable = false;
		boolean hasSnmpMibFileTable = false;
		
		try {
			// turn autocommit on so DDL is committed automatically
			conn.setAutoCommit(true);
		} catch (SQLException se) {
			pw
					.println(" Error when setting autocommit on connection; exception thrown: ");
			se.printStackTrace();
		}
		
		try {
			stmt = conn.createStatement();
			
			// The match on tablename is exact, so a table counts as present only if the catalog
			// stores its name in the same case as these constants.
			rs = stmt
					.executeQuery("SELECT tablename FROM sys.systables "
							+ " WHERE tablename = \'" +snmpAgentProfileTableName+"'");
			// next() is true when at least one catalog row matched, meaning the table exists.
			hasSnmpAgentProfileTable = rs.next();
			
			// Running a second query on the same Statement closes the first ResultSet under JDBC
			// rules, so reusing rs here leaves only this one to close in the finally block.
			rs = stmt
			.executeQuery("SELECT tablename FROM sys.systables "
					+ " WHERE tablename = \'" +snmpMibFileTableName+"'");
      hasSnmpMibFileTable = rs.next();
			
			// This early return is outside the later try/finally, so the statement has to be
			// closed here by hand.
			if (hasSnmpAgentProfileTable && hasSnmpMibFileTable) {
				// everything we need seems to be present; do nothing.
				pw
						.println(" Table already exists; no need to create schema again.");
				stmt.close();
				return;
			}
		} catch (SQLException se) {
			// If the existence check fails, nothing is created: the statement is closed and the
			// method returns before the DDL block.
			pw.println(" Unable to query the metadata for existence of table ; exception is "
					+ se);
			pw.println(" Exiting the application.");
			se.printStackTrace();
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ce) {
				ce.printStackTrace();
			}
			return;
		}
		
		try {
			pw.println(" Begin creating tables and necessary indexes. ");
			// AGENT_INDEX is generated by the database, so the insert statements in this class
			// list every column except it. AGENT_IP is the column the class uses as the lookup
			// key.
			if (!hasSnmpAgentProfileTable){
			stmt
					.execute("create table "+snmpAgentProfileTableName+" ("
							+ "AGENT_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1),"
							+ "AGENT_IP char(16) NOT NULL," 
              + "AGENT_PORT int," 
							+ "AGENT_PROTOCOL char(1),"
							+ "SNMP_RO_COMMUNITY varchar(255)," 
              + "SNMP_RW_COMMUNITY varchar(255)," 
							+ "SNMP_V3_USERNAME varchar(255)," 
							+ "SNMP_V3_AUTH char(1)," 
              + "SNMP_V3_AUTH_PASSWORD varchar(255)," 
							+ "SNMP_V3_ENCRYPTION char(1)," 
							+ "SNMP_V3_ENCRYPTION_PASSWORD varchar(255)," 
              + "REQUEST_RETRIES int,"
							
							+ "REQUEST_TIMEOUT int)");
			}
      
      
			// The default rows are inserted right after the MIB table is created, inside the same
			// try block.
			if (!hasSnmpMibFileTable){
        stmt
        .execute("create table "+snmpMibFileTableName+" ("
            + "FILE_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1)," 
            + "FILE_PATH varchar(255),"
            + "FILE_FLAG char(1)," 
            + "MIB_NAME varchar(255)" 
            + ")");
        
        // add default mib file names to Db
        new RegQuery();
        String path=RegQuery.getInstallPath();
        // If no install path is found, the working directory plus a trailing backslash is used
        // instead. The trailing-separator strip that follows removes that backslash again.
        if(path==null)
        {
        	System.err.println("Can't find program install path");
        	path=System.getProperty("user.dir")+"\\";
        }
        // Drops one trailing separator so the joins below never produce a doubled separator. For
        // example, "/opt/nms/" becomes "/opt/nms", and the first default entry becomes
        // "/opt/nms/mibs/RFC1213-MIB.my" on a system whose separator is "/".
        if (path.endsWith("/") || path.endsWith("\\"))
			    path = path.substring(0, path.length() - 1);
        
        
        // Paths are built with the platform separator, so stored FILE_PATH values depend on the
        // operating system that seeded the table. Each default row is added with flag 2
        // (MIB_FILE_FLAG_LOADED). addRow2SnmpMibFileTb catches its own exceptions and returns a
        // code, so one failed row does not stop the rest. Those return codes are ignored here.
        String separtor = System.getProperty("file.separator");
        // the mib files under mibs are added straight to the database
        //RFC1213-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1213-MIB.my", 2, "RFC1213");
        //RFC1229-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1229-MIB.my", 2, "RFC1229");
        //RFC1231-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1231-MIB.my", 2, "RFC1231");
        //RFC1243-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1243-MIB.my", 2, "RFC1243");
        //RFC1253-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1253-MIB.my", 2, "RFC1253");
        //RFC1271-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1271-MIB.my", 2, "RFC1271");
        //RFC1285-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1285-MIB.my", 2, "RFC1285");
        //RFC1315-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1315-MIB.my", 2, "RFC1315");
        //RFC1381-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1381-MIB.my", 2, "RFC1381");
        //RFC1382-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1382-MIB.my", 2, "RFC1382");
        //RFC1398-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1398-MIB.my", 2, "RFC1398");
        //RFC1406-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"RFC1406-MIB.my", 2, "RFC1406");
        //SNMPv2-MIB.my
        addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"SNMPv2-MIB.my", 2, "SNMPv2-MIB");
            //jetnet-trap.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet-trap.mib", 2, "jetnet-trap");
            //jetnet4506rj.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4506rj.mib", 2, "jetnet4506rj");
            //jetnet4506m12.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4506m12.mib", 2, "jetnet4506m12");
            //jetnet4006.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4006.mib", 2, "jetnet4006");
            //jetnet4006f.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4006f.mib", 2, "jetnet4006f");
            //jetnet4706.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4706.mib", 2, "jetnet4706");
          //jetnet4706f.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4706f.mib", 2, "jetnet4706f");
          //jetnet5010G.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5010G.mib", 2, "jetnet5010G");
          //jetnet4510.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4510.mib", 2, "jetnet4510");
          //jetnet4510f.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4510f.mib", 2, "jetnet4510f");
          //jetnet5628G.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5628G.mib", 2, "jetnet5628G");
          //jetnet5728G-24P.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5728G-24P.mib", 2, "jetnet5728G-24P");
          //jetnet5728G-16P.mib
          addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5728G-16P.mib", 2, "jetnet5728G-16P");
            //jetnet5720G-8P.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5720G-8P.mib", 2, "jetnet5720G-8P");
            //jetnet5828G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5828G.mib", 2, "jetnet5828G");
            //jetnet5428G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5428G.mib", 2, "jetnet5428G");
            //jetnet5012G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5012G.mib", 2, "jetnet5012G");
            //jetnet5428G-2G-2FX.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5428G-2G-2FX.mib", 2, "jetnet5428G-2G-2FX");
            //jetnet4518.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4518.mib", 2, "jetnet4518");
            //jetnet6710G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet6710G.mib", 2, "jetnet6710G");
            //jetnet5710G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5710G.mib", 2, "jetnet5710G");
            //jetnet6810G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet6810G.mib", 2, "jetnet6810G");
            //jetnet6059G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet6059G.mib", 2, "jetnet6059G");
            //jetnet4508V2.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4508V2.mib", 2, "jetnet4508V2");
            //jetnet4508fV2.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet4508fV2.mib", 2, "jetnet4508fV2");
            //jetnet5018GV2.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5018GV2.mib", 2, "jetnet5018GV2");
            //jetnet5628G-R.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5628G-R.mib", 2, "jetnet5628G-R");
            //jetnet5828G-R.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5828G-R.mib", 2, "jetnet5828G-R");
            //jetnet5310G.mib
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"jetnet5310G.mib", 2, "jetnet5310G");
          //JetNet6524G private mibs
            
            //solbeza.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"solbeza.my", 2, "solbeza");
            //switching.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"switching.my", 2, "switching");
            //routing.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"routing.my", 2, "routing");
            //qos.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"qos.my", 2, "qos");
            //qos_acl.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"qos_acl.my", 2, "qos_acl");
            //qos_cos.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"qos_cos.my", 2, "qos_cos");
            //multicast.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"multicast.my", 2, "multicast");
            //qos_diffserv_extensions.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"qos_diffserv_extensions.my", 2, "qos_diffserv_extensions");
            //qos_diffserv_private.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"qos_diffserv_private.my", 2, "qos_diffserv_private");
            //radius.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"radius.my", 2, "radius");
            //dvmrp.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"dvmrp.my", 2, "dvmrp");
            //mgmt_security.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"mgmt_security.my", 2, "mgmt_security");
            //inventory.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"inventory.my", 2, "inventory");
            //keying.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"keying.my", 2, "keying");
            //logging.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"logging.my", 2, "logging");
            //sntp.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"sntp.my", 2, "sntp");
            //telnet.my
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"telnet.my", 2, "telnet");
            //portsecurity
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"portsecurity.my", 2, "portsecurity");
            //switching_extension
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"switching_extension.my", 2, "switching_extension");
            //tacacs
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"tacacs.my", 2, "tacacs");
            //msr
            addRow2SnmpMibFileTb(path+separtor+"mibs"+separtor+"JetNet6524G"+separtor+"private"+separtor+"msr.my", 2, "msr");
			}
			
			
		} catch (Exception e) {
			// Reached when a CREATE statement fails or the install-path lookup throws. A table
			// created before the failure stays in place once its DDL has been committed.
			pw.println(" Error when creating schema; exception is " + e.toString());
			pw.println(" Exiting the application.");
			e.printStackTrace();
			return;
		} finally {
			// Runs on every path out of the DDL block, including the return in the catch above. It
			// closes the last catalog ResultSet and the shared Statement.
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
   * Adds an agent with default settings: port Preferences.DEFAULT_AGENT_PORT, protocol 0, read
   * community "public", write community "private", empty v3 user and passwords, auth 1, encryption
   * 1, retries 4 and timeout 5. It returns PARAMETER_IS_ILLEGAL for a null IP, ENTRY_ADD_FAILED
   * when disconnected or on any exception, and ENTRY_IS_EXISTED if the IP is already stored.
   */
  public int addRow2SnmpAgentProfileTb(String ip) {
    int rowsAdded = 0;
    ResultSet rs = null;
    if(ip == null)
      return PARAMETER_IS_ILLEGAL;
    
    if(!jetDbconnection.isConnected()){
      return ENTRY_ADD_FAILED;
    }
    PreparedStatement select = null;
    PreparedStatement ps = null;
    try {
      // The duplicate check runs before the insert. An early return from here still passes through
      // the finally block, which closes rs and select.
      select = dbConnection
      .prepareStatement( "select AGENT_IP from SNMP_AGENT_PROFILE_TABLE where AGENT_IP = ? ");
      select.setString(1, ip);
       rs = select.executeQuery();
      if(rs.next()){
        return ENTRY_IS_EXISTED;
      }
      ps = dbConnection
          .prepareStatement( "insert into "+snmpAgentProfileTableName+" ( AGENT_IP, AGENT_PORT, " +
          		"AGENT_PROTOCOL, SNMP_RO_COMMUNITY, SNMP_RW_COMMUNITY, SNMP_V3_USERNAME, SNMP_V3_AUTH," +
          		"SNMP_V3_AUTH_PASSWORD, SNMP_V3_ENCRYPTION, SNMP_V3_ENCRYPTION_PASSWORD," +
          		"REQUEST_RETRIES, REQUEST_TIMEOUT ) values (?,?,?,?,?,?,?,?,?,?,?,?)");
       
      ps.setString(1, ip);
      ps.setInt(2, Preferences.DEFAULT_AGENT_PORT);
      ps.setInt(3, 0);
      ps.setString(4, "public");
      ps.setString(5, "private");
      ps.setString(6, "");
      ps.setInt(7, 1);
      ps.setString(8, "");
      ps.setInt(9, 1);
      ps.setString(10, "");
      ps.setInt(11, 4);
      ps.setInt(12, 5);
      // A single-row insert normally returns 1. A count of 0 falls through to ENTRY_ADD_FAILED, as
      // does any exception, which is printed.
      rowsAdded = ps.executeUpdate();
      if( rowsAdded != 0 ){
        return ENTRY_ADD_SUCCESS;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (select != null)
          select.close();
        if (ps != null)
          ps.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return ENTRY_ADD_FAILED;
  }
  
  /**
   * Same flow as the one-argument overload, but every column value comes from the caller. The
   * three char codes are stored as their numeric values.
   */
  public int addRow2SnmpAgentProfileTb(  String ip,  int port,
                                       char protocol,  String roCommunity,  String rwCommunity,
                                       String v3User,  char v3Auth,  String v3AuthPassword,
                                       char v3Encryption,  String v3EncryptionPassword,
                                       int retries,  int timeout ){
    int rowsAdded = 0;
    ResultSet rs = null;
    
    if(ip == null)
      return PARAMETER_IS_ILLEGAL;
    
    if(!jetDbconnection.isConnected()){
      return ENTRY_ADD_FAILED;
    }
    PreparedStatement select = null;
    PreparedStatement ps = null;
    try {
      select = dbConnection.prepareStatement( "select AGENT_IP from SNMP_AGENT_PROFILE_TABLE where AGENT_IP = ? ");
      select.setString(1, ip);
      rs = select.executeQuery();
      
      if(rs.next()){
        return ENTRY_IS_EXISTED;
      }
      
      ps = dbConnection.prepareStatement( 
          "insert into "+snmpAgentProfileTableName+" ( AGENT_IP, AGENT_PORT, " +
          "AGENT_PROTOCOL, SNMP_RO_COMMUNITY, SNMP_RW_COMMUNITY, SNMP_V3_USERNAME, SNMP_V3_AUTH," +
          "SNMP_V3_AUTH_PASSWORD, SNMP_V3_ENCRYPTION, SNMP_V3_ENCRYPTION_PASSWORD," +
      		"REQUEST_RETRIES, REQUEST_TIMEOUT ) values (?,?,?,?,?,?,?,?,?,?,?,?)");
      
      ps.setString(1, ip);
      // The port is bound as given, with no range check in this method.
      ps.setInt(2,port);
      // Callers pass the code as a char, e.g. (char) 1 for SNMPv2c; setInt binds that number,
      // which readers take back with getInt. The same applies to v3Auth and v3Encryption.
      ps.setInt(3,protocol);
      ps.setString(4,roCommunity);
      ps.setString(5,rwCommunity);
      ps.setString(6,v3User);
      ps.setInt(7,v3Auth);
      ps.setString(8,v3AuthPassword);
      ps.setInt(9,v3Encryption);
      ps.setString(10,v3EncryptionPassword);
      ps.setInt(11,retries);
      ps.setInt(12,timeout);
      
      rowsAdded = ps.executeUpdate();
      if( rowsAdded != 0 ){
        return ENTRY_ADD_SUCCESS;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (select != null)
          select.close();
        if (ps != null)
          ps.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ENTRY_ADD_FAILED;
  }
  
  /**
   * Rewrites every column of an existing agent row except AGENT_IP and AGENT_INDEX. It returns
   * ENTRY_ADD_FAILED, not ENTRY_IS_EXISTED, when no row has this IP, so the caller cannot tell
   * "missing" apart from a database error. On success it returns ENTRY_ADD_SUCCESS.
   */
  public int updateRow2SnmpAgentProfileTb(  String ip,  int port,
       char protocol,  String roCommunity,  String rwCommunity,
       String v3User,  char v3Auth,  String v3AuthPassword,
       char v3Encryption,  String v3EncryptionPassword,
       int retries,  int timeout ){
    int rowsAdded = 0;
    ResultSet rs = null;
    
    if(ip == null)
      return PARAMETER_IS_ILLEGAL;
    
    if(!jetDbconnection.isConnected()){
      return ENTRY_ADD_FAILED;
    }
    PreparedStatement select = null;
    PreparedStatement ps = null;
    try {
      select = dbConnection
      .prepareStatement( "select AGENT_IP from SNMP_AGENT_PROFILE_TABLE where AGENT_IP = ? ");
      select.setString(1, ip);
      rs = select.executeQuery();
     
      // An absent IP means there is nothing to update, so the method returns before preparing the
      // UPDATE.
      if(!rs.next()){
         return ENTRY_ADD_FAILED;
      }
      
      ps = dbConnection.prepareStatement(
         "update "+snmpAgentProfileTableName+" set AGENT_PORT = ?, " +
         "AGENT_PROTOCOL = ?, SNMP_RO_COMMUNITY = ?, SNMP_RW_COMMUNITY = ?, SNMP_V3_USERNAME = ?, SNMP_V3_AUTH = ?," +
         "SNMP_V3_AUTH_PASSWORD = ?, SNMP_V3_ENCRYPTION = ?, SNMP_V3_ENCRYPTION_PASSWORD = ?," +
         "REQUEST_RETRIES = ?, REQUEST_TIMEOUT = ?  where AGENT_IP = ?");
      
      // Placeholder numbers here are one lower than in the insert, because AGENT_IP moves to the
      // WHERE clause and is bound last as parameter 12.
      ps.setInt(1,port);
      ps.setInt(2,protocol);
      ps.setString(3,roCommunity);
      ps.setString(4,rwCommunity);
      ps.setString(5,v3User);
      ps.setInt(6,v3Auth);
      ps.setString(7,v3AuthPassword);
      ps.setInt(8,v3Encryption);
      ps.setString(9,v3EncryptionPassword);
      ps.setInt(10,retries);
      ps.setInt(11,timeout);
      ps.setString(12, ip);
      rowsAdded = ps.executeUpdate();
      if( rowsAdded != 0 ){
        return ENTRY_ADD_SUCCESS;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (select != null)
          select.close();
        if (ps != null)
          ps.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ENTRY_ADD_FAILED;
  }

  /**
   * Deletes every row whose AGENT_IP equals ip. A non-matching ip changes nothing and gives no
   * result. Errors are only printed, and there is no connection check.
   */
  public void removeRowFromSnmpAgentProfileTb(String ip) {
    try {
      PreparedStatement stat = dbConnection.prepareStatement("delete from "+snmpAgentProfileTableName+" where AGENT_IP = ?");
      stat.setString(1, ip);
      stat.executeUpdate();
      stat.close();
    } catch( SQLException e) {
      e.printStackTrace();
    }
  }

  
  /**
   * Returns an open ResultSet positioned before the first row, so the caller must call next(). It
   * returns null when disconnected or when the query fails.
   */
  public ResultSet getRowFromSnmpAgentProfileTb(String ip) {
    ResultSet rs = null;
    
    if(!jetDbconnection.isConnected()){
      return null;
    }
    
    try {
      PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpAgentProfileTableName+" where AGENT_IP = ?");
      // Makes the statement close itself once the returned ResultSet is closed, because the
      // statement is not kept anywhere else. The caller must close the ResultSet to release both.
      select.closeOnCompletion();
      select.setString(1, ip);
      rs = select.executeQuery();
      if(rs == null)
    	  System.out.println("getRowFromSnmpAgentProfileTb rs==null");
    return rs;
    } catch (SQLException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Returns every agent row in an open ResultSet under the same close contract, or null when
   * disconnected or on failure.
   */
  public ResultSet getAllRowsFromSnmpAgentProfileTb() {
    ResultSet rs = null;
    
    if(!jetDbconnection.isConnected()){
      return null;
    }
    
    try {
      PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpAgentProfileTableName);
      select.closeOnCompletion();
      rs = select.executeQuery();
    return rs;
    } catch (SQLException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Adds a MIB file row keyed by path. If the path is already stored, it returns ENTRY_IS_EXISTED
   * and leaves the stored flag and name unchanged. A null path gives PARAMETER_IS_ILLEGAL.
   */
  public int addRow2SnmpMibFileTb(  String path,  int flag,  String name ){
    int rowsAdded = 0;
    ResultSet rs = null;
    
    if(path == null)
      return PARAMETER_IS_ILLEGAL;
    
    if(!jetDbconnection.isConnected()){
      return ENTRY_ADD_FAILED;
    }
    PreparedStatement select = null;
    PreparedStatement ps = null;
    try {
      select = dbConnection
      .prepareStatement( "select FILE_PATH from SNMP_MIB_FILE_TABLE where FILE_PATH = ? ");
      select.setString(1, path);
      rs = select.executeQuery();
      
      if(rs.next()){
        return ENTRY_IS_EXISTED;
      }
      
      ps = dbConnection.prepareStatement( "insert into "+snmpMibFileTableName+" ( FILE_PATH, FILE_FLAG, MIB_NAME ) values (?,?,?)");
      
      ps.setString(1,path);
      // Out-of-range flags are stored as available rather than rejected. For example, flag 0 or 5
      // is stored as 1, while 2 is kept.
      if(flag == MIB_FILE_FLAG_AVAILABLE || flag == MIB_FILE_FLAG_LOADED )
        ps.setInt(2,flag);
      else
        ps.setInt(2,MIB_FILE_FLAG_AVAILABLE);
      
      ps.setString(3,name);
      
      rowsAdded = ps.executeUpdate();
      if( rowsAdded != 0 ){
        return ENTRY_ADD_SUCCESS;
      }
    } catch (Exception e) {
      e.printStackTrace();   
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (select != null)
          select.close();
        if (ps != null)
          ps.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return ENTRY_ADD_FAILED;
  }

  /**
   * Deletes rows whose FILE_PATH equals path exactly. Paths stored with a different separator or
   * spelling will not match.
   */
  public void removeRowFromSnmpMibFileTb(String path) {
    try {
      PreparedStatement stat = dbConnection.prepareStatement("delete from "+snmpMibFileTableName+" where FILE_PATH = ?");
      stat.setString(1, path);
      stat.executeUpdate();
      stat.close();
    } catch( SQLException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Sets FILE_FLAG, and MIB_NAME too when name is non-null. It rejects a null path or any flag
   * other than 1 or 2 with PARAMETER_IS_ILLEGAL. It does no existence check first.
   */
  public int updateFlag2SnmpMibFileTb(String path,int flag,String name)
  {
    int rowsAdded = 0;
    ResultSet rs = null;
    if( path == null || (flag != MIB_FILE_FLAG_AVAILABLE && flag != MIB_FILE_FLAG_LOADED ))
      return this.PARAMETER_IS_ILLEGAL;
    
    if(!jetDbconnection.isConnected()){
      return ENTRY_ADD_FAILED;
    }
    PreparedStatement ps = null;
    try {
      // A null name selects the narrower UPDATE, so the stored MIB_NAME is kept rather than
      // cleared.
      if(name == null)
      {
        ps = dbConnection.prepareStatement("update "+snmpMibFileTableName+" set FILE_FLAG  = ?  where FILE_PATH = ?");
        ps.setInt(1, flag);
        ps.setString(2, path);
        rowsAdded = ps.executeUpdate();
      }
      else
      {
        ps = dbConnection.prepareStatement("update "+snmpMibFileTableName+" set FILE_FLAG  = ?, MIB_NAME  = ?  where FILE_PATH = ?");
        ps.setInt(1, flag);
        ps.setString(2, name);
        ps.setString(3, path);
        rowsAdded = ps.executeUpdate();
      }
    // Returns the number of rows changed, not a status code. An unknown path gives 0; one matching
    // row gives 1, the same value as ENTRY_ADD_SUCCESS. Only an exception reaches
    // ENTRY_ADD_FAILED.
    return rowsAdded;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (ps != null)
          ps.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return ENTRY_ADD_FAILED;
  }
  
  /**
   * Looks up one MIB file row by exact path and returns it as an open ResultSet, which the caller
   * must close. It returns null when disconnected or on failure.
   */
  public ResultSet getRowFromSnmpMibFileTb(String path) {
    ResultSet rs = null;
    
    if(!jetDbconnection.isConnected()){
      return null;
    }
    
    try {
      PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpMibFileTableName+" where FILE_PATH = ?");
      select.closeOnCompletion();
      select.setString(1, path);
      rs = select.executeQuery();
    return rs;
    } catch (SQLException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Returns all MIB file rows in an open ResultSet under the same close contract. The caller must
   * call next() and close it.
   */
  public ResultSet getAllRowsFromSnmpMibFileTb() {
    ResultSet rs = null;
    
    if(!jetDbconnection.isConnected()){
      return null;
    }
    
    try {
      PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpMibFileTableName);
      select.closeOnCompletion();
      rs = select.executeQuery();
      // Prints the ResultSet object's string form to standard output, not its rows.
      System.out.println(rs);
    return rs;
    } catch (SQLException e) {
      e.printStackTrace();
      return null;
    }
  }
}
