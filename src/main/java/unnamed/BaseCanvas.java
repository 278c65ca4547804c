package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base canvas for the game; screen size is kept in static fields that every instance shares.
 */
public abstract class BaseCanvas extends Canvas
{
    /**
     * Dimension of the canvas.
     */
    protected static int screenWidth;
    /**
     * Set by the most recently built canvas or by setScreenSize().
     */
    protected static int screenHeight;

    /**
     * Screen size change callback.
     * @param w new width
     * @param h new height
     */
    public void sizeChanged(final int w, final int h)
    {
        // The super call does not update the static screen fields; use setScreenSize() for that.
        super.sizeChanged(w, h);
    }

    /**
     * Constructor.
     */
    public BaseCanvas()
    {
        super();
        BaseCanvas.screenWidth = this.getWidth();
        BaseCanvas.screenHeight = this.getHeight();
    }

    /**
     * Set the screen size.
     * @param width Screen width
     * @param height Screen height
     */
    public static void setScreenSize(final int width, final int height)
    {
        BaseCanvas.screenWidth = width;
        BaseCanvas.screenHeight = height;
    }

    /**
     * Get the screen width.
     * @return Screen width
     */
    public static int getScreenWidth()
    {
        return BaseCanvas.screenWidth;
    }

    /**
     * Get the screen height.
     * @return Screen height
     */
    public static int getScreenHeight()
    {
        return BaseCanvas.screenHeight;
    }

