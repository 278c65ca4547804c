package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text in a Menu dialog, wrapped to a width with Config.font.
 */
final class MenuItem {
    private Vector lines;

    /**
     * The image name is not used.
     */
    MenuItem(Menu menu, String text, String imageName, int width) {
        // Wrapped once here; a later width change needs a new item.
        this.lines = BaseCanvas.wrapText(null, text, width, Config.font);
    }

    final int getHeight() {
        // One font line per wrapped line.
        return this.lines.size() * Config.font.getHeight();
    }

    /**
     * Draws the lines from y, moved by the scroll offset (zero or negative); alignment is the Graphics
     * horizontal anchor (LEFT, HCENTER or RIGHT) within x and width.
     */
    final void paint(Graphics g, int x, int y, int width, int scrollOffset, int alignment) {
        if ((alignment & Graphics.HCENTER) != 0) {
            x += width / 2;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            x += width;
        }
        y += scrollOffset;
        for (int i = 0; i < this.lines.size(); i++) {
            // The alignment is also the anchor, so each line lines up on the shifted x.
            Config.font.drawString(g, (String) this.lines.elementAt(i), x, y, alignment | Graphics.TOP);
            y += Config.font.getHeight();
        }
    }
}
