package jdg.tools;

import java.awt.geom.Point2D;

/**
 * Outils de trigonométrie : angles, coordonnées, etc...
 */
public class BotTrigo {
	
	public static final double FULLFIRE_MAX_DIST=25;
	
	public static final double LOWFIRE_MAX_DIST=800;
	
	public static enum MovingStrat {UNKONWN,STATIC,LINEAR,CIRCLE,RANDOM};
	
	/**
	 * Ramène une valeur d'angle dans l'intervalle [0,360]
	 */
	
	public static double fixAngle(double angle) {
		// Both bounds are kept, so 0 and 360 can both come out. For example, -30 becomes 330 and
		// 730 becomes 10. Each pass moves one full turn, so very large values loop many times.
		while(angle < 0) {
			angle += 360;
		}
		while(angle > 360) {
			angle -= 360;
		}
		return angle;
	}

	/**
	 * Retourne la position de l'arrivée suivant un point de départ et une direction, et une distance.
	 */
	
	public static Point2D getPosition(Point2D.Double origin, double bearing, double distance) {
		// Bearing is in degrees clockwise from the +y axis and becomes the math angle 90° minus
		// bearing. From (0,0), bearing 90 and distance 10 give (10,0).
		double radBearing = Math.toRadians(-bearing)+Math.PI/2;
		double tx = (distance*Math.cos(radBearing));
		double ty = (distance*Math.sin(radBearing));
		return new Point2D.Double(origin.getX()+tx, origin.getY()+ty);
	}
	
	public static Point2D getPosition(Point2D origin, double bearing, double distance) {
		double radBearing = Math.toRadians(-bearing)+Math.PI/2;
		double tx = (distance*Math.cos(radBearing));
		double ty = (distance*Math.sin(radBearing));
		return new Point2D.Double(origin.getX()+tx, origin.getY()+ty);
	}
	
	
	/**
	 * Calcul de la distance entre 2 points (ou coordonnées).
	 */
	
	public static double getDistanceTo(Point2D from, Point2D to) {
		return getDistanceTo(from.getX(),from.getY(),to.getX(),to.getY());
	}
	
	public static double getDistanceTo(Point2D.Double from, double x2, double y2) {
		return getDistanceTo(from.getX(),from.getY(),x2,y2);
	}
	
	public static double getDistanceTo(double x1, double y1, double x2, double y2) {
		return Math.sqrt(((x2-x1)*(x2-x1))+((y2-y1)*(y2-y1)));
	}
	
	/**
	 * Calcul du cap allant d'un point (ou coordonnées) à une autre.
	 */
	
	public static double getHeadingTo(Point2D.Double from, Point2D target) {
		return getHeadingTo(from, target.getX(), target.getY());
	}
	
	public static double getHeadingTo(Point2D.Double from, double tx, double ty) {
		return angle(from, new Point2D.Double(tx,ty));
	}
		
	/**
	 * Calcul de la direction entre 2 points (ou coordonnées) de départ d'un point (ou coordoonées) d'arrivée.
	 */
	
	public static double angle(Point2D.Double from, Point2D to) {
		double angle = 0;
		double dx = to.getX() - from.getX();
		double dy = to.getY() - from.getY();
		
		if (dx==0) {
			if (dy==0) angle = 0;
			else if (dy > 0) angle = Math.PI/2;
			else angle = 3*Math.PI/2;
		}
		else if (dy == 0) {
			if (dx > 0) angle = 0;
			else angle = Math.PI;
		}
		else if (dx<0) {
			angle = Math.atan(dy/dx)+Math.PI;
		}
		else if (dy<0) {
			angle = Math.atan(dy/dx)+2*Math.PI;
		}
		else angle = Math.atan(dy/dx);
		// Same compass convention as getPosition, but the result is not normalized and lies in
		// (-270, 90]. From (0,0), the point (1,0) gives 90 and (0,-1) gives -180. Identical points
		// give 90.
		return Math.toDegrees((-angle + Math.PI/2));
	}

	
	/**
	 * @param robot Dump du robot
	 * @param strat une des stratégies de déplacement déterminée pour l'adversaire
	 * @param distance distance entre les robots
	 * @param accuracy la précision de nos tirs.
	 * @return puissance à utiliser pour le tir, 0 si ne pas tirer.
	 */
	public static double computeFirePower(RobotState robot, MovingStrat strat, double distance, double accuracy) {
		// Order matters here. A static target or accuracy above 0.7 gets full power at any
		// distance. Energy under 20 gets 0.1, even beyond LOWFIRE_MAX_DIST.
		if (strat==MovingStrat.STATIC) return 3;
		else if (accuracy > .7) return 3;
		else if (robot.getEnergy() < 20) {
			return .1;
		}
		if (distance < FULLFIRE_MAX_DIST) return 3;
		else if (distance > LOWFIRE_MAX_DIST) return 0;
		
		// entre les 2 bornes, on baisse linéairement.
		double distPercent = (distance-FULLFIRE_MAX_DIST)/(LOWFIRE_MAX_DIST-FULLFIRE_MAX_DIST);
		// At distance 412.5 the ratio is 0.5, giving power 1.5. At exactly 800 the ratio is 1, so
		// the floor returns 0.1, not 0.
		return Math.max(.1,3-distPercent*3);
	}
}
