/*
 * Holds one ring's state, role, blocked port list and two ring port lists, along with integer
 * codes for the roles and states. The isRM flag is fixed at construction from whether the role
 * equals RoleRM. equals compares this entry against another on state, role and blocked ports,
 * records each difference in a flag, and reports equality only while no flag has been raised.
 */
package com.solbeza.nms.daemon.handle;

public class MsrRingEntry {
	int state = StateUnknown;
	int role = RoleNonRM;
	String blockPortlist = "";
	String ringPortlist1 = "";
	String ringPortlist2 = "";
	int newState = StateUnknown;
	int newRole = RoleNonRM;
	String newBlockPortlist = "";

	public static final int RoleNonRM = 3;
	public static final int RoleRM = 2;
	public static final int RoleDisable = 1;

	public static final int StateUnknown = 0;
	public static final int StateDisable = 1;
	public static final int StateNormal = 2;
	public static final int StateAbnormal = 3;
	
	boolean update = false;
	boolean delete = true; 
	boolean add = false;
	boolean isRM = false;

	public MsrRingEntry(int status, int role, String blist, String p1, String p2) {
		state = status;
		blockPortlist = blist;
		this.role = role;
		ringPortlist1 = p1;
		ringPortlist2 = p2;
		if (role == RoleRM){
			isRM = true;
		}
	}

	public MsrRingEntry(int status, int role, String blist) {
		state = status;
		blockPortlist = blist;
		this.role = role;
		if (role == RoleRM){
			isRM = true;
		}
	}

	
	/**
	 * Reflects the role given at construction, not any later change to the role field.
	 */
	public boolean isRM(){
		return isRM;
	}
	
	// Change flags are set by equals() and stay set once raised
	boolean ringStatusChanged = false;
	boolean ringRoleChanged = false;
	boolean ringBlockPortChagned = false;
	
	/**
	 * The argument is cast without a type check, so a non-MsrRingEntry argument throws
	 * ClassCastException. Only this side's port list is trimmed, so " 1,2" here matches "1,2"
	 * there, but not the other way round, ignoring case in both. Because the flags persist, one
	 * differing comparison makes every later call return false.
	 */
	public boolean equals(Object obj) {
		MsrRingEntry entry = (MsrRingEntry) obj;
		if (state != entry.state) ringStatusChanged = true;
		if(entry.role != role) ringRoleChanged = true;
		if(blockPortlist.trim().compareToIgnoreCase(entry.blockPortlist) != 0) ringBlockPortChagned = true;
		
		if(ringStatusChanged || ringRoleChanged || ringBlockPortChagned) return false;
		else return true;
	}
}
