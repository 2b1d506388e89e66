/*
 * A Swing component that models one network device on a topology map, drawn from a set of
 * rectangles laid out around a base rectangle. Most status, index, name and position accessors
 * read or write a shared JetDeviceInfo record, while the device type selects the icon images
 * through NMSDeviceIcon. Construction loads the images and builds every rectangle at origin (0,0),
 * and setLocation then moves them together. paintComponent(Graphics, JetTopology) derives the
 * status from the ICMP value and then draws, in order, the outline, the status fill, the IP label,
 * the icon and the overlay icons. updateDeviceInfo uses modelName2Int to reload the icons when the
 * model changes, and updateConnection pushes moves to the connections registered with
 * addConnection.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.map.handle.JetDeviceInfo;
import com.solbeza.nms.resource.NMSDeviceIcon;
import com.solbeza.nms.resource.NMSResource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;

/** JetDevice - MVC Design Pattern Model
 * This is the Jet Switch Model Class
 *
 */
public class JetDevice extends JComponent
{
    /**
     * debug flag
     */
    private final boolean DEBUG = false;
    String OSName;
    //device status values
    public static final int ICMP_OK = 1;
    /**
     * paintComponent compares deviceInfo.icmp_status with this value: ICMP_UNREACHABLE makes the
     * device Error (red), and any other value makes it NIL.
     */
    public static final int ICMP_UNREACHABLE = 2;
    public static final int ICMP_INIT = 0;
    /**
     * The check overlay is painted only when SNMP_OK and ICMP_OK hold together.
     */
    public static final int SNMP_OK = 1;
    public static final int SNMP_ERROR = 0;
    public static final int LLDP_OK = 1;
    public static final int LLDP_ERROR = 0;
    /**
     * RM_OK in deviceInfo.rm_status makes paintComponent draw the RM overlay in the top-right
     * corner of the icon.
     */
    public static final int RM_OK = 1;
    public static final int RM_ERROR = 0;
    /**
     * define the icon file name and it path
     */
    public String imageFile1;
    /**
     * Outer bounds: the icon size widened by name_x_offset and heightened by name_y_offset, which
     * leaves room for the IP label below the icon. contains, intersects, getBounds2D, getWidth and
     * getHeight all use this rectangle.
     */
    private Rectangle imageRectBase;
    /**
     * Rounded rectangle inset 3 px from the base, filled with the gradient only when the status is
     * not NIL.
     */
    private RoundRectangle2D imageRectStatus;
    private Rectangle imageRect;
    private Rectangle imageRectOk; //snmp ok image rect
    private Rectangle imageRectRM; //RM image rect
    /**
     * A new paint is created for each of these on every paint, anchored to its rectangle.
     */
    private TexturePaint imagePaint1;
    private TexturePaint imagePaint2;
    private TexturePaint imagePaint3;
    /**
     * Recomputed on every paint from the ICMP status, which overwrites any value a caller passed
     * to setStatus.
     */
    private JetStatus deviceStatus;
    private Color deviceStatusBg;
    private Color deviceStatusPath;
    private Color deviceStatusFont;
    //snmp, lldp status
    private int snmpStatus;//the last update status.
    private int lldpStatus;
    /**
     * the device index
     */
    public int deviceIndex = -1;
    /**
     * Jet Device Information data structor defined in JetDeviceInfo.class
     */
    public JetDeviceInfo deviceInfo;
    /**
     * Returned by the LLDP getters; no method in this class assigns them after their empty start.
     */
    private String lldpLocChassisId = "";
    private String lldpLocSystemName = "";
    private String lldpLocSystemDesc = "";
    /**
     * reference to the parent JetTopology
     */
    JetTopology jt = null;
    /**
     * setLocation, setX and setY keep these in step with deviceInfo.x/y. paintComponent reads
     * these fields, while getX and getY read deviceInfo.
     */
    public int x, y;  //x, y coordinates.
    public int last_x, last_y; //last x, y coordinates.
    private BufferedImage image; //default image
    private BufferedImage imageOk; // snmp status ok icon
    private BufferedImage imageRM; // RM status icon
    private FontMetrics metrics; //font metrics
    private String text = "Switch";
    /**
     * Device IP Address, can show in the map
     */
    private String m_ipAddress;
    /**
     * Device MAC Address,
     */
    private String m_macAddress;
    /**
     * Device type, the Type defined in the JetNetType
     */
    private JetNetType m_type = JetNetType.Unknown;
    /**
     * For icon drawing where is device name location
     */
    private int name_x_offset = 15;
    private int name_y_offset = 25;
    /**
     * the vector save all connection in the device
     */
    private Vector connVector = new Vector();
    /**
     * Device up time
     */
    String m_uptime = "";

