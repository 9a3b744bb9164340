/*
 * Each test feeds points around the origin whose answers can be worked by hand, so any change in
 * axis, unit or turning direction shows up as a mismatch. Several helpers that do the same job are
 * checked side by side, and the tests pin down where they differ at the edges: wraparound, missing
 * input and normalisation.
 */
package ultra.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import jdg.tools.BotTrigo;

/**
 * The conventions of the geometry helpers: compass headings in degrees, 0 north (+y) and
 * clockwise; angles between points in radians, counterclockwise.
 */
public class GeometryTest {

	private static final Point2D.Double ORIGIN = new Point2D.Double(0, 0);

	/**
	 * A tolerance of 1e-9 absorbs trigonometric rounding, such as cos(pi/2) being about 6e-17
	 * rather than 0.
	 */
	private static void assertPoint(double x, double y, Point2D p) {
		assertEquals(x, p.getX(), 1e-9);
		assertEquals(y, p.getY(), 1e-9);
	}

	@Test
	public void projectionsGoNorthAtZeroAndEastAtNinety() {
		// The argument order differs between helpers: projectPoint takes distance then heading,
		// getPosition heading then distance.
		assertPoint(0, 10, Utils.projectPoint(ORIGIN, 10, 0));
		assertPoint(10, 0, Utils.projectPoint(ORIGIN, 10, 90));
		assertPoint(10, 0, Utils.getPosition(ORIGIN, 90, 10));
		assertPoint(0, -10, BotTrigo.getPosition(ORIGIN, 180, 10));
		assertPoint(-10, 0, JMapMathToolBox.projectPoint(ORIGIN, 10, 270));
	}

	@Test
	public void headingsToPointsFollowTheCompass() {
		assertEquals(0, Utils.getAzimuth(ORIGIN, new Point2D.Double(0, 5)), 1e-6);
		assertEquals(270, Utils.getAzimuth(ORIGIN, new Point2D.Double(-5, 0)), 1e-6);
		assertEquals(90, BotTrigo.angle(ORIGIN, new Point2D.Double(1, 0)), 1e-9);
		// Not normalized: south gives -180, and the same point gives 90.
		assertEquals(-180, BotTrigo.angle(ORIGIN, new Point2D.Double(0, -1)), 1e-9);
		assertEquals(90, BotTrigo.angle(ORIGIN, ORIGIN), 1e-9);
		// getHeadingTo the point (1,-1), south-east, comes out as 135 once fixAngle is applied.
		assertEquals(135, BotTrigo.fixAngle(BotTrigo.getHeadingTo(ORIGIN, 1, -1)), 1e-9);
	}

	@Test
	public void anglesAreKeptWithinAFullTurn() {
		assertEquals(330, Utils.fixAngle(-30), 1e-9);
		// Utils.fixAngle leaves 360 as 360 rather than turning it into 0.
		assertEquals(360, Utils.fixAngle(360), 1e-9);
		assertEquals(10, BotTrigo.fixAngle(730), 1e-9);
		assertEquals(0, BotTrigo.fixAngle(0), 1e-9);
		// In radians, keeping the sign.
		assertEquals(-Math.PI / 2, JMapMathToolBox.fixAngle(-Math.PI / 2 - 2 * Math.PI * 2), 1e-9);
	}

	@Test
	public void angleBetweenThreePointsGoesCounterclockwiseOverAFullTurn() {
		Point2D.Double east = new Point2D.Double(1, 0), south = new Point2D.Double(0, -1), north = new Point2D.Double(0, 1);
		// Counterclockwise from east to south is three quarter-turns, 3pi/2, not -pi/2.
		assertEquals(3 * Math.PI / 2, Utils.angle3Pts(ORIGIN, east, south), 1e-9);
		assertEquals(Math.PI / 2, Utils.angle3Pts(ORIGIN, east, north), 1e-9);
		assertEquals(3 * Math.PI / 2, JMapMathToolBox.angle3Pts(ORIGIN, east, south), 1e-9);
		// The expected value is radius 5 times a quarter turn, pi/2.
		assertEquals(Math.PI / 2 * 5, JMapMathToolBox.arcDist(0, 0, 5, 0, 0, 5), 1e-9);
	}

	@Test
	public void vectorsAndBoxes() {
		// Normalising the zero vector must leave its norm at 0.
		Utils.Vector zero = new Utils.Vector(0, 0).normalize();
		assertEquals(0, zero.getNorm(), 0);
		assertEquals(1, new JMapMathToolBox.Vector(ORIGIN, new Point2D.Double(3, 4)).normalize().getNorm(), 1e-9);
		// An odd count or no coordinates gives null; (0,0) and (4,-2) give a box whose corner is
		// (0,-2), 4 wide and 2 high.
		assertNull(JMapMathToolBox.getBoundingBox(1, 2, 3));
		assertNull(JMapMathToolBox.getBoundingBox());
		assertEquals(new java.awt.geom.Rectangle2D.Double(0, -2, 4, 2), JMapMathToolBox.getBoundingBox(0, 0, 4, -2));
	}

	@Test
	public void mergedArraysKeepTheArraysType() {
		// Null and empty inputs are skipped, and the result keeps the element type Number[].
		Number[] merged = JMapMathToolBox.mergeArrays(new Number[0], null, new Number[] { 1, 2.5 }, new Number[] { 3L });
		assertArrayEquals(new Number[] { 1, 2.5, 3L }, merged);
		assertEquals(Number[].class, JMapMathToolBox.mergeArrays(null, new Number[] { 1 }).getClass());
	}
}
