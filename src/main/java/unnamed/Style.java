/*
 * Scene callbacks that GameLoop calls in order: prepare and isReady, then repeated update and
 * paint, then finish.
 */
package unnamed;

public interface Style {

    void prepare();

    boolean isReady();

    void onShow();

    long getFrameDelay();

    void update();

    void paint();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void onHide();

    void finish();
}
