/*
 * A robot that keeps estimated enemy bullets and steers away from those predicted to hit it, while
 * aiming is handed to a KiTIGun. onRobotFired builds an UltraBullet from the latest log entry and
 * stores it in the bullets map. doTick marks bullets inactive once their estimated position leaves
 * the arena. It also moves active bullets that cross our straight-line path into warningBullets.
 * doRadar takes the nearest warning bullet, reverses if it is within 150, and moves it to
 * clearedBullets. onPaint draws all three collections plus gauges for both robots.
 */
package ultra;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jdg.tools.BotTrigo;

import robocode.BulletHitEvent;

import ultra.core.BotDump;
import ultra.core.JMapMathToolBox;
import ultra.core.LogEntry;
import ultra.core.Skeleton;
import ultra.core.Utils;
import ultra.strategies.guns.KiTIGun;

public class Defender extends Skeleton {
	
	private KiTIGun weapon = new KiTIGun();
	
	/**
	 * Keyed by hashBullet, which takes the fire time in, so a new bullet with the same heading and
	 * power does not replace the earlier one. Entries are only marked inactive, never removed.
	 */
	private final Map<Integer,UltraBullet> bullets = new HashMap<Integer, Defender.UltraBullet>();
	
	/**
	 * A bullet leaves the warning list when it is dodged in doRadar or when it leaves the arena in
	 * doTick. The cleared list keeps its entries, so doTick never warns about the same bullet
	 * twice.
	 */
	private List<UltraBullet> warningBullets = new ArrayList<Defender.UltraBullet>();
	private List<UltraBullet> clearedBullets = new ArrayList<Defender.UltraBullet>();
	
	@Override
	protected void initialize() {
		super.initialize();
		setBulletColor(Color.white);
	}
	
	/**
	 * The point itself is the firing position and never moves. Each position along the bullet's
	 * path is recomputed from the fire time, the estimated heading and the speed.
	 */
	public class UltraBullet extends Point2D.Double {
		
		private static final long serialVersionUID = 6350732096599440123L;
		
		// propriété de la bullet
		private String owner;
		private double power, heading;
		
		// statuts
		private boolean isActive=true;
		
		// delta moving
		private long fireTime;
		private double direction = 0;
		/**
		 * Degrees added to the heading, scaled by direction; a direction of 0.5 adds 15 degrees
		 * and -1 subtracts 30.
		 */
		private double estimatedAddedAngle = 30;

		private UltraBullet(Point2D.Double pos, double heading, double firePower, String owner, long time) {
			super(pos.getX(), pos.getY());
			this.heading = heading;
			power = firePower;
			this.owner = owner;
			// Distance is counted from one tick before the given time. For a power 2 bullet (speed
			// 14) created at t0, getTraveledDistance(t0) is 14 and getTraveledDistance(t0 + 1) is
			// 28.
			fireTime = time - 1;
		}
		
		public UltraBullet(Point2D.Double pos, double heading, double firePower, String owner, long time, double direction) {
			this(pos, heading, firePower, owner, time);
			this.direction = direction;
		}
		
		/**
		 * calcul si le robot est dans la zone de danger (zone entourant l'endroit où la bullet va passer) pendant 150 cycles
		 */
		public boolean isDangerous(double x, double y, double heading, double velocity, long time) {
			// Steps one tick at a time for 150 ticks. Each step compares the bullet's estimated
			// position with our position projected in a straight line at constant velocity. A
			// match returns true on the first tick where dist2Pts is at most 36 (6 squared).
			for (long t = time; t < time+150; t++) {
				Point2D future = getFutureLocation(t);
				Point2D projected = JMapMathToolBox.projectPoint(new Point2D.Double(x,y), velocity*(t-time), heading);
				if (Utils.dist2Pts(future.getX(), future.getY(), projected.getX(), projected.getY()) <= Math.pow(6, 2)) {
					return true;
				}
			}
			return false;
		}
		
		public double getEstimatedHeading() {
			// For example, a heading of 90 with a direction of -0.5 gives 90 - 15 = 75.
			return getHeading()+estimatedAddedAngle*direction;
		}
		
		/**
		 * Calcul la position supposée de la bullet à un temps donné
		 * @return position.
		 */
		public Point2D getFutureLocation(long time) {
			return BotTrigo.getPosition(this, getEstimatedHeading(), getTraveledDistance(time));
		}

		/**
		 * retoure le nom du bot ayant tiré la bullet.
		 * @return nom du bot
		 */
		public String getOwner() {
			return owner;
		}
		