    /**
     * modelName2Int chooses the value, and loadImage passes it to NMSDeviceIcon.getImage to pick
     * the icon.
     */
    public enum JetNetType
    {
        Unknown, JetSeries,
        JetNet4508, JetNet4508f, JetNet4508_v2, JetNet4508f_v2,
        JetNet4506_RJ, JetNet4506_M12,
        JetNet4006, JetNet4006f,
        JetNet4706, JetNet4706f, JetNet5010G,
        JetNet4510, JetNet4510f,
        // JetNet
        JetNet5628G, JetNet5728G_24P, JetNet5728G_16P, JetNet5720G_8P, JetNet5828G,
        JetNet5018G, JetNet5428G, JetNet5012G, JetNet5428G_2G_2FX, JetNet4518,
        JetNet6710G_RJ, JetNet6710G_M12, JetNet5710G,
        JetNet6810G_RJ, JetNet6810G_M12,
        JetNet6059G, JetNet6524G, JetNet5018GV2,
        JetNet5628G_R, JetNet5828G_R, JetNet5310G,
        // RedFox
        RedFox,
        // Lynx
        Lynx,
        End
    }

    /**
     * paintComponent assigns only Error and NIL. setStatus gives Warning the default all-white
     * colors.
     */
    public enum JetStatus
    {Error, Warning, NIL}

    public JetDevice()
    {
        // The file name is kept only for getIcon. The drawn image still comes from m_type, which
        // here is Unknown.
        this("jetnet5628G.png");
    }

    /**
     * this construction can your defile the device icon image file name
     *
     * @param imageName
     */
    public JetDevice(String imageName)
    {
        imageFile1 = imageName;
        deviceInfo = new JetDeviceInfo();
        loadImage();
    }

    /**
     * Determine whether the device's base rectangle intersects the given rect
     *
     * @param r the rect
     * @return true 相交 false 不相交
     */
    public boolean intersects(Rectangle r)
    {
        // The base rectangle has map coordinates only after setLocation; until then it sits at
        // (0,0).
        return imageRectBase.intersects(r);
    }

    /**
     * load image by the default
     */
    private void loadImage()
    {
        // Rebuilds every rectangle at origin (0,0) and resets x and y, so after a reload the
        // caller must call setLocation again, as updateDeviceInfo does. For example, a 48x48 icon
        // gives a 63x73 base, a 58x68 status rectangle at (3,3), the icon at (6,6), the check
        // overlay at (34,34) sized 20x20 and the RM overlay at (27,6) sized 27x15.
        image = NMSDeviceIcon.getImage(m_type);
        imageOk = NMSDeviceIcon.getDeviceSnmpOkIcon();
        imageRM = NMSDeviceIcon.getDeviceRMIcon();
        imageRectBase = new Rectangle(0, 0, image.getWidth() + name_x_offset, image.getHeight() + name_y_offset);
        x = imageRectBase.x;
        y = imageRectBase.y;
        imageRectStatus = new RoundRectangle2D.Double(3, 3,
                image.getWidth() + name_x_offset - 5,
                image.getHeight() + name_y_offset - 5, 12, 12);
        imageRect = new Rectangle(6, 6, image.getWidth(), image.getHeight());
        //set the SnmpOk Icon rect position
        imageRectOk = new Rectangle((6 + image.getWidth() - 20),
                (6 + image.getHeight() - 20), 20, 20);
        imageRectRM = new Rectangle((6 + image.getWidth() - 27),
                (6), 27, 15);
        setOpaque(true);

    }

