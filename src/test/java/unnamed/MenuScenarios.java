/*
 * Holds the jobs MenuJobsTest runs by name, each driving the live game through Display2.keyPressed
 * as the phone would and then reading menu state back through reflection on private fields. start
 * swaps the emulator's MicroEmulator for a recording proxy, steps past the startup screen, seeds
 * local-score vectors and a count under NOA in PrefsStore, and rebuilds the menu. home then puts
 * each job on the English top menu with ID_PLAY selected. The static screen field holds the most
 * recent MenuScreen found by waitForMenu, and helpers such as root, caption and softKey read from
 * it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * The main-menu jobs, run in the MIDlet's class loader by MenuJobsTest: keys go to
 * Display2 as the phone sends them. The platform's exit and URL requests are recorded here.
 */
public class MenuScenarios {
    /**
     * Set by the recording proxy when the MIDlet asks to be destroyed; exitsOnTheTopMenu clears it
     * between its two exit checks.
     */
    static boolean destroyed;
    /**
     * The last URL passed to platformRequest, recorded instead of opened; it stays null until the
     * ratings job answers Yes.
     */
    static String requested;
    /**
     * The MenuScreen last found by waitForMenu; a different instance on display means the game
     * rebuilt the menu.
     */
    static MenuScreen screen;

    /**
     * Reads a private field declared on type itself, not an inherited one; owner is null for a
     * static field such as Display2.stopRequested.
     */
    static Object get(Object owner, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Writes a field the same way; the jobs use it to null out Display2.currentScene and
     * MenuScreen.sound.
     */
    static void set(Object owner, Class type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Waits until a MenuScreen other than the last one seen is running. */
    static void waitForMenu(Class type) throws Exception {
        // Polls every 25 ms for up to 1200 tries, about 30 seconds, before failing.
        for (int i = 0; i < 1200; i++) {
            Display2 d = Display2.getInstance();
            // Display2 may not exist yet while the MIDlet starts, so a null instance just counts
            // as not ready.
            Object scene = d == null ? null : get(d, Display2.class, "currentScene");
            // Needs a scene of the wanted type that is not the previously seen screen, with
            // Display2's state at 2; a StartupScreen can match, but it is not stored in screen.
            if (type.isInstance(scene) && scene != screen && ((Integer) get(d, Display2.class, "state")).intValue() == 2) {
                if (scene instanceof MenuScreen) {
                    screen = (MenuScreen) scene;
                }
                return;
            }
            Thread.sleep(25);
        }
        fail("no " + type.getName());
    }

    static void key(int code) {
        // Goes through Display2 as a real key event would, so routing to the current scene and its
        // soft keys is part of what is tested.
        Display2.getInstance().keyPressed(code);
    }

    static Behavior root() throws Exception {
        // menuRoot stays the top Behavior, and getCurrentMenu follows it down to the open submenu,
        // so the helpers below act on the menu being shown.
        return ((Behavior) get(screen, MenuScreen.class, "menuRoot")).getCurrentMenu();
    }

    static String selected() throws Exception {
        // Labels are caption keys such as ID_PLAY, while caption below returns the displayed text,
        // such as Play.
        return root().getSelectedItem().getLabel();
    }

    static String caption(int index) throws Exception {
        return ((MenuItem2) root().items.elementAt(index)).getCaption();
    }

    static String softKey(int slot) throws Exception {
        // Reads the private keys array of the screen's CommandBar; an empty slot gives null
        // instead of a label.
        Command c = ((Command[]) get(get(screen, MenuScreen.class, "slotList"), CommandBar.class, "keys"))[slot];
        return c == null ? null : c.getLabel();
    }

    static Menu dialog() throws Exception {
        // Null when no dialog is open, which the jobs use to check that a dialog has closed.
        return (Menu) get(screen, MenuScreen.class, "dialog");
    }

    /** Moves down the top menu to the item with this caption key. */
    static void goTo(String label) throws Exception {
        // selected() is re-read before each press; the loop stops at the label or after 12 downs,
        // and then the assertion names the wrong item.
        for (int i = 0; i < 12 && !label.equals(selected()); i++) {
            key(-2);
        }
        assertEquals(label, selected());
    }

    public static void start() throws Exception {
        // The MIDlet's own MIDletBridge is a copy: the emulator's one is reached through MIDlet's loader.
        ClassLoader host = javax.microedition.midlet.MIDlet.class.getClassLoader();
        Class bridge = host.loadClass("org.microemu.MIDletBridge");
        Class type = host.loadClass("org.microemu.MicroEmulator");
        // The emulator's real instance, kept so the proxy can forward every call it doesn't
        // intercept.
        final Object emu = bridge.getMethod("getMicroEmulator", new Class[0]).invoke(null, new Object[0]);
        // Created in the host loader over the host's MicroEmulator interface, so setMicroEmulator
        // accepts it.
        Object recording = Proxy.newProxyInstance(host, new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The URL is recorded and Boolean.FALSE returned, so nothing is opened.
                if (method.getName().equals("platformRequest")) {
                    requested = (String) args[0];
                    return Boolean.FALSE;
                }
                // Calls such as notifyDestroyed and destroyMIDletContext are swallowed and only
                // flagged, so the emulator keeps running after the game exits.
                if (method.getName().endsWith("Destroyed") || method.getName().startsWith("destroy")) {
                    destroyed = true;
                    return null;
                }
                // Every other call reaches the real emulator unchanged.
                return method.invoke(emu, args);
            }
        });
        bridge.getMethod("setMicroEmulator", new Class[] { type }).invoke(null, new Object[] { recording });
        waitForMenu(StartupScreen.class);
        // On the empty memory store, two selects answer the first-run questions: the first picks
        // the language under the cursor and the second answers sound.
        key(-5);
        key(-5);
        waitForMenu(MenuScreen.class);
        // Local scores are stored as parallel name and value vectors; the menu is rebuilt
        // afterwards so the local-scores job sees them.
        Vector names = new Vector();
        Vector values = new Vector();
        names.addElement("ann");
        values.addElement("300");
        names.addElement("sam");
        values.addElement("120");
        PrefsStore.getInstance().putVector(names, "LSN");
        PrefsStore.getInstance().putVector(values, "LSV");
        PrefsStore.getInstance().putInt(2, "NOA");
        // showMenu builds a new MenuScreen, which waitForMenu tells apart from the one found after
        // startup.
        Main.getInstance().showMenu();
        waitForMenu(MenuScreen.class);
    }

