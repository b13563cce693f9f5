/*
 * RemoteService builds these from the server's JSON; the points array is kept as passed, not
 * copied.
 */
package paint.model;

/**
 * One segment of a text's outline: its type (0 move, 1 line, 2 quad, 3 cubic, 4 close) and its
 * points x1, y1, x2, y2, ...
 */
public final class Dot {

    private final int type;
    private final double[] points;

    public Dot(final int type, final double[] points) {
        this.type = type;
        this.points = points;
    }

    public int getType() {
        return type;
    }

    public double[] getPoints() {
        return points;
    }
}
