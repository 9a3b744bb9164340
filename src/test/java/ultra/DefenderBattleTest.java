/*
 * Checks Defender's behaviour end to end by reading the battles that Battles records and caches.
 * Each test fetches one or more battles by opponent name and scans their turns, bullets and
 * painted shapes. Shared helpers rebuild whole shots from per-turn bullet snapshots, compute
 * compass bearings and the smallest angle between two headings, and recognise the red aim mark.
 * Most thresholds are ratios or counts over many turns, so a test tolerates occasional misses
 * instead of requiring every turn to pass. Tests that name the same opponent reuse one battle, so
 * their order does not change the results.
 */
package ultra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import ultra.Battles.Battle;
import ultra.Battles.Paint;
import ultra.Battles.Turn;
import ultra.core.Utils;

/**
 * One test a job of the robot, each read from battles in the real Robocode engine.
 */
public class DefenderBattleTest {

	/**
	 * Sample robot class names, passed to Battles as the opponent.
	 */
	private static final String FIRE = "sample.Fire", DUCK = "sample.SittingDuck", WALLS = "sample.Walls";

	/** A bullet as first seen, with the turn that fired it. */
	private static final class Shot {
		/**
		 * The turn the bullet first appeared in; distance() uses the robot positions of that turn.
		 */
		final Turn turn;
		final IBulletSnapshot bullet;
		/**
		 * Set once any snapshot of the same bullet shows it in state HIT_VICTIM.
		 */
		boolean hit;

		Shot(Turn turn, IBulletSnapshot bullet) {
			this.turn = turn;
			this.bullet = bullet;
		}

		double distance() {
			return Math.hypot(turn.me.getX() - turn.enemy.getX(), turn.me.getY() - turn.enemy.getY());
		}
	}

	/**
	 * Combines round and bullet id in the key so the same id in different rounds stays separate:
	 * round 2, id 7 gives 200007. The LinkedHashMap keeps shots in order of first sighting, and
	 * each keeps the first snapshot seen.
	 */
	private static List<Shot> shots(Battle battle, int owner) {
		Map<Integer, Shot> shots = new LinkedHashMap<Integer, Shot>();
		for (Turn t : battle.turns) {
			for (IBulletSnapshot b : t.bullets) {
				if (b.getOwnerIndex() == owner) {
					Integer key = t.round * 100000 + b.getBulletId();
					if (!shots.containsKey(key)) {
						shots.put(key, new Shot(t, b));
					}
					// The |= keeps hit true once any turn has shown a hit.
					shots.get(key).hit |= b.getState() == BulletState.HIT_VICTIM;
				}
			}
		}
		return new ArrayList<Shot>(shots.values());
	}

	/**
	 * Leaves out turns after either robot has died, so angles to a dead robot are not counted.
	 */
	private static boolean fighting(Turn t) {
		return t.me.getState() != RobotState.DEAD && t.enemy.getState() != RobotState.DEAD;
	}

	/** Compass bearing in radians, 0 north and clockwise, as the snapshots' headings. */
	private static double bearing(IRobotSnapshot from, double x, double y) {
		// x offset first, y offset second, so (0,0) to (10,0) gives atan2(10, 0) = pi/2, east, and
		// a point straight above gives 0.
		return Math.atan2(x - from.getX(), y - from.getY());
	}

	private static double angleBetween(double a, double b) {
		// Folds the difference into 0..pi: 350 and 10 degrees give d = 340 degrees, then 360 - 340
		// = 20 degrees.
		double d = Math.abs(a - b) % (2 * Math.PI);
		return d > Math.PI ? 2 * Math.PI - d : d;
	}

	private static double hitRatio(List<Shot> shots) {
		int hits = 0;
		for (Shot s : shots) {
			hits += s.hit ? 1 : 0;
		}
		// An empty list gives 0/0 = NaN, which fails the >= checks that use this ratio.
		return (double) hits / shots.size();
	}

	private static boolean isAimMark(Paint p) {
		// A red horizontal line ten pixels long; logHoldsTheEnemysRealPosition takes its midpoint,
		// x + 5, as the aim point.
		return p.kind.equals("line") && Color.red.equals(p.color) && p.w == 10 && p.h == 0;
	}

	@Test
	public void fightsSampleRobotsAndWinsMostRoundsWithoutFailing() {
		Battle battle = Battles.against(FIRE);
		// With 5 rounds, integer division gives 2, so Defender must win at least 3.
		assertTrue(battle.results[0].getFirsts() > Battles.ROUNDS / 2, "rounds won: " + battle.results[0].getFirsts());
		assertEquals(Color.gray.getRGB(), battle.turns.get(0).me.getBodyColor());
		for (String opponent : new String[] { FIRE, DUCK, WALLS }) {
			// Every turn of all three battles is scanned; the robot's output is the failure
			// message, so a failing run shows it.
			for (Turn t : Battles.against(opponent).turns) {
				assertFalse(String.valueOf(t.me.getOutputStreamSnapshot()).contains("has failed"),
						t.me.getOutputStreamSnapshot());
			}
		}
	}

