package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * T9Input — applies T9 / multi-tap key logic to any class implementing InputTarget.
 */
public final class T9Input {

    private InputTarget target = null;

    // --- Static config ---
    private static boolean            upperCase = false;
    private static Hashtable          charMap   = new Hashtable();

    // charTables holds three named character layers (letters, numbers, alternative)
    private static Hashtable          charTables;

    // Multi-tap timing
    private long   lastKeyTime  = 0;
    private int    cycleIndex   = 0;
    private String pendingKey   = null;
    private String lastKey      = null;
    private static int cachedMode;

    static {
        // The three layers are built once per class load; the check guards against filling them
        // twice.
        if (charTables == null || charTables.isEmpty()) {
            charTables = new Hashtable();
            charTables.clear();

            // --- Letters layer ---
            Hashtable letters = new Hashtable(10);
            // Keys 0 and 1 have no letters, so in letters-only mode they yield empty strings and
            // are not consumed.
            letters.put("0", "");
            letters.put("1", "");
            letters.put("2", "ABC");
            letters.put("3", "DEF");
            letters.put("4", "GHI");
            letters.put("5", "JKL");
            letters.put("6", "MNO");
            letters.put("7", "PQRS");
            letters.put("8", "TUV");
            letters.put("9", "WXYZ");
            charTables.put("letters", letters);

            // --- Numbers layer ---
            Hashtable numbers = new Hashtable(10);
            numbers.put("0", "0");
            numbers.put("1", "1");
            numbers.put("2", "2");
            numbers.put("3", "3");
            numbers.put("4", "4");
            numbers.put("5", "5");
            numbers.put("6", "6");
            numbers.put("7", "7");
            numbers.put("8", "8");
            numbers.put("9", "9");
            charTables.put("numbers", numbers);

            // --- Alternative layer (space and punctuation) ---
            Hashtable alternative = new Hashtable(10);
            alternative.put("0", " ");
            alternative.put("1", ".-@");
            charTables.put("alternative", alternative);

            // Case state is static, so a toggle with '#' applies to every T9Input.
            upperCase = false;
        }
    }

    public T9Input(InputTarget target) {
        this.target = target;
        rebuildMap(target.getInputMode());
    }

    /**
     * The map and cached mode are static, so building one T9Input changes the map all instances
     * use.
     */
    private void rebuildMap(int mode) {
        cachedMode = mode;
        charMap.clear();

        Hashtable letters = (Hashtable) charTables.get("letters");
        if (letters == null) return;

        // Only keys present in the letters layer get entries; the other layers add no new keys.
        Enumeration keys = letters.keys();
        Hashtable numbers     = (Hashtable) charTables.get("numbers");
        Hashtable alternative = (Hashtable) charTables.get("alternative");

        switch (mode) {
            // Mode 0 joins letters, digit and punctuation per key, e.g. "2" gives "ABC2" and "0"
            // gives "0 ".
            case 0: {
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String merged = "";
                    if (letters.containsKey(key)) merged = merged.concat((String) letters.get(key));
                    if (numbers.containsKey(key))  merged = merged.concat((String) numbers.get(key));
                    if (alternative.containsKey(key)) merged = merged.concat((String) alternative.get(key));
                    charMap.put(key, merged);
                }
                break;
            }
            case 1:
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String val = "";
                    if (letters.containsKey(key)) val = val.concat((String) letters.get(key));
                    charMap.put(key, val);
                }
                break;
            case 2:
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String val = "";
                    if (numbers.containsKey(key)) val = val.concat((String) numbers.get(key));
                    charMap.put(key, val);
                }
                break;
            // Any mode other than 0, 1 or 2 leaves the map empty, so handleKey returns false for
            // every digit.
            case 4:
                while (keys.hasMoreElements()) {
                    keys.nextElement();
                }
                break;
        }
    }

    /**
     * Call this when a keypad event fires.
     *
     * @return true if the key was consumed by this handler, false if not applicable.
     */
    public final boolean handleKey(int keyCode) {
        int currentMode = target.getInputMode();
        // The map is rebuilt lazily when the target's mode changed since the last build.
        if (cachedMode != currentMode) rebuildMap(currentMode);

        // Map the raw key code to a T9 digit key (null = not a T9 key)
        if (!target.isEnabled()) {
            pendingKey = null;
        } else {
            String digit = null;
            switch (keyCode) {
                // '*' cycles modes 0, 1, 2 unless the target reports its mode as locked; '*'
                // and '#' leave pendingKey null and so return false.
                case '*':
                    if (!target.isModeLocked()) {
                        target.setInputMode((target.getInputMode() + 1) % 3);
                    }
                    break;
                case '#':
                    upperCase = !upperCase;
                    break;
                case '0': digit = "0"; break;
                case '1': digit = "1"; break;
                case '2': digit = "2"; break;
                case '3': digit = "3"; break;
                case '4': digit = "4"; break;
                case '5': digit = "5"; break;
                case '6': digit = "6"; break;
                case '7': digit = "7"; break;
                case '8': digit = "8"; break;
                case '9': digit = "9"; break;
            }
            pendingKey = digit;
        }

        // No valid key mapped — not a T9 key, let caller handle it
        if (pendingKey == null) return false;

        // Map is empty — mode has no characters defined
        if (charMap == null || charMap.isEmpty()) return false;

        if (pendingKey != null) {
            String _oldString = target.getText();

            String chars = (String) charMap.get(pendingKey);

            if (chars == null || chars.length() == 0) {
                pendingKey = null;
                return false;
            }
            if (upperCase) {
                chars = chars.toUpperCase();
            } else {
                chars = chars.toLowerCase();
            }

            // A repeat of the same key within 750 ms replaces the last char with the next one,
            // wrapping to the first; e.g. "2" three times gives a, b, c.
            if (pendingKey.equals(lastKey)
                    && (System.currentTimeMillis() - lastKeyTime <= 750L)) {
                // Cycle through the char list for a re-pressed key
                if (cycleIndex < chars.length() - 1) {
                    cycleIndex++;
                } else {
                    cycleIndex = 0;
                }

                // restart the cycle timer
                lastKeyTime = System.currentTimeMillis();

                // next char of the same key
                target.replaceLastChar(chars.charAt(cycleIndex));
            } else if (_oldString.length() < target.getMaxLength()) {
                lastKey    = pendingKey;
                cycleIndex = 0;
                lastKeyTime = System.currentTimeMillis();

                // first char of a newly pressed key
                target.appendChar(chars.charAt(cycleIndex));
            }
            // Reset pendingKey after use
            pendingKey = null;

            // Keys with a single char don't cycle
            if(chars.length() <= 1) lastKey = null;
        }
        return true;
    }
}
