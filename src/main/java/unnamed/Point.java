package unnamed;

/**
 * Mutable integer pair.
 */
public final class Point {
    public int x;
    public int y;

    public Point(int xy, int yy) {
        super();
        this.x = xy;
        this.y = yy;
    }
}