    /**
     * create a device of the given type
     * and load its icon image
     *
     * @param type Device type
     */
    public JetDevice(JetNetType type)
    {
        // Sets the type before loading images so that NMSDeviceIcon.getImage picks the matching
        // icon. imageFile1 stays null.
        m_type = type;
        deviceInfo = new JetDeviceInfo();
        loadImageFile(type);
    }

    /**
     * load device icon image
     *
     * @param type Device type
     */
    private void loadImageFile(JetNetType type)
    {
        m_type = type;
        loadImage();
    }

    /**
     * updating device link point, when moved the device
     */
    public void updateConnection()
    {
        // Call after moving the device so that each registered connection recomputes its endpoint
        // against this device's current rectangles. Connections are handled in the order they were
        // added.
        for (int i = 0; i < connVector.size(); i++)
        {
            JetConnection jc = (JetConnection) connVector.elementAt(i);
            jc.updatePostion(this);
        }
    }

    /**
     * Sets the fill (Bg), outline (Path) and label (Font) colors that paintComponent uses.
     */
    public void setStatus(JetStatus s)
    {
        deviceStatus = s;
        switch (s)
        {
            case Error:
                deviceStatusBg = Color.red;
                deviceStatusPath = Color.red;
                deviceStatusFont = Color.white;
                break;
            case NIL:
                deviceStatusBg = Color.white;
                //Color(188, 188, 158) - light gold
                deviceStatusPath = new Color(188, 188, 158);
                deviceStatusFont = Color.black;
                break;
            default:
                deviceStatusBg = Color.white;
                deviceStatusPath = Color.white;
                deviceStatusFont = Color.black;
                break;
        }
    }

    @Override
    public boolean contains(int x, int y)
    {
        // Replaces JComponent's test with the base rectangle in map coordinates.
        return imageRectBase.contains(x, y);
    }

    /**
     * @param x x coord
     * @param y y coord
     */
    @Override
    public void setLocation(int x, int y)
    {
        // Does not call the superclass, so the Swing bounds stay as they are. Instead it moves the
        // model rectangles with fixed insets: status +3, icon +6, and the overlays pinned to the
        // icon's bottom-right and top-right corners.
        this.x = x;
        this.y = y;
        deviceInfo.x = x;
        deviceInfo.y = y;
        imageRectBase.setLocation(this.x, this.y);
        imageRectStatus.setRoundRect(imageRectBase.x + 3, imageRectBase.y + 3,
                imageRectStatus.getWidth(), imageRectStatus.getHeight(),
                imageRectStatus.getArcWidth(), imageRectStatus.getArcHeight());
        imageRect.setLocation(imageRectBase.x + 6, imageRectBase.y + 6);
        imageRectOk.setLocation((imageRectBase.x + 6 + image.getWidth() - 20),
                (imageRectBase.y + 6 + image.getHeight() - 20));
        imageRectRM.setLocation((imageRectBase.x + 6 + image.getWidth() - 27),
                (imageRectBase.y + 6));
    }

