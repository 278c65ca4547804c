/*
 * Translates device key codes into one common set of negative key codes, using one of three
 * soft-key layouts that detectKeyLayout picks from the key names a Canvas reports. Digit, star and
 * pound keys pass through unchanged, and codes the active layout does not know come back as
 * Integer.MIN_VALUE. normalizeKeyCode then folds digit keys 2, 4, 5, 6 and 8 onto -1, -3, -5, -4
 * and -2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
   public static boolean softKeyOneLayout = false;
   private static boolean softKeyFlipLayout = false;
   public static boolean softKeyNamedLayout = false;

   public static int mapKeyCode(int keyCode) {
      if (keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9)) {
         if (softKeyOneLayout) {
            // Codes -62 to -59 shift up by 58, e.g. -62 becomes -4 and -59 becomes -1.
            if (keyCode >= -62 && keyCode <= -59) {
               return keyCode + 58;
            }

            switch(keyCode) {
            case -26:
               return -5;
            case -4:
               return -7;
            case -1:
               return -6;
            default:
               return Integer.MIN_VALUE;
            }
         } else {
            if(softKeyFlipLayout) {
              // The positive and negative forms of each code give the same result, e.g. 21 and -21
              // both map to -6.
              switch(keyCode) {
              case -23:
              case 23:
                return -10;
              case -22:
              case 22:
                return -7;
              case -21:
              case 21:
                return -6;
              case -20:
              case 20:
                return -5;
              case -6:
              case 6:
                return -2;
              case -5:
              case 5:
                return -4;
              case -2:
              case 2:
                return -3;
              case -1:
              case 1:
                return -1;
              default:
                return Integer.MIN_VALUE;
              }
            }

            if(softKeyNamedLayout) {
              // Codes -1 to -10 are already in the common form and are returned as they are.
              if(keyCode < 0 && keyCode >= -10) {
                return keyCode;
              }

              switch(keyCode) {
              case -204:
                return -8;
              case -203:
                return -7;
              case -202:
                return -6;
              default:
                return Integer.MIN_VALUE;
              }
            }

            // With no layout detected, only codes -1 to -10 survive; everything else is unknown.
            if(keyCode < 0 && keyCode >= -10) {
              return keyCode;
            }

            return Integer.MIN_VALUE;
         }
      } else {
         return keyCode;
      }
   }

   public static int normalizeKeyCode(int keyCode) {
      int mapped;
      // Mapping runs first, so layout translation happens before folding; e.g. under the first
      // layout -59 becomes -1 and stays -1.
      switch(mapped = mapKeyCode(keyCode)) {
      case -5:
      case Canvas.KEY_NUM5:
         return -5;
      case -4:
      case Canvas.KEY_NUM6:
         return -4;
      case -3:
      case Canvas.KEY_NUM4:
         return -3;
      case -2:
      case Canvas.KEY_NUM8:
         return -2;
      case -1:
      case Canvas.KEY_NUM2:
         return -1;
      default:
         return mapped;
      }
   }

   /**
    * Checks the layouts in a fixed order and stops at the first match; an exception from any
    * check, such as for a key code the device lacks, ends detection with no flag set.
    */
   public static void detectKeyLayout(Canvas canvas) {
      try {
        if(canvas.getKeyName(-1).equals("Softkey 1")) {
          softKeyOneLayout = true;
          return;
        }

        if(canvas.getKeyName(-21).equals("SOFT1") || canvas.getKeyName(21).equals("SOFT1")) {
          softKeyFlipLayout = true;
          return;
        }

        if(canvas.getKeyName(-202).equals("Soft1")) {
          softKeyNamedLayout = true;
        }
      } catch (Exception e) {
        ;
      }
   }
}
