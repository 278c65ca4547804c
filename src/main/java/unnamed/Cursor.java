/*
 * Holds a public index plus X and Y offsets, all starting at zero.
 */
package unnamed;

final class Cursor
{
    public int index;
    public int offsetX;
    public int offsetY;
   
    Cursor(final FrameSet frameSet)
    {
        offsetX = 0;
        offsetY = 0;
    }
}
