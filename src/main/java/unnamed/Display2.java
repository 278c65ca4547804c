/*
 * Drives the game from one background thread as a state machine held in state. It first times
 * splash frames supplied by the Stage, then opens the Stage's current scene and moves scenes
 * through unload, switch and load before running them. In the running state each pass calls the
 * scene's update, repaints, and sleeps for whatever remains of getFrameInterval. setScene only
 * records the next scene and changes the state, so the switch itself happens on the loop thread,
 * and paint chooses what to draw from the same state value. createInstance must run before
 * getInstance, and setSplashScreen before start, since run reads the Stage from its first pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display2 extends BaseCanvas implements Runnable {

    private Stage splashScreen;
    private boolean drawPending = false;
    /**
     * Set only by createInstance; getInstance returns null until then.
     */
    private static Display2 instance = null;
    /**
     * Static, so requestStop on any reference ends the loop; run resets it to false on entry.
     */
    private static boolean stopRequested = false;
    private Lifecycle currentScene = null;
    /**
     * Holds a scene between setScene and state 4, which moves it into currentScene and clears this
     * field.
     */
    private Lifecycle nextScene = null;
    public static int fullScreenWidth;
    public static int fullScreenHeight;
    /**
     * True while the canvas size differs from the full-screen size recorded at construction.
     */
    public static boolean paused = false;
    // Off-screen buffers of the screen size, made by Main at start.
    public static Image primary;
    public static Image secondary;
    // -1: first splash sequence, 5: second splash sequence, 0: open first scene,
    // 1: load scene, 2: running, 3: unload scene, 4: switch scene
    private int state;
    public static boolean loadingDone = false;
    /**
     * Index of the splash frame being shown: -1 before the first, advanced by one each time a
     * frame's time runs out.
     */
    private int splashIndex = -1;
    /**
     * Time the current splash frame was first shown, compared against splashScreen.getTimeAt for
     * that frame.
     */
    private long frameStart;
    /**
     * True when the next loop pass should advance to a new splash frame; otherwise it is
     * recomputed from elapsed time.
     */
    private boolean firstFrame = true;
    private static long lastActivity = 0L;
    private int splashProgress = 0;
    private volatile Thread thread = null;

    public static void createInstance() {
        instance = new Display2();
    }

    public static Display2 getInstance() {
        if (instance == null) {
            System.out.println("Use RunLoop.init(<screen geometry>) before call this method!!!");
        }
        return instance;
    }

    private Display2() {
        this.state = -1;
        Display2.loadingDone = false;
        int fullScreen = 0;
        int height = this.getHeight();
        this.setFullScreenMode(true);
        if (height == this.getHeight()) {
            fullScreen = 1;
        }
        // Read after switching to full-screen mode, which can change the canvas size; these values
        // are the reference sizeChanged compares against.
        this.setScreenSize(this.getWidth(), this.getHeight());
        Display2.fullScreenWidth = this.getWidth();
        Display2.fullScreenHeight = this.getHeight();
    }

    public static Image createPrimary() {
        return Image.createImage(screenWidth, screenHeight);
    }

    public static Image createSecondary() {
        return Image.createImage(screenWidth, screenHeight);
    }

    public final void setSplashScreen(Stage splashScreen) {
        this.splashScreen = splashScreen;
    }

    public final void requestStop() {
        Display2.stopRequested = true;
        // Exits the Stage at once; run calls exit again when the loop sees the flag.
        this.splashScreen.exit();
    }

    /**
     * Pauses whenever the size differs from fullScreenWidth/fullScreenHeight, and resumes once it
     * matches them again.
     */
    public final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        if (width == Display2.fullScreenWidth && height == Display2.fullScreenHeight) {
            Display2.paused = false;
            System.err.println("game resume");
            return;
        }

        if (width != Display2.fullScreenWidth || height != Display2.fullScreenHeight) {
            Display2.paused = true;
            System.err.println(new StringBuffer().append("size changed the game must be paused w=").append(width).append(" h=").append(height).toString());
        }

    }

    public final void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    protected final void keyRepeated(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // Presses reach the scene only while it is running, whereas releases below are forwarded
        // in any state once a scene is set.
        if (this.state != 2) {
            return;
        }

        if (this.currentScene != null) {
            this.currentScene.onKeyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.currentScene != null) {
            this.currentScene.onKeyReleased(keyCode);
        }
    }

    public final void showNotify() {
        if (this.currentScene != null) {
            this.currentScene.onShow();
        }
    }

    public final void hideNotify() {
        if (this.currentScene != null) {
            this.currentScene.onHide();
        }
    }

    public final void setScene(Lifecycle scene) {
        // With a scene already set, state 3 unloads it and pushes it back onto the Stage before
        // state 4 installs the new one; with none, state 4 installs it directly.
        if (this.currentScene != null) {
            this.nextScene = scene;
            this.state = 3;
            return;
        }
        this.nextScene = scene;
        this.state = 4;
    }

    public final void run() {
        Display2.stopRequested = false;
        while (!Display2.stopRequested) {
            switch (this.state) {
                case -1:
                    // On a new frame, splashIndex advances and the frame is painted at once; past
                    // the last frame the state moves to 5 and loadingDone is set. Otherwise the
                    // pass only checks elapsed time: a frame with getTimeAt 2000 shown at 10000
                    // keeps firstFrame false at 11000 and sets it at 12000, so the next pass shows
                    // the following frame.
                    if (this.firstFrame) {
                        this.firstFrame = false;
                        this.frameStart = System.currentTimeMillis();
                        ++this.splashIndex;
                        if (this.splashIndex < this.splashScreen.getSize()) {
                            this.splashScreen.setIndex(this.splashIndex);
                            this.repaint();
                            this.serviceRepaints();
                        } else {
                            this.state = 5;
                            Display2.loadingDone = true;
                        }
                    } else {
                        this.firstFrame = System.currentTimeMillis() - this.frameStart >= this.splashScreen.getTimeAt(this.splashIndex);
                    }
                    continue;

                case 0:
                    // setScene chooses state 3 or 4 depending on whether a scene is already
                    // current.
                    this.setScene(this.splashScreen.getCurrent());
                    this.splashScreen.clear();
                    continue;

                case 1:
                    this.currentScene.load();
                    // The loaded scene is removed from the Stage, and state 3 pushes it back once
                    // it is unloaded.
                    this.splashScreen.remove(this.currentScene);
                    this.state = 2;
                    continue;

                case 2:
                    long currentTimeMillis = System.currentTimeMillis();
                    if (Display2.lastActivity + 14000L > currentTimeMillis) {
                        Display2.lastActivity = currentTimeMillis;
                    }
                    this.currentScene.update();
                    this.repaint();
                    // With softKeyNamedLayout set, the repaint runs asynchronously instead of
                    // being forced with serviceRepaints.
                    if (!KeyMapper.softKeyNamedLayout) {
                        this.serviceRepaints();
                    }
                    long elapsed;
                    // Sleeps out the rest of the frame: an interval of 50 with 12 ms spent sleeps
                    // 38 ms, while a frame that used the whole interval or more only yields.
                    if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < this.currentScene.getFrameInterval()) {
                        try {
                            Thread.sleep(this.currentScene.getFrameInterval() - elapsed);
                        } catch (Exception ex) {
                        }
                    } else {
                        Thread.yield();
                    }
                    continue;

                case 3:
                    this.currentScene.unload();
                    this.splashScreen.push(this.currentScene);
                    this.state = 4;
                    continue;

                case 4:
                    this.currentScene = this.nextScene;
                    this.nextScene = null;
                    this.state = 1;
                    // When the Stage reports isFinished, garbage is collected and the thread
                    // pauses 60 ms before the new scene loads.
                    if (this.splashScreen.isFinished()) {
                        System.gc();
                        try {
                            Thread.sleep(60L);
                        } catch (Exception ex) {
                        }
                    }
                    continue;

                // Works like state -1 but repaints on every pass and goes to state 0 when frames
                // run out; splashIndex carries on from where state -1 stopped, so frames show here
                // only if getSize has grown since.
                case 5:
                    this.repaint();
                    if (this.firstFrame) {
                        this.firstFrame = false;
                        this.frameStart = System.currentTimeMillis();
                        ++this.splashIndex;
                        if (this.splashIndex < this.splashScreen.getSize()) {
                            this.splashScreen.setIndex(this.splashIndex);
                            this.repaint();
                            this.serviceRepaints();
                        } else {
                            this.state = 0;
                        }
                    } else {
                        this.firstFrame = System.currentTimeMillis() - this.frameStart >= this.splashScreen.getTimeAt(this.splashIndex);
                    }
                default:
                    continue;
            }
        }

        // The scene is unloaded on exit only if it was running; one caught in load or switch
        // states is not.
        if (this.currentScene != null && this.state == 2) {
            this.currentScene.unload();
        }
        this.splashScreen.exit();
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // A pending progress overlay from setSplashProgress replaces all other drawing for exactly
        // one paint.
        if (this.drawPending) {
            this.splashScreen.paintOverlay(graphics, this.splashProgress);
            this.drawPending = false;
            return;
        }

        // In state -1 nothing is drawn until the first splash frame index is set; states 0, 1, 3
        // and 4 draw nothing at all.
        if (this.state == -1 && this.splashIndex >= 0) {
            this.splashScreen.paint(graphics, this.splashIndex);
            return;
        }

        if (this.state == 5) {
            this.splashScreen.paint(graphics, this.splashIndex);
            return;
        }

        if (this.state == 2) {
            this.currentScene.render(graphics);
        }
    }

    public final void setSplashProgress(int progress) {
        this.splashProgress = progress;
        this.drawPending = true;
        // serviceRepaints makes the overlay paint finish before this method returns.
        this.repaint();
        this.serviceRepaints();
    }
}