    /** Back to the English top menu with no dialog open, as each job starts. */
    public static void home() throws Exception {
        // A job that rebuilt the menu can leave Display2 on a newer scene than screen, so that
        // scene is picked up first.
        if (get(Display2.getInstance(), Display2.class, "currentScene") != screen) {
            waitForMenu(MenuScreen.class);
        }
        if (dialog() != null) {
            // A dialog left open, for example by a failed job, is closed by dispatching Command 1
            // to it.
            screen.dispatch(dialog(), new Command(1));
        }
        // A language job that stopped midway leaves a non-zero locale; storing 0 and rebuilding
        // brings back English captions.
        if (LocaleManager.getLocale() != 0) {
            PrefsStore.getInstance().putInt(0, "LANG");
            Main.getInstance().showMenu();
            waitForMenu(MenuScreen.class);
        }
        // Backs out of up to three nested submenus with -7; a null owner marks the top menu.
        for (int i = 0; i < 3 && root().getOwner() != null; i++) {
            key(-7);
        }
        goTo("ID_PLAY");
    }

    public static void navigation() throws Exception {
        assertEquals("ID_PLAY", selected());
        assertEquals("CMD_SELECT", softKey(0));
        assertEquals("CMD_EXIT", softKey(1));
        // -1 on the first item lands on ID_QUIT, so the top menu wraps upward.
        key(-1);
        assertEquals("ID_QUIT", selected());
        key(-2);
        key(-2);
        assertEquals("ID_LOCAL_SCORES", selected());
        // -6 opens the selected item as a submenu titled by its key and turns soft key slot 1 into
        // Back.
        key(-6);
        assertNotNull(root().getOwner());
        assertEquals("ID_LOCAL_SCORES", root().getTitle());
        assertEquals("CMD_BACK", softKey(1));
        key(-7);
        assertNull(root().getOwner());
        assertEquals("CMD_EXIT", softKey(1));
        key(-5);
        assertEquals("ID_PLAY", root().getTitle());
    }

