/*
 * Drives the map's link jobs: auto and manual topology runs, links added by hand and deleted, and
 * the link statistics chart. Setup waits until the service has polled each switch's LLDP
 * neighbours. Links are found in either orientation through link(). Stored rows are counted by
 * reading the connection table directly. One test changes a switch's MSR ring over SNMP to expose
 * a spanning-tree block, and restores it in finally. Menu items and private fields are reached by
 * reflection. Clicks that open dialogs are queued with invokeLater, so the test thread can find
 * each window and work it.
 */
package com.solbeza.nms.map;

import static com.solbeza.nms.map.MapTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solbeza.nms.TestClient;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.map.chart.linechart.LineChartPanel;
import com.solbeza.nms.map.dialog.AutoTopologyDialog;
import com.solbeza.nms.map.dialog.AutoTopologyProgress;
import com.solbeza.nms.map.dialog.ManualAddConnectionDialog;
import com.solbeza.nms.map.dialog.ManualTopologyProgress;
import com.solbeza.nms.resource.NMSResource;

/**
 * The link jobs of the map: auto and manual topology from the stand-in's LLDP and spanning tree
 * (the switches form a ring, port 2 of each to port 1 of the next), links added by hand and
 * deleted, and the link statistics chart. The hand-made link, 10.213.47.12 port 7 to
 * 10.213.47.14 port 9, is deleted again.
 */
public class MapTopologyTest {
	static NMSMainFrame mf;
	static JetTopology jt;

	@BeforeClass
	public static void client() throws Exception {
		mf = TestClient.editMode();
		jt = mf.jTopology;
		// Every test here needs the switches and their LLDP data, so both are made ready once
		// before any test runs.
		TestClient.switchesOnMap(mf);
		// the service polls a new device's LLDP neighbours and spanning tree once it answers SNMP
		assertTrue("LLDP polled", await(new Condition() {
			public boolean met() {
				// Each of the five switches needs at least two LLDP peers, one on each side of the
				// ring, within 60 s.
				for (int i = 0; i < 5; i++) {
					java.util.Vector v = JetDbJetDevice.lldpTable.getPeerAddress(TestNetwork.DEVICES[i]);
					if (v == null || v.size() < 2)
						return false;
				}
				return true;
			}
		}, 60000));
	}

	/**
	 * Reads the private menu-item field of that name from the topology by reflection.
	 */
	static JMenuItem item(String name) throws Exception {
		Field f = JetTopology.class.getDeclaredField(name);
		f.setAccessible(true);
		return (JMenuItem) f.get(jt);
	}

