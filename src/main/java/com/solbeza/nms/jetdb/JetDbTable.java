/*
 * Base holder for a table backed by a connection wrapper and a table name.
 * checkConnectionAndTableName validates both and refreshes the JDBC connection.
 * checkAndCreateTableSchema then makes sure the table exists, running caller-supplied DDL when it
 * does not. isTableReady records whether that check succeeded, and both setters change what the
 * next check uses.
 */
package com.solbeza.nms.jetdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;


public class JetDbTable {

    /**
     * The wrapper that supplies the JDBC connection; dbConnection is refreshed from it on each
     * check.
     */
    protected JetDbConnection jetDbClientConnetcion = null;
    protected Connection dbConnection = null;
    protected String jetDbTableName = null;
    /**
     * Becomes true only once checkAndCreateTableSchema finds or creates the table, and nothing in
     * this class resets it.
     */
    protected boolean isTableReady = false;

    public JetDbTable() {
    }

    public JetDbTable(JetDbConnection conn, String tableName) {
        jetDbClientConnetcion = conn;
        jetDbTableName = tableName;
    }

    // ------ SETTER & GETTER ------
    public void setDbClientConnection(JetDbConnection conn) {
        jetDbClientConnetcion = conn;
    }

    public JetDbConnection getDbClientConnection() {
        return jetDbClientConnetcion;
    }

    public void setDbTableName(String tableName) {
        jetDbTableName = tableName;
    }

    public String getDbTableName() {
        return jetDbTableName;
    }

    public boolean isDbTableReady() {
        return isTableReady;
    }


    /**
     * Every call fetches the JDBC connection again from the wrapper, so a reconnected wrapper is
     * picked up. Returns false when the wrapper or name is null, the wrapper reports no
     * connection, or it hands back a null connection.
     */
    public boolean checkConnectionAndTableName() {
        if (jetDbClientConnetcion == null || jetDbTableName == null)
            return false;

        if (!jetDbClientConnetcion.isConnected())
            return false;

        // Subclass SQL relies on this refresh, so it must run before dbConnection is used.
        dbConnection = jetDbClientConnetcion.getDbConnection();
        if (dbConnection == null)
            return false;


        return true;
    }


    /**
     * Elements of createTableSyntax are cast to String and executed in vector order, so a table
     * must come before its indexes. A null vector creates nothing but still marks the table ready.
     * The method returns false on a failed check, a failed catalog query, or a failed DDL
     * statement.
     */
    protected boolean checkAndCreateTableSchema(Vector createTableSyntax) {
        if (!checkConnectionAndTableName())
            return false;

        Statement stmt = null;
        ResultSet rs = null;
        PrintWriter pw = new PrintWriter(System.out, true);
        boolean hasTable = false;

        // make sure autocommit is on
        try {
            dbConnection.setAutoCommit(true);
        } catch (SQLException se) {
            pw.println(" Error when setting autocommit on connection; exception thrown: ");
            se.printStackTrace();
        }

        // Query for existence of table
        try {
            stmt = dbConnection.createStatement();
            // The name is compared as a literal against the system catalog, so it must be in the
            // same case as the catalog stores it.
            rs = stmt.executeQuery("SELECT tablename FROM sys.systables  WHERE tablename = '" + jetDbTableName + "'");
            // if the result set has a row then the table is already defined
            hasTable = rs.next();
            if (hasTable) {
                pw.println(jetDbTableName + " table already exists; no need to create schema again.");
                try {
                    rs.close();
                    stmt.close();
                } catch (SQLException ce) {
                    ce.printStackTrace();
                }
                // An existing table counts as ready without running any DDL.
                isTableReady = true;
                return true;
            }
        } catch (SQLException se) {
            pw.println(" Unable to query the metadata for existence of table ; exception is " + se);
            pw.println(" Exiting the application.");
            se.printStackTrace();
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ce) {
                ce.printStackTrace();
            }
            // Here, unlike the static SNMP trap version, a failed lookup stops the method before
            // any DDL is attempted.
            return false;
        }

        // Table does not exist, then lets create the table and indexes etc
        try {
            pw.println(" Begin creating " + jetDbTableName + " table and necessary indexes. ");

            if (!hasTable) {
                if (createTableSyntax != null) {

                    // When one statement throws, the ones after it are not run, statements already
                    // run stay committed under autocommit, and the table is not marked ready.
                    for (int i=0;i < createTableSyntax.size();i++) {

                        stmt.execute((String)createTableSyntax.get(i));

                    }
                }

            }

        } catch (Exception e) {
            pw.println(" Error when creating schema; exception is " + e.toString());
            pw.println(" Exiting the application.");
            e.printStackTrace();
            return false;

        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }//try


        // Reached only when every supplied statement ran without an exception.
        isTableReady = true;

        return true;
    }

}
