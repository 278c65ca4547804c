/*
 * Keeps one registry per MIDlet in a static table guarded by a lock, so repeated getInstance calls
 * with the same MIDlet return the same object. Creating a registry runs
 * PlatformKeys.detectPlatform and fetches the MIDlet's Display once.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import jo.mrd.microedition.midlet.MIDlet;

public final class MidletRegistry {
    private static Object lock = new Object();
    private static Hashtable instances = new Hashtable();

    private MidletRegistry(MIDlet midlet) {
        PlatformKeys.detectPlatform();
    }

    public static MidletRegistry getInstance(MIDlet midlet) {
        synchronized(lock) {
            MidletRegistry registry = null;
            if ((registry = (MidletRegistry)instances.get(midlet)) == null) {
                registry = new MidletRegistry(midlet);
                Display.getDisplay(midlet);
                instances.put(midlet, registry);
            }
            return registry;
        }
    }
}