	/**
	 * Queued with invokeLater because these items open modal dialogs that would block an
	 * invokeAndWait.
	 */
	static void click(final String name) throws Exception {
		later(new Runnable() {
			public void run() {
				try {
					item(name).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	static JetDevice device(String ip) {
		return jt.jdm.get(ip).firstElement();
	}

	/**
	 * A link may be stored with its two ends in either order, so the reversed lookup is tried when
	 * the first gives null.
	 */
	static JetConnection link(String ip1, int port1, String ip2, int port2) {
		JetConnection jc = jt.jcm.get(ip1, port1, ip2, port2);
		return jc != null ? jc : jt.jcm.get(ip2, port2, ip1, port1);
	}

	/**
	 * Reads the private port status of the link, which is compared with
	 * JetConnection.PortBlocking.
	 */
	static int portStatus(JetConnection jc) throws Exception {
		Field f = JetConnection.class.getDeclaredField("portStatus");
		f.setAccessible(true);
		return f.getInt(jc);
	}

	/** Runs the topology dialog's choice through its progress dialog to the end. */
	static void topology(final boolean manual, Class<? extends JDialog> progress) throws Exception {
		// The choice dialog picks auto or manual mode and confirms with OK; the progress dialog is
		// started, and its first text area is polled for "Done" for up to 30 s.
		click("jMenuItemAutoTopology");
		final AutoTopologyDialog choice = window(AutoTopologyDialog.class);
		edt(new Runnable() {
			public void run() {
				button(choice, NMSResource.getUIString(manual ? "manual_topology" : "auto_topology")).doClick();
				button(choice, NMSResource.getUIString("ok")).doClick();
			}
		});
		final JDialog d = window(progress);
		edt(new Runnable() {
			public void run() {
				button(d, NMSResource.getUIString("start")).doClick();
			}
		});
		final JTextArea log = find(d.getContentPane(), JTextArea.class);
		try {
			assertTrue(log.getText(), await(new Condition() {
				public boolean met() {
					return log.getText().contains("Done");
				}
			}, 30000));
		} finally {
			// Disposed in finally, so a failed wait does not leave a dialog open for the next
			// test.
			edt(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}

	static void assertRing() {
		// Device i's port 2 must link to port 1 of device i + 1, wrapping so that device 4 links
		// to device 0.
		for (int i = 0; i < 5; i++)
			assertNotNull("ring link " + i, link(TestNetwork.DEVICES[i], 2, TestNetwork.DEVICES[(i + 1) % 5], 1));
	}

	@Test
	public void autoTopologyDrawsTheLldpLinksAndTheRingBlock() throws Exception {
		topology(false, AutoTopologyProgress.class);
		assertRing();
		// MSR ring 1's manager (.11, lowest MAC) blocks its port 2
		assertEquals(JetConnection.PortBlocking, portStatus(link(TestNetwork.DEVICES[0], 2, TestNetwork.DEVICES[1], 1)));
	}

	/** Sets ring 1's row status on 10.213.47.13 (JetNet4706) over SNMP, as a switch's own setup would. */
	static void ring1On13(int rowStatus) throws Exception {
		org.snmp4j.Snmp snmp = new org.snmp4j.Snmp(new org.snmp4j.transport.DefaultUdpTransportMapping());
		// listen() is needed to receive the agent's answer to the synchronous send below.
		snmp.listen();
		try {
			org.snmp4j.CommunityTarget t = new org.snmp4j.CommunityTarget(
					org.snmp4j.smi.GenericAddress.parse("udp:" + TestNetwork.DEVICES[2] + "/161"),
					new org.snmp4j.smi.OctetString("private"));
			org.snmp4j.PDU pdu = new org.snmp4j.PDU();
			pdu.setType(org.snmp4j.PDU.SET);
			pdu.add(new org.snmp4j.smi.VariableBinding(new org.snmp4j.smi.OID("1.3.6.1.4.1.24062.2.2.3.4.4.1.1.10.1"),
					new org.snmp4j.smi.Integer32(rowStatus)));
			// An error status of 0 means the agent accepted the set.
			assertEquals(0, snmp.send(pdu, t).getResponse().getErrorStatus());
		} finally {
			snmp.close();
		}
	}

	static void refreshed(final boolean blocking) throws Exception {
		// Asks the service to refresh the device, then waits up to 15 s until its blocking ports
		// are present (blocking true) or gone (blocking false).
		NMSMainFrame.client.refreshDevice(TestNetwork.DEVICES[3]);
		assertTrue(await(new Condition() {
			public boolean met() {
				return (NMSMainFrame.jdbJetDevice.getStpBlockingPorts(TestNetwork.DEVICES[3]) != null) == blocking;
			}
		}, 15000));
	}

	@Test
	public void manualTopologyMarksTheSpanningTreeBlockingPort() throws Exception {
		// The switches' spanning tree blocks .14's port 1 (towards .13, equal cost from the root
		// .11 both ways round). That port is a ring port of MSR ring 1, so it counts only while
		// the ring is open: ring 1 is taken off .13 for this test.
		if (link(TestNetwork.DEVICES[2], 2, TestNetwork.DEVICES[3], 1) == null)
			topology(false, AutoTopologyProgress.class);
		ring1On13(2);
		try {
			refreshed(true);
			topology(true, ManualTopologyProgress.class);
			assertRing();
			assertEquals(JetConnection.PortBlocking, portStatus(link(TestNetwork.DEVICES[2], 2, TestNetwork.DEVICES[3], 1)));
		} finally {
			// Restores the ring, then refreshes device 0 as well, and waits until device 3 reports
			// no blocking port, so later tests see the ring as before.
			ring1On13(1);
			NMSMainFrame.client.refreshDevice(TestNetwork.DEVICES[0]);
			refreshed(false);
		}
	}

	/**
	 * Counts table rows for the link in either orientation: columns 4 and 8 are compared with
	 * device indexes, columns 6 and 10 with ports, so the rows (i1, 7, i2, 9) and (i2, 9, i1, 7)
	 * both count.
	 */
	static int connRows(String ip1, int port1, String ip2, int port2) throws Exception {
		ResultSet rs = JetDbJetDevice.jetviewConnTable.getAllRowFromJetViewConnTb();
		int n = 0;
		int i1 = device(ip1).getDeviceIndex(), i2 = device(ip2).getDeviceIndex();
		while (rs.next())
			if ((rs.getInt(4) == i1 && rs.getInt(6) == port1 && rs.getInt(8) == i2 && rs.getInt(10) == port2)
					|| (rs.getInt(4) == i2 && rs.getInt(6) == port2 && rs.getInt(8) == i1 && rs.getInt(10) == port1))
				n++;
		rs.close();
		return n;
	}

	/**
	 * Selects devices 1 and 3 by filling the selection vector directly, then gives port 7 to the
	 * dialog's first text field and port 9 to the other text fields beside it before pressing OK.
	 */
	static void addLinkByHand() throws Exception {
		edt(new Runnable() {
			public void run() {
				jt.selectedDevice = null;
				jt.selectedVector.clear();
				jt.selectedVector.add(device(TestNetwork.DEVICES[1]));
				jt.selectedVector.add(device(TestNetwork.DEVICES[3]));
			}
		});
		click("jMenuItemManualAddConn");
		final ManualAddConnectionDialog d = window(ManualAddConnectionDialog.class);
		edt(new Runnable() {
			public void run() {
				JTextField first = find(d.getContentPane(), JTextField.class);
				first.setText("7");
				for (Component c : first.getParent().getComponents())
					if (c instanceof JTextField && c != first)
						((JTextField) c).setText("9");
				button(d, NMSResource.getUIString("ok")).doClick();
			}
		});
	}

	@Test
	public void aLinkAddedByHandIsDrawnAndStored() throws Exception {
		addLinkByHand();
		try {
			assertNotNull(link(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9));
			assertEquals(1, connRows(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9));
			// the same link again is refused: no second line, no second row
			addLinkByHand();
			assertEquals(1, connRows(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9));
		} finally {
			// The hand-made link is removed from the map and the table even after a failure, so
			// later adds start clean.
			JetConnection jc = link(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9);
			if (jc != null) {
				jt.jcm.remove(jc);
				JetDbJetDevice.jetviewConnTable.deleteRow(jc.getPoint1Address(), jc.getPoint1ifIndex(),
						jc.getPoint2Address(), jc.getPoint2ifIndex());
			}
		}
	}

	/** Press (and with clicks 2, double-click) on the middle of the link, through the map's listeners. */
	static void pressLink(final JetConnection jc, final int clicks) throws Exception {
		edt(new Runnable() {
			public void run() {
				// the first point of the link that no device covers
				JetDevice a = device(jc.getPoint1Address().trim()), b = device(jc.getPoint2Address().trim());
				// Walks the centre-to-centre line in steps of 0.05 and stops at the first point
				// where no device lies and the link itself is hit; if no point qualifies, the last
				// point tried is used.
				double x = 0, y = 0;
				for (double t = 0.05; t < 1; t += 0.05) {
					x = a.getCenterX() + t * (b.getCenterX() - a.getCenterX());
					y = a.getCenterY() + t * (b.getCenterY() - a.getCenterY());
					java.awt.Point p = new java.awt.Point((int) x, (int) y);
					if (jt.jdm.contains(p) == null && jt.jcm.contains(p) == jc)
						break;
				}
				// Press, release and click are dispatched in that order with the same click count,
				// as a real click would produce.
				jt.dispatchEvent(mouse(jt, MouseEvent.MOUSE_PRESSED, x, y, clicks));
				jt.dispatchEvent(mouse(jt, MouseEvent.MOUSE_RELEASED, x, y, clicks));
				jt.dispatchEvent(mouse(jt, MouseEvent.MOUSE_CLICKED, x, y, clicks));
			}
		});
	}

	@Test
	public void deleteLineRemovesTheSelectedLinkFromMapAndDatabase() throws Exception {
		addLinkByHand();
		JetConnection jc = link(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9);
		assertNotNull(jc);
		pressLink(jc, 1);
		// A single press on the link must make it the selected connection.
		assertSame(jc, jt.selectedConnection);
		click("jMenuItemLineDelete");
		// An empty task queued behind the delete click, so when invokeAndWait returns the click
		// has already run.
		edt(new Runnable() {
			public void run() {
			}
		});
		assertNull(link(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9));
		assertEquals(0, connRows(TestNetwork.DEVICES[1], 7, TestNetwork.DEVICES[3], 9));
	}

	@Test
	public void doubleClickOnALinkOpensItsStatisticsChart() throws Exception {
		if (link(TestNetwork.DEVICES[0], 2, TestNetwork.DEVICES[1], 1) == null)
			topology(false, AutoTopologyProgress.class);
		final JetConnection jc = link(TestNetwork.DEVICES[0], 2, TestNetwork.DEVICES[1], 1);
		// a rate needs two polls of the counters: the device is refreshed until the service has two
		assertTrue("counters polled", await(new Condition() {
			public boolean met() throws Exception {
				if (NMSMainFrame.jdbJetDevice.getPortStatistics(jc.getPoint1Address().trim(), jc.getPoint1Port(), null).size() > 1)
					return true;
				NMSMainFrame.client.refreshDevice(jc.getPoint1Address().trim());
				Thread.sleep(1000);
				return false;
			}
		}, 20000));
		pressLink(jc, 2);
		// The chart is looked for in the selected tab of the frame's first tabbed pane, inside
		// that tab's scroll pane.
		final JTabbedPane tabs = find(mf.getContentPane(), JTabbedPane.class);
		ConnStatisticPanel panel = edt(new java.util.concurrent.Callable<ConnStatisticPanel>() {
			public ConnStatisticPanel call() {
				Component c = tabs.getSelectedComponent();
				return (c instanceof JScrollPane) ? find((JScrollPane) c, ConnStatisticPanel.class) : null;
			}
		});
		assertNotNull("chart tab", panel);
		// The opened chart tab must sit at the index the link records as its tab id.
		assertEquals(jc.getTabId(), tabs.getSelectedIndex());
		// the first refresh, 3 s on, draws the interface counters the service polled
		final LineChartPanel chart = find(panel, LineChartPanel.class);
		// The chart title is the link's first address with its port in brackets.
		assertEquals(jc.getPoint1Address() + "(" + jc.getPoint1Port() + ")", field(chart, "titleText"));
		assertTrue("samples drawn", await(new Condition() {
			public boolean met() throws Exception {
				// At least one sample must be drawn in the first legend within 8 s.
				java.util.List<?> legends = (java.util.List<?>) field(chart, "legends");
				return !((java.util.Map<?, ?>) field(legends.get(0), "samples")).isEmpty();
			}
		}, 8000));
	}

	static Object field(Object o, String name) throws Exception {
		// Only fields declared on the object's own runtime class are found; an inherited field
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
