/*
 * Plain holder pairing a root and width with a list of integer vectors, plus a rootInRing flag
 * starting false.
 */
package com.solbeza.nms.map.dialog;

import java.util.LinkedList;
import java.util.Vector;

class TreeInfo{			
	TreeInfo(int root, int width, LinkedList<Vector<Integer>> tree){
		this.root = root;
		this.width = width;
		this.tree = tree;
	}
	public boolean rootInRing = false;	
	public int root = 0;		
	public int width = 0;	
	public LinkedList<Vector<Integer>> tree;
}