	@Test
	public void radarStaysOnTheEnemyOnceFound() {
		int turns = 0, onEnemy = 0;
		for (Turn t : Battles.against(WALLS).turns) {
			// The first 20 turns of each round are skipped, giving the radar time to find the
			// enemy.
			if (t.time > 20 && fighting(t)) {
				turns++;
				if (angleBetween(t.me.getRadarHeading(), bearing(t.me, t.enemy.getX(), t.enemy.getY())) < Math.toRadians(25)) {
					onEnemy++;
				}
			}
		}
		assertTrue(onEnemy >= 0.95 * turns, onEnemy + " of " + turns);
	}

	@Test
	public void logHoldsTheEnemysRealPosition() {
		// Against a still target the gun aims at the latest logged position, painted as a red mark.
		int marks = 0;
		for (Turn t : Battles.against(DUCK).turns) {
			for (Paint p : t.paint) {
				if (isAimMark(p)) {
					marks++;
					// The mark spans x to x + 10 at the logged height, so its centre must sit
					// within 1.5 pixels of the enemy's real position.
					assertEquals(t.enemy.getX(), p.x + 5, 1.5);
					assertEquals(t.enemy.getY(), p.y, 1.5);
				}
			}
		}
		// Requires many marks, so the loop cannot pass on empty paint.
		assertTrue(marks > 100, "aim marks: " + marks);
	}

	@Test
	public void eachEnemyShotIsTrackedAlongItsPath() {
		Battle battle = Battles.against(FIRE);
		// Owner index 1 is the opponent.
		List<Shot> shots = shots(battle, 1);
		int checked = 0, onPath = 0;
		for (Turn t : battle.turns) {
			List<Paint> dots = new ArrayList<Paint>();
			for (Paint p : t.paint) {
				if (p.kind.equals("dot") && p.w == 4) {
					dots.add(p);
				}
			}
			for (Shot s : shots) {
				IBulletSnapshot now = null;
				for (IBulletSnapshot b : t.bullets) {
					// Matching the round as well as the id ties the shot to the current round;
					// only bullets still MOVING are compared.
					if (s.turn.round == t.round && b.getBulletId() == s.bullet.getBulletId() && b.getOwnerIndex() == 1
							&& b.getState() == BulletState.MOVING) {
						now = b;
					}
				}
				// Distances are measured from where the enemy stood on the turn the bullet was
				// first seen.
				double fromX = s.turn.enemy.getX(), fromY = s.turn.enemy.getY();
				// Bullets under 40 pixels from that point are not checked, nor are turns with
				// nothing painted.
				if (now == null || t.paint.isEmpty() || Math.hypot(now.getX() - fromX, now.getY() - fromY) < 40) {
					continue;
				}
				checked++;
				// The tracked bullet has travelled as far as the real one, within the heading it guesses.
				for (Paint d : dots) {
					// Dots are drawn 4 wide from their top-left corner, so adding 2 gives the
					// centre.
					double x = d.x + 2, y = d.y + 2;
					// Example: a real bullet 200 pixels out accepts a dot 170 to 230 pixels out,
					// within 35 degrees of the bullet's heading.
					if (Math.abs(Math.hypot(x - fromX, y - fromY) - Math.hypot(now.getX() - fromX, now.getY() - fromY)) <= 30
							&& angleBetween(Math.atan2(x - fromX, y - fromY), now.getHeading()) <= Math.toRadians(35)) {
						onPath++;
						break;
					}
				}
			}
		}
		// A shot is missed when the enemy's energy drop is hidden, as when it is hit on the turn it fires.
		assertTrue(checked > 50 && onPath >= 0.7 * checked, onPath + " of " + checked);
	}

	@Test
	public void reversesOnceForEachDangerousBullet() {
		int closeTurns = 0, run = 0, longestRun = 0, previous = -2;
		for (Turn t : Battles.against(FIRE).turns) {
			boolean close = false;
			// Each line of Defender's output that is only a number is read; any value below 150
			// marks the turn as close.
			for (String line : String.valueOf(t.me.getOutputStreamSnapshot()).split("\n")) {
				close |= line.trim().matches("[0-9.E]+") && Double.parseDouble(line.trim()) < 150;
			}
			if (close) {
				closeTurns++;
				// A turn right after the previous close turn extends the run, and any gap starts a
				// new run of 1; previous starts at -2 so the first close turn always starts a run.
				run = t.time == previous + 1 ? run + 1 : 1;
				longestRun = Math.max(longestRun, run);
				previous = t.time;
			}
		}
		assertTrue(closeTurns > 0, "no dodge");
		// Bullets seen close together give two or three turns; one bullet reversing Defender again gives many more.
		assertTrue(longestRun < 4, "turns in a row with a bullet within 150: " + longestRun);
	}

