package com.solbeza.nms.jetdb;

import com.solbeza.nms.resource.RegQuery;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.EventListener;

import javax.sql.DataSource;
import javax.swing.event.EventListenerList;

/**
 * Wraps one Derby network client connection kept in a static field, so every instance shares it.
 * connect, disconnect and isConnected act on that same connection whichever instance calls them.
 */
public class JetDbConnection {
	
	private static String DBNAME = "NmsDB";
	public static final String DBUSER = "nms_user";
	public static final String DBPASS = "<DB_PASSWORD>";
	private static final String DB2_JDBC_UNIVERSAL_DRIVER = "com.ibm.db2.jcc.DB2Driver";
	private static final String DB2_JCC_DS = "com.ibm.db2.jcc.DB2SimpleDataSource";
	public static final String DERBY_CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";
	private static final String DERBY_CLIENT_DS = "org.apache.derby.jdbc.ClientDataSource";
	private static int derbyNetworkServerPort = 1527;
	private static String derbyNetworkServerAddress = "localhost";

	String url = "";
	String jdbcDriver = DERBY_CLIENT_DRIVER;
	String jdbcDataSource = DERBY_CLIENT_DS;

	private static Connection dbClientConnection =null;

	/**
	 * Constructor
	 * 
	 * @param ip
	 * @param port
	 */
	public JetDbConnection(String ip, int port) {
		try {
			this.jdbcDriver = DERBY_CLIENT_DRIVER;
			this.jdbcDataSource = DERBY_CLIENT_DS;
			this.url = "jdbc:derby://" + ip + ":"+port+"/" + DBNAME+ ";create=true";
			// Address and port are static, so each constructor call overwrites them for all
			// instances, and the no-argument constructor reuses whatever the last call set.
			this.derbyNetworkServerAddress = ip;
			this.derbyNetworkServerPort = port;
			this.loadDriver();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * Constructor
	 * 
	 * @param ip
	 */
	public JetDbConnection(String ip) {
		this(ip, derbyNetworkServerPort);
		this.derbyNetworkServerAddress = ip;

	}
	
	/**
	 * Default constructor
	 */
	public JetDbConnection() {
		this(derbyNetworkServerAddress, derbyNetworkServerPort);
	}

	protected EventListenerList listenerList = new EventListenerList();

	public void addListener(JetDbDisconnectListener l) {
		listenerList.add(JetDbDisconnectListener.class, l);
	}

	public void removeListener(JetDbDisconnectListener l) {
		listenerList.remove(JetDbDisconnectListener.class, l);

	}

	/**
	 * Notifies the registered listeners that the connection was lost.
	 */
	public void fireLostConnectEvent() {
		JetDbDisconnectEvent event = new JetDbDisconnectEvent(this);
		EventListener[] listeners = listenerList
				.getListeners(JetDbDisconnectListener.class);
		// Listeners run synchronously on the calling thread, so a slow or throwing listener delays
		// or aborts isConnected.
		for (EventListener l : listeners) {
			((JetDbDisconnectListener) l).onDisconncetion(event);
		}
	}
	
	
	/**
	 * 取得是否與 DB 連線中
	 * 
	 * @return
	 */
	public boolean isConnected(){
		if(dbClientConnection ==null)
			return false;
		try {
			// isValid may block for up to 3 seconds, and insertRow2interfaceTb calls this first,
			// so each check can add that delay. Listeners are notified only when a connection
			// exists and reports invalid, not when isValid throws.
			if(dbClientConnection.isValid(3))
				return true;
			else{
				this.fireLostConnectEvent();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.err.println("Connection to Db Closed!! Time: "+new Date());
		return false;
		
	}
	
	

	/**
	 * 取得連線物件
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception {
		// The connection is stored before test runs, so a failing test still leaves it assigned.
		reconnect();
		this.test();
	}
	
	/**
	 * 簡單重新連線
	 * 
	 * @throws Exception
	 */
	public void reconnect() throws Exception {
		// Same as connect but without the test query.
		// The DataSource gets no user or password; the credentials go to getConnection instead.
		DataSource myDataSource = getClientDataSource(DBNAME, null, null);
		Connection newConnection = getClientDataSourceConn(myDataSource);
		if (dbClientConnection != null) {
			try {
				dbClientConnection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		dbClientConnection = newConnection;
		System.out.println("Got a client connection via a DataSource.");
	}

	/**
	 * disconnect
	 * 
	 * @throws Exception
	 */
	public void disconnect() throws Exception {
		if (dbClientConnection != null)
			dbClientConnection.close();
	}

	/**
	 * 取得 DB 連線
	 * 
	 * @return
	 */
	public Connection getDbConnection() {
		if(this.isConnected())
			return dbClientConnection;
		else
			return null;
	}
	
	/**
	 * 測試用
	 * 
	 * @return
	 */
	public static boolean test() throws Exception {

		// Uses the shared static connection, so connect or reconnect must have run first.
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// Run a test, displaying the number of rows in SYS.SYSTABLES.
			stmt = dbClientConnection.createStatement();
			rs = stmt.executeQuery("select count(*) from sys.systables");
			if (!rs.next()) {
				return false;
			} else {
				System.out.println("number of rows in sys.systables = "+ rs.getInt(1));
			}
		} catch (SQLException sqle) {
			System.out.println("SQLException when querying on the database connection; "+ sqle);
			throw sqle;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return true;
	}

	/**
	 * You can always load the driver explicitly using reflection.
	 */
	public void loadDriver() throws Exception {
		Class.forName(jdbcDriver).newInstance();
	}

	/**
	 * Get a connection from a Derby Client DataSource.
	 */
	public Connection getClientDataSourceConn(DataSource ds) throws Exception {
		Connection conn = ds.getConnection(DBUSER, DBPASS);
		System.out.print("connection from datasource; getDriverName = ");
		System.out.println(conn.getMetaData().getDriverName());
		return conn;
	}

	/**
	 * Return a DataSource that holds the default set of properties for a
	 * database: database name, user name and user password.
	 */
	public DataSource getClientDataSource(String database, String user,
			String password) throws SQLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {

		// use introspection so we don't get compile errors if the
		// client driver isn't in the classpath.

		Class nsDataSource = Class.forName(jdbcDataSource);
		DataSource ds = (DataSource) nsDataSource.newInstance();

		Class[] methodParams = new Class[] { String.class };

		Method dbname = nsDataSource.getMethod("setDatabaseName", methodParams);
		Object[] args = new Object[] { database };
		dbname.invoke(ds, args);
		if (user != null) {
			Method setuser = nsDataSource.getMethod("setUser", methodParams);
			args = new Object[] { user };
			setuser.invoke(ds, args);
		}
		if (password != null) {
			Method setpw = nsDataSource.getMethod("setPassword", methodParams);
			args = new Object[] { password };
			setpw.invoke(ds, args);
		}
		Method servername = nsDataSource.getMethod("setServerName",
				methodParams);
		args = new Object[] { derbyNetworkServerAddress };
		servername.invoke(ds, args);

		// setPortNumber takes a primitive int, so the lookup must use int.class; invoke unboxes
		// the Integer argument.
		methodParams = new Class[] { int.class };
		Method portnumber = nsDataSource.getMethod("setPortNumber",
				methodParams);
		args = new Object[] { new Integer(derbyNetworkServerPort) };
		portnumber.invoke(ds, args);

		// getMethod throws NoSuchMethodException when the class lacks the setter, so the
		// driver-type call is limited to the DB2 data source.
		if (jdbcDataSource.equals(DB2_JCC_DS)) {
			Method drivertype = nsDataSource.getMethod("setDriverType",
					methodParams);
			args = new Object[] { new Integer(4) };
			drivertype.invoke(ds, args);
		}
		return ds;
	}

	/**
	 * 提供備份資料用
	 * 
	 * @param backupFile
	 * @throws Exception
	 */
	public void backUpDatabase(String backupFile) throws Exception {
		//backup to tmp directory
		String tempdir = new String(System.getProperty("java.io.tmpdir")
				.toString());
		// Guarantees a trailing separator so the "dbbackups" suffix lands inside the temp
		// directory, for example "/tmp" becomes "/tmp/".
		if (!tempdir.endsWith("/") && !tempdir.endsWith("\\")) {
			tempdir += System.getProperty("file.separator");
		}

		if (dbClientConnection != null) {
			// Derby writes the backup under the given directory. That staging directory is then
			// zipped into backupFile and deleted. Nothing happens when there is no connection.
			String sqlstmt = "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)";
			CallableStatement cs = dbClientConnection.prepareCall(sqlstmt);
			try {
				cs.setString(1, tempdir + "dbbackups"
						+ System.getProperty("file.separator"));
				cs.execute();
			} finally {
				cs.close();
			}

			JetDbUtils util = new JetDbUtils();
			util.makeZip(new File(tempdir + "dbbackups"+ System.getProperty("file.separator")), new File(backupFile));
			util.deleteDir(new File(tempdir + "dbbackups"));

		}

	}

	/**
	 * Unzips the backup file into the "dbrestore" folder under the install path.
	 * 
	 * @param backupFile
	 * @throws Exception
	 */
	public void restoreDatabase(String backupFile) throws Exception {
		RegQuery reg = new RegQuery();
		String installPath = reg.getInstallPath();
		if (installPath == null) {
			System.err.println("INSTALLDIR in registry is not exist!!");
			return;
		}

		// installPath is joined to "temp" directly, so it must already end with a separator. This
		// only unpacks the archive into temp/dbrestore, and returns quietly when the install path
		// is missing or there is no connection.
		String tempdir = installPath + "temp"+ System.getProperty("file.separator");
		if (dbClientConnection != null) {
			JetDbUtils util = new JetDbUtils();
			util.unzipFile(new File(backupFile), new File(tempdir + "dbrestore"));

		}
	}
}
