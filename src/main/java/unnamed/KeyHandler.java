package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the custom content of a widget that names it as its listener.
 */
public interface KeyHandler {
    /**
     * Draws into g the custom content of the given widget.
     */
    void paintWidget(Graphics g, Widget widget);
}
