package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetdb.JetDbConnection;
import com.solbeza.nms.jetdb.JetDbEvent;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.jetdb.JetDbSnmpTrap;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database maintenance the service's timer runs every ten minutes, run here once on the
 * service's database with the tables the service gives it.
 */
public class MaintainDbTaskTest {

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Test
	public void maintenanceDropsInterfaceHistoryOlderThanAnHour() throws Exception {
		String ip = "10.213.47.199";
		long now = System.currentTimeMillis();
		String insert = "insert into INTERFACETABLEHISTORY (DEVICE_IP, IFINDEX, UPDATE_TIME) values (?, ?, ?)";
		update(insert, ip, 1, new Timestamp(now - 2 * 3600000L));
		update(insert, ip, 2, new Timestamp(now - 10 * 60000L));

		JetDbConnection conn = new JetDbConnection();
		conn.connect();
		JetViewProService.jdbJetDevice = new JetDbJetDevice(conn, false);
		JetViewProService.jdbEvent = new JetDbEvent(conn, false);
		JetViewProService.jdbSnmpTrap = new JetDbSnmpTrap(conn, false);
		new MaintainDbTask(null).run();

		try {
			assertEquals("2", query("select min(IFINDEX) from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip));
			assertEquals("1", query("select count(*) from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip));
		} finally {
			update("delete from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip);
		}
	}
}
