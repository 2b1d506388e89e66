package com.solbeza.nms;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The programs the tests run against, started as the README starts them, once for the test JVM:
 * the device stand-in (stubs/netns devices) and the service (JetViewProService) on a fresh install
 * folder. The tests themselves run inside the stubs/netns namespace, at HOST.
 */
public final class TestNetwork {
	public static final String HOST = "10.213.47.1";
	/** The stand-in's devices: JetNet5010G, 4510, 4706, 5728G-24P, 4508 (4X) and JetPort5201. */
	public static final String[] DEVICES = {"10.213.47.11", "10.213.47.12", "10.213.47.13",
			"10.213.47.14", "10.213.47.15", "10.213.47.16"};
	/** The remote-access password of a new database. */
	public static final String PASSWORD = "CHANGE_ME";
	public static final File ROOT = new File(System.getProperty("user.dir"));
	public static final File INSTALL = new File(ROOT, "install");

	private static Process devices, service;
	private static final List<String> serviceLog = new ArrayList<String>();
	private static final List<String> devicesLog = new ArrayList<String>();

	private TestNetwork() {}

	public static synchronized void startDevices() throws Exception {
		if (devices == null)
			devices = start("device stand-in", "[6 ", new String[] {"bash", "stubs/netns", "devices"}, devicesLog);
	}

	/** The devices and then the service, on an empty database. */
	public static synchronized void startService() throws Exception {
		startDevices();
		if (service == null) {
			deleteDir(INSTALL);
			service = start("service", "start success", new String[] {java(), "-cp", System.getProperty("java.class.path"),
					"com.solbeza.nms.daemon.JetViewProService"}, serviceLog);
		}
	}

	/** Waits until the service logged a line holding text; false after the timeout. */
	public static boolean serviceLogged(String text, long millis) throws InterruptedException {
		return logged(serviceLog, text, 0, millis);
	}

	/** The number of lines the device stand-in logged so far. */
	public static int devicesLogSize() {
		synchronized (devicesLog) {
			return devicesLog.size();
		}
	}

	/** Waits until the device stand-in logged a line holding text after its first from lines. */
	public static boolean devicesLogged(String text, int from, long millis) throws InterruptedException {
		return logged(devicesLog, text, from, millis);
	}

	private static boolean logged(List<String> log, String text, int from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			synchronized (log) {
				for (int i = from; i < log.size(); i++)
					if (log.get(i).contains(text))
						return true;
			}
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** How many lines the service logged that hold text. */
	public static int serviceLogCount(String text) {
		int n = 0;
		synchronized (serviceLog) {
			for (String line : serviceLog)
				if (line.contains(text))
					n++;
		}
		return n;
	}

	static String java() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	private static Process start(final String name, final String ready, String[] cmd, final List<String> log) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(Arrays.asList(cmd)).directory(ROOT).redirectErrorStream(true);
		pb.environment().put("PATH", new File(ROOT, "stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		final Process p = pb.start();
		final CountDownLatch up = new CountDownLatch(1);
		Thread reader = new Thread(name + " output") {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[" + name + "] " + line);
						if (log != null)
							synchronized (log) { log.add(line); }
						if (line.contains(ready))
							up.countDown();
					}
				} catch (IOException e) {
					// the process ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// the next test JVM starts its own on the same ports
				p.destroy();
				try {
					p.waitFor(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// ending anyway
				}
			}
		});
		if (!up.await(120, TimeUnit.SECONDS))
			throw new IllegalStateException(name + " did not start");
		return p;
	}

	static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
		dir.delete();
	}
}
