package com.solbeza.nms.map.handle;

import com.solbeza.nms.map.JetConnection;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * Both maps are static, so every instance shares the same connections. Observers are told after
 * add, remove and status changes, but removeAll notifies nobody.
 */
public class JetConnectionManager extends Observable {
    // Store all connections, keyed by link end points.
    private static HashMap<Key4Link, JetConnection> connectionMap = new HashMap<Key4Link, JetConnection>();
    private static HashMap<Key4Trunk, Vector> trunkMap = new HashMap<Key4Trunk, Vector>();

    public boolean add(String ip1, int port1, String ip2, int port2, JetConnection jc) {
        // A link is stored under one direction only, but both are checked, so A:1-B:2 and B:2-A:1
        // count as the same link.
        Key4Link key1 = new Key4Link(ip1, port1, ip2, port2);
        Key4Link key2 = new Key4Link(ip2, port2, ip1, port1);
        if (connectionMap.containsKey(key1) || connectionMap.containsKey(key2)) {
            // A duplicate is rejected without changing anything or notifying observers.
            return false;
        }
        connectionMap.put(key1, jc);
        // Links between the same two addresses share one trunk entry so they can be spread apart
        // when drawn.
        Key4Trunk keyT1 = new Key4Trunk(ip1, ip2);
        if (trunkMap.containsKey(keyT1)) {
            Vector trunkLinks = trunkMap.get(keyT1);
            trunkLinks.add(key1);
            // If for even number links, all links must add small offset away from connection center line.
            Iterator it = trunkLinks.iterator();
            // Every link in the trunk is given a new offset on each add. An odd count yields 0,
            // +20, -20, +40 and so on; an even count yields +20, -20, +40, -40, so nothing sits on
            // the center line.
            double offset = 0;
            if (trunkLinks.size() % 2 == 0) {
                offset = 20; // 20 pixel in view scale.
            }
            while (it.hasNext()) {
                Key4Link found = (Key4Link) it.next();
                JetConnection conn = connectionMap.get(found);
                System.out.println("Found trunk link!! offset = " + offset);
                conn.setCenterOffset(offset);
                if (offset == 0) {
                    offset += 20; // 20 pixel in view scale.
                } else if (offset > 0) {
                    offset = -offset; // Change the offset sign
                } else { // offset < 0
                    offset = Math.abs(offset) + 20;
                }
            }
        } else {
            // The first link between two addresses keeps whatever center offset it already had.
            Vector trunkLinks = new Vector();
            trunkLinks.add(key1);
            trunkMap.put(keyT1, trunkLinks);
        }
        this.setChanged();
        this.notifyObservers();
        return true;
    }

    public void remove(JetConnection jc){
        System.out.println("remove connection:" + jc);
        // Removing under both orientations covers whichever order the link was added in.
        connectionMap.remove( new Key4Link(
                jc.getPoint1Address(), jc.getPoint1Port(),
                    jc.getPoint2Address(), jc.getPoint2Port()) );
        connectionMap.remove( new Key4Link(
                jc.getPoint2Address(), jc.getPoint2Port(), 
                    jc.getPoint1Address(), jc.getPoint1Port()) );

        // The link is dropped from its trunk under both address orders; an emptied trunk is removed.
        Key4Link linkKey1 = new Key4Link(jc.getPoint1Address(), jc.getPoint1Port(),
                jc.getPoint2Address(), jc.getPoint2Port());
        Key4Link linkKey2 = new Key4Link(jc.getPoint2Address(), jc.getPoint2Port(),
                jc.getPoint1Address(), jc.getPoint1Port());
        Key4Trunk[] trunkKeys = { new Key4Trunk(jc.getPoint1Address(), jc.getPoint2Address()),
                new Key4Trunk(jc.getPoint2Address(), jc.getPoint1Address()) };
        for (Key4Trunk trunkKey : trunkKeys) {
            Vector trunkLinks = trunkMap.get(trunkKey);
            if (trunkLinks != null) {
                trunkLinks.remove(linkKey1);
                trunkLinks.remove(linkKey2);
                if (trunkLinks.isEmpty()) {
                    trunkMap.remove(trunkKey);
                }
            }
        }
        this.setChanged();
        this.notifyObservers();                
    }

    /**
     * Observers are not notified of the clear.
     */
    public void removeAll(){
        connectionMap.clear();        
        trunkMap.clear();
    }
    
