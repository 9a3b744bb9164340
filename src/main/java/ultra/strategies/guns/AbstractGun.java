/*
 * Base gun that splits aiming and firing over consecutive ticks. While gun heat is below 1, run
 * asks the subclass for a predicted point, turns the gun toward it and schedules a shot for the
 * next tick. On that tick, if the gun is cool and done turning, it fires the stored power. Fired
 * bullets are kept so match can count hits, which feed getEfficiency and, through doFirePower, the
 * next power choice.
 */
package ultra.strategies.guns;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import robocode.Bullet;

import ultra.core.BotDump;
import ultra.core.LogEntry;
import ultra.core.UltraLogManager;
import ultra.core.Utils;
import ultra.strategies.Gun;

abstract public class AbstractGun implements Gun {

    private double nbHits = 0;

    /**
     * Keyed by hashBullet, the bullet's id, so each shot has its own entry.
     */
    private final Map<Integer, Bullet> bullets = new HashMap<Integer, Bullet>();

    /**
     * Tick on which the stored aim may fire; run sets it one tick after aiming.
     */
    private long fireTime = 0;

    private double firePower;

    private Point2D.Double prediction;

    abstract protected Point2D.Double doPrediction(final BotDump r, final UltraLogManager log, final double firePower);

    protected double doFirePower(final BotDump r, final UltraLogManager log) {
        final LogEntry latest = log.getLatest();
        double distanceTo = Utils.getDistanceTo(r, latest);

        // The latest log entry is the target point; before any shot getEfficiency is 0.1, under
        // the 0.2 full-power threshold.
        return Utils.computeFirePower(r, r.getTargetMovingStrat(), distanceTo, getEfficiency(), latest.energy);
    }

    @Override
    public final Point2D.Double run(final BotDump r, final UltraLogManager log) {

        // auto fire
        if (r.getGunHeat() == 0 && (fireTime == r.getTime()) && r.getGunTurnRemaining() == 0) {

            final Bullet b = r.setFireBullet(firePower);
            // If no bullet results, the tick ends with null and no new aim.
            if (b != null) {
                bullets.put(hashBullet(b), b);
                return prediction;
            }
            // predict and adjust gun direction
        } else if (r.getGunHeat() < 1) {

            firePower = doFirePower(r, log);
            prediction = doPrediction(r, log, firePower);

            if (prediction != null) {
                final double headingTo = Utils.fixAngle(Utils.getHeadingTo(r, prediction.x, prediction.y));
                Utils.rotateGun(r, headingTo);
                fireTime = r.getTime() + 1;
            }
        }

        return null;
    }

    @Override
    public long getNbShots() {
        return bullets.size();
    }

    @Override
    public double getEfficiency() {
        return bullets.size() == 0 ? 0.1 : nbHits / bullets.size();
    }

    @Override
    public String getStats() {
        // 3 hits from 12 bullets reads 25.0 percent and 3.0/12, since nbHits is a double.
        return new StringBuilder("[").append(Utils.round(getEfficiency() * 100, 2)).append("%] \t hit/bullets = ")
                .append(nbHits).append("/").append(bullets.size()).toString();
    }

    @Override
    public boolean match(final Bullet b) {
        if (bullets.containsKey(hashBullet(b))) {
            nbHits++;
            return true;
        }
        return false;
    }

    private int hashBullet(final Bullet b) {
        return b.hashCode();
    }

    @Override
    public void onPaint(final Graphics2D g) {

        if (prediction != null) {
            g.setColor(Color.red);
            Utils.drawMark(g, prediction, 5);
        }
    }

    @Override
    public void reset() {
        // Only hit and bullet counts are cleared; fireTime, firePower and prediction remain.
        nbHits = 0;
        bullets.clear();
    }

}