    /**
     * The outline is drawn before setStatus runs, so it uses the colors from the previous call.
     * The status then set here applies to the fill and the label.
     */
    public void paintComponent(Graphics g, JetTopology jt)
    {
        Graphics2D g2 = (Graphics2D) g;
        //antialising the text and object
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        //draw the base rectangle
        g2.setStroke(new BasicStroke(1f));
        g2.setPaint(deviceStatusPath);
        g2.draw(imageRectBase);
        //here to set the device status
        if (deviceInfo.icmp_status == JetDevice.ICMP_UNREACHABLE)
        {
            deviceStatus = JetStatus.Error;
        } else
        {
            deviceStatus = JetStatus.NIL;
        }
        setStatus(deviceStatus);
        //fill the rectangle with gradient color
        if (deviceStatus != JetStatus.NIL)
        {
            // The gradient runs from the status color at (x, y) to white at (x+200, y+100), so
            // larger devices fade to white before their far corner.
            GradientPaint redtowhite = new GradientPaint(x, y, deviceStatusBg,
                    x + 200, y + 100, Color.WHITE);
            g2.setPaint(redtowhite);
            //paint the status
            g2.fill(imageRectStatus);
        }
        g2.setPaint(deviceStatusFont);

        // Calculate x-coord to center the string on the image
        g2.setFont(new Font("Arial", Font.BOLD, 11));
        metrics = g2.getFontMetrics();
        // Centers the IP address under the base width with integer division. For example, a 63 px
        // base and a 70 px string give text_x = x + 31 - 35 = x - 4. The IP address must be set
        // before painting, because drawString throws on null.
        int text_x = x + (int) imageRectBase.getWidth() / 2
                - metrics.stringWidth(m_ipAddress) / 2;
        // The baseline sits 15 px below the icon, inside the name_y_offset band of 25 px.
        int text_y = y + image.getHeight() + 15;
        // Draw the string
        //draw the ip address
        g2.drawString(m_ipAddress, text_x, text_y);
        //draw the canvas
        g2.setStroke(new BasicStroke(8.0f));
        // A texture anchored at imageRect aligns the image with the rectangle's origin, so the
        // icon is drawn once at its own size.
        imagePaint1 = new TexturePaint(image, imageRect);
        g2.setPaint(imagePaint1);
        g2.fill(imageRect);
        //draw snmp status
        if (deviceInfo.snmp_status == SNMP_OK
                && deviceInfo.icmp_status == ICMP_OK)
        {
            imagePaint2 = new TexturePaint(imageOk, imageRectOk);
            g2.setPaint(imagePaint2);
            g2.fill(imageRectOk);  //paint check icon
        }
        //draw RM status
        if (deviceInfo.rm_status == RM_OK)
        {
            imagePaint3 = new TexturePaint(imageRM, imageRectRM);
            g2.setPaint(imagePaint3);
            g2.fill(imageRectRM);  //paint RM icon
        }
    }

    @Override
    public String toString()
    {
        // Returns null until setIPAddress has been called.
        return m_ipAddress;
    }

