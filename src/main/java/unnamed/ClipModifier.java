/*
 * Ends a particle by setting its lifetime to 0 once its position leaves a rectangle. The
 * constructor puts the rectangle's corner at 0,0, so it spans 0..width by 0..height.
 */
package unnamed;

public final class ClipModifier implements Callback
{
    private int originX;
    private int originY;
    private int width;
    private int height;

    public ClipModifier(int x, int y, int w, int h) {
        super();
        this.originX = 0;
        this.originY = 0;
        this.width = w;
        this.height = h;
    }

    public final void handle(Particle p, int time) {
        if ((p.x < this.originX)) {
            p.lifetime = 0;
            return;
        }

        if ((p.y < this.originY)) {
            p.lifetime = 0;
            return;
        }

        // Edges count as inside: with width 100, x 100 survives and x 101 is cut.
        if ((p.x > this.originX + this.width)) {
            p.lifetime = 0;
            return;
        }

        if ((p.y > this.originY + this.height)) {
            p.lifetime = 0;
            return;
        }
    }
}
