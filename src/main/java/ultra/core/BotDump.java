/*
 * Captures a snapshot of a Skeleton robot's state when it is constructed. Position goes into the
 * inherited Point2D x and y, and heading, speed, energy, gun heat and remaining turns are copied
 * into final fields, so they stay fixed for the tick being handled. The debugging getters,
 * getTargetMovingStrat and every RemoteBot command instead forward to the wrapped robot, so they
 * read or change its live state. Skeleton builds one dump per tick, per scan and per paint and
 * passes it to its hooks.
 */
package ultra.core;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.Bullet;

/**
 * Simple Bot data container.
 *
 */
public class BotDump extends Point2D.Double implements RemoteBot {

	private final double heading;
	private final double radarHeading;
	private final double gunHeading;
	private final double velocity;
	private final double energy;

	/**
	 * Kept so that commands and live getters reach the robot itself rather than the copied values.
	 */
	private final Skeleton robot;

	private final long time;

	private final double gunHeat;
	private final double gunTurnRemaining;
	private final double distanceRemaining;
	private final double turnRemaining;
	private final double radarRemaining;

	/**
	 * Reads each value from the robot once, so later changes to the robot do not alter this dump's
	 * copied fields.
	 */
	public BotDump(Skeleton robot) {
		super(robot.getX(), robot.getY());
		this.robot = robot;

		heading = robot.getHeading();
		radarHeading = robot.getRadarHeading();
		gunHeading = robot.getGunHeading();

		velocity = robot.getVelocity();
		energy = robot.getEnergy();

		time = robot.getTime();

		gunHeat = robot.getGunHeat();
		gunTurnRemaining = robot.getGunTurnRemaining();
		distanceRemaining = robot.getDistanceRemaining();
		turnRemaining = robot.getTurnRemaining();
		radarRemaining = robot.getRadarTurnRemaining();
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

	public long getTime() {
		return time;
	}

	public double getVelocity() {
		return velocity;
	}

	public double getEnergy() {
		return energy;
	}

	public double getGunHeat() {
		return gunHeat;
	}

	public double getGunTurnRemaining() {
		return gunTurnRemaining;
	}

	/**
	 * Read live from the robot on each call, unlike the copied fields.
	 */
	public Utils.MovingStrat getTargetMovingStrat() {
		return robot.getTargetMovingStrat();
	}

	// Extended methods for debugging purpose
	public double getWallStick() {
		return robot.getWallStick();
	}

	public Rectangle2D.Double getArena() {
		return robot.getArena();
	}

	public double getHitByBulletCount() {
		return robot.getHitByBulletCount();
	}

	public double getHitByRobotCount() {
		return robot.getHitByRobotCount();
	}

	@Override
	public void reverse() {
		robot.reverse();
	}

	@Override
	public void setTurnRight(double degrees) {
		robot.setTurnRight(degrees);
	}

	@Override
	public void setTurnLeft(double degrees) {
		robot.setTurnLeft(degrees);
	}

	@Override
	public void setTurnGunRight(double degrees) {
		robot.setTurnGunRight(degrees);
	}

	@Override
	public void setTurnGunLeft(double degrees) {
		robot.setTurnGunLeft(degrees);
	}

	@Override
	public void setTurnRadarRight(double bearing) {
		robot.setTurnRadarRight(bearing);
	}

	@Override
	public void setAhead(double distance) {
		// Goes through Skeleton's setAhead override, so the robot's aheadCoef decides the final
		// direction.
		robot.setAhead(distance);
	}

	@Override
	public void setTurnRadarLeft(double degrees) {
		robot.setTurnRadarLeft(degrees);
	}

	@Override
	public Bullet setFireBullet(double firePower) {
		return robot.setFireBullet(firePower);
	}

	public double getDistanceRemaining() {
		return distanceRemaining;
	}

	public double getTurnRemaining() {
		return turnRemaining;
	}

	public double getRadarTurnRemaining() {
		return radarRemaining;
	}

}
