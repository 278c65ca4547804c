/*
 * Holds an animated object's bounds in world units, which are Config.scale times screen pixels
 * with y growing upward, and draws the current FrameSet frame at the matching screen place.
 * setFrames must come before nextFrame, since updateBounds reads the frames; paint draws nothing
 * until then. nextFrame cycles the index and refreshes width and height. A shared static Random is
 * created when the class loads.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
    public static Random random;
    protected boolean dead;
    Rect bounds;
    protected int offsetX;
    protected int offsetY;
    protected int spare;
    protected FrameSet frames;
    int frameIndex;
    int frameCount;
    
    public Sprite() {
        bounds = new Rect(0, 0, 0, 0);
    }
    
    public final void setFrames(final FrameSet frameSet) {
        frames = frameSet;
        frameCount = frames.frameCount();
        frameIndex = 0;
        updateBounds();
    }
    
    public final void kill() {
        dead = true;
    }
    
    public final boolean isDead() {
        return dead;
    }
    
    public final int getX() {
        return bounds.origin.x;
    }
    
    public final int getY() {
        return bounds.origin.y;
    }
    
    public void setPosition(final int x, final int y) {
        bounds.origin.x = x;
        bounds.origin.y = y;
    }
    
    /**
     * Returns bounds.origin itself, so changing that Point moves the sprite.
     */
    public final Point getPosition() {
        return bounds.origin;
    }
    
    public final Rect getBounds() {
        return bounds;
    }
    
    /**
     * Only the offsets are cleared; position, bounds and frame stay.
     */
    public void reset() {
        offsetX = 0;
        offsetY = 0;
    }
    
    protected final int getScreenX() {
        return toScreenX(bounds.origin.x);
    }
    
    protected final int getScreenY() {
        return toScreenY(bounds.origin.y);
    }
    
    /**
     * World units are scale times screen pixels, and Y is flipped: world y 0 maps to
     * rootHeight + gameY, the bottom of the board.
     */
    protected static int toScreenX(final int n) {
        return n / Config.scale + Config.gameX;
    }
    
    protected static int toScreenY(final int n) {
        return Config.rootHeight - n / Config.scale + Config.gameY;
    }
    
    /**
     * Frame sizes are in pixels and are stored in world units, scaled by scale.
     */
    final void updateBounds() {
        bounds.width = frames.frameWidth(frameIndex) * Config.scale;
        bounds.height = frames.frameHeight(frameIndex) * Config.scale;
    }
    
    /**
     * With three frames the index runs 0, 1, 2, 0, and the bounds follow the new frame's size.
     */
    public final void nextFrame() {
        ++frameIndex;
        if (frameIndex >= frameCount) {
            frameIndex = 0;
        }
        updateBounds();
    }
    
    /**
     * Outlines the bounds on screen; the rectangle starts at screenY minus height because screenY
     * is the bottom edge.
     */
    protected final void drawBounds(final Graphics graphics) {
        final int screenX = this.bounds.origin.x / Config.scale + Config.gameX;
        final int screenY = Config.rootHeight - this.bounds.origin.y / Config.scale + Config.gameY;
        final int width = this.bounds.width / Config.scale;
        final int height = this.bounds.height / Config.scale;
        BaseCanvas.setColor(graphics, 16776960);
        graphics.drawRect(screenX, screenY - height, width, height);
    }
    
    /**
     * getScreenY is the bottom edge, so the top is that minus the height in pixels. With scale 10,
     * rootHeight 200 and gameY 0, world y 300 maps to 170, and a frame 200 units high is drawn
     * from 150.
     */
    public void paint(final Graphics graphics) {
        if (frames == null) {
            return;
        }
        frames.paintFrame(graphics, this.getScreenX(), this.getScreenY() - this.bounds.height / Config.scale, frameIndex);
    }
    
    static {
        Sprite.random = new Random();
    }
}
