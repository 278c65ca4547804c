/*
 * Packs 8-bit red, green and blue values into 0xRRGGBB ints for drawing; for example, BLUE is 255.
 */
package unnamed;

public final class Colors {
   public static final int WHITE = rgb(255, 255, 255);
   public static final int BLACK = rgb(0, 0, 0);
   public static final int BLUE = rgb(0, 0, 255);

   private Colors() {
   }

   private static int rgb(int red, int green, int blue) {
      return (red & 255) << 16 | (green & 255) << 8 | blue & 255;
   }
}
