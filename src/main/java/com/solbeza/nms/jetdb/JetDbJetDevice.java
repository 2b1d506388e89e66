/*
 * Wraps one database connection for the network-management device store. On construction it can
 * create any missing device tables, then it builds the shared table helper objects and offers
 * queries and updates keyed by device IP, device index, MAC address or ring. SNMPDEVICETABLE holds
 * the parent row for a device IP and most other device tables point to it by foreign key, so
 * inserts create that row first and deletes remove it last. The interface table feeds a history
 * table through a database trigger, and that history is read back as recent traffic samples and
 * pruned by age. Outside schema creation, which ends the process on failure, SQL errors are
 * printed and turned into a fallback return value rather than thrown.
 */
package com.solbeza.nms.jetdb;

import com.solbeza.nms.daemon.handle.MsrRingEntry;
import com.solbeza.nms.jetdb.table.DeviceCfgTable;
import com.solbeza.nms.jetdb.table.FWUpdateVerTable;
import com.solbeza.nms.jetdb.table.LldpTable;
import com.solbeza.nms.jetdb.table.MsrSetupTable;
import com.solbeza.nms.jetdb.table.MsrTable;
import com.solbeza.nms.jetdb.table.StpPortTable;
import com.solbeza.nms.jetdb.table.StpTable;
import com.solbeza.nms.map.handle.JetDeviceInfo;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Provides access to the device related tables of the database and creates
 * the schema when it does not exist yet.
 */
public class JetDbJetDevice {

    /**
     * Connection wrapper, used for its isConnected() check before most queries; the raw JDBC
     * connection below is taken from it once in the constructor.
     */
    private JetDbConnection jetDbconnection = null;

    /**
     * Raw JDBC connection that every statement in this class is prepared on; it can be null when
     * the wrapper had no connection, which the methods that test for null guard against.
     */
    private Connection dbConnection = null;

    /**
     * Table names kept as constants are spliced directly into the SQL text, so the catalog lookups
     * upper-case them to match how unquoted identifiers are stored.
     */
    private final static String interfaceTableHistoryName = "INTERFACETABLEHISTORY";

    /**
     * These table helpers are static, so every constructor call replaces them for all code in the
     * process; the most recently built instance decides which connection they use, and
     * getJetDeviceRMStatus relies on msrTable having been set this way.
     */
    public static InterfaceTable interfaceTable = null;

    private static String interfaceTableName = "INTERFACETABLE";

    public static LldpTable lldpTable = null;

    private static String lldpRemPortTableName = "LLDPREMPORTTABLE";

    private static String lldpLocPortTableName = "LLDPLOCPORTTABLE";
    
    public static JetviewTable jetviewTable = null;
    
    public static SnmpDevTable snmpDevTable = null;
    
    public static JetviewConnTable jetviewConnTable = null;
    
    public static MsrTable msrTable = null;
    
    public static StpPortTable stpPortTable = null;
    
    public static StpTable stpTable = null;
    
    public static MsrSetupTable msrSetupTable = null;
    
    public static FWUpdateVerTable fwUpdateVerTable = null;
    
    public static DeviceCfgTable deviceCfgTable = null;

    /**
     * Schema creation runs only when create is true and a connection exists; the helpers are still
     * built when the connection is null, handing them the same null connection.
     */
    public JetDbJetDevice(JetDbConnection jetDbconnection, boolean create) {
        this.jetDbconnection = jetDbconnection;
        this.dbConnection = this.jetDbconnection.getDbConnection();
        // The schema must exist before the helpers are built, since they work against tables that
        // checkAndCreateSchema may have just created.
        if (dbConnection != null && create) {
            checkAndCreateSchema(dbConnection);
        }
        interfaceTable = new InterfaceTable(jetDbconnection, dbConnection);
        lldpTable = new LldpTable(jetDbconnection, dbConnection);
        jetviewTable = new JetviewTable(jetDbconnection, dbConnection);
        snmpDevTable = new SnmpDevTable(jetDbconnection, dbConnection);        
        jetviewConnTable = new JetviewConnTable(jetDbconnection, dbConnection);
        msrTable = new MsrTable(jetDbconnection, dbConnection);
        stpPortTable = new StpPortTable(jetDbconnection, dbConnection);
        stpTable = new StpTable(jetDbconnection, dbConnection);
        msrSetupTable = new MsrSetupTable(jetDbconnection, dbConnection);
        fwUpdateVerTable = new FWUpdateVerTable(jetDbconnection, dbConnection);
        deviceCfgTable = new DeviceCfgTable(jetDbconnection, dbConnection);
    }

    /**
     * Reports the wrapper's view of the connection rather than testing the raw connection held
     * here.
     */
    public boolean isDbConnected() {
        return jetDbconnection.isConnected();
    }

