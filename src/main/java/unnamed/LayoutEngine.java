/*
 * Computes positions and sizes for a Widget tree, with two passes per node. layoutNode works out
 * the space a node may use: at a child, the parent's size minus the fixed sizes of siblings along
 * the parent's stacking direction; at the root, its own fixed size or the given defaults. It then
 * sets position and size and recurses into the children. resolveSizes afterwards fills in only the
 * values left unset, sizing such nodes by their extent and stretching zero-size children across
 * the cross axis. zOrder 0 stacks children top to bottom and zOrder 1 left to right;
 * Integer.MIN_VALUE marks an unset value, and widthDirty, heightDirty, expandX and expandY make
 * the matching value a percentage of the available space.
 */
package unnamed;

public final class LayoutEngine
{
    /**
     * Sums the heights of a top-to-bottom parent's children whose height is not a percentage,
     * using fixedHeight when set and otherwise the current height. A percentage-height child adds
     * nothing unless recursive, which sums its own children instead; under any other zOrder the
     * non-percentage children add nothing.
     */
    public final int sumFixedHeights(final Widget node, final boolean recursive) {
        if (node == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < node.getChildCount(); ++i) {
            final Widget child = node.getChild(i);
            if (!child.heightDirty) {
                if (node.zOrder == 0) {
                    if (child.fixedHeight == Integer.MIN_VALUE) {
                        total += child.height;
                    }
                    else {
                        total += child.fixedHeight;
                    }
                }
            }
            else if (recursive) {
                total += this.sumFixedHeights(child, true);
            }
        }
        return total;
    }
    
    /**
     * Same walk as sumFixedHeights but always takes each child's current height, so children
     * already sized by layoutNode count too; resolveSizes uses it.
     */
    private int sumHeights(final Widget node, final boolean recursive) {
        if (node == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < node.getChildCount(); ++i) {
            final Widget child = node.getChild(i);
            if (!child.heightDirty) {
                if (node.zOrder == 0) {
                    total += child.height;
                }
            }
            else if (recursive) {
                total += this.sumHeights(child, true);
            }
        }
        return total;
    }
    
    /**
     * Unlike the height sums this does not check the parent's zOrder: it adds each child's set
     * fixedWidth and, when recursive, descends only into left-to-right children whose width is a
     * percentage or unset.
     */
    private int sumFixedWidths(final Widget node, final boolean recursive) {
        if (node == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < node.getChildCount(); ++i) {
            final Widget child = node.getChild(i);
            if (child.widthDirty || child.fixedWidth == Integer.MIN_VALUE) {
                if (recursive && child.zOrder == 1) {
                    total += this.sumFixedWidths(child, true);
                }
            }
            else {
                total += child.fixedWidth;
            }
        }
        return total;
    }

    /**
     * Top edge for a node placed after its previous sibling: that sibling's layoutY plus its
     * height. It is 0 for a first child, a root, or a parent that does not stack top to bottom.
     */
    private static int previousSiblingBottom(final Widget node) {
        if (node.getParent() == null) {
            return 0;
        }
        final Widget parent = node.getParent();
        if (parent.zOrder != 0) {
            return 0;
        }
        final int indexOfChild = parent.indexOfChild(node);
        if (indexOfChild <= 0) {
            return 0;
        }
        final Widget child = parent.getChild(indexOfChild - 1);
        return child.layoutY + child.getHeight();
    }
    
    /**
     * Left-to-right counterpart: the previous sibling's layoutX plus its width, or 0.
     */
    private static int previousSiblingRight(final Widget node) {
        if (node.getParent() == null) {
            return 0;
        }
        final Widget parent = node.getParent();
        if (parent.zOrder != 1) {
            return 0;
        }
        final int indexOfChild = parent.indexOfChild(node);
        if (indexOfChild <= 0) {
            return 0;
        }
        final Widget child = parent.getChild(indexOfChild - 1);
        return child.layoutX + child.getWidth();
    }
    
