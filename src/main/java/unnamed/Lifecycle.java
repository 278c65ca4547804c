/*
 * Callbacks a scene gives the run loop: show, hide and key events, load before update and render,
 * unload when replaced, and a frame interval in milliseconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Lifecycle {

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract long getFrameInterval();

    public abstract void load();

    public abstract void update();

    public abstract void unload();

    public abstract void render(Graphics g);
}
