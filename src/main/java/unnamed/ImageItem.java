/*
 * Widget that draws an image over its own background, loading the image from its src attribute on
 * activate and dropping it on deactivate. The image is drawn once or tiled along x, y or both,
 * placed in the widget box by verticalAlign and horizontalAlign, and clipped to that box when
 * clipEnabled is set. With cached set, background and image are rendered once into an off-screen
 * image of the widget's size, rebuilt after activate marks it dirty, and that image is drawn
 * instead.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {

    private Image image;
    boolean tileX = false;
    boolean tileY = false;
    int verticalAlign = Graphics.TOP;
    int horizontalAlign = Graphics.LEFT;
    boolean clipEnabled = true;
    boolean cached = false;
    private boolean cacheDirty = false;
    private Image cachedImage = null;
    private static boolean initialized = false;
    private static Hashtable stateTable = new Hashtable();
    private static Hashtable valueTable = new Hashtable();
    private static Hashtable keyTable = new Hashtable();

    public final void activate() {
        // An image that is already loaded returns early, which also skips super.activate.
        if (this.image != null) {
            return;
        }

        String src;
        if ((src = this.getAttribute("src")) != null && this.image == null) {
            this.image = ResourceLoader.loadImage(src);
        }

        // A cached widget needs its off-screen copy rebuilt after each load.
        if (this.image != null && this.cached) {
            this.cacheDirty = true;
        }

        super.activate();
    }

    public final void deactivate() {
        this.image = null;
        // Both images are dropped, so the next activate reloads from src and rebuilds any cache.
        this.cachedImage = null;
        super.deactivate();
    }

    private void paintImage(Graphics graphics, int x, int y) {
        if (this.image == null) {
            return;
        }

        if (this.clipEnabled) {
            ClipState.save(graphics);
            ClipState.getInstance().clipRect(graphics, x, y, this.width, this.height);
        }

        if (this.tileX || this.tileY) {
            int imageWidth = this.image.getWidth();
            int imageHeight = this.image.getHeight();
            // One extra tile covers any remainder: width 50 with 16-pixel images gives 50/16+1 = 4
            // tiles, 64 pixels, and the overflow is trimmed only when clipEnabled is set.
            int tilesX = this.tileX ? this.width / imageWidth + 1 : 1;
            int tilesY = this.tileY ? this.height / imageHeight + 1 : 1;
            int startX = x;
            int startY = y;
            // Any other value keeps the top edge.
            // Centering 4 tiles of 16 in a height of 50 starts at y - 7.
            if (this.verticalAlign == Graphics.BOTTOM) {
                startY = y + this.height - tilesY * imageHeight;
            } else if (this.verticalAlign == Graphics.VCENTER) {
                startY = y + (this.height - tilesY * imageHeight) / 2;
            }

            // Any other value keeps the left edge.
            if (this.horizontalAlign == Graphics.RIGHT) {
                startX = x + this.width - tilesX * imageWidth;
            } else if (this.horizontalAlign == Graphics.HCENTER) {
                startX = x + (this.width - tilesX * imageWidth) / 2;
            }

            for (int row = 0; row < tilesY; ++row) {
                for (int col = 0; col < tilesX; ++col) {
                    BaseCanvas.drawImage(graphics, this.image, startX + imageWidth * col, startY + imageHeight * row, 0);
                }
            }
        } else {
            int drawX = x;
            int drawY = y;
            // An image larger than the box gets a negative offset: box height 20, image height 30,
            // bottom-aligned, draws at y - 10.
            if (this.verticalAlign == Graphics.BOTTOM) {
                drawY = y + this.height - this.image.getHeight();
            } else if (this.verticalAlign == Graphics.VCENTER) {
                drawY = y + (this.height - this.image.getHeight()) / 2;
            }

            if (this.horizontalAlign == Graphics.RIGHT) {
                drawX = x + this.width - this.image.getWidth();
            } else if (this.horizontalAlign == Graphics.HCENTER) {
                drawX = x + (this.width - this.image.getWidth()) / 2;
            }

            BaseCanvas.drawImage(graphics, this.image, drawX, drawY, 0);
        }

        if (this.clipEnabled) {
            ClipState.restore(graphics);
        }
    }

    public final void paintRect(Graphics graphics, int x, int y, int w, int h) {
        if (!this.cached) {
            // The uncached path repaints background and image at the absolute position on every
            // call; w and h go only to the superclass.
            super.paintRect(graphics, x, y, w, h);
            this.paintImage(graphics, this.getAbsX(), this.getAbsY());
        } else {
            if (this.cacheDirty) {
                this.rebuildCache();
            }

            // Drawn at the absolute position here, while paintBackground places the cache at
            // layoutX and layoutY.
            BaseCanvas.drawImage(graphics, this.cachedImage, this.getAbsX(), this.getAbsY(), 0);
        }
    }

    public final void paintBackground(Graphics graphics) {
        if (!this.cached) {
            super.paintBackground(graphics);
            this.paintImage(graphics, this.getAbsX(), this.getAbsY());
        } else {
            if (this.cacheDirty) {
                this.rebuildCache();
            }

            BaseCanvas.drawImage(graphics, this.cachedImage, this.layoutX, this.layoutY, 0);
        }
    }

    // Renders background and image into the off-screen cache at the origin.
    private void rebuildCache() {
        // layoutX and layoutY are zeroed so the background is painted at the cache image's origin,
        // then restored before returning.
        int savedX = this.layoutX;
        int savedY = this.layoutY;
        this.layoutX = 0;
        this.layoutY = 0;
        // A new cache image is allocated on every rebuild, sized to the widget's current width and
        // height.
        this.cachedImage = Image.createImage(this.width, this.height);
        Graphics graphics = this.cachedImage.getGraphics();
        super.paintRect(graphics, this.layoutX, this.layoutY, this.width, this.height);
        this.paintImage(graphics, 0, 0);
        this.layoutX = savedX;
        this.layoutY = savedY;
        this.cacheDirty = false;
    }
}
