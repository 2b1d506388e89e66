package com.solbeza.nms.event;

import com.solbeza.nms.daemon.JetViewProService;
import com.solbeza.nms.daemon.TLVServer;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm.EventAction;
import com.solbeza.nms.jetdb.JetDbEventActionAlarm.EventAlarm;
import com.solbeza.nms.preferences.Preferences;
import com.solbeza.nms.resource.NMSResource;
import com.solbeza.nms.resource.RegQuery;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Event daemon of the service: stores every event, tells the clients, logs it to a file when the
 * preferences say so, and runs the actions of every active event alarm the event matches.
 */
public class EventD {
	/** Locales of the alarm languages, in the order of the language list of the preferences. */
	private static final Locale[] ALARM_LOCALES = {Locale.US, Locale.TAIWAN, Locale.CHINA, NMSResource.RUSSIAN};
	private static final String[] TYPE_KEYS = {"all_events", "status_ok", "status_warning", "status_error", "status_normal"};
	private static final String[] CATEGORY_KEYS = {"", "status_better", "status_worse", "status_ap_info"};

	Logger logger = Logger.getLogger(JetViewProService.class);
	private JetViewProService master;
	private ExecutorService actionPool = Executors.newCachedThreadPool();
	// replaced whole on a reload, so readers never see a half-filled list
	private volatile Map<String, EventAction> eventActions = new HashMap<String, EventAction>();
	private volatile List<EventAlarm> eventAlarms = new ArrayList<EventAlarm>();

	public EventD(JetViewProService master) {
		this.master = master;
		doEventActionsUpdate();
		doEventAlarmsUpdate();
	}

	/**
	 * Stores the event and returns its index in the event table (-1 when it was not stored).
	 * type is an EventManagement.EVENT_TYPE_* and cat an EventManagement.EVENT_CAT_*.
	 */
	public synchronized int eventNotify(int type, int cat, String source, String component, String message) {
		if (message == null)
			message = "";
		int index = JetViewProService.jdbEvent.addRow2EventTb(source, type, cat, System.currentTimeMillis(),
				component, message, 0);
		TLVServer server = master.getServer();
		if (server != null)
			server.eventUpdate();
		if (master.systemPreferences.eventLogToFile)
			log2File(index, type, cat, source, component, message);

		for (EventAlarm alarm : eventAlarms) {
			if (matches(alarm, type, cat, source, component, message))
				runAlarm(alarm, type, cat, source, component, message);
		}
		return index;
	}

	/**
	 * Reloads the event actions from the database.
	 */
	public void doEventActionsUpdate() {
		List<EventAction> stored = master.systemPreferences.jdbEventActionAlarm.getEventActions();
		if (stored == null)
			return;
		Map<String, EventAction> actions = new HashMap<String, EventAction>();
		for (EventAction action : stored)
			actions.put(action.name, action);
		eventActions = actions;
		logger.info("event actions loaded: " + actions.size());
	}

	/**
	 * Reloads the event alarms from the database. The alarm's user filter does not filter:
	 * events carry no user.
	 */
	public void doEventAlarmsUpdate() {
		List<EventAlarm> alarms = master.systemPreferences.jdbEventActionAlarm.getEventAlarms();
		if (alarms == null)
			return;
		eventAlarms = alarms;
		logger.info("event alarms loaded: " + alarms.size());
	}

	private static String trim(String s) {
		return (s == null) ? "" : s.trim();
	}

	private static boolean contains(String text, String filter) {
		return filter.length() == 0 || (text != null && text.toLowerCase().contains(filter.toLowerCase()));
	}

	private static boolean matches(EventAlarm alarm, int type, int cat, String source, String component, String message) {
		if (!alarm.active)
			return false;
		if (alarm.filterType != EventManagement.EVENT_TYPE_ALL && alarm.filterType != type)
			return false;
		if (alarm.filterCategory.length() > 0 && !alarm.filterCategory.equals(String.valueOf(cat)))
			return false;
		return contains(source, alarm.filterSource) && contains(component, alarm.filterComponent)
				&& contains(message, alarm.filterMessage);
	}

