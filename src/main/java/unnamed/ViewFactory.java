/*
 * Builds widget nodes for an XML layout loader. createNode makes a Widget for "view" and an
 * ImageItem for "imageview", and for any other tag asks each registered NodeSource in turn for a
 * layout node. finishNode then reads the node's string attributes into typed Widget and ImageItem
 * fields, with a percent sign marking a relative size and a hex colour value. For the most part it
 * leaves a field unchanged when its attribute is absent or has a value it does not recognise.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ViewFactory implements XmlSource {
   private static Vector registeredViews = new Vector(); // NodeSource

   /**
    * Only checks whether a '%' occurs anywhere; null counts as no.
    */
   private static boolean containsPercent(String s) {
      if (s == null) {
         return false;
      }
      if (s.indexOf("%") != -1) {
         return true;
      }
      return false;
   }

   /* Depending on the requested tag name, create/find and return a Widget tree root */
   public final XmlNode createNode(String s) {
      Widget node = null;
      if (s == null) {
         return null;
      }
      if(s.equals("view")) {
        node = new Widget();
      } else if(s.equals("imageview")) {
        node = new ImageItem();
      } else {
        NodeSource view;
        // Stops at the first registered view whose getLayoutNode() is non-null; if none answers,
        // or none is registered, null is returned.
        for(int i = 0; i < ViewFactory.registeredViews.size() 
                && (node = (view = (NodeSource)ViewFactory.registeredViews.elementAt(i) ).getLayoutNode()) == null; ++i) {
        }
      }
      return node;
   }

   /* Finalize/Setup loaded XML meta data with calculated properties */
   public final void finishNode(XmlNode node) {
      if(node instanceof Widget) {
        Widget view = (Widget)node;
        if(view.getAttribute("id") != null) {
          view.setName(node.getAttribute("id"));
        }

        String value;
        // E.g. x="50%" sets expandX true and prefWidth 50, while x="50" sets expandX false and
        // prefWidth 50; text that is still not a number after the '%' signs are replaced by ""
        // makes parseInt throw NumberFormatException.
        if(view.getAttribute("x") != null) {
          value = view.getAttribute("x");
          view.expandX = containsPercent(value);
          view.prefWidth = Integer.parseInt(ArabicText.replaceAll("%", "", value));
        }

        if(view.getAttribute("y") != null) {
          value = view.getAttribute("y");
          view.expandY = containsPercent(value);
          view.prefHeight = Integer.parseInt(ArabicText.replaceAll("%", "", value));
        }

        // width and height follow the same pattern, recording percentages in widthDirty and
        // heightDirty.
        if(view.getAttribute("width") != null) {
          value = node.getAttribute("width");
          view.widthDirty = containsPercent(value);
          view.fixedWidth = Integer.parseInt(ArabicText.replaceAll("%", "", value));
        }

        if(node.getAttribute("height") != null) {
          value = view.getAttribute("height");
          view.heightDirty = containsPercent(value);
          view.fixedHeight = Integer.parseInt(ArabicText.replaceAll("%", "", value));
        }

        if(view.getAttribute("color") != null) {
          view.hasFill = true;
          // The colour is parsed as hex after '#' is replaced by "", e.g. "#FF8000" gives
          // 0xFF8000; a missing colour attribute clears hasFill.
          view.fillColor = Integer.parseInt(ArabicText.replaceAll("#", "", view.getAttribute("color")), 16);
        } else {
          view.hasFill = false;
        }

        if(view.getAttribute("layout") != null) {
          value = node.getAttribute("layout");
          if(value != null) {
            // Matching ignores case, so "Horizontal" and "1" both set zOrder 1; any other value
            // keeps the current zOrder.
            if(value.toLowerCase().equals("horizontal") || value.toLowerCase().equals("1")) {
              view.zOrder = 1;
            }

            if(value.toLowerCase().equals("vertical") || value.toLowerCase().equals("0")) {
              view.zOrder = 0;
            }
          }
        }

        // Only "true" or "1" sets dirty; any other value leaves it as it was, so this attribute
        // never clears it.
        if((value = view.getAttribute("opaque")) != null && (value.equals("true") || value.equals("1"))) {
          view.dirty = true;
        }

        if(view instanceof ImageItem) {
          ImageItem item = (ImageItem)view;
          if((value = item.getAttribute("cachable")) != null && (value.equals("true") || value.equals("1"))) {
            item.cached = true;
          }

          // Clipping is turned off only by "false" or "0".
          if((value = item.getAttribute("clipping")) != null && (value.equals("false") || value.equals("0"))) {
            item.clipEnabled = false;
          }

          // Repeat values are case-sensitive, so "X" turns on no tiling.
          if((value = item.getAttribute("repeat")) != null) {
            if(value.equals("x")) {
              item.tileX = true;
            }

            if(value.equals("y")) {
              item.tileY = true;
            }

            if(value.equals("both")) {
              item.tileX = true;
              item.tileY = true;
            }
          }

          // Only "bottom" and "center" change verticalAlign, ignoring case; "top" or any other
          // value keeps the current one.
          if((value = item.getAttribute("imgalignv")) != null) {
            if(value.toLowerCase().equals("bottom")) {
              item.verticalAlign = Graphics.BOTTOM;
            }

            if(value.toLowerCase().equals("center")) {
              item.verticalAlign = Graphics.VCENTER;
            }
          }

          // Only "right" and "center" change horizontalAlign, ignoring case; other values keep the
          // current one.
          if((value = item.getAttribute("imgalignh")) != null) {
            if(value.toLowerCase().equals("right")) {
              item.horizontalAlign = Graphics.RIGHT;
            }

            if(value.toLowerCase().equals("center")) {
              item.horizontalAlign = Graphics.HCENTER;
            }
          }
        }

        if(!(view instanceof Widget) && !(view instanceof ImageItem)) {
          NodeSource element;
          for(int i = 0; i < ViewFactory.registeredViews.size() && !(element = (NodeSource)ViewFactory.registeredViews.elementAt(i)).isVisible(); ++i) {
          }
        }
      }
   }
}
