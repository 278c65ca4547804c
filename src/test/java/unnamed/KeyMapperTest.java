/*
 * Checks KeyMapper's two key tables: mapKeyCode passes digits, '#' and kept negative codes through
 * and turns the rest into Integer.MIN_VALUE, while normalizeKeyCode folds the keypad digits 5, 6,
 * 4, 8 and 2 onto negative codes.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyMapperTest {
    @Test
    public void defaultLayoutKeepsDigitsAndNavigationAndDropsTheRest() {
        assertEquals('7', KeyMapper.mapKeyCode('7'));
        assertEquals('#', KeyMapper.mapKeyCode('#'));
        assertEquals(-7, KeyMapper.mapKeyCode(-7));
        // A negative code outside the kept set, such as -11, is dropped just like a letter.
        assertEquals(Integer.MIN_VALUE, KeyMapper.mapKeyCode(-11));
        assertEquals(Integer.MIN_VALUE, KeyMapper.mapKeyCode('a'));
    }

    @Test
    public void gameKeysShareCodesWithDigits() {
        assertEquals(-5, KeyMapper.normalizeKeyCode('5'));
        assertEquals(-4, KeyMapper.normalizeKeyCode('6'));
        assertEquals(-3, KeyMapper.normalizeKeyCode('4'));
        assertEquals(-2, KeyMapper.normalizeKeyCode('8'));
        assertEquals(-1, KeyMapper.normalizeKeyCode('2'));
        assertEquals('9', KeyMapper.normalizeKeyCode('9'));
    }
}
