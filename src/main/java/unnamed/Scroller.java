/*
 * Tracks a vertical scroll position for content of height total shown in a window of height
 * current. scrollOffset runs from 0 down to -(total - current). Each scroll clamps to that range
 * and recomputes pixelOffset, which scales the offset into the range from 0 to current - percent.
 */
package unnamed;

public final class Scroller {
   int current = 0;
   private int total = 0;
   int percent = 0;
   int pixelOffset = 0;
   private int scrollOffset = 0;

   public Scroller(int width, int height) {
      this.current = 0;
      this.total = 0;
      this.percent = 0;
   }

   public final void setRange(int total, int current) {
      this.scrollOffset = 0;
      this.current = current;
      this.total = total;
      if (current != 0 && total != 0) {
         // percent is current as a share of total; for example, current 100 and total 400 give 25.
         this.percent = current * 100 / total;
      } else {
         this.percent = 0;
      }
   }

   public final boolean isScrollable() {
      return this.total > this.current;
   }

   private void updateOffset(int offset) {
      int free = this.current - this.percent;
      int overflow = this.total - this.current;
      this.scrollOffset = offset;
      // Only reached when total exceeds current, so overflow is positive. With current 100, total
      // 400, percent 25 and offset -150, pixelOffset is 75 * 150 / 300 = 37.
      this.pixelOffset = free * Math.abs(offset) / overflow;
   }

   public final int getScrollOffset() {
      return this.scrollOffset;
   }

   public final void scrollUp(int step) {
      if (this.total <= this.current) {
         return;
      }

      // Moves toward zero, but clamps to 0 when the step would pass it.
      if (this.scrollOffset != 0 && this.scrollOffset + step < 0) {
         this.scrollOffset += step;
      } else {
         this.scrollOffset = 0;
      }

      this.updateOffset(this.scrollOffset);
   }

   public final void scrollDown(int step) {
      if (this.total <= this.current) {
         return;
      }

      // Clamps at the lowest offset, -(total - current), once the step would move beyond the end
      // of the content.
      if (this.scrollOffset - step + this.total > this.current) {
         this.scrollOffset -= step;
      } else {
         this.scrollOffset = -(this.total - this.current);
      }

      this.updateOffset(this.scrollOffset);
   }
}
