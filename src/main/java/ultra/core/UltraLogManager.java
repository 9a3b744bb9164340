/*
 * Keeps a growing list of LogEntry per enemy name and remembers the name from the latest log call;
 * get, reverseGet and size all read that robot's list.
 */
package ultra.core;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdg.tools.BotTrigo;

import robocode.ScannedRobotEvent;

/**
 * Log manager
 * 
 */
public class UltraLogManager {

	private final Map<String, List<LogEntry>> logs = new HashMap<String, List<LogEntry>>();
	private String target;

	public LogEntry log(BotDump dump, ScannedRobotEvent e) {
		target = e.getName();

		// Passes the absolute angle, our heading plus the relative bearing, and the scan distance
		// to BotTrigo.getPosition.
		Point2D p = BotTrigo.getPosition(dump, dump.getHeading() + e.getBearing(), e.getDistance());
		LogEntry logEntry = new LogEntry(target, p, dump.getTime(), e.getHeading(), e.getVelocity(), e.getEnergy());

		List<LogEntry> log = logs.get(target);
		if (log == null) {
			log = new ArrayList<LogEntry>();
			logs.put(target, log);
		}

		log.add(logEntry);

		return logEntry;
	}

	public LogEntry getLatest() {
		return reverseGet(0);
	}

	public int size() {
		return logs.get(target).size();
	}

	public LogEntry reverseGet(int i) {
		List<LogEntry> entries = logs.get(target);
		if (entries != null) {
			int size = entries.size();
			// Counts back from the newest: 0 is the latest and 1 the one before; an index past the
			// oldest gives null.
			if (i < size) {
				return entries.get(size - 1 - i);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public LogEntry get(int i) {
		List<LogEntry> entries = logs.get(target);
		// Expects log to have been called for the current target, since otherwise there is no list
		// to read.
		int size = entries.size();
		if (i < size) {
			return entries.get(i);
		} else {
			return null;
		}
	}
}
