package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Issue 5: the brick game as Main starts it, in MicroEmulator without a window. The scenarios run
 * in the MIDlet's class loader, where the game lives.
 */
public class BrickGameTest {
    private static Class scenarios;

    @BeforeClass
    public static void startGameFromMenu() throws Throwable {
        Thread midlet = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "unnamed.Main" });
            }
        });
        midlet.setDaemon(true);
        midlet.start();
        Object main = null;
        for (int i = 0; i < 200 && (main = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        scenarios = main.getClass().getClassLoader().loadClass("unnamed.BrickGameScenarios");
        run("start");
    }

    private static void run(String name) throws Throwable {
        try {
            scenarios.getMethod(name, new Class[0]).invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test public void levelStart() throws Throwable { run("levelStart"); }
    @Test public void brickBrokenByBall() throws Throwable { run("brickBrokenByBall"); }
    @Test public void capsuleCaught() throws Throwable { run("capsuleCaught"); }
    @Test public void lifeLost() throws Throwable { run("lifeLost"); }
    @Test public void levelCleared() throws Throwable { run("levelCleared"); }
    @Test public void collisions() throws Throwable { run("collisions"); }
    @Test public void monsters() throws Throwable { run("monsters"); }
    @Test public void capsuleEffects() throws Throwable { run("capsuleEffects"); }
    @Test public void hiScoreRank() throws Throwable { run("hiScoreRank"); }
    @Test public void formatTime() throws Throwable { run("formatTime"); }
    @Test public void levelProgressSteps() throws Throwable { run("levelProgressSteps"); }
}
