/*
 * Declares a stage: indexed times, type-based painting and overlay, and pushing, removing and
 * reading the current Lifecycle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Stage
{
    int getSize();

    long getTimeAt(int i);

    void setIndex(int i);

    void clear();

    void paint(Graphics g, int type);

    void paintOverlay(Graphics g, int type);

    void exit();

    Lifecycle getCurrent();

    void push(Lifecycle lifecycle);

    void remove(Lifecycle lifecycle);

    boolean isFinished();
}
