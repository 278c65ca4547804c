/*
 * Checks ClipState's nested clipping against a Graphics subclass that keeps only its clip
 * rectangle, and that GraphicsHolder passes setClip through.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * ClipState: clipRect narrows to the intersection with the current clip, and save/restore nest;
 * GraphicsHolder's clip.
 */
public class ClipStateTest {

    /** A Graphics that only keeps its clip rectangle. */
    static class ClipGraphics extends Graphics {
        int x, y, w, h;

        /**
         * The starting clip covers the whole w × h surface, which the last restore must give back.
         */
        ClipGraphics(int w, int h) {
            setClip(0, 0, w, h);
        }

        public void setClip(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
        }

        public int getClipX() { return x; }
        public int getClipY() { return y; }
        public int getClipWidth() { return w; }
        public int getClipHeight() { return h; }

        int[] clip() {
            return new int[] { x, y, w, h };
        }
    }

    @Test
    public void nestedClipsIntersectAndRestoreInReverseOrder() {
        ClipGraphics g = new ClipGraphics(100, 100);

        ClipState.save(g);
        ClipState.getInstance().clipRect(g, 10, 10, 50, 50);
        ClipState.save(g);
        ClipState.getInstance().clipRect(g, 40, 0, 100, 30);
        // (10,10,50,50) spans x 10–60, y 10–60 and (40,0,100,30) spans x 40–140, y 0–30; their
        // overlap is x 40–60, y 10–30, that is 40, 10, 20, 20.
        assertArrayEquals(new int[] { 40, 10, 20, 20 }, g.clip());

        // Restores pop in reverse order: first the 50 × 50 clip, then the full 100 × 100.
        ClipState.restore(g);
        assertArrayEquals(new int[] { 10, 10, 50, 50 }, g.clip());
        ClipState.restore(g);
        assertArrayEquals(new int[] { 0, 0, 100, 100 }, g.clip());
    }

    @Test
    public void aHolderSetsTheClipWhereItIsAsked() {
        ClipGraphics g = new ClipGraphics(100, 100);
        GraphicsHolder.getInstance(g).setClip(10, 20, 30, 40);
        assertArrayEquals(new int[] { 10, 20, 30, 40 }, g.clip());
    }
}
