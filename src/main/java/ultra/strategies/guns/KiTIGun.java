/*
 * Predictive gun, used as one shared instance, that replays the target's logged heading changes
 * and velocities forward from its latest position. The replay grows by one tick until a bullet of
 * the chosen power would cover the distance to the predicted point. If the replay leaves the
 * arena, the point is clamped inside it.
 */
package ultra.strategies.guns;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import ultra.core.BotDump;
import ultra.core.LogEntry;
import ultra.core.UltraLogManager;
import ultra.core.Utils;

public class KiTIGun extends AbstractGun {

    private static KiTIGun instance = new KiTIGun();

    public static KiTIGun getInstance() {
        return instance;
    }

    @Override
    protected Point2D.Double doPrediction(final BotDump r, final UltraLogManager log, final double firePower) {
        int ticks = 0;
        double bulletDist = 0;
        final Point2D.Double lastLocation = log.getLatest();
        double targetDist = Utils.getDistanceTo(r, lastLocation);

        final Rectangle2D.Double arena = r.getArena();
        final double battleFieldHeight = arena.height;
        final double battleFieldWidth = arena.width;

        Point2D.Double prediction = null;
        // replay the target's recent heading changes until the bullet can reach it
        while (bulletDist <= targetDist) {
            // Each pass rebuilds the path, replaying at most log.size() - 1 steps; past that the
            // point stops moving, so the growing bullet distance ends the loop.
            prediction = (Point2D.Double) lastLocation.clone();

            double heading = log.getLatest().heading;
            double velocity = log.getLatest().velocity;

            for (int i = 0; i < Math.min(ticks, log.size() - 1); i++) {

                final LogEntry ti = log.reverseGet(i);
                final LogEntry ti1 = log.reverseGet(i + 1);

                heading += (ti.heading - ti1.heading);
                velocity = ti1.velocity;

                prediction = Utils.getPosition(prediction, heading, Utils.fixVelocity(velocity));
            }

            // Leaving the arena ends the search, with the point clamped HALF_BOT_DIAG from every wall.
            if (!arena.contains(prediction)) {
                // For example, width 800 and x 805 gives x 782.
                prediction.setLocation(Math.min(Math.max(Utils.HALF_BOT_DIAG, prediction.x), battleFieldWidth - Utils.HALF_BOT_DIAG),
                        Math.min(Math.max(Utils.HALF_BOT_DIAG, prediction.y), battleFieldHeight - Utils.HALF_BOT_DIAG));

                return prediction;
            }

            targetDist = Utils.getDistanceTo(r, prediction);
            // Robocode bullets travel 20 - 3 * power per tick, so power 2 covers 280 units in 20
            // ticks.
            bulletDist = ticks * (20 - (3 * firePower));
            ticks++;
        }

        return prediction;
    }

    @Override
    public String getName() {
        return "KiTI Gun";
    }

}
