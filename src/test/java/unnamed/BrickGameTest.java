/*
 * JUnit entry for the brick game: one emulated MIDlet is started for the whole class, the start
 * scenario runs once, and each test calls one static scenario by name, so all tests share a single
 * running game.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The brick game as Main starts it, in MicroEmulator without a window. The scenarios run
 * in the MIDlet's class loader, where the game lives.
 */
public class BrickGameTest {
    private static EmulatedMidlet midlet;

    @BeforeClass
    public static void startGameFromMenu() throws Throwable {
        // An in-memory record store and the medium device; the last argument is the MIDlet class
        // to start, and the second constructor argument names the scenario class.
        midlet = new EmulatedMidlet(new String[] { "--rms", "memory", "--device", "devices/medium/device.xml", "unnamed.Main" }, "unnamed.BrickGameScenarios");
        run("start");
    }

    private static void run(String name) throws Throwable {
        midlet.run(name);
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
    @Test public void gameTime() throws Throwable { run("gameTimeRunsFromTheFirstLevelToTheGameOver"); }
    @Test public void levelProgressSteps() throws Throwable { run("levelProgressSteps"); }
}