	/**
	 * A UI string in the alarm's language, the key itself when there is none.
	 */
	private static String getString(Locale locale, String key) {
		if (key.length() == 0)
			return "";
		try {
			return ResourceBundle.getBundle("com.solbeza.nms.resource.language.LanguageResource", locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	private void runAlarm(EventAlarm alarm, int type, int cat, String source, String component, String message) {
		Locale locale = (alarm.language >= 0 && alarm.language < ALARM_LOCALES.length) ? ALARM_LOCALES[alarm.language] : Locale.US;
		String typeName = (type >= 0 && type < TYPE_KEYS.length) ? getString(locale, TYPE_KEYS[type]) : String.valueOf(type);
		String catName = (cat > 0 && cat < CATEGORY_KEYS.length) ? getString(locale, CATEGORY_KEYS[cat]) : String.valueOf(cat);
		final String subject = (alarm.message.length() > 0) ? alarm.message : alarm.name;
		final String text = subject + "\n"
				+ getString(locale, "time") + ": " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n"
				+ getString(locale, "type") + ": " + typeName + "\n"
				+ getString(locale, "category") + ": " + catName + "\n"
				+ getString(locale, "source") + ": " + source + "\n"
				+ getString(locale, "component") + ": " + component + "\n"
				+ getString(locale, "message") + ": " + message;

		for (String name : alarm.actions) {
			final EventAction action = eventActions.get(name);
			if (action == null) {
				logger.warn("event alarm " + alarm.name + ": no event action " + name);
				continue;
			}
			// actions may wait on a mail server or retry, so they run beside the event flow
			actionPool.submit(new Runnable() {
				public void run() {
					runAction(action, subject, text);
				}
			});
		}
	}

	/**
	 * Runs the action, trying it again up to its retry count with its delay (seconds) between
	 * the attempts.
	 */
	private void runAction(EventAction action, String subject, String text) {
		for (int attempt = 0; attempt <= action.retries; attempt++) {
			if (attempt > 0) {
				try {
					Thread.sleep(action.delay * 1000L);
				} catch (InterruptedException e) {
					return;
				}
			}
			try {
				doAction(action, subject, text);
				logger.info("event action " + action.name + " done");
				return;
			} catch (Exception e) {
				logger.error("event action " + action.name + " failed (attempt " + (attempt + 1) + "): " + e.getMessage());
			}
		}
	}

	private void doAction(EventAction action, String subject, String text) throws Exception {
		Preferences preferences = master.systemPreferences;
		switch (action.type) {
		case Preferences.EVENT_ACTION_TYPE_POPUP:
			master.getServer().sendEventActionPopupMessage(text);
			break;
		case Preferences.EVENT_ACTION_TYPE_EMAIL:
			sendMail(action.parameter1, (action.parameter2.length() > 0) ? action.parameter2 : subject, text);
			break;
		case Preferences.EVENT_ACTION_TYPE_APPLICATION:
			List<String> command = new ArrayList<String>();
			command.add(action.parameter1);
			if (action.parameter2.length() > 0)
				command.addAll(Arrays.asList(action.parameter2.split("\\s+")));
			new ProcessBuilder(command).start();
			break;
		case Preferences.EVENT_ACTION_TYPE_SMS:
			// the SMS program of the preferences gets the phone number and the text
			if (preferences.smsAP == null || preferences.smsAP.trim().length() == 0)
				throw new IOException(NMSResource.getUIString("emsg_no_sms_program"));
			new ProcessBuilder(preferences.smsAP.trim(), action.parameter1, text).start();
			break;
		case Preferences.EVENT_ACTION_TYPE_MSN:
			// the messenger service is gone; its accounts are mail addresses, so the text is mailed
			sendMail(action.parameter1, subject, text);
			break;
		default:
			throw new IOException("unknown event action type " + action.type);
		}
	}

	/**
	 * Sends the text through the SMTP server of the preferences ("host" or "host:port") to the
	 * comma or semicolon separated recipients.
	 */
	private void sendMail(String recipients, String subject, String text) throws MessagingException {
		Preferences preferences = master.systemPreferences;
		String host = trim(preferences.smtpServer);
		if (host.length() == 0)
			throw new MessagingException(NMSResource.getUIString("emsg_no_smtp_server"));
		Properties props = new Properties();
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.port", host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", String.valueOf(preferences.smtpAuthentication));
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		Session session = Session.getInstance(props);

		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress(trim(preferences.smtpMailAccount)));
		mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients.replace(';', ',')));
		mail.setSubject(subject, "UTF-8");
		mail.setText(text, "UTF-8");
		mail.setSentDate(new Date());
		if (preferences.smtpAuthentication)
			Transport.send(mail, preferences.smtpUserName, preferences.smtpPassword);
		else
			Transport.send(mail);
	}

	/**
	 * One line per event in event-yyyyMMdd.log, in the folder of the preferences or else the
	 * install folder.
	 */
	private void log2File(int index, int type, int cat, String source, String component, String message) {
		String dir = trim(master.systemPreferences.eventLogDirName);
		if (dir.length() == 0) {
			dir = RegQuery.getInstallPath();
			if (dir == null)
				dir = System.getProperty("user.dir");
		}
		Date now = new Date();
		File logFile = new File(dir, "event-" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true));
			out.write(index + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + type + " " + cat
					+ " " + trim(source) + " " + trim(component) + " " + message + "\r\n");
			out.close();
		} catch (IOException e) {
			logger.error("event log " + logFile + ": " + e.getMessage());
		}
	}
}
