/*
 * Reads and updates rows of the JETVIEWDEVICETABLE device table over JDBC, finding rows by device
 * IP, MAC or index. Most public methods first ask the JetDbConnection wrapper whether it is
 * connected. They then build SQL by concatenating fragments around ? placeholders, bind the values
 * on a PreparedStatement from the shared Connection, and close the statement inline or in a
 * finally block. Exceptions are printed and never rethrown. Failure results differ by method: -1,
 * 0, null or false, so callers must check each method's own convention.
 */
package com.solbeza.nms.jetdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JetviewTable {
	/**
	 * Table name concatenated into every SQL string below, so changing it retargets every query at
	 * once.
	 */
	public static final String Name = "JETVIEWDEVICETABLE";

	/**
	 * Used only through isConnected(), as a guard before most operations.
	 */
	JetDbConnection jetDbconnection;
	/**
	 * Prepares every statement in this class. The class never opens or closes this connection
	 * itself.
	 */
	Connection dbConnection;

	public JetviewTable(JetDbConnection jConn, Connection dbConn) {
		jetDbconnection = jConn;
		dbConnection = dbConn;
	}

	/**
	 * A null argument is tolerated, so finally blocks can call this even when prepareStatement
	 * threw before the variable was set. A failure while closing is only printed.
	 */
	private void closeStatement(PreparedStatement statement) {
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 on success, or -1 when ipadr is null, the wrapper reports no connection, or any
	 * exception occurs. Every row with this IP is read, and an UPDATE runs whenever a stored model
	 * is blank or differs from model.
	 */
	public int updateModelName(String ipadr, String model) {
		int failed = 0;
		ResultSet resultSet = null;
		if (ipadr == null)
			return -1;
		if (!jetDbconnection.isConnected())
			return -1;

		try {
			// read the stored model name of the device
			String sqlStatement = "select DEVICE_MODEL";
			sqlStatement += " from " + JetviewTable.Name;
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? ";

			// Scrollable and updatable flags are requested, but the loop below only moves forward
			// with next().
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			preparedStatement.setString(1, ipadr);

			// get the result
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				// Comparison is on trimmed text, ignoring case. Stored " X100 " with model "x100"
				// gives compareToIgnoreCase 0, so no write happens. A blank stored value forces
				// the write even when model is also blank.
				if ((resultSet.getString(1).trim().length() == 0) || (resultSet.getString(1).trim().compareToIgnoreCase(model)!=0)) {
					sqlStatement = " update " + JetviewTable.Name;
					sqlStatement += " set ";
					sqlStatement += "DEVICE_MODEL = ? ";
					sqlStatement += " where DEVICE_IP";
					sqlStatement += " = ? ";
					// Reassigning the variable leaves the select statement reachable only through
					// resultSet.getStatement(), which is how the finally block closes it. The
					// UPDATE matches on DEVICE_IP, so it rewrites every row with this IP, not just
					// the current one.
					preparedStatement = dbConnection.prepareStatement(sqlStatement);
					preparedStatement.setString(1, model);
					preparedStatement.setString(2, ipadr);
					preparedStatement.executeUpdate();
					preparedStatement.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = -1;
		} finally {
			// Closing the statement that produced the result set also closes that result set.
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * Same read-then-update pattern as updateModelName, applied to the integer RING_STATUS column
	 * and with the same return values.
	 */
	public int updateRingStatus(String ipadr, int status) {
		int failed = 0;
		ResultSet resultSet = null;
		if (ipadr == null)
			return -1;
		if (!jetDbconnection.isConnected())
			return -1;
		
		try {
			// read the stored ring status of the device
			String sqlStatement = "select RING_STATUS";
			sqlStatement += " from " + JetviewTable.Name;
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? ";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			preparedStatement.setString(1, ipadr);

			// get the result
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				// getInt yields 0 for SQL NULL, so a NULL or 0 stored status always triggers the
				// write. Stored 0 with status 0 still updates, while stored 2 with status 2 is
				// skipped.
				if ((resultSet.getInt(1) == 0) || (resultSet.getInt(1) != status)) {
					sqlStatement = " update " + JetviewTable.Name;
					sqlStatement += " set ";
					sqlStatement += "RING_STATUS = ? ";
					sqlStatement += " where DEVICE_IP";
					sqlStatement += " = ? ";
					preparedStatement = dbConnection.prepareStatement(sqlStatement);
					preparedStatement.setInt(1, status);
					preparedStatement.setString(2, ipadr);
					preparedStatement.executeUpdate();
					preparedStatement.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = -1;
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	
	/**
	 * The returned value is the updated-row count from executeUpdate, for example 1 when one row
	 * has this index. It is -1 when disconnected and 0 when an exception occurs.
	 */
	public int updateLocationByIndex(int index, int mapx, int mapy) {
		int failed = 0;
		ResultSet resultSet = null;
		if (!jetDbconnection.isConnected())
			return -1;

		try {
			String sqlStatement = " update " + JetviewTable.Name;
			sqlStatement += " set ";
			sqlStatement += "DEVICE_MAP_X = ? ";
			sqlStatement += ",DEVICE_MAP_Y = ? ";
			sqlStatement += " where DEVICE_INDEX";
			sqlStatement += " = ? ";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setInt(1, mapx);
			preparedStatement.setInt(2, mapy);
			preparedStatement.setInt(3, index);

			// get the result
			failed = preparedStatement.executeUpdate();
			preparedStatement.close();

		} catch (Exception e) {
			e.printStackTrace();
			failed = 0;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * Returns the number of rows changed. A null IP, no connection, an exception, or a matching
	 * row whose three statuses already equal the arguments all give 0.
	 */
	public int updateStatusByIp(String ipadr, int icmpStatus, int snmpStatus, int lldpStatus) {
		int failed = 0;
		ResultSet resultSet = null;
		if (ipadr == null)
			return 0;
		if (!jetDbconnection.isConnected())
			return 0;

		try {
			// only touch the row when one of the statuses changed
			String sqlStatement = " update " + JetviewTable.Name;
			sqlStatement += " set ";
			sqlStatement += "ICMP_STATUS = ? ";
			sqlStatement += ",SNMP_STATUS = ? ";
			sqlStatement += ",LLDP_STATUS = ? ";
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? ";
			// These extra conditions skip rows that would not change. Stored 1,1,0 with arguments
			// 1,1,0 updates nothing and returns 0, while arguments 1,1,1 update the row and return
			// 1. CAST compares the stored values as integers.
			sqlStatement += " and (CAST(ICMP_STATUS as int)" + " <> ?";
			sqlStatement += " or CAST(SNMP_STATUS as int)" + " <> ?";
			sqlStatement += " or CAST(LLDP_STATUS as int)" + " <> ?)";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setInt(1, icmpStatus);
			preparedStatement.setInt(2, snmpStatus);
			preparedStatement.setInt(3, lldpStatus);
			preparedStatement.setString(4, ipadr);
			// Parameters 5 to 7 repeat parameters 1 to 3 for the change test. Bind indexes must
			// follow the order of the ? marks in the SQL text.
			preparedStatement.setInt(5, icmpStatus);
			preparedStatement.setInt(6, snmpStatus);
			preparedStatement.setInt(7, lldpStatus);

			// get the result
			failed = preparedStatement.executeUpdate();
			preparedStatement.close();

		} catch (Exception e) {
			e.printStackTrace();
			failed = 0;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}
	
	/**
	 * Only mask is checked for null here; mac is bound as given. Returns the updated-row count, -1
	 * if mask is null or disconnected, and 0 on an exception.
	 */
	public int changeDeviceMask(String mac, String mask) {
		int failed = 0;
		ResultSet resultSet = null;
		if (mask == null)
			return -1;
		if (!jetDbconnection.isConnected())
			return -1;
		
		try {
			String sqlStatement = " update " + JetviewTable.Name;
			sqlStatement += " set ";
			sqlStatement += "DEVICE_MASK = ? ";
			sqlStatement += " where DEVICE_MAC";
			sqlStatement += " = ? ";
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			// Binding is by index, so setting parameter 2 before parameter 1 still fills the WHERE
			// and SET values correctly.
			preparedStatement.setString(2, mac);
			preparedStatement.setString(1, mask);

			// get the result
			failed = preparedStatement.executeUpdate();
			preparedStatement.close();

		} catch (Exception e) {
			e.printStackTrace();
			failed = 0;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * Writes ICMP_STATUS unconditionally for every row with this IP, unlike updateStatusByIp.
	 * Returns the updated-row count, -1 for a null IP or no connection, and 0 on an exception.
	 */
	public int updateRowByIp(String ipadr, int status) {
		int failed = 0;
		ResultSet resultSet = null;
		if (ipadr == null)
			return -1;
		if (!jetDbconnection.isConnected())
			return -1;

		try {
			String sqlStatement = " update " + JetviewTable.Name;
			sqlStatement += " set ";
			sqlStatement += "ICMP_STATUS = ? ";
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? ";
			PreparedStatement pS2 = dbConnection.prepareStatement(sqlStatement);
			pS2.setInt(1, status);
			pS2.setString(2, ipadr);

			// get the result
			failed = pS2.executeUpdate();
			pS2.close();

		} catch (Exception e) {
			e.printStackTrace();
			failed = 0;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * Sets FIRMWARE_VER on rows matched by MAC. Returns the updated-row count, -1 for a null MAC
	 * or no connection, and 0 on an exception.
	 */
	public int updateFWVerByMac(String mac, String strFWVer) {
		int failed = 0;
		ResultSet resultSet = null;
		if (mac == null)
			return -1;
		if (!jetDbconnection.isConnected())
			return -1;

		try {
			String sqlStatement = " update " + JetviewTable.Name;
			sqlStatement += " set ";
			sqlStatement += "FIRMWARE_VER = ? ";
			sqlStatement += " where DEVICE_MAC";
			sqlStatement += " = ? ";

			PreparedStatement updateStatement = dbConnection.prepareStatement(sqlStatement);
			updateStatement.setString(1, strFWVer);
			updateStatement.setString(2, mac);
			
			// number of rows updated
			failed = updateStatement.executeUpdate();
			updateStatement.close();

		} catch (Exception e) {
			e.printStackTrace();
			failed = 0;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * True only when some row has this IP and a DEVICE_MAC equal to the bound empty string. Under
	 * SQL equality, a NULL MAC does not match.
	 */
	public boolean isIPExistWithoutMac(String ipadr) {
		ResultSet resultSet = null;
		if (ipadr == null)
			return false;
		if (!jetDbconnection.isConnected())
			return false;
		try {
			// look for the ipaddress is already exist or not
			String sqlStatement = "select DEVICE_IP";
			sqlStatement += " from " + JetviewTable.Name;
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? and DEVICE_MAC = ?";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setString(1, ipadr);
			preparedStatement.setString(2, "");

			// get the result
			resultSet = preparedStatement.executeQuery();

			// Reaching the end of the try means a row was found, so control falls through the
			// finally block to return true.
			if (!resultSet.next())
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Only the first row returned for the IP is examined. It counts as enabled only when
	 * SNMP_STATUS reads as integer 1; a missing row, another value, or an exception gives false.
	 */
	public boolean isSNMPEnabled(String ipadr) {
		ResultSet resultSet = null;
		if (ipadr == null)
			return false;
		if (!jetDbconnection.isConnected())
			return false;
		try {
			String sqlStatement = "select SNMP_STATUS";
			sqlStatement += " from " + JetviewTable.Name;
			sqlStatement += " where DEVICE_IP";
			sqlStatement += " = ? ";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setString(1, ipadr);

			// get the result
			resultSet = preparedStatement.executeQuery();

			if (!resultSet.next() || resultSet.getInt(1) != 1)
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Returns one Vector per table row, holding 15 values taken by column position: column 1 and
	 * columns 8 to 15 as Integer, columns 2 to 7 as String. Because the query is select *, adding
	 * or reordering table columns shifts these positions. Returns null when disconnected or on
	 * SQLException, and an empty Vector when the table has no rows.
	 */
	public Vector getAllRow() {
		if (!jetDbconnection.isConnected())
			return null;
		Vector small_vector = null;
		Vector result_vector = new Vector();
		PreparedStatement preparedStatement = null;
		try {
			String sqlStatement = "select * from " + JetviewTable.Name;

			preparedStatement = dbConnection.prepareStatement(sqlStatement);

			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				small_vector = new Vector();

				small_vector.add(Integer.valueOf(resultSet.getInt(1)));
				small_vector.add(resultSet.getString(2));
				small_vector.add(resultSet.getString(3));
				small_vector.add(resultSet.getString(4));
				small_vector.add(resultSet.getString(5));
				small_vector.add(resultSet.getString(6));
				small_vector.add(resultSet.getString(7));
				small_vector.add(Integer.valueOf(resultSet.getInt(8)));
				small_vector.add(Integer.valueOf(resultSet.getInt(9)));
				small_vector.add(Integer.valueOf(resultSet.getInt(10)));
				small_vector.add(Integer.valueOf(resultSet.getInt(11)));
				small_vector.add(Integer.valueOf(resultSet.getInt(12)));
				small_vector.add(Integer.valueOf(resultSet.getInt(13)));
				small_vector.add(Integer.valueOf(resultSet.getInt(14)));
				small_vector.add(Integer.valueOf(resultSet.getInt(15)));
				result_vector.add(small_vector);
			}
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();

			return null;
		} finally {
			closeStatement(preparedStatement);
		}

		return result_vector;
	}

	/**
	 * Counts rows for an IP by moving the scrollable cursor to the last row and reading its row
	 * number. Three matching rows put last() on row 3, so the count is 3. With no rows there is no
	 * current row, and getRow reports 0. Returns 0 when disconnected or on SQLException.
	 */
	public int countRowsFromJetViewTable(String ipAdd) {
		int count;
		if (!jetDbconnection.isConnected())
			return 0;
		PreparedStatement preparedStatement = null;
		try {
			String sqlStatement = "select * from " + JetviewTable.Name + " where "
					+ "DEVICE_IP" + " = ? ";

			// TYPE_SCROLL_INSENSITIVE is required, because first() and last() are not allowed on a
			// forward-only result set.
			preparedStatement = dbConnection.prepareStatement(sqlStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			preparedStatement.setString(1, ipAdd);
			ResultSet resultSet = preparedStatement.executeQuery();
			if (resultSet == null)
				return 0;
			resultSet.first();
			resultSet.last();
			count = resultSet.getRow();
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();

			return 0;
		} finally {
			closeStatement(preparedStatement);
		}

		return count;
	}

	/**
	 * Runs without the isConnected guard and gives the caller no result. A failing delete is only
	 * printed.
	 */
	public void removeIndex(int index) {
		try {
			String sqlStatement = "delete from " + JetviewTable.Name + " where "
					+ "device_index" + " = ? ";

			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);

			preparedStatement.setInt(1, index);
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		}
	}

	/**
	 * Gives the index of the first row with this MAC, or -1 when disconnected, when no row
	 * matches, or on an exception.
	 */
	public int getDeviceIndex(String mac) {
		int deviceIndex = -1;
		ResultSet resultSet = null;
		if (!jetDbconnection.isConnected())
			return -1;
		try {
			String sqlStatement = "select DEVICE_INDEX from " + JetviewTable.Name
					+ " where DEVICE_MAC = ? ";
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setString(1, mac);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next())
				deviceIndex = resultSet.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceIndex;
	}

	/**
	 * Gives the IP of the first row with this MAC, or null when disconnected, when no row matches,
	 * or on an exception.
	 */
	public String getDeviceAddress(String mac) {
		String address = null;
		ResultSet resultSet = null;
		if (!jetDbconnection.isConnected())
			return null;
		try {
			String sqlStatement = "select DEVICE_IP from " + JetviewTable.Name + " where DEVICE_MAC = ? ";
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setString(1, mac);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()){
				address =  resultSet.getString(1);
			}else {
				address = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return address;
	}
	
	
	/**
	 * The IP is trimmed, and the MAC is upper-cased and trimmed before binding, so "ab-cd " is
	 * looked up as "AB-CD". A null ip or mac throws inside the try, is caught, and yields -1, the
	 * same as when no row matches.
	 */
	public int getDeviceIndex(String ip, String mac) {
		int deviceIndex = -1;
		ResultSet resultSet = null;
		if (!jetDbconnection.isConnected()) {
            return -1;
        }
		try {
			String sqlStatement = "select DEVICE_INDEX from " + JetviewTable.Name
					+ " where DEVICE_IP = ? and "
					+ "DEVICE_MAC = ? ";
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);
			preparedStatement.setString(1, ip.trim());
			preparedStatement.setString(2, mac.toUpperCase().trim());
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next())
				deviceIndex = resultSet.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceIndex;
	}

	/**
	 * Returns [DEVICE_IP, DEVICE_MODEL, FIRMWARE_VER] from the first row with this index. Returns
	 * null when disconnected, when no row matches, or on SQLException.
	 */
	public Vector<String> getByDeviceIndex(int idx) {
		Vector<String> v = new Vector<String>();
		if (!jetDbconnection.isConnected())
			return null;
		PreparedStatement preparedStatement = null;
		try {
			String sqlStatement = "select DEVICE_IP, "
					+ "DEVICE_MODEL, " + "FIRMWARE_VER"
					+ " from " + JetviewTable.Name + " where DEVICE_INDEX"
					+ " = ? ";

			preparedStatement = dbConnection.prepareStatement(sqlStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			preparedStatement.setInt(1, idx);

			ResultSet resultSet = preparedStatement.executeQuery();

			if (resultSet.next()) {
				v.add(resultSet.getString(1));
				v.add(resultSet.getString(2));
				v.add(resultSet.getString(3));
				return v;
			}

		} catch (SQLException sqlE) {
			sqlE.printStackTrace();

			return null;
		} finally {
			closeStatement(preparedStatement);
		}

		return null;
	}

	public int getDeviceCount() {
		ResultSet resultSet = null;
		if (!jetDbconnection.isConnected())
			return -1;
		try {
			// The table is locked in exclusive mode before the rows are counted. The count is
			// returned directly from inside the try, and -1 covers disconnection, an empty result
			// and any exception.
			PreparedStatement ps2 = dbConnection.prepareStatement("LOCK table " + JetviewTable.Name + " IN EXCLUSIVE MODE");
			ps2.executeUpdate();
			ps2.close();

			String sqlStatement = "select COUNT(1) from " + JetviewTable.Name;
			PreparedStatement preparedStatement = dbConnection.prepareStatement(sqlStatement);

			resultSet = preparedStatement.executeQuery();
			if (resultSet.next())
				return resultSet.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null)
					resultSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Runs without the isConnected guard. Returns each IP once, thanks to group by, for rows whose
	 * snmp_status casts to integer 1. On SQLException it returns whatever was collected before the
	 * error.
	 */
	public Vector getSnmpEnabledList(){
		ResultSet rSet = null;
		Vector devices = new Vector();
		try {
			PreparedStatement select = dbConnection.prepareStatement("select device_ip from "+Name+" where CAST(snmp_status AS int) = 1 group by device_ip");
			rSet = select.executeQuery();
			while(rSet.next())
				devices.addElement(rSet.getString(1));
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rSet != null)
					rSet.getStatement().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return devices;
	}
}
