package com.solbeza.nms.map;

import javax.swing.JComponent;

/**
 * Only stores id, centre and radius; it has no painting code.
 */
public class JetRing extends JComponent {
	
	//Unique ring id in this system
	int ringId;
	
	//Center of this ring
	double centerX, centerY;
	
	//Radius of this ring
	double radius;
	
	public JetRing(int id, double x, double y, double r){
		ringId = id;
		centerX = x;
		centerY = y;
		radius = r;
	}

}
