package ultra.core;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Array;

/**
 * The tool box for mathematical calculations.
 * 
 *
 */
public abstract class JMapMathToolBox {

	/**
	 * A simple representation of a vector defined by a tuple of two real
	 * numbers : x and y. The Vector is mutable.<br/>
	 * Notice that the Vector doesn't necessarily start at the point O(0,0). It
	 * can rather start anywhere in the map frame.<br/>
	 */
	public static class Vector {

		public double x, y;

		public Vector(Point2D.Double p1, Point2D.Double p2) {
			this.x = p2.x - p1.x;
			this.y = p2.y - p1.y;
		}

		public Vector(double _x, double _y) {
			this.x = _x;
			this.y = _y;
		}

		public Vector(double p1_x, double p1_y, double p2_x, double p2_y) {
			this(p2_x - p1_x, p2_y - p1_y);
		}

		@Override
		public Vector clone() {
			return new Vector(this.x, this.y);
		}

		/**
		 * @return the x
		 */
		public double getX() {
			return x;
		}

		/**
		 * @return the y
		 */
		public double getY() {
			return y;
		}

		/**
		 * Scalar multiplication
		 * 
		 * @param factor
		 * @return
		 */
		public Vector scale(double factor) {
			x *= factor;
			y *= factor;
			return this;
		}

		@Override
		public String toString() {
			return x + ", " + y;
		}

		public void addVect(Vector v) {
			x += v.x;
			y += v.y;
		}

		public Vector normalize() {
			double norm = getNorm();
			if (norm != 0) {
				x /= norm;
				y /= norm;
			} else {
				x = y = 0;
			}

			return this;
		}

		public double getNorm() {
			return Math.sqrt(x * x + y * y);
		}

		public Vector invert() {
			x = -x;
			y = -y;
			return this;
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Vector) {
				Vector vObj = (Vector) obj;
				if (vObj.x == x && vObj.y == y) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

	}

	private JMapMathToolBox() {
	}

	// ////////////////////////////////////
	// GEOMETRY
	// ////////////////////////////////////

	/**
	 * Builds a rectangle with coordinates and dimensions in double equivalent
	 * to the input Rectangle with integer coordinates and dimensions.
	 * 
	 * @param rect
	 * @param transform
	 * @return
	 */
	public static Rectangle2D transformRectWithDoublePrecision(Rectangle rect, AffineTransform transform) {
		// compute the point corresponding to upper left corner of the grid
		// with double accuracy
		Point2D p1 = new Point2D.Double(rect.x, rect.y);
		// compute K(x2,y2) the point corresponding to bottom right corner
		// with double accuracy
		Point2D p2 = new Point2D.Double(p1.getX() + rect.width, p1.getY() + rect.height);
		// compute L(x3,y3) the point corresponding to bottom left corner
		// with double accuracy
		Point2D p3 = new Point2D.Double(p1.getX(), p1.getY() + rect.height);
		// compute M(x4,y4) the point corresponding to top right corner
		// with double accuracy
		Point2D p4 = new Point2D.Double(p1.getX() + rect.width, p1.getY());

		// transform the points
		p1 = transform.transform(p1, null);
		p2 = transform.transform(p2, null);
		p3 = transform.transform(p3, null);
		p4 = transform.transform(p4, null);

		Rectangle2D gridRect = new Rectangle2D.Double(p1.getX(), p1.getY(), 0, 0);
		gridRect.add(p2);
		gridRect.add(p3);
		gridRect.add(p4);

		return gridRect;
	}

	/**
	 * Rounds a double to the given input amount of decimals.
	 * 
	 * @param value
	 * @param nbDecimals
	 * @return
	 */
	public static double round(double value, int nbDecimals) {
		double pow = Math.pow(10, nbDecimals);
		return Math.round(value * pow) / pow;
	}

