/*
 * Drives device jobs on the map of one client frame in edit mode. It reaches the topology's
 * private menu items by reflection and feeds the map mouse events built at its current zoom. Each
 * step runs on the event thread through invokeAndWait, or through invokeLater where a modal dialog
 * opens. The test thread then polls the map, the frame and the device table until the expected
 * state shows. All tests share one frame and topology set up once, so edit mode, the device name
 * and the deleted device are put back afterwards.
 */
package com.solbeza.nms.map;

import static com.solbeza.nms.map.MapTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solbeza.nms.TestClient;
import com.solbeza.nms.NMSMainFrame;
import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.map.dialog.JetSystemNameChangeFrame;
import com.solbeza.nms.map.handle.JetDeviceInfo;

/**
 * The device jobs of the map, driven through the topology's own menu items and mouse handlers in
 * the client frame. Devices used: 10.213.47.14 is moved and renamed (the name is put back), 10.213.47.15
 * is deleted and fast-scanned back.
 */
public class MapDeviceTest {
	static NMSMainFrame mf;
	static JetTopology jt;

	@BeforeClass
	public static void client() throws Exception {
		mf = TestClient.editMode();
		jt = mf.jTopology;
		// Runs before any test, so that device() can find each switch on the map.
		TestClient.switchesOnMap(mf);
	}

	/**
	 * Reads the private menu-item field of that name from the shared topology; a wrong name throws
	 * NoSuchFieldException.
	 */
	static JMenuItem item(String name) throws Exception {
		Field f = JetTopology.class.getDeclaredField(name);
		f.setAccessible(true);
		return (JMenuItem) f.get(jt);
	}

	static JetDevice device(String ip) {
		// Takes the first map device of the address; once the address is off the map, get gives
		// null (the delete test waits for that), and this call then throws a NullPointerException.
		return jt.jdm.get(ip).firstElement();
	}

