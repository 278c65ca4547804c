package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one sprite image. load(name) reads name.png and, when present, the plain descriptor
 * name.txt: one line per frame, "left top right bottom" of its region in the image (an image
 * without descriptor is one frame). Each frame is an ItemHolder of Cursors placing Bounds regions;
 * the set also keeps a frame counter of its own for icons that animate in place.
 */
public final class FrameSet {
    Image image;
    Bounds[] regions;
    ItemHolder[] frames;
    int[] widths;
    int[] heights;
    int current;

    public static FrameSet load(String name) {
        FrameSet set = new FrameSet();
        set.image = ResourceLoader.loadImage(name + ".png");
        String text = ResourceLoader.readText(name + ".txt");
        // Without a descriptor there are no lines, so the count stays 0 and the whole image
        // becomes one frame.
        String[] lines = text == null ? new String[0] : ArabicText.split('\n', text);
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            // Blank lines are counted out first so the regions array has exactly one slot per
            // frame.
            if (ArabicText.trim(lines[i]).length() > 0) {
                count++;
            }
        }
        if (count == 0) {
            set.regions = new Bounds[1];
            set.regions[0] = new Bounds(set);
            set.regions[0].right = set.image.getWidth();
            set.regions[0].bottom = set.image.getHeight();
        } else {
            set.regions = new Bounds[count];
            count = 0;
            for (int i = 0; i < lines.length; i++) {
                if (ArabicText.trim(lines[i]).length() == 0) {
                    continue;
                }
                // Each line must give four numbers; fewer fail on the index and non-numbers fail
                // in parseInt.
                String[] v = ArabicText.split(' ', ArabicText.trim(lines[i]));
                Bounds b = new Bounds(set);
                b.left = Integer.parseInt(ArabicText.trim(v[0]));
                b.top = Integer.parseInt(ArabicText.trim(v[1]));
                b.right = Integer.parseInt(ArabicText.trim(v[2]));
                b.bottom = Integer.parseInt(ArabicText.trim(v[3]));
                set.regions[count++] = b;
            }
        }
        set.frames = new ItemHolder[set.regions.length];
        set.widths = new int[set.regions.length];
        set.heights = new int[set.regions.length];
        for (int i = 0; i < set.regions.length; i++) {
            // Each frame holds a single Cursor whose index is that frame's own region.
            ItemHolder frame = new ItemHolder(set);
            Cursor part = new Cursor(set);
            part.index = i;
            frame.items = new Cursor[] { part };
            set.frames[i] = frame;
            // Size comes from the region edges: "0 0 16 8" gives a frame 16 wide and 8 high.
            set.widths[i] = set.regions[i].right - set.regions[i].left;
            set.heights[i] = set.regions[i].bottom - set.regions[i].top;
        }
        return set;
    }

    public final int frameCount() {
        return frames.length;
    }

    /** Width of a frame in pixels. */
    public final int frameWidth(int frame) {
        return widths[frame];
    }

    /** Height of a frame in pixels. */
    public final int frameHeight(int frame) {
        return heights[frame];
    }

    /** Draws a frame with its top-left corner at x, y. */
    public final void paintFrame(Graphics g, int x, int y, int frame) {
        Cursor[] parts = frames[frame].items;
        for (int i = 0; i < parts.length; i++) {
            // The region is picked by the cursor's index, not by the frame number.
            Bounds b = regions[parts[i].index];
            BaseCanvas.drawImageRegion(g, image, b.left, b.top, b.right - b.left, b.bottom - b.top,
                    x + parts[i].offsetX, y + parts[i].offsetY);
        }
    }

    public final int getFrame() {
        return current;
    }

    public final void nextFrame() {
        // Wraps back to frame 0 after the last one; a set always has at least one frame.
        current = (current + 1) % frames.length;
    }

    public final int getWidth() {
        // Width of the frame the counter is on, not of frame 0.
        return widths[current];
    }
}
