package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font loaded from an external glyph atlas image.
 *
 * The descriptor provides the glyph character set (either a list of code points or a range), the
 * gap between glyphs, the atlas image name, and a width map that gives each glyph's width in
 * sequence. Glyphs are laid out left-to-right in a single horizontal strip inside the atlas image.
 *
 * Codes may be given either as a comma list of hex values or as a hex range (eg. 0600-06FF).
 * Coverage is answered with covers(). Characters are mapped to atlas positions through the code
 * list or an offset from the range start.
 */
final class GlyphFont {

    public Image image;
    private int[] offsets;
    private int[] widths;
    public int gap;

    private int[] codes = null;
    private int rangeStart = 0;
    private int rangeEnd = 0;
    private String imageName;
    private int imageHeight;


    public GlyphFont(String descriptor, boolean isBold) {
        String value;
        String[] parts;

        // glyph coverage: either a hex range "0600-06FF" or a comma list of hex codes
        value = XmlTagParser.getTagValue("U_CODE", descriptor);
        // A hyphen anywhere in the value selects range mode, so a code list can never contain one;
        // a range with other than two parts leaves both ends at zero.
        if(value.indexOf('-') == -1){
            parts = ArabicText.split(',', value);
            codes = new int[parts.length];
            for(int i = 0; i < parts.length; i++){
                // Each list entry is parsed as hex, so "0627,0628" yields code points 0x627 and
                // 0x628; a blank or non-hex entry throws out of the constructor.
                codes[i] = Integer.parseInt(parts[i], 16);
            }
        } else {
            parts = ArabicText.split('-', value);
            if(parts.length == 2){
                rangeStart = Integer.parseInt(parts[0], 16);
                rangeEnd = Integer.parseInt(parts[1], 16);
            }
        }

        // extra pixels between glyphs
        value = XmlTagParser.getTagValue("GAP", descriptor);
        try{
            // A missing or non-numeric GAP value falls back to zero.
            gap = Integer.parseInt(value);
        } catch(Exception ex){ gap = 0; }

        // build the width map: each width also defines the glyph's offset into the atlas strip
        parts = ArabicText.split(',', XmlTagParser.getTagValue("WMAP", descriptor));
        if(parts == null){
            return;
        }
        // Offsets are a running sum of widths, so widths "5,7,4" give offsets 0, 5 and 12 within
        // the strip.
        offsets = new int[parts.length];
        widths = new int[parts.length];
        int off = 0;
        for(int i = 0; i < parts.length; i++){
            offsets[i] = off;
            widths[i] = Integer.parseInt(parts[i]);
            off += widths[i];
        }

        imageName = XmlTagParser.getTagValue("IMG", descriptor);
        try {
            image = ResourceLoader.loadImage(imageName);
        } catch(Exception ex){
        }
        // The image height is read whether or not loading succeeded, so a missing atlas surfaces
        // here rather than at draw time.
        imageHeight = image.getHeight();
    }


    /**
     * true if this font has an atlas position for the given character.
     */
    public final boolean covers(int ch){
        if(codes != null){
            if(indexOfCode(ch) != -1){
                return true;
            }
            return false;
        }
        if(ch >= rangeStart && ch <= rangeEnd){
            return true;
        }
        return false;
    }


    /**
     * Linear search returning the first matching position, or -1 when the code is absent.
     */
    private int indexOfCode(int ch){
        int idx = -1;
        for(int i = 0; i < codes.length; i++){
            if(codes[i] == ch){
                idx = i;
                break;
            }
        }
        return idx;
    }


    /**
     * width of a single glyph, used for measurement and for locating it in the atlas.
     */
    public final int charWidth(char ch){
        int idx;
        if(codes != null){
            idx = indexOfCode(ch);
        } else {
            // In range mode the index is the distance from the range start, so with start 0x600
            // the character 0x627 maps to glyph 39; callers should check covers() first because an
            // out-of-range index is not guarded.
            idx = ch - rangeStart;
        }
        return widths[idx];
    }


    /**
     * draws one glyph with the drawing variant selected by style (0 to 4; other values draw
     * nothing). Returns the x position just past the glyph and its gap. The glyph is clipped out
     * of the atlas strip at its offset and drawn at x,y.
     */
    public final int drawChar(Graphics g, char ch, int style, int x, int y){
        int idx;
        if(codes != null){
            idx = indexOfCode(ch);
        } else {
            idx = ch - rangeStart;
        }

        if(style == 0){
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight, x, y);
        } else if(style == 1){
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight, x, y);
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight, x + 1, y);
        } else if(style == 2){
            // The top half is shifted one pixel right and the bottom half drawn in place, giving a
            // slanted look.
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight / 2, x + 1, y);
            BaseCanvas.drawImageRegion(g, image, offsets[idx], imageHeight / 2, widths[idx], imageHeight / 2, x, y + imageHeight / 2);
        } else if(style == 3){
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight, x + 1, y);
            BaseCanvas.drawImageRegion(g, image, offsets[idx], imageHeight / 2, widths[idx], imageHeight / 2, x, y + imageHeight / 2);
        } else if(style == 4){
            BaseCanvas.drawImageRegion(g, image, offsets[idx], 0, widths[idx], imageHeight, x, y);
            BaseCanvas.drawImageRegion(g, image, offsets[idx], imageHeight / 2, widths[idx], imageHeight / 2, x + 1, y + imageHeight / 2);
        }

        // The advance uses the glyph width plus the gap, whatever the style, so extra offset
        // strokes do not widen the text.
        x += widths[idx] + gap;
        return x;
    }
}
