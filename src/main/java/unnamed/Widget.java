/*
 * Forms a tree of UI nodes on top of XmlNode, with parent links, positions relative to the parent
 * and cached absolute positions. Painting walks the tree top-down: a shown, visible widget paints
 * its fill and calls its listener's paintWidget, while an invisible one repaints its fill over
 * drawable descendants' rectangles under a clip. The recursive walks cast every child to Widget,
 * so all children must be Widgets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Widget extends XmlNode {
    /**
     * visible and shown are both pushed down the subtree; shown false makes paint skip the widget
     * and all its descendants, while visible false switches paint to repainting drawable
     * descendants' rectangles.
     */
    private boolean visible = true;
    private boolean selected = false;
    private KeyHandler listener;
    static NodeSource defaultStyle = null;
    private Widget parent;
    private String name = null;
    int layoutX, layoutY, width, height;
    /**
     * Absolute positions are cached; the flags are cleared only by setX and setY, so writing
     * layoutX or layoutY directly leaves a stale cached value.
     */
    private int cachedAbsX;
    private int cachedAbsY;
    private boolean xValid = false;
    private boolean yValid = false;
    boolean hasFill;
    int fillColor;
    boolean dirty = false;
    private boolean shown = true;
    /**
     * Integer.MIN_VALUE marks a size as unset; getMaxX and getMaxY count this widget's own edge
     * only once fixedWidth or fixedHeight is set.
     */
    int prefWidth = Integer.MIN_VALUE, prefHeight = Integer.MIN_VALUE,
            fixedWidth = Integer.MIN_VALUE, fixedHeight = Integer.MIN_VALUE;
    boolean expandX, expandY;
    boolean widthDirty,  heightDirty;
    int zOrder;
    private Object data;
    private Vector drawList;

    public final void setData(final Object ref) {
        data = ref;
    }

    public final Object getData() {
        return data;
    }

    public final void setVisible(final boolean viz) {
        this.visible = viz;
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).setVisible(viz);
        }
    }

    public final boolean isLeaf() {
        return false;
    }

    public void activate() {
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).activate();
        }
    }

    public void deactivate() {
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).deactivate();
        }
    }

    public final void setListener(final KeyHandler l) {
        this.listener = l;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String newName) {
        this.name = newName;
    }

    public final void addChild(final XmlNode w) {
        super.addChild(w);
        if (w instanceof Widget) {
            ((Widget) w).parent = this;
        }
    }

    public final int getChildCount() {
        return this.nodeCount();
    }

    public final Widget getChild(final int index) {
        return (Widget) this.nodeAt(index);
    }

    public final Widget findChildByName(final String name) {
        final int n = getChildIndex(name);
        if (n != -1) {
            return getChild(n);
        }
        return null;
    }

    /**
     * Returns the index of the first direct child with that name, so with duplicate names the
     * earliest wins; a null name or no match gives -1.
     */
    private int getChildIndex(final String name) {
        int n = -1;

        if (name != null) {
            for (int i = 0; i < this.nodeCount(); i++) {
                final Widget child = this.getChild(i);
                if ((child.name != null) && child.name.equals(name)) {
                    n = i;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * Direct children are checked before any deeper node, so a child named X wins over a
     * grandchild named X; otherwise subtrees are searched in order and the loop condition stops at
     * the first hit.
     */
    public final Widget findChildRecursive(final String name) {
        if (name == null) {
            return null;
        }
        Widget result = findChildByName(name);
        if (result != null) {
            return result;
        }
        final int count = this.nodeCount();
        if (count == 0) {
            return null;
        }
        for (int i = 0; (i < count) && ((result = this.getChild(i).
                findChildRecursive(name)) == null); i++) {
        }
        return result;
    }

    public final int indexOfChild(final Widget child) {
        return indexOf(child);
    }

    public final Widget getParent() {
        return this.parent;
    }

    public final Widget getRoot() {
        Widget r = this;
        while (r.parent != null) {
            r = r.parent;
        }
        return r;
    }

    /**
     * Adds layoutX to the parent's absolute x and caches the result at each level; a root at
     * layoutX 10 with a child at 5 gives the child 15.
     */
    public final int getAbsX() {
        if (!xValid) {
            cachedAbsX = layoutX + (this.parent == null ? 0 : this.parent.
                    getAbsX());
            xValid = true;
        }
        return cachedAbsX;
    }

    public final int getAbsY() {
        if (!yValid) {
            cachedAbsY = layoutY + (this.parent == null ? 0 : this.parent.
                    getAbsY());
            yValid = true;
        }
        return cachedAbsY;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Children keep their relative offsets; calling setX on each with its own layoutX only clears
     * their cached absolute x, which depends on this one.
     */
    public final void setX(final int newX) {
        layoutX = newX;
        xValid = false;
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).setX(this.getChild(i).layoutX);
        }
    }

    public final void setY(final int newY) {
        layoutY = newY;
        yValid = false;
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).setY(this.getChild(i).layoutY);
        }
    }

    public final void setWidth(final int newWidth) {
        this.width = newWidth;
    }

    public final void setFixedWidth(final int newWidth, final boolean expandX) {
        this.fixedWidth = newWidth;
        this.widthDirty = expandX;
    }

    public final void setFixedHeight(final int newHeight, final boolean expandY) {
        this.fixedHeight = newHeight;
        this.heightDirty = expandY;
    }

    public final int getMinX() {
        int min = layoutX;
        for (int i = 0; i < this.nodeCount(); i++) {
            min = Math.min(min, this.getChild(i).getMinX());
        }
        return min;
    }

    public final int getMinY() {
        int min = layoutY;
        for (int i = 0; i < this.nodeCount(); i++) {
            min = Math.min(min, this.getChild(i).getMinY());
        }
        return min;
    }

    /**
     * Starts at 0, so the result is never negative; with fixedWidth set, layoutX 4 and width 20
     * give 24, and a child reporting 30 raises it to 30.
     */
    public final int getMaxX() {
        int max = 0;
        if (fixedWidth != Integer.MIN_VALUE) {
            max = layoutX + width;
        }
        for (int i = 0; i < this.nodeCount(); i++) {
            max = Math.max(max, this.getChild(i).getMaxX());
        }
        return max;
    }

    public final int getMaxY() {
        int max = 0;
        if (fixedHeight != Integer.MIN_VALUE) {
            max = layoutY + height;
        }
        for (int i = 0; i < this.nodeCount(); i++) {
            max = Math.max(max, this.getChild(i).getMaxY());
        }
        return max;
    }

    public final void setShownRecursive(final boolean state) {
        this.shown = state;
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).setShownRecursive(state);
        }
    }

    /**
     * The second test reduces to hasFill, so this is dirty or hasFill.
     */
    private boolean isDrawable() {
        return dirty | (!dirty && hasFill);
    }

    public final void setDirty(final boolean value) {
        dirty = true;
    }

    private void paintChildren(final Graphics g) {
        for (int i = 0; i < this.nodeCount(); i++) {
            this.getChild(i).paint(g);
        }
    }

    /**
     * Shown, visible, drawable direct children are added; shown but invisible children are
     * searched further; hidden children, and visible ones that are not drawable, are skipped with
     * their subtrees.
     */
    private void collectDrawable(final Vector list) {
        Widget child;
        final int count = this.nodeCount();
        for (int i = 0; i < count; i++) {
            child = this.getChild(i);
            if (child.shown && child.visible && child.isDrawable()) {
                list.addElement(child);
            } else if (child.shown && !child.visible) {
                child.collectDrawable(list);
            }
        }
    }

    public void paintRect(final Graphics g, final int x, final int y,
            final int w, final int h) {
        if (this.hasFill) {
            g.setColor(this.fillColor);
            g.fillRect(x, y, w, h);
        }
    }

    public void paintBackground(final Graphics g) {
        if (this.hasFill) {
            g.setColor(this.fillColor);
            g.fillRect(this.getAbsX(), this.getAbsY(), this.width, this.height);
        }
    }

    /**
     * Children are always painted after this widget unless it is not shown. An invisible widget
     * that is itself drawable paints nothing of its own.
     */
    public final void paint(final Graphics g) {
        if (!shown) {
            return;
        }
        if (visible) {
            paintBackground(g);
            if (listener != null) {
                listener.paintWidget(g, this);
            }
        } else if (!visible && !isDrawable()) {
            // For each collected descendant this widget's own fill is drawn at the descendant's
            // rectangle and its listener is called with this widget, not the descendant.
            if (drawList == null) {
                drawList = new Vector(10);
            }
            collectDrawable(drawList);
            Widget child;
            final int size = drawList.size();
            for (int i = 0; i < size; i++) {
                child = (Widget) drawList.elementAt(i);
                // Each save has its matching restore, so the clip set for one descendant does not
                // carry over to the next or to the children painted afterwards.
                ClipState.save(g);
                ClipState.getInstance().clipRect(g, child.getAbsX(), child.getAbsY(),
                        child.width, child.height);
                paintRect(g, child.getAbsX(), child.getAbsY(), child.width,
                        child.height);
                if (listener != null) {
                    listener.paintWidget(g, this);
                }
                ClipState.restore(g);
            }
            if (size > 0) {
                drawList.removeAllElements();
            }

        }
        paintChildren(g);

    }

    public String toString() {
        return super.toString();
    }
}