	/**
	 * Grow (or also shrinks) a rectangle by the amount of width and height
	 * given in parameters. Note that this is not a pure dilatation since we
	 * don't keep the same x and y of the rectangle.
	 * 
	 * @param rect
	 *            the rectangle to grow
	 * @param widthToAdd
	 *            specify a negative number to shrink and positive to grow
	 * @param heightToAdd
	 *            specify a negative number to shrink and positive to grow
	 * @return the new rect subjected to dilatation.
	 */
	public static Rectangle2D growRect(Rectangle2D.Double rect, double widthToAdd, double heightToAdd) {
		return new Rectangle2D.Double(rect.x - widthToAdd / 2, rect.y - heightToAdd / 2, rect.width + widthToAdd,
				rect.height + heightToAdd);
	}

	// ////////////////////////////////////
	// Mathematical tools
	// ////////////////////////////////////

	/**
	 * Tell whether a value is included in a certain interval (first and last
	 * inclusive). For instance : 3.5 is included in the interval [2;4]... In
	 * the contrary 5 isn't...
	 * 
	 * @param val
	 * @param first
	 * @param last
	 * @return
	 */
	static public boolean isIncludedIn(double val, double first, double last) {
		if (first <= val && val <= last) {
			return true;
		}
		return false;
	}

	public static boolean equals(final double[] a1, final double[] a2) {
		if (a1.length != a2.length) {
			return false;
		} else {
			int size = a1.length;
			for (int i = 0; i < size; i++) {
				if (a1[i] != a2[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Get the bounding box of a set of coords. The input coords are a list of
	 * values <code>x1,y1,x2,y2, ... xn,yn</code>. Hence if the input coords
	 * contained an odd number of values or no values at all a null object is
	 * returned.
	 * 
	 * @param coords
	 * @return
	 */
	public static Rectangle2D.Double getBoundingBox(double... coords) {
		if (coords.length == 0 || coords.length % 2 != 0) {
			return null;
		} else {
			Rectangle2D.Double rect = new Rectangle2D.Double(coords[0], coords[1], 0, 0);
			for (int i = 2; i < coords.length; i += 2) {
				rect.add(coords[i], coords[i + 1]);
			}
			return rect;
		}
	}

	// ////////////////////////
	// Array processing
	// ////////////////////////

	public static float sum(float[] array) {
		float res = 0;
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				res += array[i];
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Merges typed arrays (e.g. Element[])
	 * 
	 * @param arrays
	 * @return
	 */
	@SuppressWarnings("unchecked")
	static public <T> T[] mergeArrays(T[]... arrays) {
		T[] res = null;
		int length = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] != null) {
				length += arrays[i].length;
			}
		}

		res = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);

		int idx = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] != null) {
				System.arraycopy(arrays[i], 0, res, idx, arrays[i].length);
				idx += arrays[i].length;
			}
		}

		return res;
	}