		public boolean isActive() {
			return isActive;
		}

		public void setInactive() {
			this.isActive = false;
		}

		/**
		 * direction de la bullet
		 * @return cap
		 */
		public double getHeading() {
			return heading;
		}

		/**
		 * vélocité de la bullet, ici calculé (offset de son départ)
		 */
		public double getVelocity() {
			// Power 3 gives 11 per tick and power 0.1 gives 19.7, so heavier bullets travel more
			// slowly.
			return 20 - 3*getPower();
		}

		/**
		 * distance traversée depuis le départ, à un temps donné
		 * @return distance
		 */
		public double getTraveledDistance(long time) {
			return getVelocity()*(time-fireTime);
		}

		/**
		 * puissance de la bullet, de 0.1 à 3
		 * @return la puissance
		 */
		public double getPower() {
			return power;
		}

		/**
		 * Equal only to itself: two bullets fired from one spot are still two bullets in the
		 * warning and cleared lists.
		 */
		@Override
		public boolean equals(Object o) {
			return this == o;
		}
	}
	
	private int hashBullet(UltraBullet b) {
		return Double.hashCode(b.getHeading())^Double.hashCode(b.getPower())^Long.hashCode(b.fireTime);
	}
	
	@Override
	protected void doGun(BotDump bot) {
		// Targeting and firing are done by the gun, which reads the same log this robot fills.
		weapon.run(bot, log);
	}

	@Override
	public void onBulletHit(BulletHitEvent event) {
		weapon.match(event.getBullet());
	}

	@Override
	protected void doRadar(BotDump bot, LogEntry target) {
		super.doRadar(bot, target);
		// Turns the body to 90 degrees off the line to the target, but only while a target is
		// known and no wall avoidance is in progress.
		if (target != null && !isWallAvoiding()) Utils.rotate(bot, BotTrigo.angle(bot, target)+90);
		if (!warningBullets.isEmpty()) {
			// Only the single nearest warning bullet is handled per call, measured at its
			// estimated position this tick. It is removed after the loop, so the iteration never
			// changes the list.
			double minDist = Double.MAX_VALUE;
			UltraBullet minB = null;
			for (Iterator<UltraBullet> iterator = warningBullets.iterator(); iterator.hasNext();) {
				UltraBullet b = iterator.next();
				double dist = Utils.dist2Pts(bot, b.getFutureLocation(getTime()));
				if (minDist > dist) {
					minDist = dist;
					minB = b;
				}
			}
			System.out.println(minDist);
			if (minDist < 150) {
				reverse();
				clearedBullets.add(minB);
				warningBullets.remove(minB);
			}
		}
	}

	@Override
	protected void onRobotFired(double bulletPower) {
		LogEntry oponent = log.getLatest();
		BotDump me = new BotDump(this);
		// The angle, in degrees, at our position between the opponent and a point 100 ahead along
		// our heading. It tells how sideways we are moving relative to the shooter.
		double angle = Math.toDegrees(Utils.angle3Pts(me, oponent, JMapMathToolBox.projectPoint(me, 100, getHeading())));
		// décalage estimé du tir selon l'angle entre notre cap et l'adversaire
		double predictionFactor = 0;
		if (angle > 5 && angle < 25) {
			predictionFactor = .2;
		}
		else if (angle >= 25 && angle < 45) {
			predictionFactor = .5;
		}
		else if (angle >= 45 && angle < 135) {
			predictionFactor = 1;
		}
		else if (angle >= 135 && angle < 160) {
			predictionFactor = .5;
		}
		else if (angle >= 160 && angle < 175) {
			predictionFactor = .2;
		}
		else if (angle >= 185 && angle < 205) {
			predictionFactor = -.2;
		}
		else if (angle >= 205 && angle < 225) {
			predictionFactor = -.5;
		}
		else if (angle >= 225 && angle < 315) {
			predictionFactor = -1;
		}
		else if (angle >= 315 && angle < 340) {
			predictionFactor = -.5;
		}
		else if (angle >= 340 && angle < 355) {
			predictionFactor = -.2;
		}
		// The bullet starts at the opponent's logged position, heading toward us. Its direction is
		// the factor times our speed over 8: an angle of 30 with velocity 4 gives 0.5 × 0.5 =
		// 0.25, shifting the heading by 7.5 degrees. A negative velocity flips the sign.
		UltraBullet b = new UltraBullet(oponent, BotTrigo.getHeadingTo(oponent, me), bulletPower, oponent.name, getTime(), predictionFactor*(me.getVelocity()/8));
		bullets.put(hashBullet(b), b);
	}

