package ultra.core;

import robocode.Bullet;

public interface RemoteBot {

	/**
	 * Reverse the courses of events when your robot hit a wall for instance.
	 */
	public abstract void reverse();

	/**
	 * Replacement of <code>setTurnRight(double degrees)</code>
	 * 
	 * @param degrees
	 */
	public abstract void setTurnRight(double degrees);

	/**
	 * Replacement of <code>setTurnLeft(double degrees)</code>
	 * 
	 * @param degrees
	 */
	public abstract void setTurnLeft(double degrees);

	/**
	 * Replacement of <code>setTurnGunRight(double degrees)</code>
	 * 
	 * @param degrees
	 */
	public abstract void setTurnGunRight(double degrees);

	/**
	 * Replacement of <code>setTurnGunLeft(double degrees)</code>
	 * 
	 * @param degrees
	 */
	public abstract void setTurnGunLeft(double degrees);

	/**
	 * Replacement of <code>setTurnRadarRight(double bearing)</code>
	 * 
	 * @param bearing
	 */
	public abstract void setTurnRadarRight(double bearing);

	/**
	 * Replacement of <code>setAhead(double distance)</code>.
	 * 
	 * @param distance
	 */
	public abstract void setAhead(double distance);

	/**
	 * Replacement of <code>setTurnRadarLeft(double degrees)</code>
	 * 
	 * @param degrees
	 */
	public abstract void setTurnRadarLeft(double degrees);

	/**
	 * Internal use only !!!
	 * 
	 * @param firePower
	 * @return
	 */
	public abstract Bullet setFireBullet(double firePower);

}
