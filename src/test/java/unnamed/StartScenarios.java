/*
 * Holds the start-up jobs StartTest runs by name inside the emulated MIDlet: the first-run
 * language and sound questions, pausing while the screen size differs from the recorded one, and
 * reading files from a pak archive with a fall-back to plain resources. The pak job writes a small
 * archive next to the test classes and deletes it afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs in the MIDlet's class loader, where resources are read as on the phone (StartTest).
 */
public class StartScenarios {
    public static void firstRunAsksLanguageAndSoundThenShowsTheMainMenu() throws Exception {
        MenuScenarios.waitForMenu(StartupScreen.class);
        assertFalse(Display2.paused);
        assertEquals("English", LocaleManager.getName(0));
        // Down then select picks the second language, stored as LANG 1; the next select answers
        // sound, which leaves SND on.
        Display2.getInstance().keyPressed(-2);
        Display2.getInstance().keyPressed(-5);
        assertEquals(1, PrefsStore.getInstance().getInt("LANG", 0));
        Display2.getInstance().keyPressed(-5);
        MenuScenarios.waitForMenu(MenuScreen.class);
        assertTrue(PrefsStore.getInstance().getBoolean("SND", false));
        assertEquals("ID_PLAY", MenuScenarios.selected());
        assertEquals("CMD_SELECT", MenuScenarios.softKey(0));
        assertEquals("CMD_EXIT", MenuScenarios.softKey(1));
    }

    public static void aSizeChangeFromTheRecordedSizePausesUntilItIsBack() throws Exception {
        // Display2 may not exist yet, so this waits up to 200 tries of 25 ms.
        for (int i = 0; i < 200 && Display2.getInstance() == null; i++) {
            Thread.sleep(25);
        }
        Display2 d = Display2.getInstance();
        // Swapping width and height reports a size other than the recorded one and pauses the
        // game; reporting fullScreenWidth and fullScreenHeight resumes it.
        d.sizeChanged(d.getHeight(), d.getWidth());
        assertTrue(Display2.paused);
        d.sizeChanged(Display2.fullScreenWidth, Display2.fullScreenHeight);
        assertFalse(Display2.paused);
    }

    /**
     * Writes v little-endian, byte i taking bits 8i to 8i+7, so 300 becomes 44, 1, 0, 0.
     */
    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static void pakFilesAreReadByNameWithAPlainResourceFallBack() throws Exception {
        byte[] data = "hello pak".getBytes("US-ASCII");
        // Laid out as a 12-byte header (a fixed first int, the directory offset and the directory
        // size 64), then the data, then one 64-byte directory entry.
        byte[] pak = new byte[12 + data.length + 64];
        putInt(pak, 0, 1262698832);
        putInt(pak, 4, 12 + data.length);
        putInt(pak, 8, 64);
        System.arraycopy(data, 0, pak, 12, data.length);
        int dir = 12 + data.length;
        // The entry starts with the file name, with the data offset 12 at byte 56 and the data
        // length at byte 60.
        System.arraycopy("packed.txt".getBytes("US-ASCII"), 0, pak, dir, 10);
        putInt(pak, dir + 56, 12);
        putInt(pak, dir + 60, data.length);
        // Two getParentFile calls climb from the package directory to the classpath root, so the
        // file is reachable as the resource /test.pak.
        File file = new File(new File(StartScenarios.class.getResource("StartScenarios.class").toURI()).getParentFile().getParentFile(), "test.pak");
        FileOutputStream out = new FileOutputStream(file);
        out.write(pak);
        out.close();
        try {
            assertTrue(PakStream.loadIndex("/test.pak"));
            // A path with other directories still finds packed.txt, so entries are matched by file
            // name alone.
            PakStream in = PakStream.open("/some/dir/packed.txt");
            assertEquals(data.length, in.available());
            byte[] read = new byte[data.length];
            in.readFully(read);
            assertEquals("hello pak", new String(read, "US-ASCII"));
        } finally {
            file.delete();
        }
        // Names not in the index fall back to plain resources: app.xml opens, a missing name gives
        // null, and a file that isn't a pak is not accepted as an index.
        assertNotNull(PakStream.open("app.xml"));
        assertNull(PakStream.open("/no-such-file"));
        assertFalse(PakStream.loadIndex("/app.xml"));
    }
}
