/*
 * Base robot that runs a fixed per-tick cycle and leaves gun, movement, wall avoidance, log
 * parsing and colour to subclasses. run initializes and starts fast acquisition, then on each tick
 * it sizes the wall stick, keeps the radar turning, checks walls, moves, scans and executes. Each
 * scan logs the enemy, reports a likely enemy shot from its energy drop, steers the radar and
 * calls the gun and move hooks. The isWallAvoiding flag decides when the move hook may run, and
 * aheadCoef flips movement and wall-stick direction together.
 */
package ultra.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import jdg.tools.BotTrigo;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;

public abstract class Skeleton extends AdvancedRobot implements RemoteBot {

	protected final static boolean DEBUG = true;

	private double wallStick = 50;

	protected Rectangle2D.Double arena;

	protected boolean is1v1;

	protected UltraLogManager log = new UltraLogManager();

	private final Utils.MovingStrat targetMovingStrat = Utils.MovingStrat.UNKONWN;

	protected double aheadCoef = 1;

	private boolean isFastAcquiring = false;

	private boolean isWallAvoiding = false;

	// Data for debugging purpose
	private double hitByBulletCount = 0;
	private double hitByRobotCount = 0;

	public final void run() {

		initialize();

		doFirstMoves();

		do {
			// The probe length grows with speed: at velocity 8 it is 8 * 10 + 50 = 130, and at
			// rest it is 50.
			wallStick = Math.abs(getVelocity()) * 10 + 50;
			// A radar with nothing left to turn would stop scanning, so it is given another full
			// turn.
			if (Math.abs(getRadarTurnRemaining()) < 0.0001) {
				setTurnRadarRight(360);// Force continue scanning
			}

			BotDump dump = new BotDump(this);
			doWallCheck(dump);

			// While avoiding a wall, doMove only runs once the avoidance move has no distance
			// left.
			if (!isWallAvoiding() || !(Math.abs(getDistanceRemaining()) > 0)) {
				doMove(dump);
			}
			// Scan when the robot has no distance left to travel
			if (Math.abs(getDistanceRemaining()) == 0) {
				scan();
			}
			doTick();
			execute();
		} while (true);
	}

	protected void doTick() {

	}

	@Override
	public final void onScannedRobot(ScannedRobotEvent e) {

		BotDump dump = new BotDump(this);
		LogEntry latestEnnemyLoc = null;

		// Each step is guarded separately so that one failure does not skip the later ones; if
		// doLog fails, the radar receives a null entry.
		try {
			latestEnnemyLoc = doLog(dump, e);
		} catch (Exception ex) {
			System.err.println("doLog has failed");
			ex.printStackTrace();
		}

		try {
			doRadar(dump, latestEnnemyLoc);
		} catch (Exception ex) {
			System.err.println("doRadar has failed");
			ex.printStackTrace();
		}

		try {
			doGun(dump);
		} catch (Exception ex) {
			System.err.println("doGun has failed");
			ex.printStackTrace();
		}

		if (!isWallAvoiding) {
			doMove(dump);
		}
	}

	/**
	 * Invoked when an enemy robot has fired (detected by enemy energy drop).
	 * 
	 * @param bulletPower
	 *            the power of the bullet that the <em>enemy</em> has fired
	 */
	protected void onRobotFired(double bulletPower) {
	}

	private final LogEntry doLog(BotDump dump, ScannedRobotEvent e) {
		LogEntry current = log.log(dump, e);

		// Notify from energy loss the fact that bullet has been fired
		LogEntry previous = log.reverseGet(1);
		if (previous != null) {
			double energyLoss = previous.energy - current.energy;
			// A drop between 0.1 and 3 is reported as a shot; for example, energy 100 then 98
			// reports power 2, while a larger drop is ignored.
			if (energyLoss >= 0.1 && energyLoss <= 3) {
				onRobotFired(energyLoss);
			}
		}

		doParseLogs();

		return current;
	}

	protected void doFirstMoves() {
		startFastAquisition();
	}

	protected abstract void doGun(BotDump dump);

	protected abstract void doMove(BotDump dump);

	protected abstract void doParseLogs();

	private double radarCover = 8;