    /**
     * map a model name to its JetNetType
     *
     * @param name model name
     * @return the device type
     */
    public static JetNetType modelName2Int(String name)
    {
        // Substring tests run in a fixed order, and the first match wins, so a suffixed name must
        // be tested before its prefix. For example, "4508fV2" is checked inside the "4508f"
        // branch, and "4510f" is checked before "4510". Matching is case-sensitive, and a null
        // name throws.
        JetNetType retType = JetNetType.Unknown;
        if (name.indexOf("4508f") >= 0)
        {
            if (name.indexOf("4508fV2") >= 0)
            {
                retType = JetNetType.JetNet4508f_v2;
            } else
            {
                retType = JetNetType.JetNet4508f;
            }
        } else if (name.indexOf("4508") >= 0)
        {
            if (name.indexOf("4508V2") >= 0)
            {
                retType = JetNetType.JetNet4508_v2;
            } else
            {
                retType = JetNetType.JetNet4508;
            }

        } else if (name.indexOf("4506-RJ") >= 0)
        {
            retType = JetNetType.JetNet4506_RJ;
        } else if (name.indexOf("4506-M12") >= 0)
        {
            retType = JetNetType.JetNet4506_M12;
        } else if (name.indexOf("4006f") >= 0)
        {
            retType = JetNetType.JetNet4006f;
        } else if (name.indexOf("4006") >= 0)
        {
            retType = JetNetType.JetNet4006;
        } else if (name.indexOf("4706f") >= 0)
        {
            retType = JetNetType.JetNet4706f;
        } else if (name.indexOf("4706") >= 0)
        {
            retType = JetNetType.JetNet4706;
        } else if (name.indexOf("5010G") >= 0)
        {
            retType = JetNetType.JetNet5010G;
        } else if (name.indexOf("4510f") >= 0)
        {
            retType = JetNetType.JetNet4510f;
        } else if (name.indexOf("4510") >= 0)
        {
            retType = JetNetType.JetNet4510;
        } else if (name.indexOf("5628") >= 0)
        {
            retType = JetNetType.JetNet5628G;
            // 5728
        } else if (name.indexOf("5728G-24P") >= 0)
        {
            retType = JetNetType.JetNet5728G_24P;
        } else if (name.indexOf("5728G-16P") >= 0)
        {
            retType = JetNetType.JetNet5728G_16P;
            // 5720
        } else if (name.indexOf("5720G-8P") >= 0)
        {
            retType = JetNetType.JetNet5720G_8P;
        } else if (name.indexOf("5828") >= 0)
        {
            retType = JetNetType.JetNet5828G;
        } else if (name.indexOf("5018") >= 0)
        {
            retType = JetNetType.JetNet5018G;
        } else if (name.indexOf("5428G-2G-2FX") >= 0)
        {
            retType = JetNetType.JetNet5428G_2G_2FX;
        } else if (name.indexOf("5428") >= 0)
        {
            retType = JetNetType.JetNet5428G;
        } else if (name.indexOf("5012") >= 0)
        {
            retType = JetNetType.JetNet5012G;
        } else if (name.indexOf("4518") >= 0)
        {
            retType = JetNetType.JetNet4518;
        } else if (name.indexOf("6710G-RJ") >= 0)
        {
            retType = JetNetType.JetNet6710G_RJ;
        } else if (name.indexOf("6710G-M12") >= 0)
        {
            retType = JetNetType.JetNet6710G_M12;
        } else if (name.indexOf("6710") >= 0)
        {
            // A 6710 name with neither the RJ nor the M12 suffix falls back to the RJ type.
            retType = JetNetType.JetNet6710G_RJ;
        } else if (name.indexOf("5710") >= 0)
        {
            retType = JetNetType.JetNet5710G;
        } else if (name.indexOf("6810G-RJ") >= 0)
        {
            retType = JetNetType.JetNet6810G_RJ;
        } else if (name.indexOf("6810G-M12") >= 0)
        {
            retType = JetNetType.JetNet6810G_M12;
        } else if (name.indexOf("6059") >= 0)
        {
            retType = JetNetType.JetNet6059G;
        } else if (name.indexOf("6524") >= 0)
        {
            retType = JetNetType.JetNet6524G;
        } else if (name.indexOf("5018GV2") >= 0)
        {
            retType = JetNetType.JetNet5018GV2;
        }
        // *********** //
        // 5628G-R 5828G-R
        // *********** //
        else if (name.indexOf("5628G-R") >= 0)
        {
            retType = JetNetType.JetNet5628G_R;
        } else if (name.indexOf("5828G-R") >= 0)
        {
            retType = JetNetType.JetNet5828G_R;
        }
        // *********** //
        // 5310G
        // *********** //
        else if (name.indexOf("5310G") >= 0)
        {
            retType = JetNetType.JetNet5310G;
        }
        // *********** //
        // Jet Other
        // *********** //
        else if (name.startsWith("Jet"))
        {
            retType = JetNetType.JetSeries;
            // RedFox
        } else if (name.startsWith("RedFox"))
        {
            retType = JetNetType.RedFox;
            // Lynx
        } else if (name.startsWith("Lynx"))
        {
            retType = JetNetType.Lynx;
        } else
        {
            retType = JetNetType.Unknown;
        }
        return retType;
    }

    /**
     * setting the Device infomation
     *
     * @param inf
     */
    public void setDeviceInfo(JetDeviceInfo inf)
    {
        // Replaces the shared record and copies its position into x and y. The rectangles and
        // icons stay as they are until setLocation or updateDeviceInfo runs.
        deviceInfo = inf;
        this.x = inf.x;
        this.y = inf.y;
    }

    /**
     * updating the Device infomation
     *
     * @param inf
     */
    public void updateDeviceInfo(JetDeviceInfo inf)
    {
        // device_model must be non-null. Icons are reloaded only when the derived type differs
        // from m_type. setLocation must follow loadImageFile, because the reload puts every
        // rectangle back at the origin.
        deviceInfo = inf;
        this.x = inf.x;
        this.y = inf.y;

        //if the model is change, the device icon will be update.
        JetNetType newType = modelName2Int(inf.device_model.trim());
        if (m_type != newType)
        { //model name change, update the icon
            loadImageFile(newType);
            setLocation(inf.x, inf.y);
        }
    }

    /**
     * customize the tip text, use the device model as tip text
     *
     * @return String
     */
    @Override
    public String getToolTipText()
    {
        // An empty or whitespace-only model shows as "Unknown".
        if (deviceInfo.device_model.trim().length() == 0)
        {
            return "Unknown";
        }
        return deviceInfo.device_model;
    }

