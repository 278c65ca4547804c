/*
 * Holds four edge coordinates, all starting at zero; the constructor leaves them at zero whatever
 * FrameSet it is given.
 */
package unnamed;

final class Bounds {
   public int left = 0;
   public int top = 0;
   public int right = 0;
   public int bottom = 0;

   Bounds(FrameSet frames) {
   }
}
