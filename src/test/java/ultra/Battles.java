/*
 * Runs each opponent's battle at most once and caches it by opponent name, so every test that asks
 * for the same opponent reads the same recorded turns. against looks in the cache under a lock. On
 * a miss, run attaches a listener to one shared RobocodeEngine, runs the battle until it ends,
 * then detaches the listener. The listener enables painting for robot index 0 at each round start
 * and copies each turn's robots and bullets into a Turn. It also replays robot 0's serialized
 * graphics through a Recorder into that turn's paint list, and stores the indexed results at the
 * end. Any failure while reading is kept and rethrown once the battle is over.
 */
package ultra;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.robocode.robotpaint.Graphics2DSerialized;
import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs battles of Defender (robot 0) against one opponent in the real Robocode engine, with
 * Defender's painting on, and keeps what each turn showed. Each battle is run once and shared.
 */
public final class Battles {

	/**
	 * Tests reuse these values: WIDTH and HEIGHT locate walls and gauges, and ROUNDS sets the
	 * number of rounds to win.
	 */
	public static final int WIDTH = 800, HEIGHT = 600, ROUNDS = 5;

	/** One call that Defender's onPaint made. */
	public static final class Paint {
		public final String kind;
		public final Color color;
		/**
		 * For lines, w and h hold the end point's offset from x, y rather than a size; for rects
		 * and dots they are the painted size.
		 */
		public final int x, y, w, h;

		Paint(String kind, Color color, int x, int y, int w, int h) {
			this.kind = kind;
			this.color = color;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}

	/**
	 * me is always robot index 0 of the turn snapshot and enemy index 1.
	 */
	public static final class Turn {
		public int round, time;
		public IRobotSnapshot me, enemy;
		public IBulletSnapshot[] bullets;
		public final List<Paint> paint = new ArrayList<Paint>();
	}

	public static final class Battle {
		public final List<Turn> turns = new ArrayList<Turn>();
		/**
		 * Stays null until onBattleCompleted fires; indexed by robot, so results[0] is Defender's.
		 */
		public BattleResults[] results;
	}

	/**
	 * Guarded by the synchronized against and never cleared; a run that throws is never stored, so
	 * the next call runs it again.
	 */
	private static final Map<String, Battle> battles = new HashMap<String, Battle>();
	/**
	 * Created on the first run, with the working directory as the Robocode home, and reused for
	 * every later battle.
	 */
	private static RobocodeEngine engine;

	/**
	 * Synchronized so that concurrent callers asking for the same opponent wait for one run
	 * instead of starting a second battle on the shared engine.
	 */
	public static synchronized Battle against(String opponent) {
		Battle battle = battles.get(opponent);
		if (battle == null) {
			battle = run(opponent);
			battles.put(opponent, battle);
		}
		return battle;
	}

	private static Battle run(String opponent) {
		if (engine == null) {
			engine = new RobocodeEngine(new File("."));
		}
		final Battle battle = new Battle();
		// A one-slot array lets the anonymous listener record a failure; a later failure
		// overwrites an earlier one, and the slot is checked only after runBattle returns.
		final Exception[] failure = new Exception[1];
		BattleAdaptor listener = new BattleAdaptor() {
			@Override
			public void onRoundStarted(RoundStartedEvent e) {
				try {
					// The window's "Paint" button, reached through the engine's own class loader.
					ClassLoader engineLoader = e.getStartSnapshot().getClass().getClassLoader();
					// Both classes are loaded from the snapshot's class loader so the Class
					// objects match the ones the engine itself uses.
					Class<?> manager = engineLoader.loadClass("net.sf.robocode.battle.IBattleManager");
					Object battleManager = engineLoader.loadClass("net.sf.robocode.core.Container")
							.getMethod("getComponent", Class.class).invoke(null, manager);
					// Index 0 is Defender, so only its painting is turned on.
					manager.getMethod("setPaintEnabled", int.class, boolean.class).invoke(battleManager, 0, true);
				} catch (Exception ex) {
					failure[0] = ex;
				}
			}

			@Override
			public void onTurnEnded(TurnEndedEvent e) {
				Turn turn = new Turn();
				turn.round = e.getTurnSnapshot().getRound();
				turn.time = e.getTurnSnapshot().getTurn();
				turn.me = e.getTurnSnapshot().getRobots()[0];
				turn.enemy = e.getTurnSnapshot().getRobots()[1];
				turn.bullets = e.getTurnSnapshot().getBullets();
				try {
					// Called reflectively on the snapshot's concrete class; a null result leaves
					// the turn's paint list empty.
					Object calls = turn.me.getClass().getMethod("getGraphicsCalls").invoke(turn.me);
					if (calls != null) {
						Graphics2DSerialized reader = new Graphics2DSerialized();
						reader.setPaintingEnabled(true);
						// processTo decodes the recorded calls and invokes the matching methods on
						// the Recorder, which appends them to turn.paint.
						reader.processTo(new Recorder(turn.paint), calls);
					}
				} catch (Exception ex) {
					failure[0] = ex;
				}
				// The turn is kept even when reading its paint failed, though run then throws once
				// the battle ends.
				battle.turns.add(turn);
			}

			@Override
			public void onBattleCompleted(BattleCompletedEvent e) {
				battle.results = e.getIndexedResults();
			}
		};
		engine.addBattleListener(listener);
		// Defender is listed first and the opponent after it; the true flag waits for the battle
		// to finish, so the listener is removed only afterwards.
		engine.runBattle(new BattleSpecification(ROUNDS, new BattlefieldSpecification(WIDTH, HEIGHT),
				engine.getLocalRepository("ultra.Defender*," + opponent)), true);
		// Without this the next opponent's battle would also feed this Battle.
		engine.removeBattleListener(listener);
		if (failure[0] != null) {
			throw new IllegalStateException("reading the battle failed", failure[0]);
		}
		return battle;
	}

	/** Keeps the calls of a robot's painting that the tests look at. */
	private static final class Recorder extends Graphics2DSerialized {
		/**
		 * The Turn's own list; each recorded call is appended in painting order.
		 */
		private final List<Paint> paint;
		/**
		 * The last colour set; it starts null, so a shape drawn before any setColor is recorded
		 * with a null colour.
		 */
		private Color color;

		Recorder(List<Paint> paint) {
			this.paint = paint;
		}

		@Override
		public void setColor(Color c) {
			color = c;
		}

		@Override
		public void drawLine(int x1, int y1, int x2, int y2) {
			// Stores the end as offsets: a line from (3,4) to (13,4) becomes w=10, h=0, the shape
			// that isAimMark looks for.
			paint.add(new Paint("line", color, x1, y1, x2 - x1, y2 - y1));
		}

		@Override
		public void fillRect(int x, int y, int w, int h) {
			paint.add(new Paint("rect", color, x, y, w, h));
		}

		@Override
		public void fillOval(int x, int y, int w, int h) {
			// Only these three drawing calls are overridden; any other call goes to
			// Graphics2DSerialized and adds nothing to the list.
			paint.add(new Paint("dot", color, x, y, w, h));
		}
	}
}
