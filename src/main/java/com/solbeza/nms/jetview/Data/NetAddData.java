/*
 * Wraps an address string with a display colour. The one-argument constructor uses black, and the
 * no-argument one leaves the colour null.
 */
package com.solbeza.nms.jetview.Data;

import java.awt.Color;

public class NetAddData
{

    public String ip;
    public Color color;

    public NetAddData(String _ip, Color c)
    {
        ip = "";
        ip = _ip;
        color = c;
    }

    public NetAddData(String _ip)
    {
        this(_ip, Color.black);
    }

    public NetAddData()
    {
        ip = "";
    }

    public String toString()
    {
        // Guards null so that rendering shows "" instead of throwing.
        if(ip == null)
            return "";
        else
            return ip.toString();
    }

    public void setColor(Color c)
    {
        color = c;
    }
}
