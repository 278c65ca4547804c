/*
 * Base canvas that keeps one shared screen size in static fields and reports it through getWidth
 * and getHeight in place of the Canvas values, so every subclass instance sees the same size.
 * paint wraps the Graphics in a GraphicsHolder and hands it to the subclass's paintScene.
 * setFullScreenMode refreshes the stored size after the switch.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas {
   private static final int black = Colors.BLACK;
   protected static int screenWidth;
   protected static int screenHeight;
   private boolean initialized = false;

   GameCanvas() {
      setScreenSize(super.getWidth(), super.getHeight());
      this.initialized = false;
   }

   protected static void setScreenSize(int width, int height) {
      screenWidth = width;
      screenHeight = height;
   }

   /**
    * Swaps the stored width and height, e.g. 240x320 becomes 320x240.
    */
   protected final void applyScreenSize() {
      setScreenSize(screenHeight, screenWidth);
   }

   public void setFullScreenMode(boolean full) {
      // The height is read before the switch so the code can tell whether full-screen mode changed
      // the reported height.
      int height = super.getHeight();
      super.setFullScreenMode(full);
      if (!full) {
         return;
      }

      boolean sameHeight = false;
      if (height == super.getHeight()) {
         sameHeight = true;
      }

      // height did not change: fall back to known full-screen heights
      if (sameHeight) {
         // Heights not listed keep the size stored before the call; e.g. an unchanged height of
         // 198 stores the current width with a height of 240.
         switch(height) {
         case 144:
           setScreenSize(super.getWidth(),208);
           break;
         case 182:
           setScreenSize(super.getWidth(), 204);
           break;
         case 198:
            setScreenSize(super.getWidth(), 240);
            return;
         case 278:
         case 273:
            setScreenSize(super.getWidth(), 320);
            return;
         }

         return;
      } 

      setScreenSize(super.getWidth(), super.getHeight());
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public int getWidth() {
      return screenWidth;
   }

   public int getHeight() {
      return screenHeight;
   }

   protected final void paint(Graphics g) {
      paintScene(GraphicsHolder.getInstance(g));
   }

   protected abstract void paintScene(GraphicsHolder gfx);
}
