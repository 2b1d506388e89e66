package com.solbeza.nms.map;

import static com.solbeza.nms.map.MapTestSupport.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solbeza.nms.TestClient;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.map.dialog.JetViewDiscoveryDialog;
import com.solbeza.nms.map.dialog.ScanNetworkDialog;
import com.solbeza.nms.resource.NMSResource;

/**
 * Fast scan and network scan from the map's popup, through their dialogs. Each takes devices off
 * the map first (the switches, and 10.213.47.13) and scans them back.
 */
public class MapScanTest {
	static NMSMainFrame mf;
	static JetTopology jt;

	@BeforeClass
	public static void client() throws Exception {
		mf = TestClient.editMode();
		jt = mf.jTopology;
	}

	static void click(String name) throws Exception {
		Field f = JetTopology.class.getDeclaredField(name);
		f.setAccessible(true);
		final JMenuItem item = (JMenuItem) f.get(jt);
		later(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	static void scanned() throws Exception {
		assertTrue("scan ended", await(new Condition() {
			public boolean met() {
				return !NMSMainFrame.client.isNetworkScanning;
			}
		}, 30000));
	}

	/** Takes the devices off the map and the service's tables, as the map's Delete does. */
	static void takeOff(final String... ips) throws Exception {
		for (final String ip : ips) {
			final JetDevice jd = jt.jdm.get(ip).firstElement();
			NMSMainFrame.client.removeDevice(jd.getDeviceIndex(), ip);
			edt(new Runnable() {
				public void run() {
					jt.jdm.removeByIndex(jd.getDeviceIndex());
				}
			});
		}
		assertTrue(await(new Condition() {
			public boolean met() {
				// the service removes a device from all its tables a few seconds later
				for (String ip : ips)
					if (NMSMainFrame.jdbJetDevice.jetviewTable.isIPExistWithoutMac(ip) || NMSMainFrame.jdbJetDevice.snmpDevTable.isIPExist(ip))
						return false;
				return true;
			}
		}, 10000));
		// the service's remover runs a second time 3 s on, and takes every row of the address
		Thread.sleep(3500);
	}

	@Test
	public void fastScanOnTheChosenInterfaceAddsTheSwitches() throws Exception {
		TestClient.switchesOnMap(mf);
		scanned();
		takeOff(java.util.Arrays.copyOf(TestNetwork.DEVICES, 5));
		click("jMenuItemFastScan");
		final JetViewDiscoveryDialog d = window(JetViewDiscoveryDialog.class);
		try {
			edt(new Runnable() {
				public void run() {
					find(d, JSpinner.class).setValue(TestNetwork.HOST);
					button(d, NMSResource.getUIString("start")).doClick();
				}
			});
			// the dialog's start button comes back when the scan and its progress have ended
			assertTrue(await(new Condition() {
				public boolean met() {
					return button(d, NMSResource.getUIString("start")).isEnabled();
				}
			}, 30000));
			for (int i = 0; i < 5; i++)
				assertNotNull(TestNetwork.DEVICES[i], jt.jdm.get(TestNetwork.DEVICES[i]));
		} finally {
			edt(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}

	static void range(final ScanNetworkDialog d, final String start, final String end) throws Exception {
		edt(new Runnable() {
			public void run() {
				// the four start fields, then the four end fields
				java.util.List<JFormattedTextField> f = new java.util.ArrayList<JFormattedTextField>();
				fields(d.getContentPane(), f);
				String[] a = (start + "." + end).split("\\.");
				for (int i = 0; i < 8; i++)
					f.get(i).setValue(Integer.valueOf(a[i]));
				button(d, NMSResource.getUIString("ok")).doClick();
			}
		});
	}

	static void fields(java.awt.Container c, java.util.List<JFormattedTextField> f) {
		for (java.awt.Component k : c.getComponents())
			if (k instanceof JFormattedTextField)
				f.add((JFormattedTextField) k);
			else if (k instanceof java.awt.Container)
				fields((java.awt.Container) k, f);
	}

	@Test
	public void networkScanOfAnAddressRangeAddsTheDevice() throws Exception {
		TestClient.switchesOnMap(mf);
		scanned();
		final String ip = TestNetwork.DEVICES[2];
		takeOff(ip);
		click("jMenuItemScanNetwork");
		final ScanNetworkDialog d = window(ScanNetworkDialog.class);
		try {
			range(d, "10.213.47.12", "10.213.47.13");
			scanned();
			assertTrue("back on the map", await(new Condition() {
				public boolean met() {
					return jt.jdm.get(ip) != null;
				}
			}, 10000));
		} finally {
			edt(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
		assertEquals(1, jt.jdm.get(TestNetwork.DEVICES[1]).size());
	}

	@Test
	public void aReversedRangeEndsAsAStoppedScanAndTheNextScansRun() throws Exception {
		scanned();
		click("jMenuItemScanNetwork");
		final ScanNetworkDialog d = window(ScanNetworkDialog.class);
		try {
			// a reversed range, three times: the service refuses it, the scan ends and OK comes back
			for (int i = 0; i < 3; i++) {
				range(d, "10.213.47.16", "10.213.47.11");
				scanned();
				assertTrue(await(new Condition() {
					public boolean met() {
						return button(d, NMSResource.getUIString("ok")).isEnabled();
					}
				}, 10000));
			}
			// then a range and a fast scan run: the service refuses neither as still scanning
			int refused = TestNetwork.serviceLogCount("Still discoverying");
			range(d, "10.213.47.11", "10.213.47.11");
			scanned();
			NMSMainFrame.client.discovery("");
			scanned();
			assertEquals(refused, TestNetwork.serviceLogCount("Still discoverying"));
		} finally {
			edt(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}

	@Test
	public void cancelStopsTheNetworkScanSoAnotherCanRun() throws Exception {
		scanned();
		click("jMenuItemScanNetwork");
		final ScanNetworkDialog d = window(ScanNetworkDialog.class);
		try {
			range(d, "10.213.47.100", "10.213.47.250");
			Thread.sleep(1000);
			assertTrue(NMSMainFrame.client.isNetworkScanning);
			edt(new Runnable() {
				public void run() {
					button(d, NMSResource.getUIString("cancel")).doClick();
				}
			});
			assertFalse(NMSMainFrame.client.isNetworkScanning);
			assertTrue(TestNetwork.serviceLogged("Network Scan finished.", 15000));
			// the service takes the next scan only once the stopped one has ended
			assertTrue(await(new Condition() {
				public boolean met() {
					return button(d, NMSResource.getUIString("ok")).isEnabled();
				}
			}, 5000));
			range(d, "10.213.47.11", "10.213.47.11");
			scanned();
		} finally {
			edt(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}
}
