/*
 * Singleton canvas whose run loop drives a scene state machine on a single thread and has no exit
 * of its own. It shows an intro one timed frame at a time (-1), fetches the next Style (0),
 * finishes the current scene (4, 5) or skips that step when there is none, swaps the new scene in
 * (6), prepares it (1, 2), then updates and repaints it at its own frame delay (3). Key presses
 * reach the scene only in state 3, while show and hide notices reach it in any state.
 */
package unnamed;

public final class GameLoop extends GameCanvas implements Runnable {
    private boolean suspended = false;
    private static GameLoop instance = null;
    private static boolean busy = false;
    private Style currentScene = null;
    /**
     * Filled in state 0 and moved into currentScene in state 6, where this field is cleared again.
     */
    private Style nextScene = null;
    private byte state; // -1=intro,0=check next,1=prepare,2=ready,3=run,4=cleanup,5=finish,6=transition
    /**
     * Counts intro frames up from -1; each pass in state -1 advances it before comparing it with
     * the frame limit.
     */
    private int frameIndex = -1;
    private long lastFrameTime;
    /**
     * Starts true so the first intro frame is drawn at once; afterwards it turns true only when
     * that frame's time has passed.
     */
    private boolean ready = true;
    private static long lastActivityTime = 0;
    private int counter = 0;
    private volatile Thread loopThread = null;

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    private GameLoop() {
    }

    protected final void keyRepeated(int keyCode) {
        if (state != 3) {
            return;
        }
    }

    protected final void keyPressed(int keyCode) {
        // Input is dropped unless the scene is running, so the intro and scene changes ignore
        // keys.
        if (state != 3) {
            return;
        }
        if (currentScene != null) {
            currentScene.keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (state != 3) {
            return;
        }
        if (currentScene != null) {
            currentScene.keyReleased(keyCode);
        }
    }

    protected final void showNotify() {
        // Forwarded in any state, including before the scene has been prepared.
        if (currentScene != null) {
            currentScene.onShow();
        }
    }

    protected final void hideNotify() {
        if (currentScene != null) {
            currentScene.onHide();
        }
    }

    public final void run() {
        busy = false;
        while (true) {
            long frameStart;
            switch (state) {
                case -1:
                    // Each intro frame is drawn once ready is true, then later passes poll the
                    // clock until its display time is over.
                    if (ready) {
                        ready = false;
                        lastFrameTime = System.currentTimeMillis();
                        // frameIndex is raised before the test, so with a limit of 3, frames 0, 1
                        // and 2 are drawn and the fourth pass moves on to state 0.
                        if (++frameIndex < ((NodeSource)null).getId()) {
                            repaint(0, 0, screenWidth, screenHeight);
                            serviceRepaints();
                            continue;
                        }
                        state = 0;
                        continue;
                    }
                    // ready becomes true once getTime() milliseconds have passed since
                    // lastFrameTime was stamped.
                    ready = System.currentTimeMillis() - lastFrameTime >= ((NodeSource)null).getTime();
                    continue;

                case 0:
                    Style next = ((NodeSource)null).getStyle();
                    GameLoop cur = this;
                    // With no scene yet, there is nothing to finish, so state 6 installs the new
                    // scene directly; otherwise states 4 and 5 end the old scene first.
                    if (currentScene != null) {
                        cur.nextScene = next;
                        cur.state = 4;
                    } else {
                        cur.nextScene = next;
                        cur.state = 6;
                    }
                    cur.repaint(0, 0, screenWidth, screenHeight);
                    continue;

                case 1:
                    // prepare runs once per scene, right after state 6 installed it.
                    currentScene.prepare();
                    state = 2;
                    continue;

                case 2:
                    frameStart = System.currentTimeMillis();
                    // The stamp only moves forward while it is less than 14000 ms old; e.g. a
                    // stamp at 10000 with the clock at 20000 is updated, one at 5000 is not.
                    if (lastActivityTime + 14000 > frameStart) {
                        lastActivityTime = frameStart;
                    }
                    currentScene.isReady();
                    state = 3;
                    continue;

                case 3:
                    frameStart = System.currentTimeMillis();
                    if (lastActivityTime + 14000 > frameStart) {
                        lastActivityTime = frameStart;
                    }
                    currentScene.update();
                    repaint(0, 0, screenWidth, screenHeight);
                    // serviceRepaints is forced only when PlatformKeys.isSupported(64) holds;
                    // otherwise the repaint request is left to the system.
                    if (PlatformKeys.isSupported(64)) {
                        serviceRepaints();
                    }
                    long elapsed;
                    // Frame pacing: with a 50 ms delay and a 20 ms frame the thread sleeps 30 ms,
                    // while a frame at or over the delay just yields.
                    if ((elapsed = System.currentTimeMillis() - frameStart) < currentScene.getFrameDelay()) {
                        try {
                            Thread.sleep(currentScene.getFrameDelay() - elapsed);
                            continue;
                        } catch (Exception e) {
                            // An interrupted sleep only starts the next frame early.
                            continue;
                        }
                    }
                    Thread.yield();
                    continue;

                case 4:
                    frameStart = System.currentTimeMillis();
                    if (lastActivityTime + 14000 > frameStart) {
                        lastActivityTime = frameStart;
                    }
                    state = 5;
                    continue;

                case 5:
                    // The old scene is finished here, before state 6 replaces it.
                    currentScene.finish();
                    state = 6;
                    continue;

                case 6:
                    currentScene = nextScene;
                    nextScene = null;
                    state = 1;
                    // When isEnabled() holds, each scene swap triggers a garbage collection and a
                    // 60 ms pause before the new scene is prepared.
                    if (((NodeSource)null).isEnabled()) {
                        System.gc();
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
            }
        }
    }

    protected final void paintScene(GraphicsHolder gfx) {
        gfx.setClip(0, 0, screenWidth, screenHeight);
        // The first clause holds whenever the second does, so drawing happens only in states 2, 3
        // and 4, between a scene's prepare and its finish.
        if ((state != -1 || frameIndex < 0) && (state == 3 || state == 2 || state == 4)) {
            currentScene.paint();
        }
    }
}