	/**
	 * Merges double arrays (i.e. double[])
	 * 
	 * @param arrays
	 * @return a new array that results of the concatenation of all the input
	 *         arrays given in parameters
	 */
	static public double[] mergeArrays(double[]... arrays) {
		double[] res = null;
		int length = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] != null) {
				length += arrays[i].length;
			}
		}

		res = new double[length];

		int idx = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] != null) {
				System.arraycopy(arrays[i], 0, res, idx, arrays[i].length);
				idx += arrays[i].length;
			}
		}

		return res;
	}

	// /////////////////////////////////////
	// Vector analytic geometry
	// /////////////////////////////////////

	/**
	 * Builds an arc and returns its euclidean length.
	 * 
	 * @param cx
	 *            center X
	 * @param cy
	 *            center Y
	 * @param p1x
	 *            point 1 X
	 * @param p1y
	 *            point 1 Y
	 * @param p2x
	 *            point 2 X
	 * @param p2y
	 *            point 2 Y
	 * @return the length of the arc contains between
	 *         <code>Point p1(x1;y1)</code> and <code>Point p2(x2;y2)</code>.
	 */
	static public double arcDist(double cx, double cy, double p1x, double p1y, double p2x, double p2y) {
		double angle = JMapMathToolBox.angle3Pts(cx, cy, p1x, p1y, p2x, p2y);
		double ray = JMapMathToolBox.dist2Pts(cx, cy, p1x, p1y);
		return angle * ray;
	}

	/**
	 * Fixes the angle given in parameter to convert it in a radian normalized
	 * angle.
	 * 
	 * @param rad
	 *            the angle to be fixed (typically in radian)
	 * @return the normalized angle in radian.
	 */
	static public double fixAngle(double rad) {
		double signum = Math.signum(rad);
		double res = rad;
		double max = 2 * Math.PI;
		while (Math.abs(res) > max) {
			res -= max * signum;
		}

		return res;
	}

	/**
	 * The input the 3 points and calculates the angle between secants formed by
	 * point1(x1;y1) to center(xC;yC) and point2(x2;y2)to center(xC;yC).
	 * 
	 * @param Point2D
	 *            .Double center
	 * @param Point
	 *            2D.Double point 1
	 * @param Point2D
	 *            .Double point 2
	 * @return the angle between secants formed by point1 to center and point2
	 *         to center.
	 */
	static public double angle3Pts(Point2D.Double center, Point2D.Double point1, Point2D.Double point2) {
		return angle3Pts(center.x, center.y, point1.x, point1.y, point2.x, point2.y);
	}

	/**
	 * The input coordinates of 3 points and calculates the angle in [0; 2pi]
	 * between secants formed by pt1(x1;y1) to O(x0;y0) and pt2(x2;y2) to
	 * O(x0;y0).
	 * 
	 * @param x0
	 *            , y0, x1, y1, x2, y2
	 * @return the angle in [0; 2pi] between secants formed by pt1 to O and pt2
	 *         to O.
	 */
	public static double angle3Pts(double x0, double y0, double x1, double y1, double x2, double y2) {
		Vector v1 = new Vector(x0, y0, x1, y1);
		Vector v2 = new Vector(x0, y0, x2, y2);
		double normsProduct = v1.getNorm() * v2.getNorm();
		double vectProduct = JMapMathToolBox.vectorProduct(v1, v2);
		double scalProduct = JMapMathToolBox.scalarProduct(v1, v2);
		double cos = scalProduct / normsProduct;
		double sin = vectProduct / normsProduct;

		double radAngle = Math.acos(cos);
		// turn the angle into [0; 2pi]
		if (sin < 0) {
			radAngle = 2 * Math.PI - radAngle;
		}

		return radAngle;
	}

	/**
	 * Builds the scalar product of two vectors v1 (x1;y1) et v2 (x2;y2).
	 * 
	 * @param v1
	 * @param v2
	 * @return v1.x * v2.x + v1.y * v2.y.
	 */
	public static double scalarProduct(Vector v1, Vector v2) {
		return v1.getX() * v2.getX() + v1.getY() * v2.getY();
	}

	/**
	 * Builds the vector product of two vectors v1(x1;y1) and v2(x2;y2), which
	 * is also the determinant of the two vectors.
	 * 
	 * @param v1
	 * @param v2
	 * @return the vector product.
	 */
	public static double vectorProduct(Vector v1, Vector v2) {
		return v1.getX() * v2.getY() - v1.getY() * v2.getX();
	}

	/**
	 * Gives the distance between two 2D points represented as P1(x1,y1) and
	 * P2(x2,y2).
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return <code>Math.sqrt((P2.x - P1.x) * (P2.x - P1.x) + (P2.y - P1.y) * (P2.y - P1.y))</code>
	 */
	static public double dist2Pts(double x1, double y1, double x2, double y2) {
		return (Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
	}

	/**
	 * Gives the distance between two 2D points represented as Point2D.
	 * 
	 * @param P1
	 * @param P2
	 * @return dist2Pts(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	 */
	static public double dist2Pts(Point2D p1, Point2D p2) {
		return dist2Pts(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	/**
	 * Projects a points in the direction specified by the vector orientation.
	 * This is in fact a translation of the point given. Note that the input
	 * vector v can be unitary vector (using
	 * <code>moveVect.normalize().scale(mMoveVectNorm);</code>)
	 * 
	 * @param p
	 *            the starting position
	 * @param v
	 *            the translation vector
	 * @return a point translated from the starting position along the direction
	 *         of the vector.
	 */
	static public Point2D projectPoint(Point2D p, Vector v) {
		return new Point2D.Double(p.getX() + v.getX(), p.getY() + v.getY());
	}

	/**
	 * Projects a start point to a point defined by a distance and a bearing.
	 * 
	 * @param start
	 * @param distance
	 * @param bearingDeg
	 *            the bearing in degrees
	 * @return
	 */
	static public Point2D.Double projectPoint(Point2D.Double start, double distance, double bearingDeg) {
		double vx, vy;

		double bearing = Math.toRadians(-bearingDeg) + Math.PI / 2;

		vx = distance * Math.cos(bearing);
		vy = distance * Math.sin(bearing);

		return new Point2D.Double(start.getX() + vx, start.getY() + vy);
	}

	/**
	 * Test if the rectangle r1 intersects the second rectangle r2.
	 * 
	 * @param r1
	 *            the first rectangle
	 * @param r2
	 *            the second rectangle
	 * @return true if the rectangle r1 intersects the rectangle r2, otherwise
	 *         return false.
	 */
	public static boolean r1IntersectsR2(Rectangle r1, Rectangle r2) {
		int tw = r1.width;
		int th = r1.height;
		int rw = r2.width;
		int rh = r2.height;
		int tx = r1.x;
		int ty = r1.y;
		int rx = r2.x;
		int ry = r2.y;
		rw += rx;
		rh += ry;
		tw += tx;
		th += ty;
		// overflow || intersect
		return (rw < rx || rw > tx) && (rh < ry || rh > ty) && (tw < tx || tw > rx) && (th < ty || th > ry);
	}

	/**
	 * Test if the rectangle r1 intersects the second rectangle r2.
	 * 
	 * @param r1
	 *            the first rectangle
	 * @param r2
	 *            the second rectangle
	 * @return true if the rectangle r1 intersects the rectangle r2, otherwise
	 *         return false.
	 */
	public static boolean r1IntersectsR2(Rectangle2D r1, Rectangle2D r2) {
		double tw = r1.getWidth();
		double th = r1.getHeight();
		double rw = r2.getWidth();
		double rh = r2.getHeight();
		double tx = r1.getX();
		double ty = r1.getY();
		double rx = r2.getX();
		double ry = r2.getY();
		rw += rx;
		rh += ry;
		tw += tx;
		th += ty;
		// overflow || intersect
		return (rw < rx || rw > tx) && (rh < ry || rh > ty) && (tw < tx || tw > rx) && (th < ty || th > ry);
	}

	/**
	 * Test if the rectangle r1 intersects the second rectangle r2.
	 * 
	 * @param r1
	 *            the first rectangle
	 * @param r2
	 *            the second rectangle
	 * @return true if the rectangle r1 intersects the rectangle r2, otherwise
	 *         return false.
	 */
	public static boolean r1IntersectsR2(Rectangle2D.Double r1, Rectangle2D.Double r2) {
		double tw = r1.width;
		double th = r1.height;
		double rw = r2.width;
		double rh = r2.height;
		double tx = r1.x;
		double ty = r1.y;
		double rx = r2.x;
		double ry = r2.y;
		rw += rx;
		rh += ry;
		tw += tx;
		th += ty;
		// overflow || intersect
		return (rw < rx || rw > tx) && (rh < ry || rh > ty) && (tw < tx || tw > rx) && (th < ty || th > ry);
	}
}
