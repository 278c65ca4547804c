/*
 * Drives the game's main menu inside MicroEmulator through EmulatedMidlet, and each emulated test
 * names a public static method of MenuScenarios to run there. startMenu boots the emulator once
 * for the whole class, and before every test home brings it back to the English top menu, so no
 * job depends on what the previous one left behind. The remaining tests check the menu classes
 * directly, with this class acting as both MenuListener and ActionHandler.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main-menu jobs in MicroEmulator without a window (MenuScenarios), then the menu
 * rules they rest on with a listener and handler of the test's own. The exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest implements MenuListener, ActionHandler {
    /**
     * Shared by every test and built once in startMenu, so the emulated MIDlet keeps running
     * between jobs.
     */
    private static EmulatedMidlet midlet;

    @BeforeClass
    public static void startMenu() throws Throwable {
        // The second argument names the class whose static methods run() calls; each name passed
        // below matches one of its methods.
        midlet = new EmulatedMidlet(new String[] { "--rms", "memory", "--device", "devices/large/device.xml", "unnamed.Main" }, "unnamed.MenuScenarios");
        // start gets past the startup screen and seeds local scores before any test runs.
        run("start");
    }

    private static void run(String name) throws Throwable {
        midlet.run(name);
    }

    /**
     * Runs before every test, the direct menu tests included, so the emulated menu is reset even
     * for tests that don't use it.
     */
    @Before public void home() throws Throwable { run("home"); }

    @Test public void navigation() throws Throwable { run("navigation"); }
    @Test public void play() throws Throwable { run("playListsUnlockedAreas"); }
    @Test public void localScores() throws Throwable { run("localScoresArePaddedToSlotCount"); }
    @Test public void language() throws Throwable { run("languageRebuildsTheMenu"); }
    @Test public void soundAndVibration() throws Throwable { run("soundAndVibrationToggle"); }
    @Test public void textDialogs() throws Throwable { run("textDialogsCloseBackToTheMenu"); }
    @Test public void ratings() throws Throwable { run("ratingsAsksThenOpensTheUrl"); }
    @Test public void dialogScrolling() throws Throwable { run("dialogTextScrollsWhenItOverflows"); }
    /**
     * The timeout bounds the wrapping job, whose width-1 case must still finish.
     */
    @Test(timeout = 20000) public void longWords() throws Throwable { run("aWordWiderThanTheLineIsCutToTheWidth"); }
    @Test public void soundTurnedOn() throws Throwable { run("soundResumesOrTurnsOnWithoutAnOpenTrack"); }
    @Test public void statusBar() throws Throwable { run("statusBarShowsSoftKeysOrTheWaitingText"); }
    @Test public void zExitAndQuit() throws Throwable { run("exitsOnTheTopMenu"); }

    /**
     * Counts onSlotChanged calls; the submenu test resets it and expects going back to raise it.
     */
    private int changes;
    /**
     * Last menu passed to onMenuChanged, so the submenu test can see which menu was announced on
     * return.
     */
    private Behavior shown;

    public void onMenuChanged(Behavior menu) { shown = menu; }
    public void onSlotChanged(int index) { changes++; }
    public void onChanged() { }
    public String getItemLabel(MenuItem2 item) { return item.getLabel(); }
    public void onItemAction(MenuItem2 item) { }

    /**
     * Builds a Behavior of plain items with this test as listener, then calls selectFirst(0);
     * without that call the menu has no selection, as the next test shows.
     */
    private Behavior menu(String[] labels) {
        Behavior menu = new Behavior(this);
        for (int i = 0; i < labels.length; i++) {
            menu.addItem(new MenuItem2(this, 0, labels[i]));
        }
        menu.selectFirst(0);
        return menu;
    }

    @Test
    public void movingPastAnEndWrapsOnlyWhenWrappingIsSet() {
        Behavior plain = menu(new String[] { "a", "b" });
        // Without wrapping, both ends clamp: up from index 0 stays 0, and two downs from 0 stop at
        // 1.
        plain.selectPrevious();
        assertEquals(0, plain.getSelectedIndex());
        plain.selectNext();
        plain.selectNext();
        assertEquals(1, plain.getSelectedIndex());
        Behavior wrapping = menu(new String[] { "a", "b" });
        // With wrapping on, up from the first item lands on the last and down from the last
        // returns to the first; turning it off restores the clamping.
        wrapping.setWrapping(true);
        wrapping.selectPrevious();
        assertEquals("b", wrapping.getSelectedItem().getLabel());
        wrapping.selectNext();
        assertEquals("a", wrapping.getSelectedItem().getLabel());
        wrapping.setWrapping(false);
        wrapping.selectPrevious();
        assertEquals("a", wrapping.getSelectedItem().getLabel());
    }

    @Test
    public void aMenuWithNoSelectionHasNoSelectedItem() {
        Behavior menu = new Behavior(this);
        menu.addItem(new MenuItem2(this, 0, "a"));
        assertNull(menu.getSelectedItem());
    }

    @Test
    public void aCounterGoesUpAndDownButNotBelowZero() {
        // Per the assertions, Command 7 lowers and Command 6 raises the count: one down at 0 keeps
        // 0, then up, up, down gives 1.
        CounterItem counter = new CounterItem(this, 14, "c");
        counter.handleKey(new Command(7));
        assertEquals(0, counter.getCount());
        counter.handleKey(new Command(6));
        counter.handleKey(new Command(6));
        counter.handleKey(new Command(7));
        assertEquals(1, counter.getCount());
    }

    @Test
    public void aSubmenuTakesTheKeysAndItsBackCommandReturnsToTheOwner() {
        Behavior top = new Behavior(this);
        Binding link = new Binding(this, 0, "sub");
        link.setTarget(menu(new String[] { "x", "y", "z" }));
        top.addItem(link);
        top.addItem(new MenuItem2(this, 0, "other"));
        top.selectFirst(0);
        // -6 on a selected Binding opens its target as the current menu, owned by the top menu,
        // and puts a command with id 1 in Behavior.slots[1].
        new KeyDispatcher(top, true).dispatch(-6);
        assertSame(link.getTarget(), top.getCurrentMenu());
        assertSame(top, top.getCurrentMenu().getOwner());
        assertEquals(1, Behavior.slots[1].getId());
        // Selection calls on the top menu act on its current menu, so this moves within the
        // submenu.
        top.selectNext();
        assertEquals("y", top.getSelectedItem().getLabel());
        changes = 0;
        // -7 runs the submenu's back command, which returns to the top menu, tells the listener,
        // clears slot 1 and reports slot changes.
        new KeyDispatcher(top, true).dispatch(-7);
        assertSame(top, top.getCurrentMenu());
        assertSame(top, shown);
        assertNull(Behavior.slots[1]);
        assertTrue(changes > 0);
    }
}
