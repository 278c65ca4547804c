package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text rules the translated strings rest on: UTF-8 decoding and Arabic letter shaping. */
public class ArabicTextTest {

    /**
     * The timeout fails the test if the stray byte stops the decoder from moving on.
     */
    @Test(timeout = 5000)
    public void aStrayContinuationByteIsSkipped() {
        // 0x80 is a continuation byte with no lead byte. C3 A9 is the two-byte form of U+00E9.
        byte[] data = { (byte) 0x80, 'a', (byte) 0xC3, (byte) 0xA9 };
        assertEquals("a\u00E9", ArabicText.decodeUtf8(data, 0, data.length));
    }

    @Test
    public void lettersTakeTheFormOfTheirJoins() {
        // hamza after alef stands alone
        assertEquals("\uFE8D\uFE80", ArabicText.shapeArabic("\u0627\u0621"));
        // yeh with hamza joins the letter after it
        assertEquals("\uFE8B\uFE90", ArabicText.shapeArabic("\u0626\u0628"));
    }
}
