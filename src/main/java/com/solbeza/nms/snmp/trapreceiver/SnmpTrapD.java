/*
 * Receives SNMP traps over UDP or TCP, sorts them into two in-memory queues, and later stores,
 * logs and turns each one into an event. The snmp4j thread pool calls processPdu, which keeps only
 * SNMPv1 and SNMPv2c traps and puts vendor link-up/down traps in the high-priority queue and the
 * rest in the low one. A daemon timer fires every 200 ms and hands a drain call to the AWT event
 * thread, and each drain handles one queued trap. That trap is written through jdbSnmpTrap, may be
 * appended to a daily log file, goes to the event daemon through trap2Event, and is reported to
 * the server. run must be called to start listening, and stop tears everything down so that run
 * can start it again.
 */
package com.solbeza.nms.snmp.trapreceiver;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.resource.RegQuery;

import java.awt.EventQueue;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * Acts as the snmp4j command responder, so processPdu receives incoming PDUs, and as a Runnable
 * whose run starts the listener.
 */
public class SnmpTrapD implements CommandResponder, Runnable {

	private int trapID = 1;
	private static final boolean DEBUG = false;
	private MultiThreadedMessageDispatcher dispatcher;
	private Snmp snmp = null;
	private Address listenAddress;
	private ThreadPool threadPool;
	private int trapListenPort = 162;
	/**
	 * Guards run against a second start; it is set only after the listener, the queue monitor and
	 * the responder are all in place.
	 */
	private Boolean receiverRunning = false;
	/**
	 * While true, processPdu drops incoming traps instead of queuing them, so they are lost rather
	 * than delayed.
	 */
	private Boolean receverPause = false;
	private long start = -1;
	private JetViewProService master;

	/**
	 * Both queues are unbounded; processPdu fills them from pool threads and deQueue drains them
	 * on the event thread.
	 */
	BlockingQueue<CommandResponderEvent> lowPriorityQueue;
	BlockingQueue<CommandResponderEvent> highPriorityQueue;

	/**
	 * A daemon timer, so it does not keep the JVM alive; stop replaces it because a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer queueActivityMonitor;

	/**
	 * Milliseconds between polls; each poll handles at most one trap, so draining tops out at
	 * about five traps per second.
	 */
	private int queueQueryPeriod = 200;// Query Queue's interval period
	Logger logger = Logger.getLogger(JetViewProService.class);

