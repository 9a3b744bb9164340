/*
 * Shared contract: match items of type O, reset, and report efficiency, stats, name and painting.
 */
package ultra.strategies;

import java.awt.Graphics2D;

public interface Strategy<O> {

    public boolean match(final O o);

    public void reset();

    public double getEfficiency();

    public String getStats();

    public String getName();

    public void onPaint(final Graphics2D g);
}
