package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Main in MicroEmulator without a window and runs scenario methods in the MIDlet's class
 * loader, where resources are read as on the phone.
 */
final class EmulatedMidlet {
    private final Class scenarios;

    EmulatedMidlet(final String[] args, String scenarioClass) throws Throwable {
        Thread midlet = new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        });
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        midlet.setDaemon(true);
        midlet.start();
        Object main = null;
        // Waits up to 10 s (200 x 50 ms) for the MIDlet to start.
        for (int i = 0; i < 200 && (main = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        // Loaded through the MIDlet's class loader, so the scenarios see the game's classes and
        // statics.
        scenarios = main.getClass().getClassLoader().loadClass(scenarioClass);
    }

    void run(String name) throws Throwable {
        try {
            scenarios.getMethod(name, new Class[0]).invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            // Unwrapped so that JUnit reports the scenario's own AssertionError.
            throw e.getCause();
        }
    }
}
