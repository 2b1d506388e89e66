package com.solbeza.nms;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** RestartNMS, the program the restart helper runs: its reconnect waits about 5 s, then goes on. */
public class RestartNMSTest {
	@Test(timeout = 60000)
	public void reconnectEndsAfterItsWaitAndSaysThisOsIsNotSupported() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			RestartNMS.main(new String[] {"2", "localhost", TestNetwork.PASSWORD});
		} finally {
			System.setErr(saved);
		}
		assertTrue(err.toString(), err.toString().contains("OS linux is not supported reconnectNMS()"));
	}
}