	@Override
	protected void doTick() {
		long time = getTime();
		// Deactivation runs as its own pass so the danger test below sees only bullets still in
		// the arena. Inactive bullets stay in the map.
		for (UltraBullet b : bullets.values()) if (b.isActive()) {
			Point2D newPos = b.getFutureLocation(time);
			if (!arena.contains(newPos)) {
				b.setInactive();
				if (warningBullets.contains(b)) warningBullets.remove(b);
			}
		}
		for (UltraBullet b : bullets.values()) if (b.isActive()) {
			// The cleared check keeps a bullet that was already dodged from being warned about
			// again.
			if (!clearedBullets.contains(b) && !warningBullets.contains(b) && b.isDangerous(getX(), getY(), getHeading(), getVelocity(), time)) warningBullets.add(b);
		}
	}

	@Override
	protected void doMove(BotDump bot) {
		setAhead(150);
	}

	@Override
	protected void doParseLogs() {
	}

	@Override
	protected void doAvoidWall(BotDump bot) {
		// Backs away from the wall by reversing, then moving 80 instead of the usual 150.
		bot.reverse();
		setAhead(80);
	}
	
	@Override
	protected Color getBotColor() {
		return Color.gray;
	}

	@Override
	public void onPaint(Graphics2D g) {
		super.onPaint(g);
		weapon.onPaint(g);
		long time = getTime();
		for (UltraBullet b : bullets.values()) {
			// Draws the bullet's last one-tick segment, with a red circle when its path meets ours
			// from the current state. Every stored bullet is drawn, including inactive ones.
			Point2D posPrev = b.getFutureLocation(time-1);
			Point2D pos = b.getFutureLocation(time);
			if (b.isDangerous(getX(), getY(), getHeading(), getVelocity(), time)) {
				g.setColor(Color.RED);
				g.drawOval((int)posPrev.getX()-5, (int)posPrev.getY()-5, 10, 10);
			}
			else g.setColor(Color.ORANGE);
			g.drawLine((int)posPrev.getX(), (int)posPrev.getY(), (int)pos.getX(), (int)pos.getY());
			g.fillOval((int)pos.getX()-2, (int)pos.getY()-2, 4, 4);
		}
		
		for (UltraBullet b : warningBullets) {
			Point2D pos = b.getFutureLocation(time);
			g.setColor(Color.RED);
			Utils.drawMark(g, pos, 10);
		}
		
		for (UltraBullet b : clearedBullets) {
			Point2D pos = b.getFutureLocation(time);
			g.setColor(Color.GREEN);
			Utils.drawMark(g, pos, 10);
		}
		
		drawJauge(g, 10, 10, 8, Math.abs(getVelocity()), Color.orange, "velocity");
		// The bar is drawn as 1 + aheadCoef out of 2, so a coefficient of -1 draws an empty bar
		// and 1 a full one.
		drawJauge(g, 10, 20, 2, 1+aheadCoef, Color.pink, aheadCoef>0?"ahead":"reverse");
		drawJauge(g, 10, 30, 3, getGunHeat(), Color.BLUE, "gun heat");
		drawJauge(g, 10, 40, 100, getEnergy(), Color.RED, "energy");
		
		if (log != null) {
			LogEntry latest = log.getLatest();
			if (latest!=null) {
				// The opponent's gauges sit 150 pixels from the right edge of the arena.
				drawJauge(g, ((int)arena.getWidth()-150), 10, 8, Math.abs(latest.velocity), Color.orange, "velocity");
				drawJauge(g, ((int)arena.getWidth()-150), 40, 100, latest.energy, Color.RED, "energy");
			}
		}
	}
	
	

	/**
	 * Draws an 80-pixel axis with a tick every 5 pixels, then a bar of length value × 80 /
	 * maxValue. A velocity of 6 out of 8 gives 60 pixels. Values above the maximum run past the
	 * axis, and a negative width draws no bar.
	 */
	private void drawJauge(Graphics2D g, int x, int y, double maxValue, double value, Color color, String label) {
		final int length = 80;
		final int tickHeight = 5;
		final int jaugeHeight = 3;
		
		g.setColor(Color.white);
		g.drawLine(x, y, x+length, y);
		for (int i = x; i <= x+length; i+=tickHeight) {
			g.drawLine(i, y, i, y+tickHeight);
		}
		g.setColor(color);
		g.fillRect(x, y, (int)(value*length/maxValue), jaugeHeight);
		g.drawString(label, x+length+5, y);
	}

}