	@Test
	public void movesPerpendicularToTheEnemy() {
		int turns = 0, across = 0;
		for (Turn t : Battles.against(DUCK).turns) {
			if (t.time > 20 && fighting(t)) {
				turns++;
				// angleBetween folds both driving directions together: a heading 90 or 270 degrees
				// from the bearing both give pi/2, within 30 degrees of which the turn counts as
				// across.
				double off = angleBetween(t.me.getBodyHeading(), bearing(t.me, t.enemy.getX(), t.enemy.getY()));
				if (Math.abs(off - Math.PI / 2) < Math.toRadians(30)) {
					across++;
				}
			}
		}
		assertTrue(across >= 0.8 * turns, across + " of " + turns);
	}

	@Test
	public void doesNotRunIntoWallsForwardsOrBackwards() {
		int wallStops = 0;
		for (String opponent : new String[] { FIRE, WALLS }) {
			// Reset for each opponent so one battle's last velocity does not carry into the next.
			double previousVelocity = 0;
			for (Turn t : Battles.against(opponent).turns) {
				double x = t.me.getX(), y = t.me.getY(), margin = 18.05;
				boolean atWall = x <= margin || y <= margin || x >= Battles.WIDTH - margin || y >= Battles.HEIGHT - margin;
				// A stop counts once: a turn inside the margin at velocity 0 right after a turn
				// with non-zero velocity.
				if (atWall && t.me.getVelocity() == 0 && previousVelocity != 0) {
					wallStops++;
				}
				previousVelocity = t.me.getVelocity();
			}
		}
		// 2 * ROUNDS is the rounds over both battles, 10 here.
		assertTrue(wallStops <= 2, "stopped against a wall " + wallStops + " times in " + 2 * Battles.ROUNDS + " rounds");
	}

	@Test
	public void gunHitsStillAndMovingTargetsWithoutOverkill() {
		Battle duck = Battles.against(DUCK);
		// Owner 0 gives Defender's own shots.
		List<Shot> still = shots(duck, 0), moving = shots(Battles.against(WALLS), 0);
		// Bullets still flying when the target dies miss.
		assertTrue(hitRatio(still) >= 0.75, "still target: " + hitRatio(still));
		assertTrue(hitRatio(moving) >= 0.25, "moving target: " + hitRatio(moving));
		int finishing = 0;
		for (Shot s : still) {
			// The gun chose the power on the turn before the shot, from the energy its scan saw a turn earlier.
			double energy = duck.turns.get(duck.turns.indexOf(s.turn) - 2).enemy.getEnergy();
			// Only shots at a target with less energy than a power-3 bullet's damage, 16 as
			// RobotRulesTest checks, count as finishing shots.
			if (energy < Utils.damageForPower(3)) {
				finishing++;
				// A step of 0.1 in power is at most 0.6 in damage.
				assertTrue(Utils.damageForPower(s.bullet.getPower()) <= energy + 0.6, s.bullet.getPower() + " at energy " + energy);
			}
		}
		// Ensures the still battle had at least one finishing shot, so the check inside the loop
		// ran.
		assertTrue(finishing > 0);
	}

	@Test
	public void accurateGunFiresFullPowerFromAfar() {
		int far = 0, full = 0;
		for (Shot s : shots(Battles.against(DUCK), 0)) {
			// Only shots from beyond 250 pixels at a target above 20 energy count; at least a
			// third must be power 3, with far / 3 rounded down.
			if (s.distance() > 250 && s.turn.enemy.getEnergy() > 20) {
				far++;
				full += s.bullet.getPower() == 3 ? 1 : 0;
			}
		}
		assertTrue(far > 3 && full >= far / 3, full + " of " + far + " shots from afar had power 3");
	}

	@Test
	public void paintsGaugesTrackedBulletsAndAimPointWithWhiteBullets() {
		Battle battle = Battles.against(FIRE);
		for (Shot s : shots(battle, 0)) {
			// Checks the colour of every Defender bullet, not a sample.
			assertEquals(Color.white.getRGB(), s.bullet.getColor());
		}
		int complete = 0;
		for (Turn t : battle.turns) {
			int gauges = 0;
			boolean dot = false, aim = false;
			for (Paint p : t.paint) {
				// Gauges are filled rectangles at x = 10 or x = WIDTH - 150, which is 650 here; a
				// complete turn shows six of them along with a dot and the aim mark.
				gauges += p.kind.equals("rect") && (p.x == 10 || p.x == Battles.WIDTH - 150) ? 1 : 0;
				dot |= p.kind.equals("dot");
				aim |= isAimMark(p);
			}
			complete += gauges == 6 && dot && aim ? 1 : 0;
		}
		assertTrue(complete > 0);
	}
}
