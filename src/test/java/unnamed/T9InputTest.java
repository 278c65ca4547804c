/*
 * Feeds keys one at a time to an entry field's handler and checks the text it builds: repeated
 * presses cycle through a key's characters, Command(8) deletes, # toggles case, a pause ends a
 * character, * changes mode, and mode 2 stops at the set size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Phone-key typing into an entry-form field (ObjectLayer) through its T9Input. */
public class T9InputTest {

    private static ObjectLayer field(int inputMode) {
        ObjectLayer field = new ObjectLayer(null, 2, "LBL_ENTER_NICK");
        field.setInputMode(inputMode);
        field.setEditing(true);
        return field;
    }

    /**
     * Keys are sent back to back with no delay, so consecutive presses of the same key keep
     * cycling one character.
     */
    private static void type(ObjectLayer field, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            field.handler.handleKey(keys.charAt(i));
        }
    }

    @Test
    public void repeatedKeyCyclesThroughItsCharactersAndDeleteRemovesTheLast() {
        ObjectLayer field = field(0);
        type(field, "22");
        assertEquals("b", field.getText());
        type(field, "222");
        // mode 0 gives "abc2" on key 2, wrapping back to a
        assertEquals("a", field.getText());
        type(field, "3");
        assertEquals("ad", field.getText());
        field.handleKey(new Command(8));
        assertEquals("a", field.getText());
        // The second delete already empties the field, and the third shows that deleting on empty
        // text leaves it empty.
        field.handleKey(new Command(8));
        field.handleKey(new Command(8));
        assertEquals("", field.getText());
        type(field, "7777");
        assertEquals("s", field.getText());
    }

    @Test
    public void hashSwitchesCaseAndAPauseStartsANewCharacter() throws InterruptedException {
        ObjectLayer field = field(0);
        type(field, "#4");
        type(field, "#");
        // Trace: # switches to upper case, 4 gives G, and # switches back; the 800 ms sleep ends
        // that character, so the next 4 appends g instead of cycling G.
        Thread.sleep(800);
        type(field, "4");
        assertEquals("Gg", field.getText());
    }

    @Test(timeout = 5000)
    public void starCyclesTheInputModeAndAModeWithoutCharactersTakesNoDigit() {
        // Mode 4 offers no characters for key 2, so handleKey returns false.
        assertFalse(field(4).handler.handleKey('2'));
        ObjectLayer field = field(0);
        type(field, "*2222");
        // mode 1 gives "abc" on key 2, wrapping back to a without the digit
        assertEquals("a", field.getText());
    }

    @Test
    public void phoneFieldTypesDigitsAndStopsAtTheMaximumLength() {
        ObjectLayer field = field(2);
        field.setSize(16);
        type(field, "0791234567890123");
        type(field, "4");
        assertEquals("0791234567890123", field.getText());
        ObjectLayer code = field(2);
        code.setSize(3);
        type(code, "1234");
        assertEquals("123", code.getText());
        ObjectLayer name = field(0);
        // With editing off, the handler refuses the key.
        name.setEditing(false);
        assertFalse(name.handler.handleKey('2'));
    }
}
