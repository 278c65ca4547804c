package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font read from a descriptor resource: a GlyphFont atlas (tags U_CODE, GAP, WMAP, IMG) and
 * the COLOR (hex RGB) of the characters the atlas does not cover, which are drawn with the device
 * font. While the descriptor or its atlas cannot be loaded, the whole text uses the device font.
 */
public final class FontLoader {
    private static FontLoader defaultFont;
    public Font nativeFont;
    private GlyphFont glyphs;
    private int style;
    /**
     * Stays -1 while no COLOR was read; drawString then keeps the colour already set on the
     * Graphics.
     */
    private int color = -1;

    private FontLoader(int style) {
        this.style = style;
        this.nativeFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }

    /**
     * style is a GlyphFont drawing variant (0 plain, 1 bold, 2 italic, ...), which matches the
     * lcdui style bits used for the device font.
     */
    public static FontLoader load(String src, int style) {
        FontLoader font = new FontLoader(style);
        String descriptor = ResourceLoader.readText(src);
        if (descriptor != null) {
            try {
                // The atlas gets its bold variant only for exactly STYLE_BOLD, not for bold
                // combined with other bits.
                font.glyphs = new GlyphFont(descriptor, style == Font.STYLE_BOLD);
                // A COLOR that does not parse as hex throws here, and the catch also drops the
                // atlas, so the whole text falls back to the device font with color left at -1.
                font.color = Integer.parseInt(XmlTagParser.getTagValue("COLOR", descriptor), 16);
            } catch (Exception e) {
                font.glyphs = null;
            }
        }
        return font;
    }

    /**
     * Built lazily and shared; it never reads a descriptor, so it always draws with the device
     * font.
     */
    public static FontLoader defaultFont() {
        if (defaultFont == null) {
            defaultFont = new FontLoader(Font.STYLE_PLAIN);
        }
        return defaultFont;
    }

    public boolean isReady() {
        return glyphs != null;
    }

    public int getHeight() {
        // With an atlas the line height is the atlas image height, whatever the device font's
        // height is.
        return glyphs != null ? glyphs.image.getHeight() : nativeFont.getHeight();
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (glyphs != null && glyphs.covers(ch)) {
                // The gap follows every atlas char, the last one too: two chars 5 wide with gap 1
                // measure 12.
                width += glyphs.charWidth(ch) + glyphs.gap;
            } else {
                width += nativeFont.charWidth(ch);
            }
        }
        return width;
    }

    /**
     * Draws char by char from left to right: the text is already in display order (see
     * ArabicText.reorderBidi), so the device font must not reorder it again.
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        int height = getHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // BASELINE is handled like BOTTOM, since the line has no separate baseline.
            y -= height;
        }

        int oldColor = g.getColor();
        if (color != -1) {
            g.setColor(color);
        }
        // Needed for the device-font chars drawn through g.drawChar; the previous font is not
        // restored.
        g.setFont(nativeFont);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (glyphs != null && glyphs.covers(ch)) {
                x = glyphs.drawChar(g, ch, style, x, y);
            } else {
                // Device chars are centred in the line: height 16 and device height 12 put them 2
                // pixels down.
                g.drawChar(ch, x, y + (height - nativeFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                x += nativeFont.charWidth(ch);
            }
        }
        g.setColor(oldColor);
    }
}
