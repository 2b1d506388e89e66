package com.solbeza.nms.map.handle;

import com.solbeza.nms.map.JetDevice;
import com.solbeza.nms.map.JetTopology;
import com.solbeza.nms.map.event.DeviceAddEvent;
import com.solbeza.nms.map.event.DeviceChangeAddressEvent;
import com.solbeza.nms.map.event.DeviceMoveEvent;
import com.solbeza.nms.map.event.DeviceRemoveEvent;
import com.solbeza.nms.map.event.RemoteDeviceMoveEvent;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;

/**
 * Store of the devices on the map, keyed by IP address. Several devices may share one IP, so each
 * key holds a Vector. Observers (the topology and the device tree) get a DeviceAddEvent,
 * DeviceRemoveEvent, DeviceMoveEvent, RemoteDeviceMoveEvent or DeviceChangeAddressEvent for every
 * change.
 */
public class JetDeviceManager extends Observable {

    // Insertion order, so devices are painted and lined up in the order they were added.
    private LinkedHashMap<String, Vector<JetDevice>> deviceMap = new LinkedHashMap<String, Vector<JetDevice>>();

    private static String key(String ip) {
        return (ip == null) ? "" : ip.trim();
    }

    public void add(String ip, JetDevice jd) {
        synchronized (deviceMap) {
            Vector<JetDevice> v = deviceMap.get(key(ip));
            if (v == null) {
                v = new Vector<JetDevice>();
                deviceMap.put(key(ip), v);
            }
            v.add(jd);
        }
        fire(new DeviceAddEvent(jd));
    }

    /**
     * @return the device with this database index, or null
     */
    public JetDevice get(int index) {
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values()) {
                for (JetDevice jd : v) {
                    if (jd.getDeviceIndex() == index)
                        return jd;
                }
            }
        }
        return null;
    }

    /**
     * @return a copy of the devices with this IP, or null when there is none
     */
    public Vector<JetDevice> get(String ip) {
        synchronized (deviceMap) {
            Vector<JetDevice> v = deviceMap.get(key(ip));
            if (v == null || v.isEmpty())
                return null;
            return new Vector<JetDevice>(v);
        }
    }

    /**
     * @param p a point in map coordinates
     * @return the topmost (last painted) device containing p, or null
     */
    public JetDevice contains(Point p) {
        JetDevice found = null;
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values()) {
                for (JetDevice jd : v) {
                    if (jd.contains(p.x, p.y))
                        found = jd;
                }
            }
        }
        return found;
    }

    /**
     * @return the first device whose area intersects r, or null
     */
    public JetDevice intersects(Rectangle r) {
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values()) {
                for (JetDevice jd : v) {
                    if (jd.intersects(r))
                        return jd;
                }
            }
        }
        return null;
    }

    /**
     * @return the devices lying wholly inside r
     */
    public Vector<JetDevice> insides(Rectangle r) {
        Vector<JetDevice> in = new Vector<JetDevice>();
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values()) {
                for (JetDevice jd : v) {
                    if (r.contains(jd.getBounds2D()))
                        in.add(jd);
                }
            }
        }
        return in;
    }

    /**
     * Local move: observers store the location and pass it on to the service.
     */
    public void move(int index, int x, int y) {
        JetDevice jd = get(index);
        if (jd == null)
            return;
        jd.setLocation(x, y);
        jd.updateConnection();
        fire(new DeviceMoveEvent(jd));
    }

    /**
     * Local move from a layout run outside the event thread; the device is kept inside jt's map.
     */
    public void move(JetTopology jt, int index, int x, int y) {
        JetDevice jd = get(index);
        if (jd == null)
            return;
        jd.setLocation(x, y);
        jt.isDeviceInMap(jd);
        jd.updateConnection();
        fire(new DeviceMoveEvent(jd));
    }

    /**
     * Move known from the database or another client: observers only store it.
     */
    public void remoteMove(int index, int x, int y) {
        JetDevice jd = get(index);
        if (jd == null)
            return;
        jd.setLocation(x, y);
        jd.updateConnection();
        fire(new RemoteDeviceMoveEvent(jd));
    }

    /**
     * Files jd under its new IP, as after a change of address, and tells observers.
     */
    public void changeAddress(JetDevice jd, String ip) {
        synchronized (deviceMap) {
            Vector<JetDevice> v = deviceMap.get(key(jd.getIPAddress()));
            if (v != null) {
                v.remove(jd);
                if (v.isEmpty())
                    deviceMap.remove(key(jd.getIPAddress()));
            }
            jd.setIPAddress(ip);
            v = deviceMap.get(key(ip));
            if (v == null) {
                v = new Vector<JetDevice>();
                deviceMap.put(key(ip), v);
            }
            v.add(jd);
        }
        fire(new DeviceChangeAddressEvent(jd));
    }

    public void removeByIndex(int index) {
        boolean removed = false;
        synchronized (deviceMap) {
            Iterator<Vector<JetDevice>> it = deviceMap.values().iterator();
            while (it.hasNext() && !removed) {
                Vector<JetDevice> v = it.next();
                for (JetDevice jd : v) {
                    if (jd.getDeviceIndex() == index) {
                        v.remove(jd);
                        removed = true;
                        break;
                    }
                }
                if (v.isEmpty())
                    it.remove();
            }
        }
        if (removed)
            fire(new DeviceRemoveEvent(index));
    }

    public void removeAll() {
        Vector<Integer> ids = getAllDeviceIdVector();
        synchronized (deviceMap) {
            deviceMap.clear();
        }
        for (Integer id : ids)
            fire(new DeviceRemoveEvent(id));
    }

    /**
     * The live map, IP to devices; callers only read it.
     */
    public Map<String, Vector<JetDevice>> getDeviceMap() {
        return deviceMap;
    }

    /**
     * @return a copy of the IP keys
     */
    public Set<String> getAllIpSet() {
        synchronized (deviceMap) {
            return new LinkedHashSet<String>(deviceMap.keySet());
        }
    }

    public Vector<Integer> getAllDeviceIdVector() {
        Vector<Integer> ids = new Vector<Integer>();
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values()) {
                for (JetDevice jd : v)
                    ids.add(jd.getDeviceIndex());
            }
        }
        return ids;
    }

    public Vector<JetDevice> getAllDeviceVector() {
        Vector<JetDevice> all = new Vector<JetDevice>();
        synchronized (deviceMap) {
            for (Vector<JetDevice> v : deviceMap.values())
                all.addAll(v);
        }
        return all;
    }

    private void fire(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
