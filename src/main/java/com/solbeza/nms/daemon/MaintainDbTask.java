/*
 * A timer task that, each time it fires, runs the maintenance routines of the interface-history,
 * event and trap tables through the static helpers on JetViewProService. Those helpers are
 * assigned in the service constructor, so the task must be scheduled only after a service has been
 * constructed.
 */
package com.solbeza.nms.daemon;

import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Logger;

class MaintainDbTask extends TimerTask {

	Logger logger = Logger.getLogger(JetViewProService.class);
	JetViewProService master;
	
    MaintainDbTask (JetViewProService master) {
    	this.master = master;
    }
    public void run()
    {
        logger.info("Database Maintain Time: " + new Date());
        
        // Maintain Interface table history records
        JetViewProService.jdbJetDevice.maintainInterfacetableHistory();
        // Maintain Event table records
        JetViewProService.jdbEvent.maintainEventTb();
        // Maintain Trap table records
        JetViewProService.jdbSnmpTrap.maintainSnmpTrapTb();
    }
}
