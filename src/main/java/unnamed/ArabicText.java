/*
 * Static text helpers: decodeUtf8 turns a byte range into a String, split, trim and replaceAll do
 * plain string work, and shapeArabic replaces basic Arabic letters with positional presentation
 * forms. shapeArabic picks each form by whether the neighbouring letters join. reorderBidi turns a
 * logical line into display order by reversing each non-Arabic run in place and then reversing the
 * whole line, so those runs read left to right again. hasArabic and hasPresentationForms only scan
 * for characters in fixed ranges, and the methods keep no shared state.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class ArabicText {

    static {
        new Random();
    }

    /**
     * Returns an empty string for a null or empty array, a negative offset or a non-positive len.
     * Stray continuation bytes (128 to 191), overlong lead bytes (192, 193) and bytes 245 to 255
     * are skipped one at a time.
     */
    public static String decodeUtf8(byte rawdata[], int offset, int len) {
        int i = offset;
        StringBuffer buffer = new StringBuffer();
        if (rawdata == null || rawdata.length <= 0 || offset < 0 || len <= 0)
            return buffer.toString();
        // The loop ends once i reaches offset + len, but continuation bytes are read at i + 1
        // onward without checking that bound, so a sequence that starts inside the range is
        // decoded whole even if it runs past it.
        do {
            if (i >= offset + len)
                break;
            int j = rawdata[i] & 0xff;
            char decoded;
            // A continuation byte (128 to 191) out of place is skipped like an invalid lead byte.
            if (j >= 128 && j <= 193 || j >= 245 && j <= 255)
                i++;
            else if (j >= 0 && j <= 127) {
                decoded = (char)(rawdata[i] & 0xff);
                i++;
                buffer.append(decoded);
            } else
            if (j >= 194 && j <= 223) {
                // Two-byte form, 5 bits from the lead and 6 from the next byte: D8 A7 gives (0x18
                // << 6) | 0x27 = U+0627.
                decoded = (char)((rawdata[i] & 0x1f) << 6 | rawdata[i + 1] & 0x3f);
                i += 2;
                buffer.append(decoded);
            } else
            if (j >= 224 && j <= 239) {
                // Three-byte form, 4 + 6 + 6 bits: EF BB BF gives 0xF000 | 0xEC0 | 0x3F = U+FEFF,
                // the byte-order mark that trim strips.
                decoded = (char)((rawdata[i] & 0xf) << 12 | (rawdata[i + 1] & 0x3f) << 6 | rawdata[i + 2] & 0x3f);
                i += 3;
                buffer.append(decoded);
            } else
            if (j >= 240 && j <= 244) {
                decoded = (char)((rawdata[i] & 7) << 18 | (rawdata[i + 1] & 0x3f) << 12 | (rawdata[i + 2] & 0x3f) << 6 | rawdata[i + 3] & 0x3f);
                i += 4;
                buffer.append(decoded);
            }
        } while (true);
        return buffer.toString();
    }

    /**
     * Splits str at every c. An empty field, from a leading separator or two separators in a row,
     * is stored as null, and a trailing separator adds nothing: for ',' and "a,,b," the result is
     * {"a", null, "b"}, and an empty str gives a zero-length array.
     */
    public static String[] split(char c, String str) {
        Vector vec = new Vector(0, 1);
        int start = 0;
        int i = 0;
        do {
            if (i >= str.length())
                break;
            if (str.charAt(i) != c)
                i++;
            else
            if (i > start) {
                vec.addElement(str.substring(start, i));
                i++;
                start = i;
            } else {
                vec.addElement(null);
                i++;
                start = i;
            }
        } while (true);
        // Adds the text after the last separator; nothing is added when str ends with c.
        if (i > start)
            vec.addElement(str.substring(start, i));
        String res[];
        vec.copyInto(res = new String[vec.size()]);
        return res;
    }

    /**
     * The front skips chars up to ' ' and U+FEFF, but the back skips only chars up to ' ', so "
     * ab \n" gives "ab". The == test matches only that same "" object, yet any other empty string
     * still returns "" through the st check.
     */
    public static String trim(String str) {
        if (str == null || str == "")
            return str;
        int st = 0;
        int en = str.length() - 1;
        // A leading byte-order mark (U+FEFF) is stripped as well as control characters and space.
        for (; st < str.length() && (str.charAt(st) <= ' ' || str.charAt(st) == '\uFEFF'); st++);
        if (st >= str.length())
            return "";
        while (en > 0) {
            char val = str.charAt(en);
            if (val <= ' ')
                en--;
            else
                break;
        }
        if (en < st)
            en = str.length() - 1;
        // en + 1 is the exclusive end; when nothing trails, substring(st) gives the same text.
        return en != str.length() - 1 ? str.substring(st, en + 1) : str.substring(st);
    }

    /**
     * Replaces each non-overlapping occurrence from left to right: replaceAll("ab", "X", "cabab
     * d") copies "c", then X and X for the matches at 1 and 3, then the tail " d", giving "cXX d".
     * With no match the result equals str.
     */
    public static String replaceAll(String pattern, String newval, String str) {
        int opos = 0;
        String res = "";
        int pos;
        while ((pos = str.indexOf(pattern, opos)) != -1) {
            // indexOf from opos finds the same pos again; the text between the previous match end
            // and this match is copied before newval.
            res = (new StringBuffer()).append(res).append(str.substring(opos, str.indexOf(pattern, opos))).toString();
            res = (new StringBuffer()).append(res).append(newval).toString();
            // Resuming at pos + pattern.length() keeps matches from overlapping: in "aaa", pattern
            // "aa" matches once.
            opos = pos + pattern.length();
        }
        if (opos < str.length())
            res = (new StringBuffer()).append(res).append(str.substring(opos)).toString();
        return res;
    }

    /**
     * Chars outside U+0621..U+064A pass through; each letter in that range is replaced by one of
     * four forms chosen from its neighbours.
     */
    public static String shapeArabic(String text) {
        // each row: {letter, final form, initial form, medial form, isolated form}
        char shapes[][] = {
            {
                '\u0630', '\uFEAC', '\uFEAB', '\uFEAC', '\uFEAB'
            }, {
                '\u062F', '\uFEAA', '\uFEA9', '\uFEAA', '\uFEA9'
            }, {
                '\u062C', '\uFE9E', '\uFE9F', '\uFEA0', '\uFE9D'
            }, {
                '\u062D', '\uFEA2', '\uFEA3', '\uFEA4', '\uFEA1'
            }, {
                '\u062E', '\uFEA6', '\uFEA7', '\uFEA8', '\uFEA5'
            }, {
                '\u0647', '\uFEEA', '\uFEEB', '\uFEEC', '\uFEE9'
            }, {
                '\u0639', '\uFECA', '\uFECB', '\uFECC', '\uFEC9'
            }, {
                '\u063A', '\uFECE', '\uFECF', '\uFED0', '\uFECD'
            }, {
                '\u0641', '\uFED2', '\uFED3', '\uFED4', '\uFED1'
            }, {
                '\u0642', '\uFED6', '\uFED7', '\uFED8', '\uFED5'
            }, {
                '\u062B', '\uFE9A', '\uFE9B', '\uFE9C', '\uFE99'
            }, {
                '\u0635', '\uFEBA', '\uFEBB', '\uFEBC', '\uFEB9'
            }, {
                '\u0636', '\uFEBE', '\uFEBF', '\uFEC0', '\uFEBD'
            }, {
                '\u0637', '\uFEC2', '\uFEC3', '\uFEC4', '\uFEC1'
            }, {
                '\u0643', '\uFEDA', '\uFEDB', '\uFEDC', '\uFED9'
            }, {
                '\u0645', '\uFEE2', '\uFEE3', '\uFEE4', '\uFEE1'
            }, {
                '\u0646', '\uFEE6', '\uFEE7', '\uFEE8', '\uFEE5'
            }, {
                '\u062A', '\uFE96', '\uFE97', '\uFE98', '\uFE95'
            }, {
                '\u0627', '\uFE8E', '\uFE8D', '\uFE8E', '\uFE8D'
            }, {
                '\u0644', '\uFEDE', '\uFEDF', '\uFEE0', '\uFEDD'
            }, {
                '\u0628', '\uFE90', '\uFE91', '\uFE92', '\uFE8F'
            }, {
                '\u064A', '\uFEF2', '\uFEF3', '\uFEF4', '\uFEF1'
            }, {
                '\u0633', '\uFEB2', '\uFEB3', '\uFEB4', '\uFEB1'
            }, {
                '\u0634', '\uFEB6', '\uFEB7', '\uFEB8', '\uFEB5'
            }, {
                '\u0638', '\uFEC6', '\uFEC7', '\uFEC8', '\uFEC5'
            }, {
                '\u0632', '\uFEB0', '\uFEAF', '\uFEB0', '\uFEAF'
            }, {
                '\u0648', '\uFEEE', '\uFEED', '\uFEEE', '\uFEED'
            }, {
                '\u0629', '\uFE94', '\uFE93', '\uFE94', '\uFE93'
            }, {
                '\u0649', '\uFEF0', '\uFEEF', '\uFEF0', '\uFEEF'
            }, {
                '\u0631', '\uFEAE', '\uFEAD', '\uFEAE', '\uFEAD'
            }, {
                '\u0624', '\uFE86', '\uFE85', '\uFE86', '\uFE85'
            }, {
                '\u0621', '\uFE80', '\uFE80', '\uFE80', '\uFE80'
            }, {
                '\u0626', '\uFE8A', '\uFE8B', '\uFE8C', '\uFE89'
            }, {
                '\u0623', '\uFE84', '\uFE83', '\uFE84', '\uFE83'
            }, {
                '\u0622', '\uFE82', '\uFE81', '\uFE82', '\uFE81'
            }, {
                '\u0625', '\uFE88', '\uFE87', '\uFE88', '\uFE87'
            }
        };
        int len = text.length();
        StringBuffer res = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char xc = text.charAt(i);
            if (xc >= '\u0621' && xc <= '\u064A') {
                int index;
                // Linear search of column 0 for the letter.
                for (index = 0; index < shapes.length && shapes[index][0] != text.charAt(i); index++);
                // letters without a table row (e.g. tatweel) are kept unshaped
                if (index == shapes.length) {
                    res.append(xc);
                    continue;
                }
                // left is true when the next char is in either joining set, so this letter
                // connects forward to it; a letter at the end, or before a space, hamza or any
                // other char, gets false.
                boolean left = i == len - 1 ? false : isJoiningLetter(text.charAt(i + 1)) || isNonJoiningLetter(text.charAt(i + 1));
                // Only the joining set counts here, so a letter after alef, dal or another
                // non-joining letter is not joined backwards.
                boolean right = i == 0 ? false : isJoiningLetter(text.charAt(i - 1));
                char shaped;
                // Both sides pick column 3 (medial), only right picks column 1 (final), only left
                // column 2 (initial), neither column 4 (isolated). For lam then alef: lam has no
                // previous letter and alef follows, so it becomes U+FEDF; alef has lam before and
                // nothing after, so it becomes U+FE8E.
                if (right && left)
                    shaped = shapes[index][3];
                else if (right && !left)
                    shaped = shapes[index][1];
                else if (!right && left)
                    shaped = shapes[index][2];
                else
                    shaped = shapes[index][4];
                res.append(shaped);
            } else {
                res.append(text.charAt(i));
            }
        }

        return res.toString();
    }

    /**
     * Letters that connect to the letter after them; the loop bound 23 equals the array length and
     * must change with it.
     */
    private static boolean isJoiningLetter(char ch) {
        char joining[] = {
            '\u062C', '\u062D', '\u062E', '\u0647', '\u0639', '\u063A', '\u0641', '\u0642', '\u062B', '\u0635',
            '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062A', '\u0644', '\u0628', '\u064A', '\u0633',
            '\u0634', '\u0638', '\u0626'
        };
        for (int i = 0; i < 23; i++)
            if (ch == joining[i])
                return true;

        return false;
    }

    /**
     * Letters that take a final form but never connect to the following letter; the bound 12
     * equals the array length.
     */
    private static boolean isNonJoiningLetter(char ch) {
        char nojoining[] = {
            '\u0627', '\u0623', '\u0625', '\u0622', '\u062F', '\u0630', '\u0631', '\u0632', '\u0648', '\u0624',
            '\u0629', '\u0649'
        };
        for (int i = 0; i < 12; i++)
            if (ch == nojoining[i])
                return true;

        return false;
    }

    /**
     * True at the first char strictly between U+0590 and U+07BF; null or empty text gives false.
     */
    public static boolean hasArabic(String text) {
        if (text == null)
            return false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c > '\u0590' && c < '\u07BF')
                return true;
        }

        return false;
    }

    /**
     * The range U+FE7F..U+FEFE holds every form in shapeArabic's table, so shaped text returns
     * true.
     */
    public static boolean hasPresentationForms(String text) {
        if (text == null)
            return false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c > '\uFE7E' && c < '\uFEFF')
                return true;
        }

        return false;
    }

    /**
     * The Arabic block plus two presentation-form ranges; digits, Latin letters and spaces are not
     * Arabic here.
     */
    private static boolean isArabicChar(char c) {
        if (c >= '\u0600' && c <= '\u06FF')
            return true;
        if (c >= '\uFB50' && c <= '\uFBFF')
            return true;
        return c >= '\uFE79' && c <= '\uFEFC';
    }

    /**
     * Returns the first index at or after index whose char is neither Arabic nor a plain space, or
     * -1; digits, punctuation and tabs all count as non-Arabic.
     */
    private static int findNonArabicIndex(char chars[], int index) {
        int n_index = -1;
        for (int j = index; j < chars.length; j++) {
            if (isArabicChar(chars[j]) || chars[j] == ' ')
                continue;
            n_index = j;
            break;
        }

        return n_index;
    }

    /**
     * Example: U+0633 followed by " 12". The run "12" is reversed in place to "21", and reversing
     * the whole line then gives "12", space, U+0633.
     */
    public static String reorderBidi(String line) {
        char chars[] = line.toCharArray();
        // non-Arabic runs are reversed first so they read correctly after the whole line is reversed
        for (int index = 0; index < chars.length; index++) {
            int start;
            // start is the next non-Arabic char; the scan below finds where its run ends (e_index,
            // exclusive).
            if ((start = findNonArabicIndex(chars, index)) != -1) {
                int e_index = -1;
                for (int i = start; i < chars.length; i++)
                    if (chars[i] <= ' ') {
                        if (i - start > 1) {
                            int endNumIndex = findNonArabicIndex(chars, i);
                            int startNumIndex = -1;
                            for (int j = i; j < chars.length; j++) {
                                if (!isArabicChar(chars[j]))
                                    continue;
                                startNumIndex = j;
                                break;
                            }

                            // The run ends at this space when another non-Arabic char comes before
                            // the next Arabic one, or when Arabic follows and no non-Arabic char
                            // does. The backward scan starts at the space itself, which is not
                            // Arabic, so e_index becomes i. Otherwise the space stays in the run
                            // and scanning goes on.
                            if (endNumIndex < startNumIndex) {
                                for (int j = i; j > 0; j--) {
                                    if (isArabicChar(chars[j]))
                                        continue;
                                    e_index = j;
                                    break;
                                }

                                break;
                            }
                        } else {
                            e_index = i;
                            break;
                        }
                    } else if (isArabicChar(chars[i])) {
                        e_index = i;
                        break;
                    }

                // No end was found, so the run reaches the end of the line.
                if (e_index == -1)
                    e_index = chars.length;
                String nonArabic = new String(chars, start, e_index - start);
                char reversed[] = new StringBuffer(nonArabic).reverse().toString().toCharArray();
                for (int j = 0; j < reversed.length; j++)
                    chars[start + j] = reversed[j];

                // The loop's index++ then moves past e_index, which holds a space, a control char
                // or an Arabic char.
                index = e_index;
            }
        }
        String line2 = new String(chars, 0, chars.length);
        // Reversing the whole line puts Arabic into right-to-left display order and turns each
        // pre-reversed run back to its reading order.
        return new StringBuffer(line2).reverse().toString();
    }
}