    /**
     * Draw an image.
     * @param g Graphic object
     * @param img Image to paint
     * @param x X Position
     * @param y Y Position
     * @param anchor Anchor value
     */
    public static void drawImage(final Graphics g, final Image img, final int x, final int y, final int anchor)
    {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Calculate the width of a text.
     */
    private static int measureText(final Object font, final String text)
    {
        // font must be a FontLoader or an lcdui Font; any other type causes a ClassCastException
        // below.
        int width;

        if (font instanceof FontLoader)
        {
            // This uses reference comparison with "", so only the interned empty literal is
            // caught; any other empty string still goes to stringWidth.
            if ((text != null) && (text != ""))
            {
                width = ((FontLoader) font).stringWidth(text);
            }
            else
            {
                width = 0;
            }
        }
        else
        {
            width = ((Font) font).stringWidth(text);
        }

        return width;
    }

    /**
     * Define the color to draw with.
     * @param g Graphic object
     * @param color Color
     */
    public static void setColor(final Graphics g, final int color)
    {
        g.setColor(color);
    }

    /**
     * Set the drawing area.
     */
    public static boolean clipRect(final Graphics graphics, final int clipX, final int clipY, final int clipWidth, final int clipHeight)
    {
        // get current context clip rect
        final int currentClipX = graphics.getClipX();
        final int currentClipY = graphics.getClipY();
        final int currentClipWidth = graphics.getClipWidth();
        final int currentClipHeight = graphics.getClipHeight();

        // first, get context clip intersection

        // compute clip new origin
        int tmpClipX = (clipX > currentClipX) ? clipX : currentClipX;
        int tmpClipY = (clipY > currentClipY) ? clipY : currentClipY;

        // compute clip target watermark
        int clipWatermarkX = ((clipX + clipWidth) > (currentClipX + currentClipWidth))
                ? (currentClipX + currentClipWidth - clipX) :
                (clipWidth);

        int clipWatermarkY = ((clipY + clipHeight) > (currentClipY + currentClipHeight))
                ? (currentClipY + currentClipHeight - clipY) :
                (clipHeight);


        // compute new size
        if (clipX < currentClipX)
        {
            // Example: current clip x 10 to 110 and request x 0 with width 50 gives 50 - 10 = 40
            // wide, starting at 10.
            clipWatermarkX -= (currentClipX - clipX);
        }
        if (clipY < currentClipY)
        {
            clipWatermarkY -= (currentClipY - clipY);
        }


        // check if the given area intersects the current clip
        if ((clipWatermarkX > 0) &&
                (clipWatermarkY > 0))
        {
            // set context clip to the intersection area
            graphics.setClip(tmpClipX, tmpClipY, clipWatermarkX, clipWatermarkY);

            return true;
        }
        else
        {
            // if this code is reached, the given clip area is NOT in the current context clip area
            return false;
        }
    }

    /**
     * Display a part of an image.
     * @param g Graphic object
     * @param img Image to display
     * @param x_src X position of the top left corner of the selected image part
     * @param y_src Y position of the top left corner of the selected image part
     * @param w_src Width of the image part
     * @param h_src Height of the image part
     * @param x_dst X position on screen
     * @param y_dst Y position on screen
     */
    public static void drawImageRegion(final Graphics g, final Image img, final int x_src, final int y_src, final int w_src, final int h_src, final int x_dst, final int y_dst)
    {
        // check if the image is NOT out of the clip
        if (((x_dst + w_src) >= 0) &&
                (x_dst <= (g.getClipX() + g.getClipWidth())) &&
                ((y_dst + h_src) >= 0) &&
                (y_dst <= (g.getClipY() + g.getClipHeight())))
        {
            g.drawRegion(img, x_src, y_src, w_src, h_src, Sprite.TRANS_NONE, x_dst, y_dst, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // no need to draw image
        }
    }

    /**
     * wrap a word, splitting in a vector
     * @param str the string to be wrapped
     * @param width
     * @param font  the FontLoader / Font to use for string size computation
     * @return a vector whose elements are the wrapped word
     */
    private static Vector wrapWord(final String str, final int width, final Object font)
    {
        int w; // temp variable

        // the result of this method
        final Vector result = new Vector();

        // indexed of begin and end of string to measure
        int index = 0;
        int length = 0;

        final char word[] = str.toCharArray();

        // iterate the word
        while (index + length <= word.length)
        {
            if ((length > 0))
            {
                w = measureText(font, new String(word, index, length));

                // check if the text width is superior; a single char too wide stays on its own line
                if (w > width && length > 1)
                {
                    // remove last char and add a new word in the wrapped result vector
                    result.addElement(new String(word, index, length - 1));

                    // update index of word
                    index = (index + length) - 1;

                    length = 0;
                }
            }

            ++length;

            if (index + length == word.length && (length == 1 || measureText(font, new String(word, index, length)) <= width))
            {
                // last part of the word, when it fits
                result.addElement(new String(word, index, length));
            }
        }

        // return the word wrapped
        return result;
    }

    /**
     * Wrap a text.
     * @param result not filled; the lines are returned in a new vector
     * @param content Text content of the word
     * @param maxWidth Maximal width to display
     * @param font Font to display with
     * @return Vector (array) of string elements
     */
    public static Vector wrapText(final Vector result, final String content, final int maxWidth, final Object font)
    {
        // new_line_return holds the last space at which the current line still fit, or -1 when no
        // such space has been found yet.
        int len; // temp variable

        // the index of next word in the text
        int word_begin_index;
        int line_return_index;
        int newline_index;

        // a line that begins at newline_begin_index can have chars up to new_line_return
        int new_line_return = -1;

        // the index of the word we are actually adding to the line
        int current_word_index;

        // index of begining of the line (string representation bound)
        int newline_begin_index = 0;

        // indicates data parsing state
        int parseState = 1;

        // the wrapped lines
        final Vector lines = new Vector();

        // initialize result
        if ((content == null) || (content == ""))
        {
            return lines;
        }

        // parse string
        while (parseState != 0)
        {
            // get all index
            word_begin_index = content.indexOf(' ', (new_line_return != -1) ? (new_line_return + 1) : (newline_begin_index));
            line_return_index = content.indexOf('\r', (new_line_return != -1) ? (new_line_return + 1) : (newline_begin_index));
            newline_index = content.indexOf('\n', (new_line_return != -1) ? (new_line_return + 1) : (newline_begin_index));

            // check if "\r\n" end line
            if ((line_return_index != -1) &&
                    (newline_index == (line_return_index + 1)))
            {
                newline_index = line_return_index;
            }

            // Y A-T-IL ENCORE DES LIGNES???
            if ((word_begin_index == -1) && (newline_index == -1))
            {
                // no new line, no new word... so it's the end of text
                if (newline_begin_index < content.length())
                {
                    final String currentLine = content.substring(newline_begin_index);

                    // the measure of that word
                    len = measureText(font, currentLine);

                    // The width test is strict (<), so text exactly maxWidth wide is wrapped.
                    if (len < maxWidth)
                    {
                        // this is the end of the text
                        lines.addElement(currentLine);
                    }
                    else
                    {
                        // check if there is a last word
                        if (new_line_return != -1)
                        {
                            // last word have been found
                            final String lastLine = content.substring(newline_begin_index, new_line_return);

                            // parse next line
                            lines.addElement(lastLine);
                            newline_begin_index = new_line_return + 1;
                            new_line_return = -1;
                            // The remaining text is examined again from the new line start, since
                            // it may still be too wide.
                            continue;
                        }
                        else
                        {
                            // no word have been added to the line, and that word is too large
                            final Vector everyWords = wrapWord(currentLine, maxWidth, font);

                            for (int i = 0; i < everyWords.size(); ++i)
                            {
                                // add every word part to vector
                                lines.addElement(everyWords.elementAt(i));
                            }
                        }
                    }
                }
                parseState = 0;
            }
            else
            {

                // YA-T-IL UN RETOUR A LA LIGNE?
                if ((word_begin_index != -1 && newline_index != -1 && word_begin_index < newline_index) || (word_begin_index != -1 && newline_index == -1))
                {
                    // there is a new word !
                    current_word_index = word_begin_index;

                    // mesure the actual line

                    final String currentLine = content.substring(newline_begin_index, current_word_index);
                    len = measureText(font, currentLine);

                    if (len < maxWidth)
                    {
                        // still OK, the line can go up to this word
                        new_line_return = current_word_index;
                    }
                    else
                    {
                        // line too large, we must take the last line limit
                        if (new_line_return != -1)
                        {
                            // ok, get last line
                            final String lastLine = content.substring(newline_begin_index, new_line_return);
                            // Skips the space at the break point so the next line does not begin
                            // with a blank.
                            newline_begin_index = new_line_return + 1;
                            lines.addElement(lastLine);

                            // re-do the current word
                            new_line_return = -1;
                        }
                        else
                        {
                            final Vector everyWords = wrapWord(currentLine, maxWidth, font);

                            for (int i = 0; i < everyWords.size(); ++i)
                            {
                                // add every word part to vector
                                lines.addElement(everyWords.elementAt(i));
                            }

                            // pass the current word
                            newline_begin_index = current_word_index + 1;
                        }
                    }
                }
                else
                {
                    // nope, there is a new line
                    final String currentLine = content.substring(newline_begin_index, newline_index);
                    len = measureText(font, currentLine);
                    if (len < maxWidth)
                    {
                        // add line, we will wait for other words after this one
                        lines.addElement(currentLine);
                        // Example: for a line break at index 5 as \r\n, the next line begins at 7;
                        // for a plain \n, at 6.
                        newline_begin_index = (newline_index + 1) + (line_return_index == newline_index ? 1 : 0);
                        new_line_return = -1;
                    }
                    else
                    {
                        // line too large, we must take the last line limit
                        if (new_line_return != -1)
                        {
                            // ok, get last line
                            final String lastLine = content.substring(newline_begin_index, new_line_return);
                            newline_begin_index = new_line_return + 1;
                            lines.addElement(lastLine);

                            // re-do the current word
                            new_line_return = -1;
                        }
                        else
                        {

                            final Vector everyWords = wrapWord(currentLine, maxWidth, font);

                            for (int i = 0; i < everyWords.size(); ++i)
                            {
                                // add every word part to vector
                                lines.addElement(everyWords.elementAt(i));
                            }
                            // pass the current word
                            newline_begin_index = (newline_index + 1) + (line_return_index == newline_index ? 1 : 0);
                        }
                    }
                }
            }
        }

        lines.trimToSize();

        return lines;
    }
}
