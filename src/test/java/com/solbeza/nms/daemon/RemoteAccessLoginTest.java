package com.solbeza.nms.daemon;

import static org.junit.Assert.assertEquals;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetview.TLV.TLVType;

import org.junit.BeforeClass;
import org.junit.Test;

/** The service's remote-access login, as the client's login window drives it. */
public class RemoteAccessLoginTest {

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Test
	public void monitorLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
		TLVClient client = new TLVClient("localhost");
		new Thread(client).start();
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_MONITOR_UNAUTHORIZED, client.remoteAccessMonitorAuthenticate("wrong"));
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_MONITOR_AUTHORIZED, client.remoteAccessMonitorAuthenticate(TestNetwork.PASSWORD));
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_EDIT_UNAUTHORIZED, client.remoteAccessEditAuthenticate("wrong"));
		assertEquals(TLVType.TLV_CMD_REMOTE_ACCESS_EDIT_AUTHORIZED, client.remoteAccessEditAuthenticate(TestNetwork.PASSWORD));
		client.remoteAccessNoEditAuthenticate();
		client.remoteAccessNoMonitorAuthenticate();
	}
}