	static void select(final JetDevice jd) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Cleared first, so selectADevice starts from no selected device whatever an
				// earlier test left selected.
				jt.selectedDevice = null;
				jt.selectADevice(jd);
			}
		});
	}

	static void drag(final JetDevice jd, final int dx, final int dy) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Presses at the device centre, drags halfway and releases at the full offset, all
				// in map coordinates that mouse() scales by the zoom; with dx 300 and dy 150 the
				// middle point is 150 and 75 on.
				double x = jd.getCenterX(), y = jd.getCenterY();
				jt.mousePressed(mouse(jt, MouseEvent.MOUSE_PRESSED, x, y, 1));
				jt.mouseDragged(mouse(jt, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2, 0));
				jt.mouseReleased(mouse(jt, MouseEvent.MOUSE_RELEASED, x + dx, y + dy, 1));
			}
		});
	}

	@Test
	public void aDraggedDeviceKeepsItsPlaceOnTheMapAndInTheDatabase() throws Exception {
		final JetDevice jd = device(TestNetwork.DEVICES[3]);
		// The target is worked out before the drag moves jd: from 40, 60 a drag of 300, 150 must
		// end at 340, 210.
		final int x = jd.x + 300, y = jd.y + 150;
		drag(jd, 300, 150);
		assertEquals(x, jd.x);
		assertEquals(y, jd.y);
		// The table row is written after the drag, so it is polled for up to 5 s rather than read
		// once.
		assertTrue("stored", await(new Condition() {
			public boolean met() {
				JetDeviceInfo row = NMSMainFrame.jdbJetDevice.getRowFromJetViewDeviceTb(jd.getDeviceIndex());
				return row.x == x && row.y == y;
			}
		}, 5000));
	}

	@Test
	public void viewModeKeepsDevicesInPlaceAndTheEditItemsOff() throws Exception {
		final JetDevice jd = device(TestNetwork.DEVICES[3]);
		try {
			edt(new Runnable() {
				public void run() {
					// View mode is set on the event thread; finally turns edit mode back on even
					// when an assertion fails, because the other tests share this frame.
					mf.beEditMode(false);
				}
			});
			int x = jd.x, y = jd.y;
			// The same kind of drag that moves a device in edit mode must leave it where it was.
			drag(jd, 200, 100);
			assertEquals(x, jd.x);
			assertEquals(y, jd.y);
			for (String name : new String[] {"jMenuItemDelete", "jMenuItemLineDelete", "jMenuItemChangeDeviceName",
					"jMenuItemManualAddConn", "jMenuItemMSRGroupSetup"})
				assertFalse(name, item(name).isEnabled());
		} finally {
			edt(new Runnable() {
				public void run() {
					mf.beEditMode(true);
				}
			});
		}
		assertTrue(item("jMenuItemDelete").isEnabled());
	}

	@Test
	public void zoomSelectAllAndLineUp() throws Exception {
		// ctrl + wheel down zooms out one step, through the toolbar's zoom spinner
		final double before = jt.zoomFactor;
		edt(new Runnable() {
			public void run() {
				// Wheel rotation 1 with the Ctrl mask at point 10, 10 is sent through
				// dispatchEvent, so the map's own wheel listeners handle it.
				jt.dispatchEvent(new MouseWheelEvent(jt, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
			}
		});
		assertTrue("zoomed out", await(new Condition() {
			public boolean met() {
				// From a zoom of 1.0, one step out must land within 0.01 of 0.9.
				return Math.abs(jt.zoomFactor - (before - 0.1)) < 0.01;
			}
		}, 3000));
		// A zoom level of 50 must become a zoom factor of 0.5.
		mf.setSpannerZoomLevel(50);
		assertTrue(await(new Condition() {
			public boolean met() {
				return Math.abs(jt.zoomFactor - 0.5) < 0.001;
			}
		}, 3000));

		edt(new Runnable() {
			public void run() {
				try {
					item("jMenuItemSelectAll").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Select All must select every device on the map, so the two counts match.
		assertEquals(jt.jdm.getAllDeviceVector().size(), jt.getSelectedVector().size());

		edt(new Runnable() {
			public void run() {
				try {
					item("jMenuItemLineUpAll").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		JetDevice first = jt.jdm.getAllDeviceVector().firstElement();
		// Line-up centres the first device in a cell 150 wide and 100 high whose top is at 100: a
		// 40 by 30 device goes to x 55, y 135.
		assertEquals((150 - first.getWidth()) / 2, first.x);
		assertEquals(100 + (100 - first.getHeight()) / 2, first.y);
		// No two distinct devices may overlap, and each device's new x must already be in the
		// device table.
		for (JetDevice a : jt.jdm.getAllDeviceVector()) {
			for (JetDevice b : jt.jdm.getAllDeviceVector())
				assertTrue(a == b || !a.getBounds2D().intersects(b.getBounds2D()));
			assertEquals(a.x, NMSMainFrame.jdbJetDevice.getRowFromJetViewDeviceTb(a.getDeviceIndex()).x);
		}
	}

	@Test
	public void changeDeviceNameStoresTheNewName() throws Exception {
		final JetDevice jd = device(TestNetwork.DEVICES[3]);
		// The old name is trimmed, with null taken as empty, so that finally can write it back.
		final String old = jd.getDeviceName() == null ? "" : jd.getDeviceName().trim();
		try {
			rename(jd, "Hall 3 core");
			assertEquals("Hall 3 core", jd.getDeviceName());
			assertEquals("Hall 3 core", NMSMainFrame.jdbJetDevice.getRowFromJetViewDeviceTb(jd.getDeviceIndex()).device_name.trim());
			// The map must be enabled again once the rename dialog has closed.
			assertTrue(jt.isEnabled());
		} finally {
			rename(jd, old);
		}
	}

	static void rename(JetDevice jd, final String name) throws Exception {
		select(jd);
		// Uses invokeLater because the click opens a modal dialog, which would hold an
		// invokeAndWait until the dialog closed.
		later(new Runnable() {
			public void run() {
				try {
					item("jMenuItemChangeDeviceName").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		final JetSystemNameChangeFrame f = window(JetSystemNameChangeFrame.class);
		// The map stays disabled while the dialog is open.
		assertFalse(jt.isEnabled());
		edt(new Runnable() {
			public void run() {
				find(f, JTextField.class).setText(name);
				button(f, com.solbeza.nms.resource.NMSResource.getUIString("ok")).doClick();
			}
		});
	}

	static String selectedIp() {
		// Fails unless exactly one device is selected, then returns that device's trimmed address.
		assertEquals(1, jt.getSelectedVector().size());
		return ((JetDevice) jt.getSelectedVector().get(0)).getIPAddress().trim();
	}

	@Test
	public void findNextAndPreviousSelectTheDeviceOnTheMap() throws Exception {
		later(new Runnable() {
			public void run() {
				mf.doFindDevice();
			}
		});
		final JetDeviceFindFrame f = window(JetDeviceFindFrame.class);
		assertFalse(mf.isEnabled());
		// The same prefix is typed before each button, so find, find next and find previous must
		// each leave one matching device selected.
		String[] steps = {"find", "find_next", "find_previous"};
		String[] found = new String[3];
		for (int i = 0; i < steps.length; i++) {
			final String step = steps[i];
			edt(new Runnable() {
				public void run() {
					find(f, JTextField.class).setText("10.213.47.1");
					button(f, com.solbeza.nms.resource.NMSResource.getUIString(step)).doClick();
				}
			});
			found[i] = selectedIp();
			assertTrue(step + " " + found[i], found[i].startsWith("10.213.47.1"));
		}
		// Find next must move to another match, and find previous must return to the first one.
		assertFalse(found[1].equals(found[0]));
		assertEquals(found[0], found[2]);
		edt(new Runnable() {
			public void run() {
				button(f, com.solbeza.nms.resource.NMSResource.getUIString("close")).doClick();
			}
		});
		assertTrue(mf.isEnabled());
	}

	@Test
	public void refreshReloadsTheDeviceFromTheService() throws Exception {
		final JetDevice jd = device(TestNetwork.DEVICES[1]);
		final String model = jd.deviceInfo.sys_name;
		assertNotNull(model);
		// A marker value that the refresh must overwrite within 8 s; the real name was asserted
		// non-null just before.
		jd.deviceInfo.sys_name = "stale";
		select(jd);
		edt(new Runnable() {
			public void run() {
				try {
					item("jMenuItemRefresh").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(await(new Condition() {
			public boolean met() {
				return !"stale".equals(jd.deviceInfo.sys_name);
			}
		}, 8000));
	}

	@Test
	public void deleteRemovesTheDeviceFromMapAndDatabase() throws Exception {
		final String ip = TestNetwork.DEVICES[4];
		final JetDevice jd = device(ip);
		select(jd);
		edt(new Runnable() {
			public void run() {
				try {
					item("jMenuItemDelete").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(await(new Condition() {
			public boolean met() {
				return jt.jdm.get(ip) == null;
			}
		}, 5000));
		assertTrue("row gone", await(new Condition() {
			public boolean met() {
				return NMSMainFrame.jdbJetDevice.getRowFromJetViewDeviceTb(jd.getDeviceIndex()) == null;
			}
		}, 5000));
		// No link may remain under the deleted device's index.
		assertNull(jt.jcm.get(jd.getDeviceIndex()));
		// put back by a fast scan once the service's remover has run its second time, 3 s on
		Thread.sleep(3500);
		// Puts the deleted device back on the map for the tests that follow.
		TestClient.switchesOnMap(mf);
	}
}
