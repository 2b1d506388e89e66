/*
 * Stores received SNMP traps as rows of one fixed table and reads them back for callers. The
 * constructor can create the table through checkAndCreateSchema. addRow2SnmpTrapTb inserts a trap
 * and returns its database-assigned index. The read methods select by that index, either the
 * newest rows, the rows after a known index, one row, or all rows. maintainSnmpTrapTb trims old
 * rows. Each instance method first checks the wrapper's isConnected and then runs its SQL on the
 * Connection that was captured when the object was built.
 */
package com.solbeza.nms.jetdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class JetDbSnmpTrap {
    /**
     * Only used for the isConnected check and, once, to fetch the JDBC connection; later
     * statements never re-fetch it.
     */
    private JetDbConnection jetDbconnection = null;
    private Connection dbConnection = null;
    /**
     * Number of trap indexes kept behind the current maximum by maintainSnmpTrapTb.
     */
    private final int MAX_ENTRY = 10000;
    private static final String snmpTrapTableName = "SNMPTRAPTABLE" ;

    /**
     * Schema creation runs only when create is true and the wrapper returned a non-null
     * connection. Otherwise the table is assumed to exist already.
     */
    public JetDbSnmpTrap(JetDbConnection jetDbconnection, boolean create) {
        this.jetDbconnection = jetDbconnection;
        dbConnection = this.jetDbconnection.getDbConnection();
        if (dbConnection != null && create) {
            checkAndCreateSchema(dbConnection);
        }
    }

    /**
     * Static, so it can prepare a connection before any instance exists. The steps run in order:
     * turn on autocommit, look the table up in the system catalog, and create it if the lookup
     * found no row. Errors are printed and do not propagate.
     */
    public static void checkAndCreateSchema(Connection conn) {

        Statement stmt = null;
        ResultSet rs = null;
        PrintWriter pw = new PrintWriter(System.out, true);
        boolean hasSnmpTrapTable = false;

        // make sure autocommit is on
        try {
            // With autocommit on, the DDL here and the later inserts and deletes each commit on
            // their own. If setting it fails, the method only logs and carries on.
            conn.setAutoCommit(true);
        } catch (SQLException se) {
            pw.println(" Error when setting autocommit on connection; exception thrown: ");
            se.printStackTrace();
        }

        // Query for existence of table
        try {
            stmt = conn.createStatement();
            // The table name is matched as a string literal against the catalog, so the stored
            // name must match the constant's exact case.
            rs = stmt.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '" + snmpTrapTableName + "'");
            // if the result set has a row then the table is already defined
            hasSnmpTrapTable = rs.next();
            if (hasSnmpTrapTable) {
                pw.println(" Table already exists; no need to create schema again.");
                rs.close();
                stmt.close();
                return;
            }
        } catch (SQLException se) {
            pw.println(" Unable to query the metadata for existence of table ; exception is " + se);
            pw.println(" Exiting the application.");
            se.printStackTrace();
        }

        // Table does not exist, then lets create the table and indexes etc
        try {
            pw.println(" Begin creating tables and necessary indexes. ");

            if (!hasSnmpTrapTable) {
                // TRAP_INDEX is generated by the database, starting at 1 and counting up by 1.
                // Inserts must leave it out, and every read and trim in this class orders or
                // bounds rows by it.
                stmt.execute("create table "+snmpTrapTableName+" (" +
                    "TRAP_INDEX int NOT NULL GENERATED ALWAYS as identity (START WITH 1, INCREMENT BY 1)," +
                    "AGENT_IP char(16) NOT NULL," +
                    "AGENT_PORT int," +
                    "AGENT_TRANSPORT int," +
                    "PDU_TYPE int," +
                    "TIMESTAMP timestamp," +
                    "ENTERPRISE varchar(255) ," +
                    "COMMUNITY varchar(255)," +
                    "BINDINGS varchar(255)" +
                    ")");
            }

        } catch (Exception e) {
            pw.println(" Error when creating schema; exception is " + e.toString());
            pw.println(" Exiting the application.");
            e.printStackTrace();

        } finally {
            // Closing here also covers the path where the create step threw.
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//try
    }


    // --------- add IP into table ---------
    public synchronized int addRow2SnmpTrapTb(String ip, int port, int proto, int type, long timestamp, String enterprise, String community, String binding) {
        // Synchronized, so two calls on one instance cannot interleave the insert and the
        // following max query. Returns -1 for a null ip, no connection, or any exception, and
        // otherwise the highest TRAP_INDEX read after the insert.
        int rowsAdded = 0;
        ResultSet rs = null;
        int result = 0;

        if (ip == null)
            return -1;

        if (!jetDbconnection.isConnected()) {
            return -1;
        }

        try {

            PreparedStatement ps1 = dbConnection.prepareStatement("insert into "+snmpTrapTableName+
                    " ( AGENT_IP, AGENT_PORT, AGENT_TRANSPORT, PDU_TYPE, TIMESTAMP, ENTERPRISE, COMMUNITY, BINDINGS ) values (?,?,?,?,?,?,?,?)");
            ps1.setString(1, ip);
            ps1.setInt(2, port);
            ps1.setInt(3, proto);
            ps1.setInt(4, type);
            // The TIMESTAMP column receives the clock time at insert.
            ps1.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            ps1.setString(6, enterprise);
            ps1.setString(7, community);
            // BINDINGS is varchar(255), so longer text is cut to its first 254 characters before
            // binding. A null binding throws here, which the catch turns into -1.
            if (binding.length()>255) binding = binding.substring(0,254);
            ps1.setString(8, binding);
            ps1.executeUpdate();
            ps1.close();

            // max(trap_index) is read right after the insert to stand for the new row's index. An
            // empty result or SQL NULL leaves result at 0.
            PreparedStatement select1 = dbConnection.prepareStatement("select max(trap_index) from "+snmpTrapTableName);
            ResultSet rs1 = select1.executeQuery();
            if (rs1.next())
                result = rs1.getInt(1);
            rs1.close();
            select1.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    // --------- get snmptrap table ---------
    public ResultSet getRowsFromSnmpTrapTb(int count) {
        // Returns up to count of the newest traps, newest first, or null when disconnected or on
        // SQL error. The returned ResultSet and its statement stay open, so the caller must close
        // them.
        ResultSet rs = null;

        if (!jetDbconnection.isConnected()) {
            return null;
        }

        int result = 0;
        try {
            PreparedStatement select1 = dbConnection.prepareStatement("select max(trap_index) from "+snmpTrapTableName);
            ResultSet rs1 = select1.executeQuery();
            if (rs1.next())
                result = rs1.getInt(1);
            rs1.close();
            select1.close();


            // Lower bound example: with max 150 and count 100, rows with trap_index above 50 are
            // returned, at most 100 of them. When max is at or below count, the bound is 0 and
            // every row qualifies. Deleted rows make the result shorter, not wider.
            PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpTrapTableName+" where trap_index > " + ((result > count)?(result - count):0) + " order by trap_index desc",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            rs = select.executeQuery();


            return rs;
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    // --------- get snmptrap table ---------
    public ResultSet getRowsFromSnmpTrapTbAfter(int startIndex) {
        // Returns rows newer than startIndex, oldest first, so a caller that passes the last index
        // it has seen gets only what arrived since. Null is returned when disconnected or on
        // error, and the caller must close the result.
        ResultSet rs = null;

        if (!jetDbconnection.isConnected()) {
            return null;
        }

        try {

            PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpTrapTableName +" where trap_index > " + startIndex + " order by trap_index asc",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            rs = select.executeQuery();


            return rs;
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    // --------- get snmptrap table ---------
    public ResultSet getAllRowsFromSnmpTrapTb() {
        // Returns every row with no ORDER BY, so row order is whatever the database yields.
        ResultSet rs = null;

        if (!jetDbconnection.isConnected()) {
            return null;
        }

        int result = 0;
        try {
            PreparedStatement select1 = dbConnection.prepareStatement("select max(trap_index) from "+snmpTrapTableName);
            ResultSet rs1 = select1.executeQuery();
            if (rs1.next())
                result = rs1.getInt(1);
            rs1.close();
            select1.close();


            PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpTrapTableName);

            rs = select.executeQuery();


            return rs;
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ------------ get a row from snmptrap tb ------------------
    public ResultSet getRowFromSnmpTrapTb(int index) {
        // Returns a result set holding the row with this TRAP_INDEX. If no row has that index, the
        // result set is empty rather than null; null means no connection or an SQL error.
        ResultSet rs = null;

        if (!jetDbconnection.isConnected()) {
            return null;
        }

        int result = 0;
        try {

            PreparedStatement select = dbConnection.prepareStatement("select * from "+snmpTrapTableName+" where trap_index = ? ");
            select.setInt(1, index);
            rs = select.executeQuery();
                        
            return rs;
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes at most the one row with this index. Nothing is reported if no row matched or the
     * delete failed.
     */
    public void removeRowFromSnmpTrapTb(int index) {
        if (!jetDbconnection.isConnected()) {
            return;
        }

        try {
            PreparedStatement stat = dbConnection.prepareStatement("delete from "+snmpTrapTableName+" where trap_index = ?");
            stat.setInt(1, index);
            stat.executeUpdate();
            stat.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // --- delete rows more than MAX number in snmptrap table ---
    public void maintainSnmpTrapTb() {
        // Trims the table so that only indexes from max minus MAX_ENTRY upward remain. Example:
        // with max 12000, rows below 2000 are deleted and 2000 through 12000 stay, up to 10001
        // rows.
        if (!jetDbconnection.isConnected()) {
            return;
        }

        int result = 0;
        try {

            PreparedStatement select1 = dbConnection.prepareStatement("select max(trap_index) from "+snmpTrapTableName);
            ResultSet rs1 = select1.executeQuery();
            if (rs1.next())
                result = rs1.getInt(1);
            rs1.close();
            select1.close();

            // Below MAX_ENTRY there is nothing old enough to trim. An empty table yields 0 and
            // also returns here.
            if (result < MAX_ENTRY)
                return;


            result = result - MAX_ENTRY;


            PreparedStatement stat = dbConnection.prepareStatement("delete from "+snmpTrapTableName+" where trap_index < " + result);
            stat.executeUpdate();
            stat.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the highest TRAP_INDEX, or 0 when disconnected, the table is empty, or the query
     * fails. Callers therefore cannot tell these cases apart from the value alone.
     */
    public int getCurrentIndexOfSnmpTrapTb() {
        if (!jetDbconnection.isConnected())
            return 0;

        int result = 0;

        try {
            PreparedStatement select1 = dbConnection.prepareStatement("select max(trap_index) from "+snmpTrapTableName);
            ResultSet rs1 = select1.executeQuery();
            // JDBC getInt returns 0 for SQL NULL, which max() yields on an empty table.
            if (rs1.next())
                result = rs1.getInt(1);
            rs1.close();
            select1.close();

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;

    }

}