    public static void playListsUnlockedAreas() throws Exception {
        goTo("ID_PLAY");
        key(-5);
        assertEquals(2, root().items.size());
        assertEquals("Green Valley", caption(0));
        assertEquals("Red Canyon", caption(1));
        assertEquals(400, root().getSelectedItem().getId());
    }

    public static void localScoresArePaddedToSlotCount() throws Exception {
        goTo("ID_LOCAL_SCORES");
        key(-5);
        // The two seeded scores are followed by placeholder rows up to Config.slotCount, each
        // captioned "-"; the last one's position equals the slot count, so positions count from 1.
        assertEquals(Config.slotCount, root().items.size());
        SlotItem first = (SlotItem) root().items.elementAt(0);
        assertEquals("ann", first.getCaption());
        assertEquals("300", first.getValue());
        SlotItem last = (SlotItem) root().items.lastElement();
        assertEquals("-", last.getCaption());
        assertEquals(Config.slotCount, last.getPosition());
    }

    public static void languageRebuildsTheMenu() throws Exception {
        goTo("ID_LANGUAGE");
        // Opens the language list, moves to the second entry and picks it, which stores LANG 1 and
        // rebuilds the menu.
        key(-5);
        key(-2);
        key(-5);
        assertEquals(1, PrefsStore.getInstance().getInt("LANG", 0));
        waitForMenu(MenuScreen.class);
        char shaped = caption(0).charAt(0);
        // The first caption must start in Unicode's Arabic Presentation Forms-B range, U+FE70 to
        // U+FEFF, so the text has been shaped into presentation forms before drawing.
        assertTrue(caption(0), shaped >= 0xFE70 && shaped <= 0xFEFF);
        goTo("ID_LANGUAGE");
        key(-5);
        // Picking without moving selects the list's first entry, and the LANG 0 check shows that
        // entry is English.
        key(-5);
        waitForMenu(MenuScreen.class);
        // The default of 1 means a missing LANG value fails the check.
        assertEquals(0, PrefsStore.getInstance().getInt("LANG", 1));
        assertEquals("Play", caption(0));
    }

    public static void soundAndVibrationToggle() throws Exception {
        String[] labels = { "ID_SOUND", "ID_VIBRATION" };
        String[] prefs = { "SND", "VBR" };
        for (int i = 0; i < 2; i++) {
            goTo(labels[i]);
            // The current value is read first, so the job works whichever way an earlier run left
            // it; each -5 flips both the stored flag and the ": on" or ": off" ending of the
            // caption.
            boolean on = PrefsStore.getInstance().getBoolean(prefs[i], false);
            int index = root().getSelectedIndex();
            assertTrue(caption(index).endsWith(on ? ": on" : ": off"));
            key(-5);
            // The getBoolean defaults are the opposite of the expected values, so a missing key
            // fails the check.
            assertEquals(!on, PrefsStore.getInstance().getBoolean(prefs[i], on));
            assertTrue(caption(index).endsWith(on ? ": off" : ": on"));
            key(-5);
            assertEquals(on, PrefsStore.getInstance().getBoolean(prefs[i], !on));
        }
    }

    public static void textDialogsCloseBackToTheMenu() throws Exception {
        String[] labels = { "ID_HELP", "ID_ABOUT", "ID_EXTRA" };
        for (int i = 0; i < 3; i++) {
            goTo(labels[i]);
            // Each text item opens a dialog titled by its translated caption with Next in slot 0;
            // -6 closes it, restores Select and leaves the same item selected.
            key(-5);
            assertNotNull(dialog());
            assertEquals(LocaleManager.translate(labels[i]), get(dialog(), Menu.class, "title"));
            assertEquals("CMD_NEXT", softKey(0));
            key(-6);
            assertNull(dialog());
            assertEquals("CMD_SELECT", softKey(0));
            assertEquals(labels[i], selected());
        }
    }

