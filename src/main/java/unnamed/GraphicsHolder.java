/*
 * Keeps one shared wrapper around a MIDP Graphics object and a font, created by the first
 * getInstance call. Later calls return that same instance and ignore their argument. Clipping is
 * forwarded to the stored Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsHolder {
   private static GraphicsHolder instance;
   private Graphics graphics;
   private FontLoader font;

   public static GraphicsHolder getInstance(Graphics graphics) {
      if (instance == null) {
         instance = new GraphicsHolder(graphics);
      }

      return instance;
   }

   private GraphicsHolder(Graphics graphics) {
      this.graphics = graphics;
      this.font = FontLoader.defaultFont();
      GraphicsHolder holder = this;
      FontLoader current;
      if ((current = this.font) == null) {
         current = FontLoader.defaultFont();
      }

      this.font = current;
      // The native font is applied only when a font exists, is not ready and has a native font;
      // any exception from setFont is ignored.
      if (holder.font != null && !holder.font.isReady() && holder.font.nativeFont != null) {
         try {
            holder.graphics.setFont(holder.font.nativeFont);
         } catch (Exception e) {
         }
      }

   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }
}
