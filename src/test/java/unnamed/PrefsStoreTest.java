/*
 * Checks that PrefsStore writes vectors, strings and ints to MicroEmulator's record store and that
 * a fresh instance reads them back. The test runs outside the emulator, so useMemoryRecordStores
 * installs a minimal MicroEmulator backed by MemoryRecordStoreManager. reload clears the private
 * singleton, so getInstance builds a new store from the saved records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** PrefsStore saving to MicroEmulator's RMS and reading it back as a new instance. */
public class PrefsStoreTest {

    /** Gives MicroEmulator's RecordStore an in-memory store outside the emulator. */
    static void useMemoryRecordStores() {
        // An emulator that is already installed is kept, so the method can be called from more
        // than one test.
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        // Only getRecordStoreManager does real work; the other methods return null or false, allow
        // every permission, or do nothing.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    private static PrefsStore reload() throws Exception {
        Field instance = PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing instance makes getInstance construct and load again instead of returning the
        // cached object.
        instance.set(null, null);
        return PrefsStore.getInstance();
    }

    @Test
    public void vectorsAndValuesSurviveAReload() throws Exception {
        useMemoryRecordStores();
        PrefsStore prefs = reload();
        Vector names = new Vector();
        names.addElement("ann");
        names.addElement("sam");
        Vector scores = new Vector();
        scores.addElement("300");
        scores.addElement("120");
        prefs.putVector(names, "LSN");
        prefs.putVector(scores, "LSV");
        prefs.putString("lee", "nickname");
        prefs.putInt(2, "NOA");
        // save writes the values before the singleton is dropped, so the second instance can only
        // get them from the record store.
        prefs.save();

        PrefsStore loaded = reload();
        // isFirstRun is false once saved records exist.
        assertFalse(loaded.isFirstRun());
        assertEquals(names, loaded.getVector("LSN"));
        assertEquals(scores, loaded.getVector("LSV"));
        assertEquals("lee", loaded.getString("nickname", ""));
        assertEquals(2, loaded.getInt("NOA", 0));
    }
}