    /**
     * Lays out a tree with the screen size as the default space for the root.
     */
    public final void layout(final Widget node) {
        this.layoutNode(node, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
    }
    
    public final void layoutNode(final Widget node, final int defaultWidth, final int defaultHeight) {
        if (node == null) {
            return;
        }
        int availWidth;
        int availHeight;
        // A child ignores the defaults. For example, a parent 320 high stacking fixed children of
        // 40 and 60 leaves 220, so a heightDirty child with fixedHeight 50 gets 110.
        if (node.getParent() != null) {
            final Widget parent = node.getParent();
            availWidth = parent.getWidth();
            availHeight = parent.getHeight();
            if (parent.zOrder == 1) {
                availWidth -= this.sumFixedWidths(parent, false);
            }
            if (parent.zOrder == 0) {
                availHeight -= this.sumFixedHeights(parent, false);
            }
        }
        else {
            // A root uses its own fixed size only when that size is set and not a percentage.
            if (!node.widthDirty && node.fixedWidth != Integer.MIN_VALUE) {
                availWidth = node.fixedWidth;
            }
            else {
                availWidth = defaultWidth;
            }
            if (!node.heightDirty && node.fixedHeight != Integer.MIN_VALUE) {
                availHeight = node.fixedHeight;
            }
            else {
                availHeight = defaultHeight;
            }
        }
        // With expandX, prefWidth is a percent of the available width, so 50 of 240 puts the node
        // at x 120. An unset prefWidth places the node after its previous sibling.
        if (node.expandX) {
            node.setX(availWidth * node.prefWidth / 100);
        }
        else if (node.prefWidth != Integer.MIN_VALUE) {
            node.setX(node.prefWidth);
        }
        else {
            node.setX(previousSiblingRight(node));
        }
        if (node.expandY) {
            node.setY(availHeight * node.prefHeight / 100);
        }
        else if (node.prefHeight != Integer.MIN_VALUE) {
            node.setY(node.prefHeight);
        }
        else {
            node.setY(previousSiblingBottom(node));
        }
        // Width is a percentage of the available width, the set fixedWidth, or all of the
        // available width.
        if (node.widthDirty) {
            node.width = availWidth * node.fixedWidth / 100;
        }
        else if (node.fixedWidth != Integer.MIN_VALUE) {
            node.width = node.fixedWidth;
        }
        else {
            node.width = availWidth;
        }
        if (node.heightDirty) {
            node.height = availHeight * node.fixedHeight / 100;
        }
        else if (node.fixedHeight != Integer.MIN_VALUE) {
            node.height = node.fixedHeight;
        }
        else {
            node.height = availHeight;
        }
        if (node.getChildCount() > 0) {
            // Children are laid out in order, and each child's layoutNode ends by resolving it, so
            // the next child's previous-sibling offset reads a finished sibling.
            for (int i = 0; i < node.getChildCount(); ++i) {
                this.layoutNode(node.getChild(i), defaultWidth, defaultHeight);
            }
        }
        // A second pass runs over the children with this node's final size, then over this node
        // itself, so its extent-based size is taken after the children are placed.
        for (int j = 0; j < node.getChildCount(); ++j) {
            this.resolveSizes(node.getChild(j), node.getWidth(), node.getHeight());
        }
        this.resolveSizes(node, defaultWidth, defaultHeight);
    }
    
    /**
     * Recomputes only what depends on context: percentage and unset positions and sizes. Set
     * prefWidth, prefHeight, fixedWidth and fixedHeight are left alone. A child ignores the
     * defaults here too, and its siblings' current heights (sumHeights) are subtracted rather than
     * only the fixed ones.
     */
    private void resolveSizes(final Widget node, final int defaultWidth, final int defaultHeight) {
        int availWidth;
        int availHeight;
        if (node.getParent() != null) {
            final Widget parent = node.getParent();
            availWidth = parent.getWidth();
            availHeight = parent.getHeight();
            if (parent.zOrder == 1) {
                availWidth -= this.sumFixedWidths(parent, false);
            }
            if (parent.zOrder == 0) {
                availHeight -= this.sumHeights(parent, false);
            }
        }
        else {
            if (!node.widthDirty && node.fixedWidth != Integer.MIN_VALUE) {
                availWidth = node.fixedWidth;
            }
            else {
                availWidth = defaultWidth;
            }
            if (!node.heightDirty && node.fixedHeight != Integer.MIN_VALUE) {
                availHeight = node.fixedHeight;
            }
            else {
                availHeight = defaultHeight;
            }
        }
        if (node.expandX) {
            node.setX(availWidth * node.prefWidth / 100);
        }
        else if (node.prefWidth == Integer.MIN_VALUE) {
            node.setX(previousSiblingRight(node));
        }
        if (node.expandY) {
            node.setY(availHeight * node.prefHeight / 100);
        }
        else if (node.prefHeight == Integer.MIN_VALUE) {
            node.setY(previousSiblingBottom(node));
        }
        if (node.widthDirty) {
            node.width = availWidth * node.fixedWidth / 100;
        }
        else if (node.fixedWidth == Integer.MIN_VALUE) {
            // An unset width becomes getMaxX() minus getMinX().
            node.width = node.getMaxX() - node.getMinX();
        }
        if (node.heightDirty) {
            node.height = availHeight * node.fixedHeight / 100;
        }
        else if (node.fixedHeight == Integer.MIN_VALUE) {
            node.height = node.getMaxY() - node.getMinY();
        }
        // In a left-to-right node, children with no fixed height that still have height 0 take
        // this node's height below their layoutY.
        if (node.zOrder == 1) {
            for (int i = 0; i < node.getChildCount(); ++i) {
                final Widget child = node.getChild(i);
                if (child.fixedHeight == Integer.MIN_VALUE && child.height == 0) {
                    child.height = node.height - child.layoutY;
                }
            }
        }
        // Top-to-bottom counterpart: zero-width children with no fixed width take the width to the
        // right of their layoutX.
        if (node.zOrder == 0) {
            for (int j = 0; j < node.getChildCount(); ++j) {
                final Widget child = node.getChild(j);
                if (child.fixedWidth == Integer.MIN_VALUE && child.width == 0) {
                    child.width = node.width - child.layoutX;
                }
            }
        }
    }
}
