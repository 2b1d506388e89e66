/*
 * Drives the MSR group setup dialog end to end against two switches on the test network. The class
 * setup waits for the service to poll the port and ring tables, selects the two devices on the map
 * and opens the dialog from its menu item. Both tests then reuse that one dialog, held in a static
 * field. They fill the dialog, press its buttons on the Swing event thread and poll its private
 * status table through reflection, then read results back from the switches directly over SNMP.
 * The teardown removes ring 7 again on each switch and saves.
 */
package com.solbeza.nms.map.dialog;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.solbeza.nms.TestClient;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetTopology;

/**
 * MSR group setup from the device popup: check, apply, save to flash and export, on
 * 10.213.47.12 (sysObjectID branch .2.2) and 10.213.47.14 (branch .2.3). The test ring 7 on ports
 * 5 and 6 is removed from both switches (running and flash) afterwards.
 */
public class MSRGroupSetupDialogTest {
	/**
	 * Index-aligned with MSR and SAVE: entry i of each array belongs to the switch IPS[i], whose
	 * OIDs sit under a different branch.
	 */
	static final String[] IPS = {TestNetwork.DEVICES[1], TestNetwork.DEVICES[3]};
	/**
	 * Base OIDs of each switch's ring table; a column number and the ring ID are appended, so
	 * ".5.7" is column 5 of the row for ring 7.
	 */
	static final String[] MSR = {"1.3.6.1.4.1.24062.2.2.2.4.4.1.1", "1.3.6.1.4.1.24062.2.3.1.5.4.1.1"};
	/**
	 * Per-switch OID that the teardown writes with 1 to save; the Save check looks for the same
	 * write in the service log.
	 */
	static final String[] SAVE = {"1.3.6.1.4.1.24062.2.2.2.12.1.0", "1.3.6.1.4.1.24062.2.3.1.13.1.0"};
	static NMSMainFrame mf;
	static JetTopology jt;
	static MSRGroupSetupDialog d;