	protected void doRadar(BotDump dump, LogEntry enemy) {
		final double heading = Utils.getHeadingTo(dump, enemy);

		// Lock on target, sweeping alternately on each side
		if (!isFastAcquiring) {
			// Aims 8 degrees past the target and flips the sign on each scan, so successive sweeps
			// land on alternate sides.
			Utils.rotateRadar(dump, heading + radarCover);
			radarCover = -radarCover;
		} else {
			// Fast acquiring: point straight at the target
			Utils.rotateRadar(dump, heading);
		}

		// Switch from fast acquiring mode if this one is already started
		if (isFastAcquiring) {
			stopFastAquisition();
		}
	}

	protected abstract void doAvoidWall(BotDump dump);

	protected abstract Color getBotColor();

	protected Point2D getWallStick1(BotDump dump) {
		// The two probe points sit 15 degrees either side of the heading at the signed wall-stick
		// length.
		return BotTrigo.getPosition(dump, dump.getHeading() - 15, getWallStick());
	}

	protected Point2D getWallStick2(BotDump dump) {
		return BotTrigo.getPosition(dump, dump.getHeading() + 15, getWallStick());
	}

	private final void doWallCheck(BotDump dump) {
		// Either probe leaving the arena triggers avoidance; the flag clears only when both probes
		// are back inside.
		if (!arena.contains(getWallStick1(dump)) || !arena.contains(getWallStick2(dump))) {
			isWallAvoiding = true;
			doAvoidWall(dump);
		} else {
			// we're all good, no wall have been encountered
			if (isWallAvoiding) {
				isWallAvoiding = false;
			}
		}
	}

	protected boolean isWallAvoiding() {
		return isWallAvoiding;
	}

	protected final void startFastAquisition() {
		isFastAcquiring = true;

		// With gun and radar coupled to the body, the body, gun and radar turns add up to give a
		// wider first sweep.
		setAdjustGunForRobotTurn(false);
		setAdjustRadarForGunTurn(false);
		setAdjustRadarForRobotTurn(false);

		setTurnRadarRight(360);
		setTurnGunRight(180);
		setTurnRight(90);
	}

	protected final void stopFastAquisition() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);

		isFastAcquiring = false;
	}

	protected void initialize() {
		// is1v1 is true only when exactly one other robot is present at start.
		is1v1 = getOthers() == 1;
		arena = new Rectangle2D.Double(0, 0, getBattleFieldWidth(), getBattleFieldHeight());

		setAllColors(getBotColor());
	}

	@Override
	public void setAhead(double distance) {
		if (distance < 0) {
			// A negative distance flips aheadCoef for good, so a later positive call also moves
			// backward until the coefficient is flipped again; starting from 1, setAhead(-100)
			// then setAhead(50) gives -100 then -50.
			aheadCoef *= -1;
		}
		super.setAhead(Math.abs(distance) * aheadCoef);
	}

	@Override
	public void reverse() {
		aheadCoef *= -1;
		// Keeps the remaining distance but sends it the other way, since setAhead multiplies by
		// the flipped coefficient.
		setAhead(Math.abs(getDistanceRemaining()));
	}

	protected double getWallStick() {
		return wallStick * aheadCoef;
	}

	@Override
	public void onHitByBullet(HitByBulletEvent event) {
		hitByBulletCount++;
	}

	@Override
	public void onHitRobot(HitRobotEvent event) {
		hitByRobotCount++;
	}

	protected double getHitByBulletCount() {
		return hitByBulletCount;
	}

	protected double getHitByRobotCount() {
		return hitByRobotCount;
	}

	@Override
	public void onPaint(Graphics2D g) {
		super.onPaint(g);

		BotDump dump = new BotDump(this);
		if (DEBUG) {
			if (isWallAvoiding()) {
				// Draw wall detection points
				g.setColor(Color.green);
				Point2D stick1 = getWallStick1(dump);
				g.drawLine((int) getX(), (int) getY(), (int) stick1.getX(), (int) stick1.getY());

				g.setColor(Color.red);
				Point2D stick2 = getWallStick2(dump);
				g.drawLine((int) getX(), (int) getY(), (int) stick2.getX(), (int) stick2.getY());
			}
		}
	}

	public Utils.MovingStrat getTargetMovingStrat() {
		return targetMovingStrat;
	}

	public Rectangle2D.Double getArena() {
		return arena;
	}
}
