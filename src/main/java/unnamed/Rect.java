package unnamed;

/**
 * Rectangle of the game world: origin is its lower-left corner (world y grows upward), so
 * getBottom and getRight are the far edges from the origin.
 */
public final class Rect {
    public Point origin;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.origin = new Point(x, y);
        this.width = width;
        this.height = height;
    }

    public final int getX() {
        return origin.x;
    }

    public final int getY() {
        return origin.y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getBottom() {
        return origin.y + height;
    }

    public final int getRight() {
        return origin.x + width;
    }

    public final boolean contains(int x, int y) {
        // Inclusive on every edge, unlike Owner's strict overlap test: width 10 at x 0 contains x
        // 0 to 10.
        return x >= origin.x && x <= getRight() && y >= origin.y && y <= getBottom();
    }
}
