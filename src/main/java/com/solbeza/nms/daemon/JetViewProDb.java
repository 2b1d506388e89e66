package com.solbeza.nms.daemon;

import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbUtils;
import com.solbeza.nms.resource.RegQuery;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.log4j.Logger;

/**
 * The service's database: the Derby network server runs inside the service on port 1527 of
 * every interface, so the clients on other hosts reach it too, with the database NmsDB in the
 * install folder. Derby lets in only the user and password that JetDbConnection connects with.
 */
public class JetViewProDb {
	private static final String DBNAME = "NmsDB";
	private static final int DERBY_PORT = 1527;
	private static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	static Logger logger = Logger.getLogger(JetViewProService.class);

	private NetworkServerControl server;

	/**
	 * Applies a restore the client staged, starts the network server, creates NmsDB when it is
	 * missing and returns once a client connection works.
	 */
	public void startJetViewProDb() throws Exception {
		String installPath = RegQuery.getInstallPath();
		if (installPath == null) {
			System.err.println("Can't find program install path");
			installPath = System.getProperty("user.dir") + File.separator;
		}
		File home = new File(installPath);
		home.mkdirs();
		// Derby keeps NmsDB and derby.log in its home
		System.setProperty("derby.system.home", home.getAbsolutePath());
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user." + JetDbConnection.DBUSER, JetDbConnection.DBPASS);
		Class.forName(EMBEDDED_DRIVER).newInstance();

		restoreDatabase(installPath);

		// opens NmsDB in this process, creating it when it is missing
		Connection conn = DriverManager.getConnection("jdbc:derby:" + DBNAME + ";create=true", JetDbConnection.DBUSER, JetDbConnection.DBPASS);
		conn.close();

		server = new NetworkServerControl(InetAddress.getByName("0.0.0.0"), DERBY_PORT);
		server.start(new PrintWriter(System.out, true));
		waitForServer();

		// the way the service and the clients come in
		JetDbConnection client = new JetDbConnection();
		client.connect();
		client.disconnect();
		logger.info("Derby network server ready on port " + DERBY_PORT + ", database " + new File(home, DBNAME));
	}

	private void waitForServer() throws Exception {
		for (int i = 0; ; i++) {
			try {
				server.ping();
				return;
			} catch (Exception e) {
				if (i == 50)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/**
	 * JetDbConnection.restoreDatabase unpacks a backup into <install>/temp/dbrestore; NmsDB is
	 * replaced by that copy before it is opened, and the folder is removed.
	 */
	private void restoreDatabase(String installPath) throws Exception {
		File restore = new File(installPath + "temp" + File.separator + "dbrestore");
		if (!restore.isDirectory())
			return;
		// the backup holds the database folder itself
		File backup = new File(restore, DBNAME);
		if (!backup.isDirectory())
			backup = restore;
		logger.info("Restoring database from " + backup);
		try {
			Connection conn = DriverManager.getConnection("jdbc:derby:" + DBNAME + ";restoreFrom=" + backup.getAbsolutePath(), JetDbConnection.DBUSER, JetDbConnection.DBPASS);
			conn.close();
			logger.info("Database restored");
		} catch (SQLException e) {
			// a broken backup is kept and the start stops, so no empty database is created in its place
			logger.error("Database restore failed", e);
			throw e;
		}
		new JetDbUtils().deleteDir(restore);
	}
}
