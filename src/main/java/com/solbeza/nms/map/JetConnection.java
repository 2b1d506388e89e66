/*
 * Models and draws one link between two map devices, with each end tied to a port. The constructor
 * places each end where the line between the device centres crosses that device's bounding box and
 * registers the link with both devices; updatePostion repeats the placement after a device moves.
 * paintComponent draws the link as an arc whose bow comes from setCenterOffset, and it also stores
 * the arc's apex in centerPoint. drawHighlightSquares, and contains when the offset is nonzero,
 * read centerPoint, so the link must be painted before they are used. Lookup methods match ends by
 * address, device index and port.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.map.util.MapUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class JetConnection extends Component{

	public final static boolean  displayCenterCtrlPoint=false;
	
	public final static boolean  DEBUG=false;
	
	//Link Status
    public final static int LinkNormal = 		0x00;
	public final static int LinkDown = 			0x01;
	public final static int LinkUp = 			0x02;
		
	//Port Status
	public final static int PortNormal = 		0x00;
	public final static int PortDisabled = 		0x01;
	public final static int PortBlocking = 		0x02;
	public final static int PortListening = 	0x03;
	public final static int PortLearning = 		0x04;
	public final static int PortForwarding = 	0x05;
	public final static int PortBroken = 		0x06;

	//control points: the two end points and a middle point
	private JetCtlPoint2D[] points = new JetCtlPoint2D[3];
	
	//port name
	private String[] portName = new String[2];
	//Port name color
	private Color portNameColor = Color.black;
	
	//port id
	private int[] port = new int[2];
	
	//devices at point
	private JetDevice[] devices = new JetDevice[2];

	private int linkStatus=LinkNormal;
	private int linkType=0;
	private int linkSpeed=0;
	
	//port status
	private int portStatus=PortNormal;

	/**
	 * Signed bow of the arc in pixels across the link; 0 draws a straight line, and the sign
	 * chooses the side.
	 */
	private double centerOffset=0;
	/**
	 * Arc apex in screen coordinates; it stays null until the first paint.
	 */
	private Point2D centerPoint;
	
	private static final int centerSize=10;
	
	private Stroke linkBlockStroke = new BasicStroke(2, 
			BasicStroke.CAP_BUTT, 
			BasicStroke.JOIN_BEVEL, 
			1, 
			new float[]{4, 8}, 0);
	
	private  Stroke linkNormalStroke = new BasicStroke(1);
	
	/**
	 * -1 means no statistics tab is open for this link; ConnStatisticPanel writes -1 back when its
	 * panel is removed.
	 */
	private int tabId=-1;
	
	public JetConnection(){
		for (int i=0;i<points.length;i++){
			points[i]= new JetCtlPoint2D();
		}
	}
	
	/**
	 * Both devices must already have bounds, since each end is placed on its device's box edge.
	 * centerOffset is still 0 here, so the ends get a zero offset.
	 */
	public JetConnection(JetDevice a,int portA,JetDevice b,int portB){
		
		for (int i=0;i<points.length;i++){
			points[i]= new JetCtlPoint2D();
		}
		
		for (int i=0;i<portName.length;i++){
			portName[i]="";
		}
		
		port[0]= portA;
		port[1]= portB;
		
		points[0]=getDeviceControlPoint(a.getBounds2D(),b.getBounds2D());
		points[1]=getDeviceControlPoint(b.getBounds2D(),a.getBounds2D());
		
		points[2].setLocation(new Point2D.Double((points[0].getX()+points[1].getX())/2, (points[0].getY()+points[1].getY())/2));
		
		portName[0]="port " + portA;
		portName[1]="port " + portB;
		
		devices[0]=a;
		devices[1]=b;
		
		a.addConnection(this);
		b.addConnection(this);
	}
	
	/**
	 * Returns unchanged until both devices are set. Both branches recompute both ends, because
	 * moving one device also shifts where the line crosses the other device's box.
	 */
	public void updatePostion(JetDevice j){
		
		for (int i=0;i<devices.length;i++){
			if (devices[i]==null)
				return ;
		}
		if (devices[0].getIPAddress() == j.getIPAddress()) {
			points[0] = getDeviceControlPoint(devices[0].getBounds2D(), devices[1].getBounds2D());
			points[1] = getDeviceControlPoint(devices[1].getBounds2D(), devices[0].getBounds2D());
		} else{
			points[1] = getDeviceControlPoint(devices[1].getBounds2D(), devices[0].getBounds2D());
			points[0] = getDeviceControlPoint(devices[0].getBounds2D(), devices[1].getBounds2D());
		}
	}
	
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		//set line draw pattern
		switch(portStatus){
			case PortBlocking:
				g2.setStroke(linkBlockStroke);
				break;
			case PortNormal:
			case PortDisabled:
			case PortBroken:
			case PortListening:
			case PortLearning:
			case PortForwarding:	
			default:
				g2.setStroke(linkNormalStroke);
		}
		
		//get line paint color
		Color linkColor = Color.black;
		switch(linkStatus){
			case LinkDown:
				linkColor = Color.red;
				break;
			case LinkUp:
				linkColor = Color.green;
				break;
			case LinkNormal:
			default:
				linkColor = Color.darkGray;
		}
		
		//center between the two end points
		
		double cx = points[0].getX() + (points[1].getX()-points[0].getX())/2;
		double cy = points[0].getY() + (points[1].getY()-points[0].getY())/2;
		Point2D center = new Point2D.Double(cx, cy);
		
		paintCurve(g2, center, linkColor);
		
		int SIZE=10;
		//paint points
		for (int i=0; i < points.length-1; i++) {
			double x = points[i].getX() - SIZE / 2;
			double y = points[i].getY() - SIZE / 2;
			
			//rect
			g2.setPaint(Color.GRAY);
			g2.fill(new Rectangle2D.Double(x, y, SIZE, SIZE));
		}
		g2.setPaint(Color.black);
	}
	
	public void drawHighlightSquares(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setPaint(Color.ORANGE);
		g2.fill(new Ellipse2D.Double(centerPoint.getX()-5, centerPoint.getY() - 5, 10, 10));		
		g2.fill(new Ellipse2D.Double(points[0].getX()-5, points[0].getY() - 5, 10, 10));		
		g2.fill(new Ellipse2D.Double(points[1].getX()-5, points[1].getY() - 5, 10, 10));		
		
	}

	private double getLength(){
		return points[0].distance(points[1]);
	}
	
	private void paintCurve(Graphics2D g2,Point2D center,Color linkColor){
		AffineTransform saveXform;
		AffineTransform newXform;
		AffineTransform newXformP1;
		AffineTransform newXformP2;
	
		int SIZE=10;

		
		saveXform = g2.getTransform();
		newXform = (AffineTransform) saveXform.clone();
		newXformP1 = (AffineTransform) saveXform.clone();
		newXformP2 = (AffineTransform) saveXform.clone();
		
		// Here atan2 takes x before y, which gives the angle from the y axis; subtracting it from
		// 90 turns it into the heading of the link. Example: ends (0,0) and (100,0) give center
		// (50,0) and atan2(50,0) = 90, so degree = 0; ends (0,0) and (0,100) give degree = 90,
		// pointing down the screen.
		Double degree = Math.toDegrees(Math.atan2((center.getX()-points[0].getX()),(center.getY()-points[0].getY())));
		degree=90.0-degree;
		
		// Apex before rotation, shifted by the offset from the midpoint; rotating it with the link
		// frame gives centerPoint at the arc's peak.
		Point2D topCenter = new Point2D.Double(center.getX(), center.getY()+((points[0].getDir() == 4)?-centerOffset:centerOffset));
		
        AffineTransform at =
            AffineTransform.getRotateInstance(Math.toRadians(degree), center.getX(), center.getY());
        Point2D pnew=at.transform(topCenter, null);
        
        centerPoint=pnew;

        newXform.rotate(Math.toRadians(degree), center.getX(), center.getY());
		
        //draw curve
        Arc2D.Double arc=new Arc2D.Double(Arc2D.Double.OPEN);
		// In the rotated frame the arc is half of an ellipse as wide as the link and 2|offset|
		// tall, so it always meets both ends. A left-side end (dir 4) means the link points
		// leftward and the frame is turned about 180 degrees, so the extent and the apex signs are
		// flipped together. Example: offset 10 bows below the link on screen both for a rightward
		// link and for a leftward one.
		if (points[0].getDir() == 4){
			arc.setArc(center.getX()-getLength()/2,center.getY()-Math.abs(centerOffset), getLength(), Math.abs(centerOffset)*2, 0, (centerOffset>0)?180:-180, Arc2D.OPEN);
		}
		else{
			arc.setArc(center.getX()-getLength()/2,center.getY()-Math.abs(centerOffset), getLength(), Math.abs(centerOffset)*2, 0, (centerOffset>0)?-180:180, Arc2D.OPEN);
		}

		g2.setTransform(newXform);
		
		g2.setPaint(linkColor);
		g2.draw(arc);

    	//paint disconnected line
        if (linkStatus == LinkDown) {
        	if (points[0].getDir() == 4){
        		Point2D newCenter = new Point2D.Double(center.getX(), center.getY()-centerOffset);
        		 paintX(g2, newCenter,linkColor);
        	}
        	else{
        		Point2D newCenter = new Point2D.Double(center.getX(), center.getY()+centerOffset);
        		paintX(g2, newCenter,linkColor);
        	}
		}        

    	//draw port name
		g2.setPaint(portNameColor);
		g2.setFont(new Font("Arial", Font.BOLD, 10));
    	
		int portXoffset=15;
		// For a left-side end the text frame gets another 180 degrees so the labels are not upside
		// down, and the first label starts 40 pixels before its end instead of 15 past it.
		if (points[0].getDir() == 4){
			degree=degree+180;
			portXoffset=-40;
		}

    	newXformP1.rotate(Math.toRadians(degree), points[0].getX(), points[0].getY());
		g2.setTransform(newXformP1);
		// Labels are shifted centerOffset pixels across the link, on the same side as the arc's
		// bow.
		g2.drawString(portName[0], (int)points[0].getX()+portXoffset, (int)points[0].getY()+(int)centerOffset);

		newXformP2.rotate(Math.toRadians(degree), points[1].getX(), points[1].getY());
		g2.setTransform(newXformP2);
		g2.drawString(portName[1], (int)points[1].getX()+points[1].xOffset, (int)points[1].getY()+(int)centerOffset);
		
		// Only the transform is restored; the stroke and font set during drawing remain on g2.
		g2.setTransform(saveXform);
	}
	
    /**
     * Draws a 20 pixel plus sign turned 45 degrees, which forms an X, with a 4 pixel round stroke
     * centred on the given point.
     */
    private void paintX(Graphics2D g2,Point2D center,Color linkColor) {
    	g2.setPaint(linkColor);
		AffineTransform saveXform = g2.getTransform();
		AffineTransform newXform = (AffineTransform) saveXform.clone();
		int length = 10;
		
        g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		Point2D left = new Point2D.Double(center.getX()-length, center.getY());
        Point2D right = new Point2D.Double(center.getX()+length, center.getY());
        Point2D up = new Point2D.Double(center.getX(), center.getY()-length);
        Point2D down = new Point2D.Double(center.getX(), center.getY()+length);

        newXform.rotate(Math.toRadians(45), center.getX(), center.getY());

		g2.setTransform(newXform);

		g2.draw(new Line2D.Double(left, right));
		g2.draw(new Line2D.Double(up, down));

		g2.setTransform(saveXform);	            	
	}
    
    /**
     * Tests a 10 pixel square around p. With a bow, the arc is approximated by a 10 pixel box on
     * the apex plus two straight segments from each end to the apex; without one, it is the single
     * end-to-end line. Example: ends (0,0) and (100,0), no offset, and p = (50,4): the square
     * spans y -1 to 9, so it meets the line.
     */
    public boolean contains(Point2D p){
    	double mousePointerSize=10;
		Rectangle2D.Double r = new Rectangle2D.Double(p.getX() - mousePointerSize/2, p.getY() - mousePointerSize/2, mousePointerSize, mousePointerSize);
		if (centerOffset!=0){
			//enlarged hit area around the center point to ease link selection
			Rectangle2D.Double c= new Rectangle2D.Double(centerPoint.getX() - 5, centerPoint.getY() - 5, 10, 10);
			if (c.intersects(r))
			{
				return true;
			}

			Line2D line = new Line2D.Double(points[0].getX(), points[0].getY(), centerPoint.getX(), centerPoint.getY());
			if (line.intersects(r))
				return true;

			line = new Line2D.Double(points[1].getX(), points[1].getY(), centerPoint.getX(), centerPoint.getY());
			if (line.intersects(r))
				return true;			
		
			return false;
		}
		else{
			Line2D line = new Line2D.Double(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY());
			return line.intersects(r);		
		}
    }

	/**
	 * True only when one end pairs this address with this port; an address on one end and a port
	 * on the other do not match.
	 */
	public boolean hasTuple(String ip,int port){
		if (devices[0].getIPAddress().equals(ip) ){
			if (this.port[0]==port)
				return true;
		}
		
		if (devices[1].getIPAddress().equals(ip) ){
			if (this.port[1]==port)
				return true;
		}
		
		return false;
	}
	
	public boolean hasTuple(int deviceId, int portId){
		if(devices[0].getDeviceIndex() == deviceId){
			if (this.port[0] == portId)
				return true;
		}
		
		if(devices[1].getDeviceIndex() == deviceId){
			if (this.port[1] == portId)
				return true;
		}
		
		return false;
		
	}
	
	public boolean hasDevice(int deviceId){
		if(devices[0].getDeviceIndex() == deviceId){
				return true;
		}
		
		if(devices[1].getDeviceIndex() == deviceId){
				return true;
		}
		
		return false;
		
	}
	
	/**
	 * Returns the other end's index, or -1 when neither end has deviceId. If both ends share the
	 * index, end 1's index is returned.
	 */
	public int getPeerDevice(int deviceId){
		if(devices[0].getDeviceIndex() == deviceId){
				return devices[1].getDeviceIndex();
		}
		if(devices[1].getDeviceIndex() == deviceId){
			return devices[0].getDeviceIndex();
		}
		return -1;
	}
	
	/**
	 * Intersects the infinite lines through both segments, each written as Ax + By + C = 0 and
	 * solved by Cramer's rule; D = 0 means parallel or identical lines and returns null. Example:
	 * (0,0)-(10,0) and (5,-1)-(5,1) give D = -20 and the point (5,0).
	 */
	Point2D getPointFrom2Line(Line2D line1, Line2D line2) {
		  double A1, B1, C1;
		  double A2, B2, C2;
		  double Px, Py;
		  A1 = line1.getP2().getY() - line1.getP1().getY();
		  B1 = line1.getP1().getX() - line1.getP2().getX();
		  C1 = line1.getP2().getX()*line1.getP1().getY() - line1.getP1().getX() * line1.getP2().getY();
		  A2 = line2.getP2().getY() - line2.getP1().getY();
		  B2 = line2.getP1().getX() - line2.getP2().getX();
		  C2 = line2.getP2().getX()*line2.getP1().getY() - line2.getP1().getX() * line2.getP2().getY();
		  double D = A2*B1-A1*B2;
		  if (D == 0) {
			  //no point
			  return null;
		  }
		  Px = (C1*B2 - C2*B1)/D;
		  Py = (A1*C2 - A2*C1)/D;
		  
		  return new Point2D.Double(Px, Py);
	}
	
	/**
	 * Puts the end on the first side of local, checked in the order top, left, bottom, right, that
	 * the centre-to-centre segment crosses, and records that side as dir 1, 4, 2 or 3. Example:
	 * local (0,0,40,20) with a remote centre at (120,10) gives the segment (20,10)-(120,10), which
	 * only the right side crosses, so the end is (40,10) with dir 3. If no side is crossed, the
	 * end stays at the top-left corner.
	 */
	JetCtlPoint2D getDeviceControlPoint(Rectangle2D local,Rectangle2D remote){
		
		JetCtlPoint2D ctrl=new JetCtlPoint2D();
		
		Point2D localCenter = new Point2D.Double(local.getCenterX(),local.getCenterY());
		Point2D remoteCenter = new Point2D.Double(remote.getCenterX(),remote.getCenterY());
		Line2D connection = new Line2D.Double(localCenter, remoteCenter);
		
		Point2D pointTopLeft = new Point2D.Double(local.getX(),local.getY()); 
		Point2D pointTopRight = new Point2D.Double(local.getX()+local.getWidth(),local.getY());
		Point2D pointDownLeft = new Point2D.Double(local.getX(),local.getY()+local.getHeight()); 
		Point2D pointDownRight = new Point2D.Double(local.getX()+local.getWidth(),local.getY()+local.getHeight());
		
		ctrl.setLocation(pointTopLeft);
		
		Line2D topBound = new Line2D.Double(pointTopLeft, pointTopRight);
		Line2D bottomBound = new Line2D.Double(pointDownLeft, pointDownRight);
		Line2D leftBound = new Line2D.Double(pointTopLeft, pointDownLeft);
		Line2D rightBound = new Line2D.Double(pointTopRight, pointDownRight);

		if (topBound.intersectsLine(connection)){
			ctrl.setLocation(getPointFrom2Line(topBound, connection));
			ctrl.setDir(1,(int)centerOffset);
		}
		else if (leftBound.intersectsLine(connection)){
			ctrl.setLocation(getPointFrom2Line(leftBound, connection));
			ctrl.setDir(4,(int)centerOffset);
		}
		else if (bottomBound.intersectsLine(connection)){
			ctrl.setLocation(getPointFrom2Line(bottomBound, connection));
			ctrl.setDir(2,(int)centerOffset);
		}
		else if (rightBound.intersectsLine(connection) ){
			ctrl.setLocation(getPointFrom2Line(rightBound, connection));
			ctrl.setDir(3,(int)centerOffset);
		}

		return ctrl;
		
	}
	
	/**
	 * Passes the offset, truncated to int, to both end points; the arc and centerPoint change at
	 * the next paint.
	 */
	public void setCenterOffset(double offset){
		this.centerOffset=offset;
		points[0].updateOffset((int)centerOffset);
		points[1].updateOffset((int)centerOffset);
	}
	
	public String toString(){
		return devices[0].getIPAddress()+
				"(" + port[0] + ")" +
				" ~ " +
				devices[1].getIPAddress()+
				"(" + port[1] + ")";
	}
	
	public String getPoint1Address(){
		return devices[0].getIPAddress();
	}
	
	public String getPoint2Address(){
		return devices[1].getIPAddress();
	}

	public int getPoint1Port(){
		return this.port[0];
	}
	
	public int getPoint2Port(){
		return this.port[1];
	}
	
	/**
	 * For these two device types MapUtils converts the port id to an interface index; other types
	 * return the port id as is. getPoint2ifIndex does the same for end 1.
	 */
	public int getPoint1ifIndex(){
		//If the port is from Lynx or RedFox, convert the port id to ifIndex
		if(devices[0].getDeviceType() == JetDevice.JetNetType.Lynx || devices[0].getDeviceType() == JetDevice.JetNetType.RedFox){
			return MapUtils.portid2WestermoIfIndex(port[0]);
		}
		return port[0];
	}
	
	public int getPoint2ifIndex(){
		if(devices[1].getDeviceType() == JetDevice.JetNetType.Lynx || devices[1].getDeviceType() == JetDevice.JetNetType.RedFox){
			return MapUtils.portid2WestermoIfIndex(port[1]);
		}
		return port[1];
	}
	
	public int getTabId(){
		return this.tabId;
	}
	
	public void setTabId(int id){
		this.tabId=id;
	}
	
	public void setLinkStatus(int status){
		this.linkStatus=status;
	}
	
	public void setPortStatus(int status){
		portStatus=status;
	}
}
