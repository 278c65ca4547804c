/*
 * Starts the game in MicroEmulator with an in-memory record store and the medium device, and hands
 * each test to the StartScenarios method of the same name, run inside the MIDlet's class loader.
 * All three jobs share the one emulated MIDlet built in startMain.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Main started by MicroEmulator without a window, on an empty record store.
 */
public class StartTest {
    private static EmulatedMidlet midlet;

    @BeforeClass
    public static void startMain() throws Throwable {
        midlet = new EmulatedMidlet(new String[] { "--rms", "memory", "--device", "devices/medium/device.xml", "unnamed.Main" }, "unnamed.StartScenarios");
    }

    private static void run(String name) throws Throwable {
        midlet.run(name);
    }

    @Test public void firstRunAsksLanguageAndSoundThenShowsTheMainMenu() throws Throwable {
        run("firstRunAsksLanguageAndSoundThenShowsTheMainMenu");
    }

    @Test public void aSizeChangeFromTheRecordedSizePausesUntilItIsBack() throws Throwable {
        run("aSizeChangeFromTheRecordedSizePausesUntilItIsBack");
    }

    @Test public void pakFilesAreReadByNameWithAPlainResourceFallBack() throws Throwable {
        run("pakFilesAreReadByNameWithAPlainResourceFallBack");
    }
}