	// =========================================================================================
	public SnmpTrapD(JetViewProService master) {
		try {
			this.master = master;
			this.lowPriorityQueue = new LinkedBlockingQueue<CommandResponderEvent>();
			this.highPriorityQueue = new LinkedBlockingQueue<CommandResponderEvent>();
			this.queueActivityMonitor = new Timer(true);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * The port must be set before run, because initTrapReceiver reads it when it builds the
	 * default listen address.
	 */
	public SnmpTrapD(JetViewProService master, int port) {
		this.trapListenPort = port;
		try {
			this.master = master;
			this.lowPriorityQueue = new LinkedBlockingQueue<CommandResponderEvent>();
			this.highPriorityQueue = new LinkedBlockingQueue<CommandResponderEvent>();
			this.queueActivityMonitor = new Timer(true);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// =========================================================================================
	private void initTrapReceiver() throws UnknownHostException, IOException {

		// Two pool threads dispatch incoming messages, which is why processPdu is synchronized.
		threadPool = ThreadPool.create("Trap", 2);
		dispatcher = new MultiThreadedMessageDispatcher(threadPool,
				new MessageDispatcherImpl());
		listenAddress = GenericAddress.parse(System.getProperty(
				"snmp4j.listenAddress", "udp:0.0.0.0/"
						+ String.valueOf(trapListenPort)));
		TransportMapping transport;
		// Any address that is not UDP is cast to TcpAddress, so the property should name a udp: or
		// tcp: address.
		if (listenAddress instanceof UdpAddress) {
			transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
		} else {
			transport = new DefaultTcpTransportMapping((TcpAddress) listenAddress);
		}
		snmp = new Snmp(dispatcher, transport);
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3());
		// Registers a user security model with a fresh local engine ID and zero engine boots, so
		// SNMPv3 messages can be parsed.
		USM usm = new USM(SecurityProtocols.getInstance(),
				new OctetString(MPv3.createLocalEngineID()), 0);
		SecurityModels.getInstance().addSecurityModel(usm);
		snmp.listen();
	}
	
	// ==========================Queue Active Monitor=============================================
	private void initQueueMonitor() {

		// Define update runnable.
		Runnable doUpdate = new Runnable() {
			
			@Override
			public void run() {
				// Skips scheduling work when both queues are empty, so idle ticks do nothing on
				// the event thread.
				if ( !highPriorityQueue.isEmpty() || !lowPriorityQueue.isEmpty() ) {
					deQueue();
				}
			}
		};

		// Define task.
		TimerTask updateTask = new TimerTask() {
			
			@Override
			public void run() {
				// Invoke the method via EDT.
				EventQueue.invokeLater(doUpdate);
			}
		};

		// Initialize timer to poll the trap queues periodically.
		queueActivityMonitor.schedule(updateTask, 0, queueQueryPeriod);
	}

	public void setTrapListenPort(int port) {
		this.trapListenPort = port;
		// A running receiver is restarted so it binds the new port; while stopped, the port is
		// only stored and used by the next run.
		if (receiverRunning) {
			this.stop();
			this.run();
		}
	}

	public int getTrapListenPort() {
		return this.trapListenPort;
	}

	@Override
	public void run() {
		// A second run while already running does nothing, so no second socket is bound.
		if (receiverRunning) {
			return;
		}
		try {
			initTrapReceiver();
			initQueueMonitor();
			snmp.addCommandResponder(this);

		} catch (Exception ex) {
			// After a failed start the pool is stopped and receiverRunning stays false, so a later
			// run can try again.
			logger.error("Trap receiver could not start on port " + trapListenPort, ex);
			if (threadPool != null) {
				threadPool.stop();
			}
			return;
		}
		receiverRunning = true;
		System.out.println("SNMP Trap D is running!");
	}

	public void stop() {
		try {
			// If run never created snmp, the failure here is caught and printed and the rest of
			// stop still runs.
			snmp.removeCommandResponder(this);
			snmp.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (threadPool != null) {
			threadPool.stop();
		}
		// Pending ticks are cancelled, but traps still queued stay in the queues until the next
		// run drains them.
		queueActivityMonitor.cancel();
		queueActivityMonitor = new Timer(true);
		receiverRunning = false;
	}

	/**
	 * Is Snmp Trap Receiver running?
	 */
	public Boolean isRunning() {
		return receiverRunning;
	}

	// =========================================================================================

	public void pause(Boolean b) {
		this.receverPause = b;
	}

	public Boolean isPause() {
		return this.receverPause;
	}

	// =========================================================================================

	private String getCommunity(byte securityName[]) {
		// Maps each byte to the char with the same unsigned value, for example 0x70 0x75 gives
		// "pu"; an empty array gives "".
		String strCommunity = "";
		for (int i = 0; i < securityName.length; i++) {
			// Each byte becomes one char, read as an unsigned value.
			strCommunity += String.valueOf((char) (securityName[i] & 0xFF));
		}
		return strCommunity;
	}

	// =========================================================================================

	private boolean isLinkUpDownTrap(String enterprise, String binding) {

		// Only traps from enterprise 1.3.6.1.4.1.24062 can be link-up/down, so any other or null
		// enterprise is low priority.
		if ( enterprise == null || enterprise.compareToIgnoreCase("1.3.6.1.4.1.24062") != 0) {
			return false;
		}

		// The binding text is the list form "[oid = value, oid = value]", so splitting on commas
		// gives one binding per token, the first still led by '['.
		StringTokenizer st = new StringTokenizer(binding, ",");
		while (st.hasMoreTokens()) {
			String status[] = st.nextToken().toString().trim().split("[ ]");
			// A binding split on single spaces is OID, "=", then the value words, so one with a
			// one-word value has only three parts and is skipped.
			if (status.length < 4) {
				continue;
			}
			System.out.println("status0 = " + status[0] + "," + status[1]
					+ "," + status[2] + "," + status[3]);

			final String[] linkUpDownOID = {
					"1.3.6.1.4.1.24062.4.3.1.0",
					"1.3.6.1.4.1.24062.4.4.1.0"
			};

			for (int i = 0; i < linkUpDownOID.length; i++) {
				// Uses a substring match, so a leading '[' or a longer OID that contains one of
				// these two still counts.
				if (status[0].trim().indexOf(linkUpDownOID[i]) >= 0) {
					return true;
				}
			}

		}	
		return false;
	}

	// =========================================================================================

	@Override
	public synchronized void processPdu(CommandResponderEvent event) {
		// Records the first-arrival time once, keeping the earliest PDU's moment.
		if (start < 0) {
			start = System.currentTimeMillis() - 1;
		}
		
		if (!this.receverPause){

			CommandResponderEvent newEvent = event;
			String enterprise = "";
			String binding = "";
			// Only SNMPv1 and SNMPv2c trap PDUs are queued; informs and any other PDU type are
			// ignored.
			switch (newEvent.getPDU().getType()) {
				case PDU.V1TRAP: // SNMPv1 trap
					enterprise = ((PDUv1) newEvent.getPDU()).getEnterprise()
					.toString();
					binding = ((PDUv1) newEvent.getPDU()).getVariableBindings()
					.toString();
					if (isLinkUpDownTrap(enterprise, binding)) {
						this.highPriorityQueue.add(newEvent);
					}
					else {
						this.lowPriorityQueue.add(newEvent);
					}
					break;
				// With an empty enterprise, isLinkUpDownTrap always returns false, so every
				// SNMPv2c trap goes to the low-priority queue.
				case PDU.TRAP: // SNMPv2c trap
					enterprise = "";
					binding = newEvent.getPDU().getVariableBindings()
					.toString();
					if (isLinkUpDownTrap(enterprise, binding)) {
						this.highPriorityQueue.add(newEvent);
					} else {
						this.lowPriorityQueue.add(newEvent);
					}
					break;
			} // switch 
		} // !receverPause
		
	}

	// =========================================================================================
	public synchronized void deQueue() {
		CommandResponderEvent newEvent;
		
			// Low-priority traps are drained only while the high-priority queue is empty.
			if (!this.highPriorityQueue.isEmpty()) {
				newEvent = highPriorityQueue.poll();
			} else {
				newEvent = lowPriorityQueue.poll();
			}
			
			// If both queues are empty, the method returns before the server is notified.
			if ( newEvent == null) return;
			
			String address[] = { "", "" };
			String enterprise = "";
			String community = "";
			String binding = "";
			int trap_table_index = 0;
			switch (newEvent.getPDU().getType()) {
				case PDU.V1TRAP: // SNMPv1 trap
					address = newEvent.getPeerAddress().toString().split("[/]");
					// Protocol is stored as 1 for UDP and 2 for TCP, which is the code log2File
					// reads back from column 4.
					int proto = newEvent.getTransportMapping().getSupportedAddressClass().toString().indexOf("Udp") >= 0 ? 1 : 2;
					int type = newEvent.getPDU().getType();
					long timestamp = ((PDUv1) newEvent.getPDU()).getTimestamp();
					enterprise = ((PDUv1) newEvent.getPDU()).getEnterprise().toString();
					community = getCommunity(newEvent.getSecurityName());
					// Each binding is followed by '^', so two bindings become "a = 1^b = 2^";
					// trap2Event and linkMessage rely on this separator.
					for (int i = 0; i < ((PDUv1) newEvent.getPDU())
							.getVariableBindings().size(); i++) {
						binding += ((PDUv1) newEvent.getPDU())
								.getVariableBindings().elementAt(i)
								.toString()
								+ "^";
					}
					// replaceFirst changes only the first match of each octet string in the joined
					// bindings.
					binding = binding.replaceFirst("44:43:31:00", "DC1");
					binding = binding.replaceFirst("44:43:32:00", "DC2");
					// The returned row index is used both to re-read the row for the log file and
					// to tell the server which row is new.
					trap_table_index = JetViewProService.jdbSnmpTrap
							.addRow2SnmpTrapTb(address[0].trim(),
									Integer.valueOf(address[1].trim()), proto,
									type, timestamp, enterprise, community,
									binding);
					if (master.systemPreferences.trapLogToFile) {
						log2File(trap_table_index);
					}
					trap2Event(address[0].trim(), enterprise, timestamp, binding);
					break;

				case PDU.TRAP: // SNMPv2c trap
					address = newEvent.getPeerAddress().toString().split("[/]");
					proto = newEvent.getTransportMapping()
							.getSupportedAddressClass().toString()
							.indexOf("Udp") >= 0 ? 1 : 2;
					type = newEvent.getPDU().getType();
					// SNMPv2c traps are stored with timestamp 0 and an empty enterprise, so
					// trap2Event always raises the generic event for them.
					timestamp = 0;
					enterprise = "";
					community = getCommunity(newEvent.getSecurityName());
					for (int i = 0; i < newEvent.getPDU().getVariableBindings()
							.size(); i++) {
						binding += newEvent.getPDU().getVariableBindings()
								.elementAt(i).toString()
								+ "^";
					}
					binding = binding.replaceFirst("44:43:31:00", "DC1");
					binding = binding.replaceFirst("44:43:32:00", "DC2");
					trap_table_index = JetViewProService.jdbSnmpTrap
							.addRow2SnmpTrapTb(address[0].trim(),
									Integer.valueOf(address[1].trim()), proto,
									type, timestamp, enterprise, community,
									binding);
					if (master.systemPreferences.trapLogToFile) {
						log2File(trap_table_index);
					}
					trap2Event(address[0].trim(), enterprise, timestamp, binding);
					break;
			}

			// Reports the host part untrimmed, while the database row and the event use the
			// trimmed host.
			master.getServer().trapUpdate(trap_table_index, address[0], 0);
			this.trapID++;
	}

	// =========================================================================================

	public synchronized int trap2Event(String source, String enterprise,
			long timestamp, String binding) {

		// Any trap not from enterprise 1.3.6.1.4.1.24062 becomes one generic event whose text
		// carries the source and all bindings.
		if ( enterprise == null || enterprise.compareToIgnoreCase("1.3.6.1.4.1.24062") != 0) {
			return master.eventDaemon.eventNotify(2, 3,"SNMP Trap Receiver","","Trap source:" + source + " Bindings: " + binding);
		}

		// Splits on '[', ']' and '^', so each token is one binding without the list brackets.
		StringTokenizer st = new StringTokenizer(binding, "[]^");
		while (st.hasMoreTokens()) {
			// Status words: [0] is the OID, [1] is "=", [2] onward is the value; status[3] is
			// read as the port when it parses as an integer.
			String status[] = st.nextToken().toString().trim().split(" ");
			if (status.length < 4) {
				continue;
			}
			int port = 0xff;
			int start = 0;
			if ((start = status[0].trim().indexOf("1.3.6.1.4.1.24062.4.1.1.0")) >= 0
					|| (start = status[0].trim().indexOf(
							"1.3.6.1.4.1.24062.4.2.1.0")) >= 0) {
				continue;
			} else if ((start = status[0].trim().indexOf(
					"1.3.6.1.4.1.24062.4.3.1.0")) >= 0) {
				try {
					port = Integer.valueOf(status[3]);
				} catch (NumberFormatException e) {
					// port keeps its default
				}
				// The message is the text between the last '=' and the last '.' of all bindings;
				// with no '.' after the last '=', it runs to the end, without the closing '^'.
				return master.eventDaemon.eventNotify(3, 2, source,
						"SNMP Trap Receiver", linkMessage(binding));
			} else if ((start = status[0].trim().indexOf(
					"1.3.6.1.4.1.24062.4.4.1.0")) >= 0) {
				try {
					port = Integer.valueOf(status[3]);
				} catch (NumberFormatException e) {
					// port keeps its default
				}
				return master.eventDaemon.eventNotify(1, 1, source,
						"SNMP Trap Receiver", linkMessage(binding));
			} else if (status[0].trim().indexOf("1.3.6.1.4.1.24062.4.5.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.6.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.7.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.8.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.9.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.10.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.11.1.0") >= 0
					|| status[0].trim().indexOf("1.3.6.1.4.1.24062.4.12.1.0") >= 0
					) {
				continue;
			}
		}
		// Returns 0 when no binding matched a link OID, so no event is raised for the trap.
		return 0;
	}

	// =========================================================================================

	private String linkMessage(String binding) {
		// For "x.4.3.1.0 = Port 3 Up^", the last '.' lies before the '=', so the result is " Port
		// 3 Up", keeping the leading space; with no '=', from is 0.
		int from = binding.lastIndexOf('=') + 1;
		int to = binding.lastIndexOf('.');
		if (to < from)
			to = binding.endsWith("^") ? binding.length() - 1 : binding.length();
		return binding.substring(from, to);
	}

	// =========================================================================================

	private String getDateNow() {
		// Builds yyyyMMdd in local time, padding month and day to two digits, which gives one log
		// file per day.
		Timestamp timeNow = new Timestamp(System.currentTimeMillis());

		String date = String
				.valueOf(timeNow.getYear() + 1900)
				+ (timeNow.getMonth() + 1 < 10 ? "0" + (timeNow.getMonth() + 1)
						: (timeNow.getMonth() + 1))
				+ (timeNow.getDate() < 10 ? "0" + timeNow.getDate()
						: timeNow.getDate());
		return date;
	}

	// =========================================================================================

	private String getAPPath() {
		new RegQuery();
		// When the install path is not found, the working directory is used instead.
		String path = RegQuery.getInstallPath();
		if (path == null) {
			System.err.println("Can't find program install path");
			path = System.getProperty("user.dir");
		}
		return path;
	}

	// =========================================================================================

	private synchronized void log2File(int trapIndex) {
		// Re-reads the row just stored, so the log line shows the values as the database holds
		// them.
		ResultSet rs = JetViewProService.jdbSnmpTrap
				.getRowFromSnmpTrapTb(trapIndex);
		if (rs == null)
			return;

		try {
			if (rs.next()) {
				String logFilePath = "";
				// Puts the file in the install path unless a log directory is configured, joining
				// the path with a backslash.
				if (master.systemPreferences.trapLogDirName.isEmpty()) {
					logFilePath = getAPPath() + "\\" + "snmptrap-"
							+ getDateNow() + ".log";
				} else {
					logFilePath = master.systemPreferences.trapLogDirName
							+ "\\" + "snmptrap-" + getDateNow() + ".log";
				}
				File logFile = new File(logFilePath);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				String logStr = "";
				// Writes columns as index, host/port, version from column 5, protocol from column
				// 4, column 6 up to its first '.', then columns 7, 8 and 9.
				logStr += String.valueOf(rs.getInt(1)) + " ";
				logStr += rs.getString(2).trim() + "/"
						+ String.valueOf(rs.getInt(3)) + " ";
				logStr += (rs.getInt(5) == PDU.V1TRAP ? "SNMPv1"
						: "SNMPv2c") + " ";
				logStr += (rs.getInt(4) == 1 ? "UDP" : "TCP") + " ";
				logStr += rs.getString(6).substring(0,
						rs.getString(6).indexOf('.'))
						+ " ";
				logStr += rs.getString(7).trim() + " ";
				logStr += rs.getString(8).trim() + " ";
				logStr += rs.getString(9).trim() + "\r\n";

				// Opens in append mode, so each trap adds one CRLF-ended line to the day's file.
				BufferedWriter out = new BufferedWriter(new FileWriter(logFile,
						true));
				try {
					out.write(logStr);
				} finally {
					out.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The result set is closed whether or not a row was found or writing failed.
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
