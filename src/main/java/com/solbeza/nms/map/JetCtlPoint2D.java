/*
 * A named point that carries one of four outward direction codes. Setting the direction derives
 * the pixel offsets xOffset and yOffset from a fixed pair for that code, and the y value can be
 * shifted by an amount the caller supplies. The stored direction lets updateOffset rebuild the
 * offsets later with a new shift.
 */
package com.solbeza.nms.map;

import java.awt.geom.Point2D;

class JetCtlPoint2D extends Point2D.Double
{
    private String mName;
    private int mDir;
    static final int OUT_TOP = 1;
    static final int OUT_DOWN = 2;
    static final int OUT_RIGHT = 3;
    static final int OUT_LEFT = 4;

    /**
     * Public and mutable; both stay 0 until setDir or updateOffset runs with one of the four OUT_
     * codes.
     */
    public int xOffset=0;
    public int yOffset=0;

    JetCtlPoint2D()
    {
        mName = "";
    }

    public void setName(String n)
    {
        mName = n;
    }

    public String getName()
    {
        return mName;
    }

    public void setDir(int dir)
    {
        setDir(dir,0);
    }

    /**
     * Each OUT_ code picks a fixed x offset and a base y offset, and offset is added to the y
     * offset. For example, OUT_RIGHT with offset 4 gives (5, 14). Any other code is stored in mDir
     * but leaves both offsets unchanged.
     */
    public void setDir(int dir,int offset)
    {
        mDir = dir;
        switch (mDir)
        {
            case OUT_TOP:
                xOffset = -35;
                yOffset = -10 + offset;
                break;
            case OUT_DOWN:
                xOffset = -35;
                yOffset = 20 + offset;
                break;
            case OUT_RIGHT:
                xOffset = 5;
                yOffset = 10 + offset;
                break;
            case OUT_LEFT:
                xOffset = -30;
                yOffset = -5+ offset;
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the offsets from the stored direction. For OUT_TOP and OUT_DOWN the y offset goes
     * back to its base (-10 or 20) and offset is not added, so only OUT_RIGHT and OUT_LEFT take
     * the shift.
     */
    public void updateOffset(int offset)
    {
        switch (mDir)
        {
            case OUT_TOP:
                xOffset = -35;
                yOffset = -10;
                break;
            case OUT_DOWN:
                xOffset = -35;
                yOffset = 20;
                break;
            case OUT_RIGHT:
                xOffset = 5;
                yOffset = 10 + offset;
                break;
            case OUT_LEFT:
                xOffset = -30;
                yOffset = -5+ offset;
                break;
            default:
                break;
        }
    }

    public int getDir()
    {
        return mDir;
    }


}
