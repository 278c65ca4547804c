/*
 * Serves two separate jobs: a particle callback that randomizes particle values according to a
 * mode chosen by the constructor, and a static buildMenu that turns a menu config node into a tree
 * of Behavior menus and items. The two-int constructor selects mode 0, drawing a lifetime in
 * 0..15. The four-int constructor selects mode 5, drawing velocities from the cx and cy ranges.
 * The no-arg constructor leaves every field at zero.
 */
package unnamed;

public class RandomModifier implements Callback
{
    /**
     * Exclusive upper bounds for modes 0 to 3, and full spread widths for modes 4 and 5.
     */
    private int rangeA;
    private int rangeB;
    private int rangeC;
    private int mode;

    public RandomModifier(int v, int di) {
        super();
        this.mode = 0;
        this.rangeA = 16;
    }

    public RandomModifier(int x, int cx, int cy, int lifetime) {
        super();
        this.mode = 5;
        this.rangeA = cx;
        this.rangeB = cy;
        this.rangeC = 0;
    }

    public final void handle(Particle p, int time) {
        switch (this.mode) {
            case 0: {
                // Lifetime in 0..rangeA-1, so 0..15 from the two-int constructor.
                p.lifetime = Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                return;
            }
            case 1: {
                p.gr = Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                return;
            }
            case 2: {
                p.bl = Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                return;
            }
            case 3: {
                p.al = Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                return;
            }
            case 4: {
                if (this.rangeA > 0) {
                    // Shifts by rangeA/2 minus a value in 0..rangeA-1, so rangeA 10 moves x by
                    // -4..+5. An axis with range 0 is left alone.
                    p.x = p.x + this.rangeA / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                }

                if (this.rangeB > 0) {
                    p.y = p.y + this.rangeB / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeB;
                }

                if (this.rangeC > 0) {
                    p.z = p.z + this.rangeC / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeC;
                }

                break;
            }
            case 5: {
                if (this.rangeA > 0) {
                    // Overwrites velocity with the same centred spread, so cx 8 gives dx in -3..4.
                    // The four-int constructor sets rangeC to 0, so dz keeps its old value.
                    p.dx = this.rangeA / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeA;
                }

                if (this.rangeB > 0) {
                    p.dy = this.rangeB / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeB;
                }

                if (this.rangeC > 0) {
                    p.dz = this.rangeC / 2 - Math.abs(ParticleSystem.random.nextInt()) % this.rangeC;
                }

                break;
            }
        }
    }

    public RandomModifier() {
    }

    /**
     * Recursive. A null node, or one whose tag is not menu, item, edititem, switchitem or
     * slotitem, yields null. Otherwise the node becomes a Behavior titled by its caption, and each
     * non-menu child becomes an item by its tag.
     */
    public static Behavior buildMenu(XmlNode menuNode, MenuListener listener, ActionHandler actionDispatcher) {
        Behavior menu;
        if ((menuNode != null) && (menuNode.getTag().equals("menu") || (menuNode.getTag().equals("item")) ||
                (menuNode.getTag().equals("edititem")) || (menuNode.getTag().equals("switchitem")) || (menuNode.getTag().equals("slotitem")))) {
            menu = new Behavior(listener);
            if (menuNode.getAttribute("caption") != null) {
                menu.setTitle(menuNode.getAttribute("caption"));
            }

            if (!menuNode.isEmpty() && menuNode.nodeCount()>0) {
                for (int i=0; i<menuNode.nodeCount(); i++) {
                    MenuItem2 menuitem;
                    String slotValue;
                    XmlNode childNode = menuNode.nodeAt(i);
                    // Children tagged menu become no items here; they are only reached as submenu
                    // targets.
                    if (!childNode.getTag().equals("menu")) {
                        String caption = childNode.getAttribute("caption");
                        int action = -1;
                        String cmd = childNode.getAttribute("cmd");
                        if (childNode.getAttribute("action") != null) {
                            // action defaults to -1; a non-numeric value throws
                            // NumberFormatException.
                            action = Integer.parseInt(childNode.getAttribute("action"));
                        }
                        String target = childNode.getAttribute("menu");
                        menuitem = null;

                        if (childNode.getTag().equals("item")) {
                            // An item with a menu attribute becomes a Binding so it can open a
                            // submenu; a submenuitem always becomes one.
                            if (target == null) {
                                menuitem = new MenuItem2(actionDispatcher, action, caption);
                            }
                            else {
                                menuitem = new Binding(actionDispatcher, action, caption);
                            }
                        }
                        else if (childNode.getTag().equals("submenuitem")) {
                            menuitem = new Binding(actionDispatcher, action, caption);
                        }
                        else if (childNode.getTag().equals("edititem")) {
                            menuitem = new EditItem(actionDispatcher, action, caption);
                            slotValue = childNode.getAttribute("value");
                            if (slotValue != null) {
                                ((EditItem) menuitem).setText(slotValue);
                            }
                        }
                        else if (childNode.getTag().equals("switchitem")) {
                            menuitem = new CounterItem(actionDispatcher, action, caption);
                        }
                        else if (childNode.getTag().equals("slotitem")) {
                            slotValue = childNode.getAttribute("value");
                            // The position is the child index i, which counts every child, skipped
                            // menu nodes included.
                            menuitem = new SlotItem(actionDispatcher, action, caption, i, slotValue);
                        }

                        // Children with unknown tags produce no item and are dropped.
                        if (menuitem != null) {
                            if (cmd != null) {
                                menuitem.setCmd(cmd);
                            }
                            if ((menuitem instanceof Binding)) {
                                // The target is found with findNode on this node using the menu
                                // attribute and is built recursively. If findNode returns null,
                                // the Binding gets an empty Behavior.
                                XmlNode targetNode = menuNode.findNode(childNode.getAttribute("menu"));
                                if (targetNode != null) {
                                    ((Binding)menuitem).setTarget(buildMenu(targetNode, listener, actionDispatcher));
                                }
                                else {
                                    ((Binding)menuitem).setTarget(new Behavior(listener));
                                }
                            }

                            menu.addItem(menuitem);
                        }
                    }
                }
            }
        }
        else {
            menu = null;
        }
        return menu;
    }
}
