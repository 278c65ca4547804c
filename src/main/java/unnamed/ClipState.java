package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A stack of saved clip rectangles: save and restore pair up and nest, and clipRect narrows the
 * current clip to its intersection with a rectangle.
 */
public final class ClipState {
    private static ClipState instance;
    /**
     * Static, so every caller shares one stack of saved clips, whichever Graphics it uses; the
     * stack grows four slots at a time.
     */
    private static Vector saved = new Vector(0, 4);

    public static ClipState getInstance() {
        if (instance == null) {
            instance = new ClipState();
        }
        return instance;
    }

    public static void save(Graphics g) {
        saved.addElement(new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
    }

    public static void restore(Graphics g) {
        // Each restore must follow a matching save: on an empty stack lastElement throws
        // NoSuchElementException.
        int[] clip = (int[]) saved.lastElement();
        saved.removeElementAt(saved.size() - 1);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public boolean clipRect(Graphics g, int x, int y, int width, int height) {
        return BaseCanvas.clipRect(g, x, y, width, height);
    }
}
