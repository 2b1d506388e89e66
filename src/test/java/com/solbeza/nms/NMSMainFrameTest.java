package com.solbeza.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop client from its start: NMSMainFrame.main in a JVM of its own (ClientDriver), as the
 * README runs it, with the service of TestNetwork. The jobs of the main window share one client,
 * started with "reconnect HOST password"; it is the only client logging in from HOST, so the
 * clients of the other tests (from 127.0.0.1) do not take its place at the service. Devices used:
 * 10.213.47.12 is pinged again, .13 selected; nothing on the devices is changed.
 */
public class NMSMainFrameTest {
	private static final File TMP = new File(TestNetwork.ROOT, "target/client-tmp");
	private static Client shared;

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
		TMP.mkdirs();
	}

	@AfterClass
	public static void stopClient() {
		if (shared != null)
			shared.p.destroy();
	}

	private static synchronized Client shared() throws Exception {
		if (shared == null) {
			shared = new Client("reconnect", TestNetwork.HOST, TestNetwork.PASSWORD);
			shared.step("main (Server " + TestNetwork.HOST + ")");
		}
		return shared;
	}

	@Test
	public void reconnectLogsInWithTheGivenPasswordWithoutAsking() throws Exception {
		shared().step("monitorLogin");
	}

	@Test
	public void startWithoutArgumentsRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
		Client c = new Client();
		try {
			c.step("server localhost");
			c.step("login wrong");
			c.step("message emsg_wrong_password");
			c.step("login " + TestNetwork.PASSWORD);
			c.step("main");
		} finally {
			c.p.destroy();
		}
	}

	@Test
	public void aCancelledLoginSaysSoAndEndsTheClient() throws Exception {
		Client c = new Client("client", "localhost");
		try {
			c.step("cancel");
			c.send("message emsg_auth_failed");
			assertTrue(c.p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, c.p.exitValue());
		} finally {
			c.p.destroy();
		}
	}

	@Test
	public void aServerThatIsNotLocalIsChosenInTheAddressChooser() throws Exception {
		// the chooser offers the last five servers, the newest first
		File history = new File(TMP, ".server-address-history");
		Files.write(history.toPath(), Arrays.asList("server-a", "server-b", "server-c", "server-d", "server-e"));
		Client c = new Client("client", TestNetwork.HOST);
		try {
			c.step("chooser localhost");
			c.step("server localhost");
			assertEquals(Arrays.asList("localhost", "server-a", "server-b", "server-c", "server-d"), Files.readAllLines(history.toPath()));
		} finally {
			c.p.destroy();
		}
	}

	@Test
	public void editModeLoginEnablesEditingAndItsEndReturnsToViewMode() throws Exception {
		shared().step("editMode");
	}

	@Test
	public void mainWindowShowsTheDevicesTheServiceKnows() throws Exception {
		shared().step("devices");
	}

	@Test
	public void deviceStateChangesLive() throws Exception {
		shared().step("deviceState");
	}

	@Test
	public void eventManagementListsFiltersByTypeAndAcknowledgesOneAndAll() throws Exception {
		shared().step("events");
	}

	@Test
	public void trapTabListsTrapsAndStartsAndStopsTheReceiver() throws Exception {
		shared().step("traps");
	}

	@Test
	public void deviceTreeSelectsTheDeviceOnTheMap() throws Exception {
		shared().step("treeSelects");
	}

	@Test
	public void allDevicesSortsByAHeaderClick() throws Exception {
		shared().step("sortDevices");
	}

	/** A client JVM running ClientDriver; its output goes to the test's, prefixed. */
	static final class Client {
		final Process p;
		private final Writer in;
		private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

		Client(String... args) throws IOException {
			List<String> cmd = new ArrayList<String>(Arrays.asList(TestNetwork.java(), "-cp", System.getProperty("java.class.path"),
					"-Djava.io.tmpdir=" + TMP.getAbsolutePath(), ClientDriver.class.getName()));
			cmd.addAll(Arrays.asList(args));
			ProcessBuilder pb = new ProcessBuilder(cmd).directory(TestNetwork.ROOT).redirectErrorStream(true);
			pb.environment().put("PATH", new File(TestNetwork.ROOT, "stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
			p = pb.start();
			in = new OutputStreamWriter(p.getOutputStream());
			Thread reader = new Thread("client output") {
				public void run() {
					try {
						BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
						for (String line; (line = out.readLine()) != null;) {
							System.out.println("[client] " + line);
							if (line.startsWith("@@ "))
								answers.add(line.substring(3));
						}
					} catch (IOException e) {
						// the client ended
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		void send(String step) throws IOException {
			in.write(step + "\n");
			in.flush();
		}

		/** Runs one step of ClientDriver in the client and fails with its reason. */
		void step(String step) throws Exception {
			send(step);
			String answer = answers.poll(90, TimeUnit.SECONDS);
			if (answer == null)
				fail(step + ": no answer from the client");
			if (!answer.equals("ok " + step))
				fail(answer);
		}
	}
}
