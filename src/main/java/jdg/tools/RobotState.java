/*
 * Takes a snapshot of an AdvancedRobot's position, headings, velocity and energy when constructed.
 * The getters return those captured values, not live ones, so an instance grows stale as the robot
 * moves. The set* methods pass turn and move commands straight to the wrapped robot. Because it
 * extends Point2D.Double, the snapshot can be handed to point-based helpers such as
 * BotTrigo.getDistanceTo.
 */
package jdg.tools;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;

/**
 * Classe capturant l'état du robot, permettant de manipuler le fonctionnement du robot
 */
public class RobotState extends Point2D.Double {
	private double heading;
	private double radarHeading;
	private double gunHeading;
	private double velocity;
	private double energy;
	
	/**
	 * Kept only so the setters can forward commands; nothing read from it after construction.
	 */
	private final AdvancedRobot robot;
	
	public RobotState(AdvancedRobot robot) {
		super(robot.getX(), robot.getY());
		this.robot = robot;
		this.heading = robot.getHeading();
		this.radarHeading = robot.getRadarHeading();
		this.gunHeading = robot.getGunHeading();
		this.velocity = robot.getVelocity();
		this.energy = robot.getEnergy();
	}

	public double getHeading() {
		return heading;
	}

	public double getRadarHeading() {
		return radarHeading;
	}

	public double getGunHeading() {
		return gunHeading;
	}

	public void setTurnRight(double angle) {
		robot.setTurnRight(angle);
	}
	
	public void setTurnLeft(double angle) {
		robot.setTurnLeft(angle);
	}
	
	public void setTurnGunRight(double angle) {
		robot.setTurnGunRight(angle);
	}
	
	public void setTurnGunLeft(double angle) {
		robot.setTurnGunLeft(angle);
	}

	public void setTurnRadarRight(double bearing) {
		robot.setTurnRadarRight(bearing);
	}

	public void setAhead(double distance) {
		robot.setAhead(distance);
	}

	public void setTurnRadarLeft(double angle) {
		robot.setTurnRadarLeft(angle);
	}

	public double getVelocity() {
		return velocity;
	}

	public double getEnergy() {
		return energy;
	}

}
