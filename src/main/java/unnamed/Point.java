/*
 * Mutable pair of public integer x and y coordinates.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        super();
        this.x = x;
        this.y = y;
    }
}