    public JetConnection get(String ip1, int port1, String ip2, int port2) {
        // Addresses are trimmed here but not in add(), so only keys stored without surrounding
        // spaces match. A null address throws NullPointerException.
        Key4Link key = new Key4Link(ip1.trim(), port1, ip2.trim(), port2);
        JetConnection found = connectionMap.get(key);
        if (found == null) {
            found = connectionMap.get(new Key4Link(ip2.trim(), port2, ip1.trim(), port1));
        }
        return found;
    }

    public synchronized void paintAllConnection(Graphics2D g2) {

        // Iterate over connections and paint onto the map.
        Iterator<?> it = connectionMap.values().iterator();
        while (it.hasNext() ) {
            JetConnection jc = (JetConnection) it.next();
            jc.paintComponent(g2);
        }
    }

    /**
     * Check is there any JetConnection contain given point. If there is JetConnection contain the point. Return that JetConnection.
     * If not, return null.
     * @param p2d the point to test
     * @return the connection containing the point, or null
     */
    public JetConnection contains(Point2D p2d) {
        // Returns the first hit in HashMap order, which is unspecified when several connections
        // contain the point.
        Iterator<?> it = connectionMap.values().iterator();
        JetConnection jc;
        while (it.hasNext() ) {
            jc = (JetConnection) it.next();
            if ( jc.contains(p2d) )
                return jc;
        }
        return null;
    }

    /**
     * Get the connection contain the ip and port as one end.
     * 
     * @param ip the device ip
     * @param port the device's port
     * @return the connection which contain the tuple. 
     *  Return null if no connection has the tuple.
     */
    private JetConnection get(String ip, int port) {

        // Returns the first connection with this end point; the order is unspecified if several
        // match.
        Iterator<?> it = connectionMap.values().iterator();
        JetConnection jc;
        while (it.hasNext() ) {
            jc = (JetConnection) it.next();
            if ( jc.hasTuple(ip, port) )
                return jc;
        }
        return null;
    }
    /**
     * Get the JetConnection contain this 'index' and this 'port'
     * @param index the device index
     * @param port the device's port
     * @return the matching connection, or null
     */
    public JetConnection get(int index, int port) {
        Iterator<?> it = connectionMap.values().iterator();
        JetConnection jc;
        while (it.hasNext() ) {
            jc = (JetConnection) it.next();
            if ( jc.hasTuple(index, port))
                return jc;
        }
        return null;
    }
    
    // If there is any link attached to this device return it(them).
    // If there is no attached links, return null.
    public Vector get(int deviceIndex) {
        // Returns null, not an empty Vector, when the device has no links.
        Vector v = new Vector();
        Iterator<?> it = connectionMap.values().iterator();
        JetConnection jc;
        while (it.hasNext() ) {
            jc = (JetConnection) it.next();
            if ( jc.hasDevice(deviceIndex) ) {
                v.add(jc);
            }
        }
        if (v.size() > 0)
            return v;

        return null;
    }
    
    /**
     * @return all connections in this topology.
     */
    public Vector getAll() {
        // A new Vector is built on each call, so changing it does not affect the stored
        // connections.
        Vector all = new Vector();
        Iterator<?> it = connectionMap.values().iterator();
        JetConnection jc;
        while (it.hasNext() ) {
            jc = (JetConnection) it.next();
            all.add(jc);
        }
        return all;
    }    
    /**
     * Set the connection's (device ip, port) status
     * 
     * @param ip the device ip
     * @param port the device's port
     * @param status the link status
     */    
    public void setLinkStatus(String ip, int port, int status) {
        JetConnection jc = get(ip, port);
        if (jc != null) {
            jc.setLinkStatus(status);
            setChanged();
            notifyObservers();
        } else {
            // A missing connection is only logged; observers are not notified.
            System.err.println(getClass().toString()+" : [connection not found]" + ip + "(" +port+")" );
        }
    }
    
    /**
     * Observers are notified once per connection, so N connections give N notifications and an
     * empty map gives none.
     */
    public synchronized void setAllLinkStatus(int status) {
        // Iterate over connections and set their link status.
        Iterator<?> it = connectionMap.values().iterator();
        while (it.hasNext() ) {
            JetConnection jc = (JetConnection) it.next();
            if (jc != null) {
                jc.setLinkStatus(status);
                setChanged();
                notifyObservers();
            }
        }
    }    
    
    /**
     * Set the connection's (device ip, port) status
     * @param ip the device ip
     * @param port the device's port
     * @param status the port status
     */
    public void setPortStatus(String ip, int port, int status) {
        JetConnection jc = get(ip, port);
        if (jc != null) {
            jc.setPortStatus(status);
            setChanged();
            notifyObservers();
        } else {
            System.err.println(getClass().toString()+" : [connection not found]");
        }
    }    
}
