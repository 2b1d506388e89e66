package com.solbeza.nms.map.handle;

/**
 * Key of the trunk between two addresses in JetConnectionManager. (A, B) equals (B, A), so all
 * links between the same two devices share one trunk whichever end they were found from.
 */
public class Key4Trunk {
    private String ip1;
    private String ip2;

    public Key4Trunk(String ip1, String ip2) {
        this.ip1 = ip1;
        this.ip2 = ip2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Key4Trunk))
            return false;
        Key4Trunk k = (Key4Trunk) o;
        String a = String.valueOf(ip1), b = String.valueOf(ip2);
        String c = String.valueOf(k.ip1), d = String.valueOf(k.ip2);
        return (a.equals(c) && b.equals(d)) || (a.equals(d) && b.equals(c));
    }

    @Override
    public int hashCode() {
        // Symmetric, to match equals.
        return String.valueOf(ip1).hashCode() + String.valueOf(ip2).hashCode();
    }
}