    public void dump()
    {
        System.out.println("================ DUMP ==================");
        System.out.println("this.deviceIndex = " + this.deviceIndex);
        System.out.println("this.m_ipAddress = " + this.m_ipAddress);
        System.out.println("this.x = " + this.x);
        System.out.println("this.y = " + this.y);
        deviceInfo.dump();

        System.out.println("=============== END DUMP ==================");
    }

    public void setParent(JetTopology parent)
    {
        jt = parent;
    }

    public void addConnection(JetConnection jc)
    {

        // Duplicates are not rejected; a connection added twice is updated twice by
        // updateConnection.
        this.connVector.add(jc);
    }

    public void setIPAddress(String ip)
    {
        this.m_ipAddress = ip;
    }

    public void setDevieType(JetNetType t)
    {
        // Only stores the type; the images and rectangles are not reloaded. Because
        // updateDeviceInfo compares against m_type, a later update with the same model will not
        // reload them either.
        m_type = t;
    }

    public void setUpTime(String up)
    {
        this.m_uptime = up;
    }

    public String getUpTime()
    {
        return this.m_uptime;
    }

    public String getIPAddress()
    {
        return this.m_ipAddress;
    }

    public int getDeviceIndex()
    {
        // Reads the shared record, not the deviceIndex field.
        return deviceInfo.index;
    }

    public void setDeviceIndex(int deviceIndex)
    {
        deviceInfo.index = deviceIndex;
    }

    public void setDeviceName(String name)
    {
        deviceInfo.device_name = name;
    }

    public String getDeviceName()
    {
        return deviceInfo.device_name;
    }

    public String getLldpChassisID()
    {
        return lldpLocChassisId;
    }

    public String getLldpSystemName()
    {
        return lldpLocSystemName;
    }

    public String getLldpSystemDesc()
    {
        return lldpLocSystemDesc;
    }

    //Shape
    public Rectangle2D getBounds2D()
    {
        return imageRectBase.getBounds2D();
    }

    public double getCenterX()
    {
        return imageRectBase.getCenterX();
    }

    public double getCenterY()
    {
        return imageRectBase.getCenterY();
    }

    @Override
    public int getWidth()
    {
        // Reports the base rectangle's size, label band included, rather than the Swing bounds.
        return (int) imageRectBase.getWidth();
    }

    @Override
    public int getHeight()
    {
        return (int) imageRectBase.getHeight();
    }

    public Icon getIcon()
    {
        // Uses the file name from the String constructor. A device built from a JetNetType has no
        // file name here.
        return NMSResource.getIcon(imageFile1);
    }

    public void setICMPStatus(int s)
    {
        deviceInfo.icmp_status = s;
    }

    public void setSNMPStatus(int s)
    {
        deviceInfo.snmp_status = s;
    }

    public void setLLDPStatus(int s)
    {
        deviceInfo.lldp_status = s;
    }

    public void setRMStatus(int s)
    {
        deviceInfo.rm_status = s;
    }

    public int getICMPStatus()
    {
        return deviceInfo.icmp_status;
    }

    public int getSNMPStatus()
    {
        return deviceInfo.snmp_status;
    }

    public int getLLDPStatus()
    {
        return deviceInfo.lldp_status;
    }

    public int getRMStatus()
    {
        return deviceInfo.rm_status;
    }

    public void setX(int x)
    {
        // Updates both coordinate copies but not the rectangles; setLocation is needed to move
        // what is drawn and hit-tested.
        this.x = x;
        deviceInfo.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
        deviceInfo.y = y;
    }

    @Override
    public int getX()
    {
        // Reads the shared record, so the value follows setDeviceInfo as well as setX and
        // setLocation.
        return deviceInfo.x;
    }

    @Override
    public int getY()
    {
        return deviceInfo.y;
    }

    public JetNetType getDeviceType()
    {
        return m_type;
    }

    public void setSystemName(String name)
    {
        deviceInfo.sys_name = name;
    }

    public String getSystemName()
    {
        return deviceInfo.sys_name;
    }

}
