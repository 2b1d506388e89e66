/*
 * Checks that the running service's periodic database maintenance deletes interface history rows
 * older than an hour and keeps newer ones.
 */
package com.solbeza.nms.daemon;

import static com.solbeza.nms.daemon.ServiceProbe.*;
import static org.junit.Assert.*;

import com.solbeza.nms.TestNetwork;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database maintenance the service's timer runs 30 s after the service's start and then every
 * ten minutes, on rows written before its first run.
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
		// Two hours back, past the one-hour cutoff, so this row must go; the next one, ten minutes
		// old, must stay.
		update(insert, ip, 1, new Timestamp(now - 2 * 3600000L));
		update(insert, ip, 2, new Timestamp(now - 10 * 60000L));
		try {
			assertTrue("the maintenance ran", TestNetwork.serviceLogged("Database Maintain Time", 60000));
			// Polls up to 10 s for one row left; the min IFINDEX of 2 then shows the survivor is
			// the newer row.
			assertEquals("1", waitFor("1", 10000, "select count(*) from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip));
			assertEquals("2", query("select min(IFINDEX) from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip));
		} finally {
			// Runs even when an assertion fails, so these rows cannot affect later runs.
			update("delete from INTERFACETABLEHISTORY where DEVICE_IP = ?", ip);
		}
	}
}