    static String dialogText() throws Exception {
        // Joins every wrapped line of every dialog item into one string, each line followed by a
        // space, for searching.
        StringBuffer text = new StringBuffer();
        Vector items = (Vector) get(dialog(), Menu.class, "items");
        for (int i = 0; i < items.size(); i++) {
            Vector lines = (Vector) get(items.elementAt(i), MenuItem.class, "lines");
            for (int j = 0; j < lines.size(); j++) {
                text.append(lines.elementAt(j)).append(' ');
            }
        }
        return text.toString();
    }

    public static void ratingsAsksThenOpensTheUrl() throws Exception {
        // The expected URL is read from the urlRatings node of the scoring module, so the job
        // follows whatever the config holds.
        String url = Config.scoringModule.findNode("urlRatings").getAttribute("value");
        goTo("ID_RATINGS");
        key(-5);
        assertEquals(1, dialog().getId());
        assertTrue(dialogText(), dialogText().indexOf(url) >= 0);
        assertEquals("CMD_YES", softKey(0));
        assertEquals("CMD_NO", softKey(1));
        // No (-7) closes the dialog without a platform request; reopening and answering Yes (-6)
        // records the URL, and no destroy call reaches the proxy.
        key(-7);
        assertNull(dialog());
        assertNull(requested);
        key(-5);
        key(-6);
        assertNull(dialog());
        assertEquals(url, requested);
        assertFalse(destroyed);
    }

    /** {first row, first column, last column} that the drawing inks on a white image. */
    static int[] ink(Widget area, Menu menu) {
        // The drawing uses absolute coordinates, so the image only has to reach the area's
        // bottom-right corner.
        Image image = Image.createImage(area.getAbsX() + area.getWidth(), area.getAbsY() + area.getHeight());
        if (menu != null) {
            menu.paint(image.getGraphics(), area);
        } else {
            screen.paintWidget(image.getGraphics(), area);
        }
        // Leaves out Menu.scrollBarWidth plus 2 columns at the area's right edge, so those columns
        // never count as ink.
        int[] row = new int[area.getWidth() - Menu.scrollBarWidth - 2];
        // Starts as "no ink": first row -1, first column one past the end, last column -1; every
        // non-white pixel then updates them.
        int[] ink = { -1, row.length, -1 };
        for (int y = 0; y < area.getHeight(); y++) {
            image.getRGB(row, 0, row.length, area.getAbsX(), area.getAbsY() + y, row.length, 1);
            for (int x = 0; x < row.length; x++) {
                // 0xffffffff is opaque white, the fill of a newly created mutable image.
                if (row[x] != 0xffffffff) {
                    ink[0] = ink[0] < 0 ? y : ink[0];
                    ink[1] = Math.min(ink[1], x);
                    ink[2] = Math.max(ink[2], x);
                }
            }
        }
        return ink;
    }

