package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Issue 3: Main started by MicroEmulator without a window, on an empty record store.
 */
public class StartTest {
    private static Class scenarios;

    @BeforeClass
    public static void startMain() throws Throwable {
        Thread midlet = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "--rms", "memory", "--device", "devices/medium/device.xml", "unnamed.Main" });
            }
        });
        midlet.setDaemon(true);
        midlet.start();
        Object main = null;
        for (int i = 0; i < 200 && (main = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        scenarios = main.getClass().getClassLoader().loadClass("unnamed.StartScenarios");
    }

    private static void run(String name) throws Throwable {
        try {
            scenarios.getMethod(name, new Class[0]).invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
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
