package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar: draws the translated labels of up to three commands in a status widget, the
 * first at the left, the second at the right and the third in the middle.
 */
public final class CommandBar {
    private FontLoader font;
    private int margin;
    private Widget bar;
    /**
     * Slots 0, 1 and 2 line up with the anchors and x positions in paint; setSoftKey with any
     * other slot throws ArrayIndexOutOfBoundsException.
     */
    private Command[] keys = new Command[3];
    private boolean changed = false;

    public CommandBar(FontLoader font, int margin, Widget bar) {
        this.font = font;
        this.margin = margin;
        this.bar = bar;
    }

    public final void setSoftKey(int slot, Command command) {
        this.keys[slot] = command;
        this.changed = true;
    }

    /**
     * True while at least one soft key is set.
     */
    public final boolean isVisible() {
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the bar for repaint once after its keys changed.
     */
    public final void update() {
        if (this.changed && this.bar != null) {
            this.bar.setDirty(true);
        }
        // Cleared on every call, so one batch of changes marks the bar dirty only once.
        this.changed = false;
    }

    public final void paint(Graphics g, int x, int y) {
        int width = this.bar.getWidth();
        int middle = y + this.bar.getHeight() / 2;
        int[] anchors = {Graphics.LEFT, Graphics.RIGHT, Graphics.HCENTER};
        // For x 0, width 176 and margin 4, the labels sit at 4, 172 and 88.
        int[] xs = {x + this.margin, x + width - this.margin, x + width / 2};
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i] != null) {
                this.font.drawString(g, LocaleManager.translate(this.keys[i].getLabel()), xs[i], middle,
                        anchors[i] | Graphics.VCENTER);
            }
        }
    }
}