    public static void dialogTextScrollsWhenItOverflows() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("Line ").append(i).append(" of a long text. ");
        }
        // Forty sentences are long enough that the dialog must scroll; child -1 of the screen is
        // the area it draws into.
        Menu menu = Menu.create(-1, screen, "T", text.toString(), new Command(0, "CMD_NEXT"));
        Scroller scroll = (Scroller) get(menu, Menu.class, "scroll");
        Widget content = screen.findChild(-1);
        // Each key press scrolls by one font line height.
        int step = Config.font.getHeight();
        assertTrue(scroll.isScrollable());
        // Up at the top keeps offset 0; the offset goes negative as text moves up, so one down
        // gives -step.
        menu.handleKey(-1);
        assertEquals(0, scroll.getScrollOffset());
        int top = ink(content, menu)[0];
        menu.handleKey(-2);
        assertEquals(-step, scroll.getScrollOffset());
        // The first inked row must now be above top + step, which shows the drawing moved with the
        // offset.
        assertTrue(ink(content, menu)[0] < top + step);
        // 200 presses reach the end; one more leaves the offset unchanged, and one up moves it
        // back by exactly one step.
        for (int i = 0; i < 200; i++) {
            menu.handleKey(-2);
        }
        int bottom = scroll.getScrollOffset();
        assertTrue(bottom < -step);
        menu.handleKey(-2);
        assertEquals(bottom, scroll.getScrollOffset());
        menu.handleKey(-1);
        assertEquals(bottom + step, scroll.getScrollOffset());
        // Closes the dialog through its Next command so the screen is left as home expects.
        screen.dispatch(menu, new Command(0, "CMD_NEXT"));
    }

    public static void aWordWiderThanTheLineIsCutToTheWidth() throws Exception {
        FontLoader font = Config.font;
        assertEquals(3, BaseCanvas.wrapText(null, "WWW", 1, font).size());
        // With room for exactly four Ws, WWWWW is cut after the fourth.
        Vector lines = BaseCanvas.wrapText(null, "WWWWW", font.stringWidth("WWWW"), font);
        assertEquals(2, lines.size());
        assertEquals("WWWW", lines.elementAt(0));
        assertEquals("W", lines.elementAt(1));
    }

    public static void soundResumesOrTurnsOnWithoutAnOpenTrack() throws Exception {
        // a track that failed to open leaves no player to resume
        set(screen, MenuScreen.class, "sound", null);
        // Saving and restoring with the player field set to null must complete without throwing.
        screen.saveSoundState();
        screen.restoreSound();
        // Sound is turned off in prefs and the menu rebuilt, so the screen starts with SoundPlayer
        // disabled; selecting ID_SOUND must then both store true and enable it.
        PrefsStore.getInstance().putBoolean(false, "SND");
        Main.getInstance().showMenu();
        waitForMenu(MenuScreen.class);
        assertFalse(SoundPlayer.isGlobalEnabled());
        goTo("ID_SOUND");
        key(-5);
        assertTrue(PrefsStore.getInstance().getBoolean("SND", false));
        assertTrue(SoundPlayer.isGlobalEnabled());
    }

    public static void statusBarShowsSoftKeysOrTheWaitingText() throws Exception {
        // The status bar is found by name inside the private menuView widget.
        Widget status = ((Widget) get(screen, MenuScreen.class, "menuView")).findChildRecursive("status");
        // Painted twice, with AppState.sending off and then on; the flag is reset before any
        // assertion so later drawing shows soft keys again.
        int[] keys = ink(status, null);
        AppState.sending = true;
        int[] waiting = ink(status, null);
        AppState.sending = false;
        // The soft keys must ink within both outer quarters, while the waiting text sits inside
        // them: on a 240-pixel bar the keys ink before column 60 and after 180.
        assertTrue(keys[1] < status.getWidth() / 4 && keys[2] > status.getWidth() * 3 / 4);
        assertTrue(waiting[1] > keys[1] && waiting[2] < keys[2]);
    }

    public static void exitsOnTheTopMenu() throws Exception {
        assertNull(root().getOwner());
        // The right soft key on the top menu exits: the proxy sees the destroy call and Display2
        // sets stopRequested.
        key(-7);
        assertTrue(destroyed);
        assertEquals(Boolean.TRUE, get(null, Display2.class, "stopRequested"));
        ((Thread) get(Display2.getInstance(), Display2.class, "thread")).join(5000);
        destroyed = false;
        set(Display2.getInstance(), Display2.class, "currentScene", null);
        Main.getInstance().showMenu();
        Display2.getInstance().start();
        waitForMenu(MenuScreen.class);
        goTo("ID_QUIT");
        assertFalse(destroyed);
        // Selecting ID_QUIT ends the MIDlet the same way as the soft key.
        key(-5);
        assertTrue(destroyed);
        assertEquals(Boolean.TRUE, get(null, Display2.class, "stopRequested"));
    }
}
