package com.solbeza.nms.map.handle;

/**
 * Key of one link in JetConnectionManager: (ip1, port1) to (ip2, port2). The order counts, so
 * the manager checks both directions itself.
 */
public class Key4Link {
    private String ip1;
    private int port1;
    private String ip2;
    private int port2;

    public Key4Link(String ip1, int port1, String ip2, int port2) {
        this.ip1 = ip1;
        this.port1 = port1;
        this.ip2 = ip2;
        this.port2 = port2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Key4Link))
            return false;
        Key4Link k = (Key4Link) o;
        return port1 == k.port1 && port2 == k.port2
                && String.valueOf(ip1).equals(String.valueOf(k.ip1))
                && String.valueOf(ip2).equals(String.valueOf(k.ip2));
    }

    @Override
    public int hashCode() {
        int h = String.valueOf(ip1).hashCode();
        h = 31 * h + port1;
        h = 31 * h + String.valueOf(ip2).hashCode();
        h = 31 * h + port2;
        return h;
    }
}