    /**
     * Looks up each of the thirteen device tables in the sys.systables catalog, returns early when
     * all are present, and otherwise creates only the missing ones with their keys, foreign keys
     * and the history trigger. A failed catalog lookup or a failed creation step prints the error
     * and calls System.exit(1), so a caller never continues with a half-checked schema; creation
     * stops at the first failing statement, leaving earlier tables in place.
     */
    public static void checkAndCreateSchema(Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        // Diagnostics go to standard output through an auto-flushing writer so each message
        // appears immediately, even when System.exit follows.
        PrintWriter pw = new PrintWriter(System.out, true);
        boolean hasJetViewDeviceTable = false;
        boolean hasSNMPDeviceTable = false;
        boolean hasLldpRemPortTable = false;
        boolean hasLldpLocPortTable = false;
        boolean hasInterfaceTable = false;
        boolean hasInterfaceTableHistory = false;
        boolean hasJetViewConnTable = false;
        boolean hasMsrStatusTable = false;
        boolean hasStpPortTable = false;
        boolean hasStpTable = false;
        boolean hasMsrSetupTable = false;
        boolean hasFWUpdateVerTable = false;
        boolean hasDeviceCfgTable = false;

        try {
            // Auto-commit is switched on so that each CREATE and ALTER below takes effect by
            // itself; a failure here is only printed and the checks still go ahead.
            conn.setAutoCommit(true);
        } catch (SQLException se) {
            pw.println(" Error when setting autocommit on connection; "
                    + "exception thrown: ");
            se.printStackTrace();
        }

        try {
            stmt = conn.createStatement();
            // Each lookup reuses the same Statement, which closes the previous ResultSet, and
            // rs.next() is true only when a row with that exact upper-case name exists.
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + "JETVIEWDEVICETABLE".toUpperCase() + "'");
            hasJetViewDeviceTable = rs.next();
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + "SNMPDEVICETABLE".toUpperCase() + "'");
            hasSNMPDeviceTable = rs.next();
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + lldpRemPortTableName.toUpperCase() + "'");
            hasLldpRemPortTable = rs.next();
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + lldpLocPortTableName.toUpperCase() + "'");
            hasLldpLocPortTable = rs.next();
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + interfaceTableName .toUpperCase()
                              + "'");
            hasInterfaceTable = rs.next();
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + interfaceTableHistoryName .toUpperCase()
                    + "'");
            hasInterfaceTableHistory = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + JetviewConnTable.Name + "'");
            hasJetViewConnTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + MsrTable.Name + "'");
            hasMsrStatusTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + StpPortTable.Name + "'");
            hasStpPortTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + StpTable.Name + "'");
            hasStpTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + MsrSetupTable.Name + "'");
            hasMsrSetupTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + FWUpdateVerTable.Name + "'");
            hasFWUpdateVerTable = rs.next();
            
            rs = stmt.executeQuery("SELECT tablename " + "FROM sys.systables "
                    + " WHERE tablename = '"
                    + "DEVICECFGTABLE" + "'");
            hasDeviceCfgTable = rs.next();
            
            // The early return needs every table to be present; if even one is missing, the code
            // falls through and each flag below decides individually whether its table is created.
            if (hasLldpRemPortTable && hasLldpLocPortTable
                    && hasJetViewDeviceTable && hasSNMPDeviceTable
                    && hasInterfaceTable && hasInterfaceTableHistory
                    && hasJetViewConnTable && hasMsrStatusTable
                    && hasStpTable && hasMsrSetupTable
                    && hasFWUpdateVerTable && hasStpPortTable
                    && hasDeviceCfgTable) { 
                pw.println(" Tables already exists; no need to create "
                        + "schema again.");
                try {
                    rs.close();
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return;
            }

        } catch (SQLException se) {
            // Without reliable existence flags the creation step could try to create tables that
            // already exist, so the process is stopped instead.
            pw.println(" Unable to query the metadata for existence of table "
                    + "; exception is " + se);
            pw.println(" Exiting the application.");
            se.printStackTrace();
            System.exit(1);
        }

        try {
            pw.println(" Begin creating tables and necessary indexes. ");
            
            // SNMPDEVICETABLE is created first because the foreign keys added in later branches
            // reference its DEVICE_IP primary key, and such a constraint cannot be added before
            // the parent key exists.
            if (!hasSNMPDeviceTable) {
                stmt.execute("create table " + "SNMPDEVICETABLE" + " ("
                        + "DEVICE_IP char(16) NOT NULL," + "SYS_DESC varchar(255),"
                        + "SYS_OBJ_ID varchar(255)," + "SYS_UP_TIME varchar(255),"
                        + "SYS_CONTACT varchar(255)," + "SYS_NAME varchar(255),"
                        + "SYS_LOC varchar(255)," + "CHASSIS_ID varchar(255),"
                        + "LLDP_SYS_NAME varchar(255) ," + "LLDP_SYS_DESC varchar(255) "
                        + ") ");
                stmt.execute("ALTER TABLE " + "SNMPDEVICETABLE"
                        + " ADD CONSTRAINT DEVICETB_PK Primary Key (DEVICE_IP)");
            }
            
            // DEVICE_INDEX is generated by the database on each insert, starting at 1 and rising
            // by 1; addRow2JetViewDeviceTb reads the assigned value back with
            // IDENTITY_VAL_LOCAL(). DEVICE_IP has no unique constraint in this table.
            if (!hasJetViewDeviceTable) {
                stmt.execute("create table "
                        + "JETVIEWDEVICETABLE"
                        + " ("
                        + "DEVICE_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1),"
                        + "DEVICE_IP char(16) NOT NULL," + "DEVICE_MODEL varchar(255),"
                        + "DEVICE_MASK char(16) ," + "DEVICE_MAC char(18) ,"
                        + "FIRMWARE_VER varchar(255) ," + "DEVICE_NAME varchar(255),"
                        + "DEVICE_MAP_X int,"
                        + "DEVICE_MAP_Y int,"
                        + "DEVICE_GROUP_ID int, "
                        + "DEVICE_VIEW_ID int, "                        
                        + "ICMP_STATUS char(1), "
                        + "SNMP_STATUS char(1), "
                        + "LLDP_STATUS char(1), "
                        + "RING_STATUS char(1) "
                        + ") ");
                // This foreign key means a device row can only be inserted once SNMPDEVICETABLE
                // has a row for the same IP, which is why the insert methods create that parent
                // row first.
                stmt.execute("ALTER TABLE "
                        + "JETVIEWDEVICETABLE"
                        + " ADD CONSTRAINT SNMP_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
            }

            // Remote LLDP data is keyed by device and local port number, so each local port holds
            // at most one remote-neighbour row.
            if (!hasLldpRemPortTable) {
                stmt.execute("create table "
                             + lldpRemPortTableName
                             + " (DEVICE_IP char(16) NOT NULL,"
                             + "LOCAL_PORT_NUM int NOT NULL,"
                             + "CHASSIS_ID varchar(255)," + "PORT_ID varchar(255) ,"
                             + "PORT_DESC varchar(255)," + "SYS_NAME varchar(255),"
                             + "SYS_DESC varchar(255))");
                stmt.execute("ALTER TABLE "
                             + lldpRemPortTableName
                             + " ADD CONSTRAINT REMPORT_PK Primary Key (DEVICE_IP, LOCAL_PORT_NUM)");
                stmt.execute("ALTER TABLE "
                        + lldpRemPortTableName
                        + " ADD CONSTRAINT REM_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
            }

            if (!hasLldpLocPortTable) {
                stmt.execute("create table "
                             + lldpLocPortTableName
                             + " (DEVICE_IP char(16) NOT NULL,"
                             + "LOCAL_PORT_NUM int NOT NULL,"
                             + "LOCAL_PORT_ID varchar(255),"
                             + "LOCAL_PORT_DESC varchar(255)) ");
                stmt.execute("ALTER TABLE "
                             + lldpLocPortTableName
                             + " ADD CONSTRAINT LOCPORT_PK Primary Key (DEVICE_IP, LOCAL_PORT_NUM)");
                stmt.execute("ALTER TABLE "
                        + lldpLocPortTableName
                        + " ADD CONSTRAINT LOC_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
            }
            // Holds one row per device interface, keyed by (DEVICE_IP, IFINDEX), with the
            // interface counters as bigint; updates to these rows drive the history trigger
            // created below.
            if (!hasInterfaceTable){
                    stmt.execute("create table " + interfaceTableName + " ("
                            + "DEVICE_IP char(16) NOT NULL," + "IFINDEX int NOT NULL,"
                            + "IFDESCR varchar(255)," + "IFTYPE int ,"
                            + "IFMTU int ," + "IFSPEED int ," + "IFPHYSADDR varchar(255),"
                            + "IFADMIN int ," + "IFOPERSTATUS int ,"
                            + "IFLASTCHANGE bigint ," + "IFINOCTETS bigint ,"
                            + "IFINUCASTPKTS bigint ," + "IFINDISCARDS bigint ,"
                            + "IFINERRORS bigint ," + "IFINUNKNOWNPROTOS bigint ,"
                            + "IFOUTOCTETS bigint ," + "IFOUTUCASTPKTS bigint ,"
                            + "IFOUTDISCARDS bigint ," + "IFOUTERRORS bigint,"
                            + "STP_PORT_STATE char(1)) ");
                    stmt.execute("ALTER TABLE "
                                 + interfaceTableName
                                 + " ADD CONSTRAINT IFPORT_PK Primary Key (DEVICE_IP, IFINDEX)");
                    stmt.execute("ALTER TABLE "
                            + interfaceTableName
                            + " ADD CONSTRAINT IF_IP_FK Foreign Key (DEVICE_IP)"
                            + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
                }
            
            // The history table has no primary key, so it can hold many snapshots per interface,
            // each stamped with UPDATE_TIME by the trigger.
            if(!hasInterfaceTableHistory){
                stmt.execute("create table " + interfaceTableHistoryName + " ("
                        + "DEVICE_IP char(16) NOT NULL," 
                        + "IFINDEX int NOT NULL,"
                        + "IFPHYSADDR varchar(255),"
                        + "IFADMIN int ," + "IFOPERSTATUS int ,"
                        + "IFLASTCHANGE bigint ," + "IFINOCTETS bigint ,"
                        + "IFINUCASTPKTS bigint ," + "IFINDISCARDS bigint ,"
                        + "IFINERRORS bigint ," + "IFINUNKNOWNPROTOS bigint ,"
                        + "IFOUTOCTETS bigint ," + "IFOUTUCASTPKTS bigint ,"
                        + "IFOUTDISCARDS bigint ," + "IFOUTERRORS bigint ,"
                        + "UPDATE_TIME timestamp" + ")");
                stmt.execute("ALTER TABLE "
                        + interfaceTableName
                        + " ADD CONSTRAINT IF_HIS_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
                
                // Every update of the interface table copies the old row into the history table
                stmt.execute("create trigger INTERFACETABLEUPDATE  after update on " +
                        interfaceTableName +
                        " referencing old as up " +
                        " for each row mode db2sql " +
                        " insert into " + interfaceTableHistoryName +
                        " values ( up.device_ip, up.ifindex, up.ifphysaddr, up.ifadmin , " +
                        " up.ifoperstatus, up.iflastchange, up.ifinoctets, up.ifinucastpkts, " +
                        " up.ifindiscards, up.ifinerrors, up.ifinunknownprotos, up.ifoutoctets, " +
                        " up.ifoutucastpkts, up.ifoutdiscards, up.ifouterrors, CURRENT_TIMESTAMP)");  
            }
            
            // Connection rows describe a link between two device ports; this table gets no foreign
            // key, so its DEVICE_IP1 and DEVICE_IP2 values are not checked against
            // SNMPDEVICETABLE.
            if (!hasJetViewConnTable) {
                stmt.execute("create table " + JetviewConnTable.Name 
                        + " ("
                        + "CONN_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1),"
                        + "CONN_NAME varchar(255) ," 
                        + "LINK_STATUS char(1)," 
                        + "DEVICE_INDEX1 int ," 
                        + "DEVICE_IP1 varchar(32),"
                        + "DEVICE_PORT1 int ,"
                        + "DEVICE_PORT1_STATUS char(1) ,"
                        + "DEVICE_INDEX2 int ," 
                        + "DEVICE_IP2 varchar(32),"
                        + "DEVICE_PORT2 int," 
                        + "DEVICE_PORT2_STATUS char(1),"
                        + "GROUP_ID int, "
                        + "VIEW_ID int "
                        + ") ");                
            }

            // Ring rows are keyed by (DEVICE_IP, RING_ID), so a device can take part in several
            // rings, one row each.
            if (!hasMsrStatusTable) {
                stmt.execute("create table "
                             + MsrTable.Name
                             + " ("
                             + "DEVICE_IP char(16) NOT NULL,"
                             + "RING_ID int NOT NULL,"                             
                             + "RING_VER char(1) ,"
                             + "RING_ROLE char(1) ," 
                             + "RING_PORT_1 varchar(255),"
                             + "RING_PORT_2 varchar(255) ,"
                             + "RING_STATUS char(1),"
                             + "RING_RM_MAC char(18),"
                             + "RING_BLOCK_PORTS varchar(255)"
                             + "  )");
                stmt.execute("ALTER TABLE "
                             + MsrTable.Name
                             + " ADD CONSTRAINT MSR_TABLE_PK Primary Key (DEVICE_IP, RING_ID)");
                stmt.execute("ALTER TABLE "
                             + MsrTable.Name
                             + " ADD CONSTRAINT MSR_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                             + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
            }
            
            // STP_PORT_STATE is an int here, and getStpBlockingPorts filters on its numeric value.
            if (!hasStpPortTable) {
                stmt.execute("create table " + StpPortTable.Name +
                		" (DEVICE_IP char(16) NOT NULL," +
                		"STP_PORT int NOT NULL,"
                        + "STP_PORT_STATE int" + ") ");
                stmt.execute("ALTER TABLE "
                             + StpPortTable.Name
                             + " ADD CONSTRAINT STPPORT_PK Primary Key (DEVICE_IP, STP_PORT)");
                stmt.execute("ALTER TABLE "
                        + StpPortTable.Name
                        + " ADD CONSTRAINT STP_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");
            }
            
            // One STP row per device; getRstpTreeList and getStpTreeMember group devices by
            // STP_DESIGNATED_ROOT.
            if (!hasStpTable) {
                stmt.execute("create table " + StpTable.Name +  
                		" (DEVICE_IP char(16) NOT NULL," +
                		"STP_DESIGNATED_ROOT varchar(128)," +
                		"STP_ROOT_PORT int" + ") ");
                stmt.execute("ALTER TABLE "
                        + StpTable.Name
                        + " ADD CONSTRAINT STP_PK Primary Key (DEVICE_IP)");                        	
            }
            
            if(!hasMsrSetupTable) {
                stmt.execute("create table " + MsrSetupTable.Name + 
                		" (DEVICE_IP char(16) NOT NULL," +
                		"MSR_SETUP_OID varchar(128)," +
                		"SETUP_RESULT int" + ") ");
                stmt.execute("ALTER TABLE "
                        + MsrSetupTable.Name
                        + " ADD CONSTRAINT MSR_SETUP_PK Primary Key (DEVICE_IP)");                         		
            }
            
            // Firmware versions are keyed by MAC address rather than IP and have no link to
            // SNMPDEVICETABLE.
            if (!hasFWUpdateVerTable) {
                stmt.execute("create table " + FWUpdateVerTable.Name + 
                		" (DEVICE_MAC char(18) NOT NULL," +
                		"FIRMWARE_VER varchar(255)" + ") ");
                stmt.execute("ALTER TABLE "
                        + FWUpdateVerTable.Name
                        + " ADD CONSTRAINT FW_UPDATE_VER_PK Primary Key (DEVICE_MAC)");                        	
            }
            
            // CFG holds the stored configuration as binary data with SIZE and CHKSUM beside it;
            // the table has a foreign key but no primary key.
            if (!hasDeviceCfgTable) {
                stmt.execute("create table " + "DEVICECFGTABLE" + 
                		" (DEVICE_IP char(16) NOT NULL," +
                		"BACKUPED char(1) ," + 
                		"DEVICE_MODEL varchar(255)," +
                		"FIRMWARE_VER varchar(255)," +
                		"CHKSUM varchar(255) ," +
                		"UPDATE_TIME timestamp," +
                		"NOTE varchar(255)," +
                		"SIZE int," +
                		"CFG long varchar for bit data" + ")");
                
                stmt.execute("ALTER TABLE "
                        + "DEVICECFGTABLE"
                        + " ADD CONSTRAINT CFG_DEVICE_IP_FK Foreign Key (DEVICE_IP)"
                        + " REFERENCES " + "SNMPDEVICETABLE" + " (DEVICE_IP)");                 
            }  

        } catch (Exception e) {
            // Any failure while creating tables, including a table created by another process
            // between the check and the create, ends the process with exit status 1.
            pw.println(" Error when creating schema; exception is "
                    + e.toString());
            pw.println(" Exiting the application.");
            e.printStackTrace();
            System.exit(1);
        } finally {
            // Runs on the success path as well; on the all-tables-present path the statement was
            // already closed before returning.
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
     * Makes the trigger copy every interface row of the given device into the history table:
     * setting IFLASTCHANGE to 0 counts as an update for each row, so the trigger stores each row's
     * previous values with the current time. For a device with 8 interfaces that adds 8 history
     * rows; the stored IFLASTCHANGE is the value from before this update.
     */
    public void triggerInterfacetableHistoryUpdate(String ip){
        
        ResultSet rs = null; 

        if (!jetDbconnection.isConnected()) {
            return;
        }

        try {

            // The select only checks that the device has at least one interface row, so no update,
            // and therefore no history row, is issued for unknown devices.
            PreparedStatement select = dbConnection.prepareStatement("select DEVICE_IP, IFINDEX from "
                    + interfaceTableName
                    + " where DEVICE_IP = ? ");
            select.setString(1, ip);
            rs = select.executeQuery();

            if (rs.next()) {
                
                // The update leaves the counters untouched; its only lasting effects are
                // IFLASTCHANGE becoming 0 and the history rows added by the trigger.
                PreparedStatement update = dbConnection.prepareStatement(
                       " update " + interfaceTableName +
                       " set IFLASTCHANGE = 0 " +
                       " where DEVICE_IP = ? ");
                update.setString(1, ip);
                update.executeUpdate();
                update.close();
            }
            select.close();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Prunes the history table so that it keeps only snapshots from the last hour; rows with an
     * older UPDATE_TIME are deleted in one statement.
     */
    public void maintainInterfacetableHistory(){

        if (!jetDbconnection.isConnected()) {
            return;
        }

        try {
            
            PreparedStatement stat = dbConnection.prepareStatement(
            "delete from " + interfaceTableHistoryName +
            " where UPDATE_TIME < ? ");
            // 3600000 ms is 60 minutes, so a call at 12:00:00 removes every snapshot stamped
            // before 11:00:00.
            stat.setTimestamp(1,new Timestamp(System.currentTimeMillis() - 3600000) );
            stat.executeUpdate();
            stat.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns one entry per interface of the device with the given index, or an empty Vector when
     * the index has no device or no interfaces, and null when disconnected or on error. Each entry
     * holds device index, IP, model, ICMP status, SNMP status, interface index and admin state, in
     * that order.
     */
    public Vector getPortDeviceTb(int index) {

    	if (!jetDbconnection.isConnected()) {
            return null;
        }

        Vector list = new Vector();
       
        try {
            // The inner join on device_ip leaves out devices that have no interface rows, so such
            // a device gives an empty list, not an entry with empty interface fields.
            PreparedStatement select = dbConnection.prepareStatement("select "
                    + "j.device_index, j.device_ip, j.device_model, j.icmp_status, " 
                    + "j.snmp_status, i.ifindex, i.ifadmin from "
                    + "JETVIEWDEVICETABLE" 
                    + " j, " 
                    + interfaceTableName
                    + " i where i.device_ip = j.device_ip and " 
                    + "j.device_index = ? ");
            select.setInt(1, index);
            ResultSet rs = select.executeQuery();

            while (rs.next()) {
            	// The status columns are char(1) but are read with getInt, which relies on them
            	// holding a single digit.
            	Vector<Comparable> entry = new Vector<Comparable>();
            	entry.add(rs.getInt(1));
            	entry.add(rs.getString(2));
            	entry.add(rs.getString(3));
            	entry.add(rs.getInt(4));
            	entry.add(rs.getInt(5));
            	entry.add(rs.getInt(6));
            	entry.add(rs.getInt(7));
            	list.add(entry);
            }
            select.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        
        return list;
    }
    
    /**
     * Returns one entry per ring that the indexed device belongs to, as device index, IP, model
     * and ring ID, or an empty Vector when there are none; null signals no connection or an SQL
     * error.
     */
    public Vector getRingIDDeviceTb(int index) {

    	if (!jetDbconnection.isConnected()) {
            return null;
        }

        Vector list = new Vector();
       
        try {
            PreparedStatement select = dbConnection.prepareStatement("select "
                    + "j.device_index, j.device_ip, j.device_model, m.ring_id from "
                    + "JETVIEWDEVICETABLE" 
                    + " j, " 
                    + MsrTable.Name
                    + " m where j.device_ip = m.device_ip and " 
                    + "j.device_index = ? ");
            select.setInt(1, index);
            ResultSet rs = select.executeQuery();

            while (rs.next()) {
            	Vector<Comparable> entry = new Vector<Comparable>();
            	entry.add(rs.getInt(1));
            	entry.add(rs.getString(2));
            	entry.add(rs.getString(3));
            	entry.add(rs.getInt(4));
            	list.add(entry);
            }
            select.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        
        return list;
    }

    /**
     * Returns a live result set of every device row joined with its SNMP row, or null when
     * disconnected or on error. The caller owns the ResultSet and must close it; since
     * closeOnCompletion is set, closing the ResultSet also closes the statement created here.
     */
    public ResultSet getAllRowFromjetviewDeviceTb() {
    	if (!jetDbconnection.isConnected()) {
            return null;
        }

        ResultSet rs = null;

        try {
            
            // A scroll-insensitive, read-only cursor lets the caller move back and forth through
            // the rows, and each row has the column layout that jetviewResultSet2DeviceInfo
            // expects.
            PreparedStatement select = dbConnection.prepareStatement("select " +
            		"j.*," + "s.* from " 
            		+ "JETVIEWDEVICETABLE" 
            		+" j, " + "SNMPDEVICETABLE" + " s"
            		+ " where j.device_ip = s.device_ip ", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            select.closeOnCompletion();
            rs = select.executeQuery();
            return rs;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }
    
    /**
     * Deletes the IP from the LLDP, interface, ring, STP port, configuration, device and SNMP
     * tables, in an order that removes rows referencing SNMPDEVICETABLE before the SNMP row
     * itself. The connection state is not checked, the prepared statements are not closed here,
     * and the return value is true even when a delete fails; such failures are only printed.
     */
    public boolean removeIPFromAllTable(String ip) {
    	  System.out.println("remove " + ip + " in all tables");
      try {

         // Child tables are cleared first; deleting the SNMPDEVICETABLE row while any of them
         // still held the IP would violate their foreign keys.
         PreparedStatement stat = dbConnection.prepareStatement(
            "delete from " + lldpLocPortTableName +
            " where device_ip = ? ");
         stat.setString(1, ip);
         stat.executeUpdate();

         stat = dbConnection.prepareStatement(
            "delete from " + lldpRemPortTableName +
            " where device_ip = ? ");
         stat.setString(1, ip);
         stat.executeUpdate();

         stat = dbConnection.prepareStatement(
            "delete from " + interfaceTableName +
            " where device_ip = ? ");
         stat.setString(1, ip);
         stat.executeUpdate();
         
         stat = dbConnection.prepareStatement(
                 "delete from " + MsrTable.Name  +
                 " where device_ip = ? ");
          stat.setString(1, ip);
          stat.executeUpdate();
          
          stat = dbConnection.prepareStatement(
                  "delete from " + StpPortTable.Name  +
                  " where device_ip = ? ");
           stat.setString(1, ip);
           stat.executeUpdate();
           
           stat = dbConnection.prepareStatement(
                   "delete from " + "DEVICECFGTABLE"  +
                   " where device_ip = ? ");
            stat.setString(1, ip);
            stat.executeUpdate();
            

         // The device row goes next to last, right before its SNMP parent row; if any earlier
         // delete throws, the remaining deletes are skipped and the rows already deleted stay
         // deleted.
         stat = dbConnection.prepareStatement(
            "delete from " + "JETVIEWDEVICETABLE" +
            " where device_ip = ? ");
         stat.setString(1, ip);
         stat.executeUpdate();

         stat = dbConnection.prepareStatement(
                 "delete from " + "SNMPDEVICETABLE" +
                 " where device_ip = ? ");
          stat.setString(1, ip);
          stat.executeUpdate();

         
      }
      catch(SQLException e) { 
    	  e.printStackTrace();
    	  System.err.println("delete ip from database failed!! " + ip);
      }
      return true;
    }

    /**
     * Returns 1 if any ring stored for the device reports isRM(), otherwise 0, including when
     * getMsrRingList returns null; it goes through the static msrTable, so a JetDbJetDevice must
     * have been constructed first.
     */
    private int getJetDeviceRMStatus(String deviceIP) {
    	 HashMap<Integer, MsrRingEntry> msrRingList = msrTable.getMsrRingList(deviceIP);
    	 if(msrRingList != null) {
    	        Iterator<?> it = msrRingList.entrySet().iterator();
    	        while (it.hasNext()) {
    	            Map.Entry entry = (Map.Entry) it.next();
    	            int ringID = ((Integer) entry.getKey()).intValue();
    	            MsrRingEntry ring = (MsrRingEntry) entry.getValue();
    	            // The first ring that reports isRM() ends the loop, so one such ring in a list
    	            // of several is enough for 1.
    	            if(ring.isRM()) {
    	            	return 1;
    	            }            
    	        }
    	 }     
         return 0;     	
    }
    
    /**
     * Converts the current row of a "select j.*, s.*" join into a JetDeviceInfo by column
     * position: the first 15 columns follow the JETVIEWDEVICETABLE definition, and the SNMP
     * columns follow after. The caller must already have moved the cursor onto a row. On an
     * SQLException the partly filled object is still returned.
     */
    public JetDeviceInfo jetviewResultSet2DeviceInfo(ResultSet rs) {
        JetDeviceInfo dev = new JetDeviceInfo();
        int i = 1;

        try {
            dev.index = rs.getInt(i++);
            dev.device_ip = rs.getString(i++).trim();
            dev.device_model = rs.getString(i++);
            dev.device_mask = rs.getString(i++);
            dev.device_mac = rs.getString(i++);
            dev.firmware_ver = rs.getString(i++);
            dev.device_name = rs.getString(i++);
            dev.x = rs.getInt(i++);
            dev.y = rs.getInt(i++);
            dev.group_id = rs.getInt(i++);
            dev.view_id = rs.getInt(i++);
            dev.icmp_status = rs.getInt(i++);
            dev.snmp_status = rs.getInt(i++);
            dev.lldp_status = rs.getInt(i++);
            // Column 15 is RING_STATUS, stored as char(1) and read here as an int.
            int rstatus = rs.getInt(i++);
            // rm_status is 1 when the stored ring status is 1 or when any ring row of the device
            // in the ring table reports isRM(); the second check costs one extra ring-table lookup
            // for each converted row whose stored value is not 1.
            dev.rm_status = ((rstatus == 1) || (getJetDeviceRMStatus(dev.device_ip) == 1))? 1: 0;
            // skip a column
            i++;
            // The skipped column 16 is s.DEVICE_IP, which repeats the device IP, so column 17
            // onward maps SNMPDEVICETABLE's remaining columns in their declared order; adding a
            // column to either table shifts every position after it.
            dev.sys_desc = rs.getString(i++);
            dev.sys_oid = rs.getString(i++);
            dev.sys_uptime = rs.getString(i++);
            dev.contact = rs.getString(i++);
            dev.sys_name = rs.getString(i++);
            dev.sys_loc = rs.getString(i++);
            dev.chassis_id = rs.getString(i++);
            dev.lldp_sys_name = rs.getString(i++);
            dev.lldp_sys_desc = rs.getString(i++);              
        } catch (SQLException e) {
            // Errors are only printed, so a failed read leaves later fields at whatever
            // JetDeviceInfo sets them to by default.
            e.printStackTrace();
        }

        return dev;
    }

    /**
     * Looks up one device by its generated index and converts it with jetviewResultSet2DeviceInfo;
     * it returns null when disconnected, when no device (or no matching SNMP row) has that index,
     * or on an SQL error.
     */
    public JetDeviceInfo getRowFromJetViewDeviceTb(int index) {
        if (!jetDbconnection.isConnected()) {
            return null;
        }

        try {            
        	PreparedStatement select = dbConnection.prepareStatement("select " +
            		"j.*," + "s.* from " 
            		+ "JETVIEWDEVICETABLE" + " j, " + "SNMPDEVICETABLE" + " s" 
        		    + " where j.device_ip = s.device_ip and j.DEVICE_INDEX = ? ");
            select.setInt(1, index);
            ResultSet rs = select.executeQuery();

            // The row is converted before the statement is closed, because closing the statement
            // also closes its result set.
            if (!rs.next()) {
                select.close();
                return null;
            } else {
            	JetDeviceInfo dev = jetviewResultSet2DeviceInfo(rs);
            	select.close();
            	return dev;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }
    
    /**
     * Returns the MAC stored for the IP, an empty string when no row matches or a query fails, and
     * null only when disconnected. The value comes from a char(18) column and is not trimmed, so
     * it can carry trailing spaces.
     */
    public String getMacAddressByIP(String ip) {
    	if (!jetDbconnection.isConnected()) {
             return null;
        }
    	
	    try {        	
	    	PreparedStatement select = dbConnection.prepareStatement("select j.DEVICE_MAC from "
	    			+ "JETVIEWDEVICETABLE" + " j " 
	    			+ "  where j.device_ip = ?");
	        select.setString(1, ip);
	        ResultSet rs = select.executeQuery();
	        // If several device rows share the IP, only the first row returned supplies the MAC.
	        String mac = rs.next() ? rs.getString(1) : "";
	        select.close();
	        return mac;
	     } catch (SQLException e) {
	        e.printStackTrace();
	     }
	    return "";	    
    }
    
    /**
     * Sets DEVICE_MAC on every device row with the given IP; false means only that the connection
     * is down, since true is returned even when no row matched or the update failed.
     */
    public boolean updateMacAddressByIP(String ip, String mac) {
      
      if (!jetDbconnection.isConnected()) {
          return false;
      }
      try {
   	        PreparedStatement update = dbConnection.prepareStatement("update "  + "JETVIEWDEVICETABLE" 
	         + " set " + " DEVICE_MAC = ? " + "  where DEVICE_IP = ?");
	        update.setString(1, mac);      
	        update.setString(2, ip);	       
	        update.executeUpdate();	       
	      } catch (SQLException e) {
		      e.printStackTrace();
	   }
	   // The update count is not checked, so an unknown IP also gives true.
	   return true;	    
    }
    
    /**
     * Renames every device row with the given IP, with the same return rules as
     * updateMacAddressByIP: false only when disconnected, true otherwise, including for an unknown
     * IP or a failed update.
     */
    public boolean updateDeviceNameByIP(String ip, String deviceName) {
    	
	      if (!jetDbconnection.isConnected()) {
	            return false;
	        }
	      try {
	   	        PreparedStatement update = dbConnection.prepareStatement("update "  + "JETVIEWDEVICETABLE" 
		         + " set " + " DEVICE_NAME = ? " + "  where DEVICE_IP = ?");
		        update.setString(1, deviceName);      
		        update.setString(2, ip);	       
		        update.executeUpdate();	       
		      } catch (SQLException e) {
			      e.printStackTrace();
		   }
		   return true;	    
    }

    /**
     * Shorthand that adds a device row with only an IP; model, mask, MAC and firmware are stored
     * as empty strings.
     */
    public int addRow2JetViewDeviceTb(String ip) {
        return addRow2JetViewDeviceTb(ip, "", "", "", "");
    }

    /**
     * Shorthand that adds a device row with IP and model; mask, MAC and firmware are stored as
     * empty strings.
     */
    public int addRow2JetViewDeviceTb(String ip, String model) {
        return addRow2JetViewDeviceTb(ip, model, "", "", "");
    }

    /**
     * Adds a device row and returns its generated DEVICE_INDEX. It first makes sure
     * SNMPDEVICETABLE has a row for the IP, then locks the device table, inserts, and reads the
     * identity back. It returns -1 for a null or empty IP, no connection, a failed parent insert
     * or any exception, and 0 if the index could not be read. The other arguments must not be
     * null, and calling it twice for one IP adds two device rows with different indexes.
     */
    public int addRow2JetViewDeviceTb(String ip, String model, String mask,
                                      String mac, String ver) {
        int rowsAdded = 0;
        ResultSet rs = null;
        int result = 0;

        // An empty IP is rejected before any database work, so no placeholder SNMP row is created
        // for it.
        if (ip == null || ip.equals("")) {
            return -1;
        }

        if (!jetDbconnection.isConnected()) {
            return -1;
        }

        try {
        	PreparedStatement select = dbConnection.prepareStatement("select DEVICE_IP from "
			                                                            + "SNMPDEVICETABLE"
			                                                            + " where DEVICE_IP = ? ");
			select.setString(1, ip);
			rs = select.executeQuery();

            // The SNMP row is created only when missing, with empty strings in its text columns,
            // so that the device insert satisfies the SNMP_DEVICE_IP_FK foreign key; an existing
            // SNMP row is left unchanged.
            if (!rs.next()) {
            	PreparedStatement ps = dbConnection.prepareStatement("insert into "
                        							  + "SNMPDEVICETABLE"
                                                      + " "
                                                      + "(DEVICE_IP, SYS_DESC, SYS_OBJ_ID, SYS_NAME, CHASSIS_ID, LLDP_SYS_NAME, LLDP_SYS_DESC) "
                                                      + "values (?,?,?,?,?,?,?)");
            	ps.setString(1, ip);
            	ps.setString(2, "");
            	ps.setString(3, "");
            	ps.setString(4, "");
            	ps.setString(5, "");
            	ps.setString(6, "");
            	ps.setString(7, "");
            	
				rowsAdded = ps.executeUpdate();
				ps.close();
				
				// A parent insert that reports zero rows ends the call with -1, since the device
				// insert would then fail its foreign key check.
				if (rowsAdded == 0) {
					return -1;
                }
			}

			select.close();
			// The exclusive table lock keeps other sessions from writing to the device table while
			// the row is added.
			PreparedStatement ps2 = dbConnection.prepareStatement("LOCK table "
					+ "JETVIEWDEVICETABLE" + " IN EXCLUSIVE MODE");

                ps2.executeUpdate();
                ps2.close();

				PreparedStatement ps1 = dbConnection
						.prepareStatement("insert into "
								+ "JETVIEWDEVICETABLE"
								+ " "
								+ "( DEVICE_IP, DEVICE_MODEL, DEVICE_MASK, DEVICE_MAC, FIRMWARE_VER, ICMP_STATUS, SNMP_STATUS, LLDP_STATUS ) "
								+ "values (?,?,?,?,?,?,?,?)");
				// This branch cannot be taken, because empty IPs were already rejected; the status
				// columns always start at 0.
				if (ip.equals("")) {
					return -1;
                } else {
                	ps1.setString(1, ip);
                    // Each ternary yields the argument itself, so a null argument throws here and
                    // the call returns -1 from the catch block.
                    ps1.setString(2, (model.equals("")) ? "" : model);                    
                    ps1.setString(3, (mask.equals("")) ? "" : mask);
                    ps1.setString(4, (mac.equals("")) ? "" : mac);
                	ps1.setString(5, (ver.equals("")) ? "" : ver);  
                	ps1.setInt(6, 0);
                	ps1.setInt(7, 0);
                	ps1.setInt(8, 0);
				}
                ps1.executeUpdate();
                ps1.close();

				// Get db row index.
                PreparedStatement select1 = dbConnection
                        .prepareStatement("values IDENTITY_VAL_LOCAL()");
                // IDENTITY_VAL_LOCAL() returns the identity value generated by the latest
                // single-row insert on this connection, which is the DEVICE_INDEX just assigned;
                // if the first device ever added gets 1, the method returns 1.
                rs = select1.executeQuery();

                if (rs.next()) {
					System.out.println("Get db index = " + rs.getInt(1));
					result = rs.getInt(1);
                } else {
                	System.err.println("cat 't get db index");
				}
                select1.close();

        } catch (Exception e) {
            e.printStackTrace();
            // An exception after the SNMP parent row was inserted leaves that row in place while
            // the device row may be missing.
            return -1;

        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // result stays 0 when the identity query returned no row, which callers can tell apart
        // from -1 errors.
        return result;
    }    
    
    /**
     * Moves a device, found by MAC, to a new IP and mask. It first creates the SNMPDEVICETABLE row
     * for the new IP if needed, since the device row's foreign key must point at an existing IP.
     * It returns the number of device rows changed (0 when no row has that MAC), -1 for a null IP,
     * no connection or a failed parent insert, and 0 on any exception. The SNMP row of the old IP
     * is not removed.
     */
    public int changeDeviceIpAndMask(String mac, String ip, String mask) {
        int rowsAdded = 0;
        ResultSet rs = null;
        int result = 0;

        if (ip == null) {
            return -1;
        }

        if (!jetDbconnection.isConnected()) {
            return -1;
        }

        try {
        	PreparedStatement select = dbConnection.prepareStatement("select DEVICE_IP from "
			                                                            + "SNMPDEVICETABLE"
			                                                            + " where DEVICE_IP = ? ");
			select.setString(1, ip);
			rs = select.executeQuery();

            // The new parent row gets empty strings in its text columns, in the same way as
            // addRow2JetViewDeviceTb creates one.
            if (!rs.next()) {
            	PreparedStatement ps = dbConnection.prepareStatement("insert into "
                        							  + "SNMPDEVICETABLE"
                                                      + " "
                                                      + "(DEVICE_IP, SYS_DESC, SYS_OBJ_ID, SYS_NAME, CHASSIS_ID, LLDP_SYS_NAME, LLDP_SYS_DESC) "
                                                      + "values (?,?,?,?,?,?,?)");
            	ps.setString(1, ip);
            	ps.setString(2, "");
            	ps.setString(3, "");
            	ps.setString(4, "");
            	ps.setString(5, "");
            	ps.setString(6, "");
            	ps.setString(7, "");            	
				rowsAdded = ps.executeUpdate();
				
				if (rowsAdded == 0) {
					return -1;
                }
			}
                           	
            // Every device row with the given MAC is updated, so if two rows share a MAC both move
            // to the new IP.
            String sqlStatement =  " update " + "JETVIEWDEVICETABLE"	+ " set ";            
            sqlStatement = sqlStatement + " DEVICE_IP = ? , DEVICE_MASK = ? ";           
            sqlStatement = sqlStatement + " where DEVICE_MAC = ? ";
            
            PreparedStatement update = dbConnection.prepareStatement(sqlStatement);
            update.setString(1, ip);
            update.setString(2, mask);
            update.setString(3, mac);         
            rowsAdded = update.executeUpdate();
            // The finally block still runs after this return and closes the result set from the
            // parent-row check.
            return rowsAdded;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;

        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }      

    /**
     * Returns the in and out octet counters and timestamps from the history table for one
     * interface over the last 31 minutes, oldest first, as entries of [in octets, out octets,
     * time]; null on a null connection or an error, empty when nothing was recorded. The Date
     * argument is not used in the query. Consecutive entries can be differenced to get traffic
     * rates.
     */
    public Vector getPortStatistics(String ip, int port, Date d) {

        int numRowsSelected = 0;
        ResultSet rs = null;
        Vector stat = new Vector();

        // Only a null raw connection is checked here, not the wrapper's connected state.
        if (dbConnection == null) {
            return null;
        }

        try {
            PreparedStatement select = dbConnection
                    .prepareStatement("select IFINOCTETS, IFOUTOCTETS, UPDATE_TIME "
                            + "from " + interfaceTableHistoryName 
                            + " where DEVICE_IP = ? " +                            		
                            " and IFINDEX = ?" +
                            " and (UPDATE_TIME > ? and UPDATE_TIME < ?)" +
                            " order by UPDATE_TIME asc");
            select.setString(1, ip);
            select.setInt(2, port);
            // 1860000 ms is 31 minutes, so a call at 12:31:00 covers snapshots strictly between
            // 12:00:00 and 12:31:00, while maintainInterfacetableHistory keeps an hour of them.
            select.setTimestamp(3,new java.sql.Timestamp(System.currentTimeMillis() - 1860000));            
            select.setTimestamp(4,new java.sql.Timestamp(System.currentTimeMillis()));
            rs = select.executeQuery();

            while (rs.next()) {
                Vector entry = new Vector();
                entry.add(rs.getLong(1));
                entry.add(rs.getLong(2));
                entry.add(rs.getTimestamp(3));
                stat.add(entry);
            }
            select.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return stat;
    }
    
    /**
     * Returns the device indexes of every device that has a row for ringID whose stored ring
     * manager MAC equals rmMac, or an empty Vector on no match or SQL error. rmMac must not be
     * null: trim() is called on it, and only SQLException is caught.
     */
    public Vector getMSRMemberList(int ringID, String rmMac) {        
        ResultSet rs = null;
        Vector v = new Vector();
        try {
        	PreparedStatement select = dbConnection.prepareStatement("select "
        			+ "d.device_index from "
        			+ "JETVIEWDEVICETABLE" + " d, "
        			+ MsrTable.Name + " m "
        			+ "where " 
        			+ "d.device_ip = m.device_ip and (m.ring_id = ? and " 
                    + "m.ring_rm_mac" + " = ?)");
        	select.setInt(1, ringID);
        	// ring_rm_mac is char(18), and the MAC is trimmed before it is compared.
        	select.setString(2, rmMac.trim());
            rs = select.executeQuery();
            while (rs.next()) {
            	System.out.println("Ring Member Found, DEVICE_INDEX = " + rs.getInt(1));
            	v.addElement(rs.getInt(1));
            }           
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * Returns the matching devices as one flat Vector that alternates device index and the
     * ring_block_ports string, for example [index1, ports1, index2, ports2], so a caller reads it
     * in pairs. Only rows of the given ring and manager MAC whose role and status, cast to int,
     * both equal 2 are included.
     */
    public Vector getMSRBlockingPortList(int ringID, String rmMac) {        
        ResultSet rs = null;
        Vector v = new Vector();
        try {
        	// ring_role and ring_status are char(1), so they are cast to int for the numeric
        	// comparison; a value that is not a digit would make the cast, and the whole query,
        	// fail.
        	PreparedStatement select = dbConnection.prepareStatement("select "
        			+ "d.device_index, m.ring_block_ports  from "
        			+ "JETVIEWDEVICETABLE" + " d, "
        			+ MsrTable.Name + " m "
        			+ "where " 
        			+ "d.device_ip = m.device_ip and CAST(m.ring_role as int) = 2 and (m.ring_id = ? and " 
                    + "m.ring_rm_mac" + " = ? and CAST(m.ring_status as int) = 2)");
        	select.setInt(1, ringID);
        	select.setString(2, rmMac.trim());
            rs = select.executeQuery();
            while (rs.next()) {
               	System.out.println("RM found, DEVICE_INDEX = " +  rs.getInt(1) + " blocking port = " + rs.getString(2));
            	// The pair is appended as two separate elements, which keeps the flat list's
            	// length even: two elements per matching device.
            	v.addElement(rs.getInt(1));
            	v.addElement(rs.getString(2));
            }           
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }    

    /**
     * Lists the devices whose STP row has root port 0, each as a two-element Vector of device
     * index and designated root; the GROUP BY on both columns returns each pair at most once. No
     * connection check is made, and an SQL error gives the rows collected so far.
     */
    public Vector getRstpTreeList() {

    	ResultSet rs = null;
        Vector v = new Vector();
        try {
        	PreparedStatement select = dbConnection.prepareStatement("select j.device_index, s.stp_designated_root " +
        			"from JETVIEWDEVICETABLE j, " + StpTable.Name + " s where " +
        			"s.stp_root_port = 0 and j.device_ip = s.device_ip " +
        			"GROUP BY s.stp_designated_root, j.device_index");
            rs = select.executeQuery();
            while (rs.next()) {
            	Vector t = new Vector();
            	t.add(rs.getInt(1));
            	t.add(rs.getString(2));
            	// The value printed as the root id is the device index from column 1, not the
            	// designated root string.
            	System.out.println("Tree  Found!!! root id = " + (Integer)t.elementAt(0));
            	v.addElement(t);
            }           
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * Returns the indexes of every device whose STP designated root equals the given string, so
     * passing a root from getRstpTreeList gives the members of that tree; a null root or null
     * connection gives an empty Vector.
     */
    public Vector getStpTreeMember(String root) {

    	ResultSet rs = null;
        Vector v = new Vector();
        if(root == null){
        	return v;
        }
        if (dbConnection == null) {
            return v;
        }
        try {
        	// Exact string equality on STP_DESIGNATED_ROOT, a varchar column, means any difference
        	// in spacing or case keeps a device out of the tree.
        	PreparedStatement select = dbConnection.prepareStatement("select j.DEVICE_INDEX from " +
        	"JETVIEWDEVICETABLE j, " + StpTable.Name + " s where " +
        			"j.DEVICE_IP = s.DEVICE_IP and s.STP_DESIGNATED_ROOT = ? ");
        	select.setString(1, root);
            rs = select.executeQuery();
            while (rs.next()) {            
            	v.add(rs.getInt(1));
            }           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * Empties the LLDP local-port, LLDP remote-port and ring tables while keeping devices,
     * interfaces and history; these tables can be filled again by later polling.
     */
    public void cleanUpDynamicTables() {
        Statement stmt = null;
        
        if (dbConnection == null) {
            return;
        }
        
        try {
            stmt = dbConnection.createStatement();
            // The deletes run in sequence on one statement, so if one fails the later tables are
            // left as they are.
            stmt.execute("DELETE from " + lldpLocPortTableName);
            stmt.execute("DELETE from " + lldpRemPortTableName);
            stmt.execute("DELETE from " + MsrTable.Name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps interface index to operational status for the device's ports that appear as either end
     * of a stored connection. A null IP or null connection returns null; no connected ports, or an
     * SQL error, returns an empty or partial map.
     */
    public HashMap<Integer, Integer> getMonitorPortList(String ip){
        HashMap<Integer, Integer> portList = new HashMap<Integer, Integer>();
        ResultSet rs = null;

        if (ip == null) {
            return null;
        }

        if (dbConnection == null) {
            return null;
        }
        try {
            // The OR join matches a port whether the device is side 1 or side 2 of a link, so a
            // port used by two links gives two identical rows.
            PreparedStatement select = dbConnection.prepareStatement(
                "select i.IFINDEX, i.IFOPERSTATUS from "+ 
                interfaceTableName + " i, " + 
                JetviewConnTable.Name + " j where " +
                "i.DEVICE_IP = ? and (" +
                "(i.DEVICE_IP = j.DEVICE_IP1 and i.IFINDEX = j.DEVICE_PORT1) or " +
                "(i.DEVICE_IP = j.DEVICE_IP2 and i.IFINDEX = j.DEVICE_PORT2))");
            
            select.setString(1, ip);
            rs = select.executeQuery();
            while (rs.next()) {
                // Repeated rows for the same port overwrite one key with the same status, so each
                // port appears once in the map.
                portList.put(rs.getInt(1), rs.getInt(2));
            }
            select.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        

        return portList;
    }
    
    /**
     * Returns the device's ports whose STP state is 2 and that are ends of a stored connection,
     * minus every port listed as ring port 1 or 2 of that device's rings whose status is 2. It
     * returns null when the IP or connection is null, when no port matches, when all matching
     * ports are removed, or on an exception.
     */
    public Integer[] getStpBlockingPorts(String ip) {
        
        Integer[] blockingPorts = null;
        ArrayList<Integer> ports = new ArrayList<Integer>();
        ResultSet rs = null;

        if (ip == null) {
            return null;
        }

        if (dbConnection == null) {
            return null;
        }

        try {
            // The port list can hold the same port twice when it ends two connections, and the
            // later removeAll takes out every copy.
            PreparedStatement select = dbConnection.prepareStatement(
            		"select s.stp_port from " + 
            		StpPortTable.Name+ " s, " +
                    JetviewConnTable.Name +
                    " c where " +
                    "((s.device_ip = c.device_ip1 and s.stp_port = c.device_port1)  or " +
                    "(s.device_ip = c.device_ip2 and s.stp_port = c.device_port2)) " +
                    "and s.device_ip = ? and s.stp_port_state = 2");
            
            select.setString(1, ip);
            rs = select.executeQuery();
            while (rs.next()) {
                ports.add(rs.getInt(1));
            }
            select.close();
            // Without candidate ports the ring lookup is skipped and null is returned right away.
            if(ports.size() == 0) {
            	return null;
            }
            else {
                // Ports that are ring ports of an active ring are not STP blocking ports
                select = dbConnection.prepareStatement(
	                "select ring_port_1, ring_port_2 from " + MsrTable.Name + 
	                " where device_ip = ? and CAST(ring_status as int) = 2");
	                select.setString(1, ip);
	                rs = select.executeQuery();
	                while (rs.next()) {
	                    // removeAll drops each port in the parsed list wherever it occurs; for
	                    // example, with candidates [3, 5, 7] and parsed lists holding 3 and 5,
	                    // only 7 remains.
	                    ports.removeAll(MsrTable.parsePortList(rs.getString(1)));
	                    ports.removeAll(MsrTable.parsePortList(rs.getString(2)));
	                }	                
            }
            select.close();
            // The list is copied to an array only when a port remains, so an empty result is
            // reported as null, never as an empty array.
            if (ports.size() > 0) {
            	blockingPorts = new Integer[ports.size()];
            	ports.toArray(blockingPorts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return blockingPorts;
    }  
    
}
