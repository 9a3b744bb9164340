/*
 * Records one observation of a named enemy: its position in the inherited x and y, the time it was
 * logged, and its heading, velocity and energy, all public and mutable.
 */
package ultra.core;

import java.awt.geom.Point2D;

/**
 * A single entry of telemetry data for an enemy robot.
 * 
 */
public class LogEntry extends Point2D.Double {

	public String name;
	public long time;

	public double heading;
	public double velocity;
	public double energy;

	public LogEntry(String name, double x, double y, long time, double heading, double velocity, double energy) {
		super(x, y);
		this.name = name;
		this.time = time;
		this.heading = heading;
		this.velocity = velocity;
		this.energy = energy;
	}

	public LogEntry(String name, Point2D p, long time, double heading, double velocity, double energy) {
		this(name, p.getX(), p.getY(), time, heading, velocity, energy);
	}

}
