/*
 * Helpers shared by the map tests. They run code on the Swing event thread and wait for it, or
 * queue it when a modal dialog will open. They poll for a shown window of a given type, search
 * component trees depth-first for a type or a button label, and build left-button mouse events at
 * map points. They also poll a condition every 100 ms until it holds or a deadline passes.
 */
package com.solbeza.nms.map;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Event-thread and window helpers of the map tests. */
final class MapTestSupport {
	private MapTestSupport() {}

	static void edt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Carries the Callable's result out through an AtomicReference; a checked exception is wrapped
	 * in a RuntimeException, which invokeAndWait then throws as the cause of an
	 * InvocationTargetException.
	 */
	static <T> T edt(final Callable<T> c) throws Exception {
		final AtomicReference<T> v = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					v.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return v.get();
	}

	/** Runs r later on the event thread, for calls that open a modal dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), for a showing window of the type; if none
	 * shows, throws AssertionError.
	 */
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static boolean showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return true;
		return false;
	}

	/**
	 * Returns the first match in depth-first component order, or null when nothing in the tree
	 * matches.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Matches the exact button text, so callers pass the localised label.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Mouse event of the given id at map point (x, y) on the topology at its zoom. */
	static MouseEvent mouse(JetTopology jt, int id, double x, double y, int clicks) {
		// Map points are multiplied by the zoom and rounded to screen pixels: at zoom 0.5 the
		// point 301 becomes 150.5, which rounds to 151.
		return new MouseEvent(jt, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
				(int) Math.round(x * jt.zoomFactor), (int) Math.round(y * jt.zoomFactor), clicks, false, MouseEvent.BUTTON1);
	}

	interface Condition {
		boolean met() throws Exception;
	}

	/**
	 * The condition is checked before the clock, so it is always tried at least once, even with
	 * millis 0; true returns at once, and false only comes after the deadline has passed.
	 */
	static boolean await(Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.met()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(100);
		}
		return true;
	}
}
