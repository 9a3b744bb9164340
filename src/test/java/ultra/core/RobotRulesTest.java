/*
 * Checks Defender's rule helpers without the engine by giving each Defender a dynamic-proxy peer.
 * A method name found in peerValues answers with its stored value, single-argument calls are
 * logged to peerCalls in degrees, and other calls return zero or null. Tests fill peerValues
 * before building a robot, RobotState or BotDump, and build the weak and strong dumps one after
 * the other with different energies. The fire-power tests pin the order and the thresholds of the
 * rules through chosen energy, distance and accuracy values.
 */
package ultra.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jdg.tools.BotTrigo;
import jdg.tools.RobotState;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;
import ultra.Defender;

/**
 * The rules the robot's jobs rest on, checked on a Defender outside the engine: its peer answers
 * the given values (radians for headings, as Robocode's peers) and records the turns it is asked.
 */
public class RobotRulesTest {

	/**
	 * Fresh for each test, since JUnit Jupiter creates a new test instance for every test method.
	 */
	private final Map<String, Object> peerValues = new HashMap<String, Object>();
	private final List<String> peerCalls = new ArrayList<String>();

	private Defender robot() {
		Defender robot = new Defender();
		robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAdvancedRobotPeer.class }, (proxy, method, args) -> {
					// Stored answers are checked before logging, so a call named in peerValues is
					// never recorded.
					if (peerValues.containsKey(method.getName())) {
						return peerValues.get(method.getName());
					}
					if (args != null && args.length == 1) {
						// The single argument is read as a Double in radians and logged rounded to
						// whole degrees, so 0.349 is logged as 20.
						peerCalls.add(method.getName() + " " + Math.round(Math.toDegrees((Double) args[0])));
					}
					Class<?> type = method.getReturnType();
					// double and long returns get a boxed zero because a null would fail when
					// unboxed.
					return type == double.class ? (Object) 0.0 : type == long.class ? (Object) 0L : null;
				}));
		return robot;
	}

	private BotDump dumpWithEnergy(double energy) {
		peerValues.put("getEnergy", energy);
		return new BotDump(robot());
	}

	@Test
	public void firePowerRulesInTheirOrder() {
		// weak and strong differ only in the energy their peers report.
		BotDump weak = dumpWithEnergy(10), strong = dumpWithEnergy(50);
		// A still target, an accuracy above 0.2 or a close target get full power, even when weak.
		assertEquals(3, Utils.computeFirePower(weak, Utils.MovingStrat.STATIC, 700, 0, 100), 0);
		assertEquals(3, Utils.computeFirePower(weak, Utils.MovingStrat.UNKONWN, 700, 0.3, 100), 0);
		assertEquals(3, Utils.computeFirePower(weak, Utils.MovingStrat.UNKONWN, 100, 0, 100), 0);
		assertEquals(0.1, Utils.computeFirePower(weak, Utils.MovingStrat.UNKONWN, 400, 0.1, 100), 0);
		// With no full-power rule met, weak gets 0.1 at 400, while strong gets 0 at 900 and 1.5 at
		// 475.
		assertEquals(0, Utils.computeFirePower(strong, Utils.MovingStrat.UNKONWN, 900, 0.1, 100), 0);
		assertEquals(1.5, Utils.computeFirePower(strong, Utils.MovingStrat.UNKONWN, 475, 0.1, 100), 1e-9);
	}

	@Test
	public void firePowerStepsDownToWhatFinishesTheTarget() {
		double power = Utils.computeFirePower(dumpWithEnergy(50), Utils.MovingStrat.STATIC, 100, 0, 5);
		// Against 5 energy, 1.2 is the lowest power whose damage reaches 5; one 0.1 step lower
		// falls short.
		assertEquals(1.2, power, 1e-6);
		assertTrue(Utils.damageForPower(power) >= 5 && Utils.damageForPower(power - 0.1) < 5);
		// By Robocode's damage rule, power 3 gives 4 * 3 + 2 * (3 - 1) = 16, and 0.5 gives 4 * 0.5
		// = 2.
		assertEquals(16, Utils.damageForPower(3), 1e-9);
		assertEquals(2, Utils.damageForPower(0.5), 1e-9);
	}

	@Test
	public void botTrigoFirePowerRules() {
		peerValues.put("getEnergy", 10.0);
		RobotState weak = new RobotState(robot());
		peerValues.put("getEnergy", 50.0);
		RobotState strong = new RobotState(robot());
		// Here weak gets 3 at accuracy 0.8 even from 900, and 0.1 at accuracy 0.5.
		assertEquals(3, BotTrigo.computeFirePower(weak, BotTrigo.MovingStrat.UNKONWN, 900, 0.8), 0);
		assertEquals(0.1, BotTrigo.computeFirePower(weak, BotTrigo.MovingStrat.UNKONWN, 900, 0.5), 0);
		// For strong at accuracy 0.5, 800 still gives 0.1 and 801 gives 0, so 800 is the last
		// distance that fires.
		assertEquals(1.5, BotTrigo.computeFirePower(strong, BotTrigo.MovingStrat.UNKONWN, 412.5, 0.5), 1e-9);
		assertEquals(0.1, BotTrigo.computeFirePower(strong, BotTrigo.MovingStrat.UNKONWN, 800, 0.5), 1e-9);
		assertEquals(0, BotTrigo.computeFirePower(strong, BotTrigo.MovingStrat.UNKONWN, 801, 0.5), 0);
	}

	@Test
	public void turnsTakeTheShorterWay() {
		peerValues.put("getBodyHeading", Math.toRadians(350));
		peerValues.put("getRadarHeading", Math.toRadians(10));
		BotDump dump = new BotDump(robot());
		// Body at 350 turning to 10 goes 20 right rather than 340 left; radar at 10 turning to 300
		// goes 70 left rather than 290 right.
		Utils.rotate(dump, 10);
		Utils.rotateRadar(dump, 300);
		assertEquals("[setTurnBody 20, setTurnRadar -70]", peerCalls.toString());
	}

	@Test
	public void logKeepsEachEnemysPositionsInOrder() {
		peerValues.put("getX", 100.0);
		peerValues.put("getY", 100.0);
		peerValues.put("getBodyHeading", Math.toRadians(90));
		// The dump sees Defender at (100,100) facing east, heading 90.
		BotDump dump = new BotDump(robot());
		UltraLogManager log = new UltraLogManager();
		// The event takes its bearing in radians: dead ahead, then to the right.
		log.log(dump, new ScannedRobotEvent("enemy", 80, 0, 50, 0, 8, false));
		// Bearing 0 from an east heading puts the first scan 50 east, at (150,100); pi/2 to the
		// right gives heading 180, so the second is 50 south, at (100,50).
		log.log(dump, new ScannedRobotEvent("enemy", 79, Math.PI / 2, 50, 0, 8, false));
		assertEquals(2, log.size());
		assertEquals(0, new Point2D.Double(150, 100).distance(log.get(0)), 1e-9);
		assertEquals(0, new Point2D.Double(100, 50).distance(log.getLatest()), 1e-9);
		// reverseGet counts back from the newest entry: 1 is the first scan, with energy 80, and 2
		// is past the start, giving null.
		assertEquals(80, log.reverseGet(1).energy, 0);
		assertNull(log.reverseGet(2));
	}

	@Test
	public void hitCountersGrowWhenHit() {
		Defender robot = robot();
		// The events carry no bullet; only the number of calls is counted.
		robot.onHitByBullet(new HitByBulletEvent(0, null));
		robot.onHitByBullet(new HitByBulletEvent(0, null));
		robot.onHitRobot(new HitRobotEvent("enemy", 0, 100, false));
		// The dump is built after the events, so it reads 2 bullet hits and 1 robot collision.
		BotDump dump = new BotDump(robot);
		assertEquals(2, dump.getHitByBulletCount(), 0);
		assertEquals(1, dump.getHitByRobotCount(), 0);
	}
}