	@BeforeClass
	public static void open() throws Exception {
		mf = TestClient.editMode();
		jt = mf.jTopology;
		TestClient.switchesOnMap(mf);
		// the check reads the ports and rings the service polled from the switches
		waitFor("ports polled", new Cond() {
			public boolean met() {
				// All three devices the tests use must have both tables filled, or the check would
				// see no ports or rings; DEVICES[2] is only used by the second test.
				for (String ip : new String[] {IPS[0], IPS[1], TestNetwork.DEVICES[2]}) {
					int index = jt.jdm.get(ip).firstElement().getDeviceIndex();
					java.util.Vector ports = NMSMainFrame.jdbJetDevice.getPortDeviceTb(index);
					java.util.Vector rings = NMSMainFrame.jdbJetDevice.getRingIDDeviceTb(index);
					if (ports == null || ports.isEmpty() || rings == null || rings.isEmpty())
						return false;
				}
				return true;
			}
		}, 60000);
		// The selection is replaced on the event thread with invokeAndWait, so it is in place
		// before the menu item is clicked; selectedDevice is cleared so only selectedVector holds
		// devices.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				jt.selectedDevice = null;
				jt.selectedVector.clear();
				for (String ip : IPS)
					jt.selectedVector.add(jt.jdm.get(ip).firstElement());
			}
		});
		// The menu item is a private field of JetTopology, reached through reflection.
		final JMenuItem item = (JMenuItem) field(JetTopology.class, "jMenuItemMSRGroupSetup").get(jt);
		// invokeLater, not invokeAndWait: the click opens the dialog, and window() below polls for
		// it from the test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		d = (MSRGroupSetupDialog) window(MSRGroupSetupDialog.class);
	}

	@AfterClass
	public static void removeTestRing() throws Exception {
		// d stays null when open() failed before the dialog showed, so there is nothing to
		// dispose.
		if (d != null)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		// For each switch, writes 6 into the column of ring 7's row that reads 1 after a
		// successful apply, then writes 1 to the save OID so the stored configuration drops the
		// ring too; the responses are not checked.
		for (int i = 0; i < IPS.length; i++) {
			set(IPS[i], MSR[i] + ".10.7", new Integer32(6));
			set(IPS[i], SAVE[i], new Integer32(1));
		}
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Polls all open windows up to 150 times at 100 ms, about 15 s, and returns the first showing
	 * instance of the type.
	 */
	static Window window(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Sends one SNMPv1 request on a fresh UDP session that the finally block closes; SET uses the
	 * community "private", any other type "public". A null variable gives a binding with only the
	 * OID, as a GET needs. Returns null when no answer arrives within 2 s.
	 */
	static PDU snmp(String ip, int type, String oid, Variable v) throws Exception {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		try {
			CommunityTarget t = new CommunityTarget(GenericAddress.parse("udp:" + ip + "/161"),
					new OctetString(type == PDU.SET ? "private" : "public"));
			t.setVersion(SnmpConstants.version1);
			t.setTimeout(2000);
			PDU pdu = new PDU();
			pdu.setType(type);
			pdu.add(v == null ? new VariableBinding(new OID(oid)) : new VariableBinding(new OID(oid), v));
			ResponseEvent e = snmp.send(pdu, t);
			return e.getResponse();
		} finally {
			snmp.close();
		}
	}

	static void set(String ip, String oid, Variable v) throws Exception {
		snmp(ip, PDU.SET, oid, v);
	}

	static int get(String ip, String oid) throws Exception {
		PDU r = snmp(ip, PDU.GET, oid, null);
		// -1 stands for no response or an error status, so an assertEquals against a port or state
		// fails instead of throwing.
		return r == null || r.getErrorStatus() != 0 ? -1 : r.get(0).getVariable().toInt();
	}

	/**
	 * The condition is checked before the deadline, so one already met passes at once; otherwise
	 * it polls every 100 ms and fails with the message once the time is up.
	 */
	static void waitFor(String what, Cond c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.met()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	interface Cond {
		boolean met() throws Exception;
	}

	/**
	 * Reads the dialog's private status table model through reflection and rethrows reflection
	 * errors unchecked, so it can be used inside expressions.
	 */
	static javax.swing.table.TableModel model() {
		try {
			return (javax.swing.table.TableModel) field(MSRGroupSetupDialog.class, "tableModelSelectedDeviceStatus").get(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static java.util.Vector<JetDevice> devices(String... ips) {
		java.util.Vector<JetDevice> v = new java.util.Vector<JetDevice>();
		for (String ip : ips)
			v.add(jt.jdm.get(ip).firstElement());
		return v;
	}

	/**
	 * String.valueOf turns a null cell into "null", so every comparison is between strings.
	 */
	static String cell(int row, int col) {
		return String.valueOf(model().getValueAt(row, col));
	}

	@Test
	public void checkApplySaveAndExportAGroupRing() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				d.setSelectedDevices(devices(IPS[0], IPS[1]));
				d.jFormattedTextFieldRingID.setText("7");
				d.jFormattedTextFieldRingName.setText("Hall7");
				d.jComboBoxRingRingPort1.setSelectedItem("5");
				d.jComboBoxRingRingPort2.setSelectedItem("6");
				d.jButtonCheck.doClick();
			}
		});
		// The check runs off the event thread; it counts as done once the Check button is enabled
		// again and both selected devices have a row.
		waitFor("check done", new Cond() {
			public boolean met() {
				return d.jButtonCheck.isEnabled() && model().getRowCount() == 2;
			}
		}, 10000);
		for (int i = 0; i < 2; i++) {
			assertEquals(IPS[i], cell(i, 0));
			// Column 5 is the overall status; the other columns are joined into the failure
			// message to show which part was not available.
			assertEquals(cell(i, 1) + cell(i, 2) + cell(i, 3) + cell(i, 4), "Available", cell(i, 5));
		}
		assertTrue(d.jButtonApply.isEnabled());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				d.jButtonApply.doClick();
			}
		});
		// The Save button becoming enabled marks the end of apply.
		waitFor("applied", new Cond() {
			public boolean met() {
				return d.jButtonSave.isEnabled();
			}
		}, 20000);
		for (int i = 0; i < 2; i++) {
			assertEquals("Success", cell(i, 6));
			// Column 10 of row 7 reads 1, and columns 5 and 6 hold the ports 5 and 6 chosen in the
			// combo boxes.
			assertEquals(1, get(IPS[i], MSR[i] + ".10.7"));
			assertEquals(5, get(IPS[i], MSR[i] + ".5.7"));
			assertEquals(6, get(IPS[i], MSR[i] + ".6.7"));
		}

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				d.jButtonSave.doClick();
			}
		});
		// The save is checked in the service log, waiting up to 10 s for each switch's write.
		for (int i = 0; i < 2; i++)
			assertTrue("saved " + IPS[i], TestNetwork.serviceLogged(SAVE[i] + " = 1", 10000));

		final File csv = File.createTempFile("msr", ".csv");
		// invokeLater again, because the click opens a file chooser that the test thread must find
		// and answer.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				d.jButtonExport.doClick();
			}
		});
		final JFileChooser chooser = chooser();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(csv);
				chooser.approveSelection();
			}
		});
		// Done when the file has content and the button is no longer pressed; reading earlier
		// could catch a half-written file.
		waitFor("exported", new Cond() {
			public boolean met() {
				return csv.length() > 0 && !d.jButtonExport.getModel().isPressed();
			}
		}, 5000);
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		// A header, then one line per device, so 3 lines; only the first device line is compared
		// in full.
		assertEquals("Device,Snmp,Ring ID,Ring port1,Ring port2,Status,Setup result", lines.get(0));
		assertEquals(IPS[0] + ",Available,Available,Enabled,Enabled,Available,Success", lines.get(1));
		assertEquals(3, lines.size());
	}

	@Test
	public void aJetNet4706WithARingAlreadyCannotTakeAnotherSoApplyStaysOff() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				d.setSelectedDevices(devices(IPS[0], TestNetwork.DEVICES[2]));
				d.jFormattedTextFieldRingID.setText("8");
				d.jFormattedTextFieldRingName.setText("Hall8");
				d.jButtonCheck.doClick();
			}
		});
		waitFor("check done", new Cond() {
			public boolean met() {
				return d.jButtonCheck.isEnabled() && model().getRowCount() == 2;
			}
		}, 10000);
		// Column 2 is the Ring ID column; DEVICES[2] reports it Unavailable, which makes its
		// overall status Unavailable and keeps Apply disabled although the first device is
		// Available.
		assertEquals("Available", cell(0, 5));
		assertEquals(TestNetwork.DEVICES[2], cell(1, 0));
		assertEquals("Unavailable", cell(1, 2));
		assertEquals("Unavailable", cell(1, 5));
		assertFalse(d.jButtonApply.isEnabled());
	}

	/**
	 * Searches each showing window other than the dialog, up to 100 times at 100 ms, for a
	 * JFileChooser inside it.
	 */
	static JFileChooser chooser() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w != d) {
					JFileChooser c = find(w);
					if (c != null)
						return c;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser");
	}

	/**
	 * Depth-first search of the component tree; returns the first JFileChooser found, or null.
	 */
	static JFileChooser find(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JFileChooser)
				return (JFileChooser) k;
			if (k instanceof java.awt.Container) {
				JFileChooser f = find((java.awt.Container) k);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
