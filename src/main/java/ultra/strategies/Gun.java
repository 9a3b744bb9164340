/*
 * Strategy matched against Robocode bullets; its run aims each tick, and it also reports a shot
 * count.
 */
package ultra.strategies;

import java.awt.geom.Point2D;

import robocode.Bullet;

import ultra.core.BotDump;
import ultra.core.UltraLogManager;

public interface Gun extends Strategy<Bullet> {

    public Point2D.Double run(final BotDump r, final UltraLogManager log);

    public long getNbShots();
}
