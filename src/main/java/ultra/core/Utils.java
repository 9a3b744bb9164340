/*
 * Geometry, steering and firing helpers shared by the bot's strategies. Headings use the Robocode
 * compass convention: degrees, with 0 toward +y and values increasing clockwise. getPosition,
 * projectPoint, getHeadingTo and getAzimuth convert between that and the math convention of
 * radians counterclockwise from +x. The steering methods read the bot's current headings and queue
 * set* commands on it, turning by the shorter side. computeFirePower picks a bullet power from
 * distance, accuracy and target state, then trims it with damageForPower so a shot stays close to
 * the target's remaining energy.
 */
package ultra.core;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class Utils {

    /**
     * Margin kept from every wall when KiTIGun clamps a predicted point back inside the arena.
     */
    final public static double HALF_BOT_DIAG = 18;

    /**
     * Targets closer than this get power 3 in computeFirePower, and the linear falloff starts
     * here.
     */
    final public static double FULLFIRE_MAX_DIST = 150;

    /**
     * Fire power falls linearly from 3 at FULLFIRE_MAX_DIST to 0.1 at 800.
     */
    final public static double LOWFIRE_MAX_DIST = 800;

    /**
     * computeFirePower only singles out STATIC, which gets power 3 before trimming; other values
     * fall through to the accuracy and distance rules.
     */
    public enum MovingStrat {
        UNKONWN,
        STATIC,
        LINEAR,
        CIRCLE,
        RANDOM;
    }

    /**
     * Mutable vector: scale, normalize and invert change this instance and return it for chaining,
     * and addVect also changes it in place, so clone first to keep the original.
     */
    public static class Vector {

        public double x, y;

        public Vector(final Point2D.Double src, final Point2D.Double dest) {
            this.x = dest.x - src.x;
            this.y = dest.y - src.y;
        }

        public Vector(final double x, final double y) {
            this.x = x;
            this.y = y;
        }

        public Vector(final double srcX, final double srcY, final double destX, final double destY) {
            this(destX - srcX, destY - srcY);
        }

        @Override
        public Vector clone() {
            return new Vector(x, y);
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public Vector scale(final double factor) {
            x *= factor;
            y *= factor;

            return this;
        }

        @Override
        public String toString() {
            return x + ", " + y;
        }

        public void addVect(final Vector v) {
            x += v.x;
            y += v.y;
        }

        /**
         * A zero-length vector stays (0, 0) instead of dividing by zero.
         */
        public Vector normalize() {
            final double norm = getNorm();
            if (norm != 0) {
                x /= norm;
                y /= norm;
            } else {
                y = 0;
                x = 0;
            }
            return this;
        }

        public double getNorm() {
            return Math.sqrt(x * x + y * y);
        }

        public Vector invert() {
            this.x = -this.x;
            this.y = -this.y;

            return this;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof Vector) {
                final Vector vObj = ((Vector) obj);

                if ((vObj.x == x) && (vObj.y == y)) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

    }

    public static double angle3Pts(final Point2D.Double center, final Point2D.Double point1, final Point2D.Double point2) {
        return angle3Pts(center.x, center.y, point1.x, point1.y, point2.x, point2.y);
    }

    /**
     * Z component of the 2D cross product, positive when v2 is counterclockwise of v1, e.g. (1,0)
     * x (0,1) = 1.
     */
    public static double vectorProduct(final Vector v1, final Vector v2) {
        return (v1.getX() * v2.getY()) - (v1.getY() * v2.getX());
    }

    public static double scalarProduct(final Vector v1, final Vector v2) {
        return (v1.getX() * v2.getX()) + (v1.getY() * v2.getY());
    }

    public static double dist2Pts(final double x1, final double y1, final double x2, final double y2) {
        return Math.sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
    }

    public static double dist2Pts(final Point2D p1, final Point2D p2) {
        return dist2Pts(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public static Point2D projectPoint(final Point2D p, final Vector v) {
        return new Point2D.Double(p.getX() + v.getX(), p.getY() + v.getY());
    }

    /**
     * Negating the compass bearing and adding PI/2 gives a math angle, so bearing 90 with distance
     * 10 gives radBearing 0 and shifts the point by (+10, 0).
     */
    public static Point2D projectPoint(final Point2D start, final double distance, final double bearing) {
        final double radBearing = Math.toRadians(-bearing) + (Math.PI / 2);
        final double x = distance * Math.cos(radBearing);
        final double y = distance * Math.sin(radBearing);

        return new Point2D.Double(start.getX() + x, start.getY() + y);
    }

    // Angle in radians [0, 2*PI) from (center -> p1) to (center -> p2)
    public static double angle3Pts(final double centerX, final double centerY, final double p1X, final double p1Y, final double p2X, final double p2Y) {
        final Vector v1 = new Vector(centerX, centerY, p1X, p1Y);
        final Vector v2 = new Vector(centerX, centerY, p2X, p2Y);

        // If either point equals the center this is 0, so cos and sin become NaN and the method
        // returns NaN.
        final double productOfNorms = v1.getNorm() * v2.getNorm();

        final double vectProduct = vectorProduct(v1, v2);
        final double scalProduct = scalarProduct(v1, v2);

        final double cos = scalProduct / productOfNorms;
        final double sin = vectProduct / productOfNorms;

        // acos only covers [0, PI]; a negative cross product means p2 is clockwise of p1, e.g.
        // center (0,0), p1 (1,0), p2 (0,-1) gives cos 0, sin -1, hence 3*PI/2.
        double radAngle = Math.acos(cos);
        if (sin < 0) {
            radAngle = (2 * Math.PI) - radAngle;
        }

        return radAngle;
    }

    public static float getAzimuth(final Point2D src, final Point2D dst) {
        // Passing dx before dy measures from +y clockwise: a target along +x gives atan2(1, 0) =
        // PI/2, i.e. 90 degrees.
        final double val = Math.atan2(dst.getX() - src.getX(), dst.getY() - src.getY());
        double degrees = Math.toDegrees(val);
        if (degrees < 0) {
            degrees += 360;
        }

        return (float) degrees;
    }

    public static double fixVelocity(final double velocity) {
        // Clamps to [-8, 8], the top speed of a Robocode bot.
        return Math.max(-8, Math.min(8, velocity));
    }

    public static double round(final double val, final int nb) {
        final double pow = Math.pow(10, nb);
        // round(3.14159, 2) scales to 314.159, rounds to 314 and divides back to 3.14.
        return Math.round(val * pow) / pow;
    }

    public static boolean ahead(final RemoteBot r, final double distance) {
        r.setAhead(distance);
        return false;
    }

    public static void to(final BotDump r, final Point2D.Double p) {
        to(r, p.x, p.y);
    }

    public static void to(final BotDump r, final double toX, final double toY) {
        // Queues a turn toward the point and a move of the straight-line distance to it.
        final double heading = getHeadingTo(r, toX, toY);
        rotate(r, heading);

        ahead(r, getDistanceTo(r, toX, toY));
    }

    public static void rotate(final BotDump r, final double heading) {
        // Raw headings are compared, so 0 against 360 passes this check and ends in a zero-degree
        // left turn.
        if (Math.abs(r.getHeading() - heading) < 0.01) {
            return;
        }

        // The clockwise difference in [0, 360] is turned right up to 180 and otherwise left by its
        // complement. Example: current 350, target 10 gives 20 right; current 10, target 350 gives
        // 340, so 20 left.
        final double a = fixAngle(heading - r.getHeading());
        if (a <= 180) {
            r.setTurnRight(a);
        } else {
            r.setTurnLeft(360 - a);
        }
    }

    /**
     * Returns NaN when already aimed, else the clockwise difference in [0, 360] rather than the
     * signed turn.
     */
    public static double rotateGun(final BotDump r, final double heading) {
        if (Math.abs(r.getGunHeading() - heading) < 0.01) {
            return Double.NaN;
        }

        final double a = fixAngle(heading - r.getGunHeading());
        if (a <= 180) {
            r.setTurnGunRight(a);
        } else {
            r.setTurnGunLeft(360 - a);
        }

        return a;
    }

    /**
     * No tolerance check here, and the result is always true.
     */
    public static boolean rotateRadar(final BotDump r, final double heading) {
        final double bearing = Utils.fixAngle(heading - r.getRadarHeading());

        if (bearing <= 180) {
            r.setTurnRadarRight(bearing);
        } else {
            r.setTurnRadarLeft(360 - bearing);
        }

        return true;
    }

    /**
     * Adds or removes whole turns, keeping 360 as is: -30 becomes 330 and 725 becomes 5.
     */
    public static double fixAngle(double angle) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    public static Point2D.Double getPosition(final BotDump r, final double bearing, final double distance) {
        // Same compass-to-math conversion as projectPoint, offset from the bot's x and y fields.
        final double radBearing = Math.toRadians(-bearing) + (Math.PI / 2);
        final double tx = distance * Math.cos(radBearing);
        final double ty = distance * Math.sin(radBearing);
        return new Point2D.Double(r.x + tx, r.y + ty);
    }

    public static Point2D.Double getPosition(final Point2D.Double r, final double bearing, final double distance) {
        final double radBearing = Math.toRadians(-bearing) + (Math.PI / 2);
        final double tx = distance * Math.cos(radBearing);
        final double ty = distance * Math.sin(radBearing);
        return new Point2D.Double(r.x + tx, r.y + ty);
    }

    public static double getDistanceTo(final BotDump r, final Point2D.Double p) {
        return getDistanceTo(r.x, r.y, p.x, p.y);
    }

    public static double getDistanceTo(final BotDump r, final double x2, final double y2) {
        return getDistanceTo(r.x, r.y, x2, y2);
    }

    public static double getDistanceTo(final double x1, final double y1, final double x2, final double y2) {
        return Math.sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
    }

    public static double getHeadingTo(final BotDump r, final Point2D.Double target) {
        return getHeadingTo(r, target.x, target.y);
    }

    public static double getHeadingTo(final BotDump r, final double tx, final double ty) {
        return angle(r, new Point2D.Double(tx, ty));
    }

    // Heading in degrees (0 = north, clockwise) from origin to target
    public static double angle(final BotDump origin, final Point2D.Double target) {
        final double dx = target.x - origin.x;
        final double dy = target.y - origin.y;

        // Finds the math angle of (dx, dy) in [0, 2*PI): axis directions directly, dx < 0 by
        // adding PI to atan, and the dx > 0, dy < 0 quadrant by adding 2*PI.
        double angle = 0;
        if (dx == 0) {
            if (dy == 0) {
                angle = 0;
            } else if (dy > 0) {
                angle = Math.PI / 2;
            } else {
                angle = 3 * Math.PI / 2;
            }
        } else if (dy == 0) {
            if (dx > 0) {
                angle = 0;
            } else {
                angle = Math.PI;
            }
        } else if (dx < 0) {
            angle = Math.atan(dy / dx) + Math.PI;
        } else if (dy < 0) {
            angle = Math.atan(dy / dx) + (2 * Math.PI);
        } else {
            angle = Math.atan(dy / dx);
        }

        // PI/2 - angle can be negative, e.g. (-1, 1) gives 3*PI/4 and then -45, so AbstractGun
        // wraps the result with fixAngle; coinciding points give 90.
        return Math.toDegrees(-angle + (Math.PI / 2));
    }

    public static double computeFirePower(final BotDump r, final MovingStrat strat, final double targetDistance,
            final double accuracy, final double targetEnergy) {

        // Cases are tried in order: a STATIC target, accuracy above 0.2 or range under
        // FULLFIRE_MAX_DIST outrank the 0.1 low-energy rule, and beyond LOWFIRE_MAX_DIST power is
        // 0.
        double pow = 0;

        if (strat == MovingStrat.STATIC) {
            pow = 3;
        } else if (accuracy > 0.2) {
            pow = 3;
        } else if (targetDistance < FULLFIRE_MAX_DIST) {
            pow = 3;
        } else if (r.getEnergy() < 20) {
            pow = 0.1;
        } else if (targetDistance > LOWFIRE_MAX_DIST) {
            pow = 0;
        } else {
            // At range 475, distPercent = 325 / 650 = 0.5, so pow is 1.5.
            final double distPercent = (targetDistance - FULLFIRE_MAX_DIST) / (LOWFIRE_MAX_DIST - FULLFIRE_MAX_DIST);
            pow = Math.max(0.1, 3 - (distPercent * 3));
        }

        // don't spend more power than needed to finish the target
        if (damageForPower(pow) > targetEnergy) {

            // Steps down by 0.1 until damage fits, then back up one step if it falls short.
            // Example: energy 9 from power 3 stops at 1.8 (damage 8.8) and returns 1.9 (damage
            // 9.4).
            while (damageForPower(pow) > targetEnergy) {
                pow -= 0.1;
            }

            if (damageForPower(pow) < targetEnergy) {
                pow += 0.1;
            }
        }

        return pow;
    }

    public static double damageForPower(final double pow) {
        // Robocode bullet damage: 4 per power plus 2 per power above 1, so power 1 deals 4 and
        // power 3 deals 16.
        return (4 * pow) + Math.max(0, 2 * (pow - 1));
    }

    public static void drawMark(final Graphics2D g, final Point2D p, final double size) {
        // Draws a plus sign centred on p with arms of length size, coordinates truncated to int.
        g.drawLine((int) (p.getX() - size), (int) (p.getY()), (int) (p.getX() + size), (int) (p.getY()));
        g.drawLine((int) (p.getX()), (int) (p.getY() + size), (int) (p.getX()), (int) (p.getY() - size));
    }

}
