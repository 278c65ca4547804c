package unnamed;

import java.util.Vector;

/**
 * A menu level holding MenuItem2 entries. Selection and navigation always act on the innermost open
 * submenu, and soft-key commands are published into the shared static slots.
 */
public final class Behavior {

    /**
     * Shared by every instance. publishSoftKeys compares against it, so the listener hears only about
     * slots whose command actually changed.
     */
    public static Command[] slots = new Command[3];
    private String title;
    private static int slotCount = 3;
    public Vector items;
    private Behavior submenu;
    private Behavior owner;
    private int selectedIndex;
    private MenuListener listener;
    private boolean wrapping = false;

    public Behavior(MenuListener listener) {
        this.items = new Vector();
        this.submenu = null;
        this.owner = null;
        this.selectedIndex = -1;
        this.listener = listener;
    }

    /**
     * Depth-first search by name. A match at this level wins before a Binding's target is
     * searched, and the first hit anywhere is returned. name must be non-null.
     */
    public final MenuItem2 findItem(String name) {
        MenuItem2 result = null;
        for (int index = 0; index < items.size(); ++index) {
            MenuItem2 item = (MenuItem2) items.elementAt(index);
            if (name.equals(item.getLabel())) {
                result = item;
                break;
            }
            if (item instanceof Binding) {
                Binding binding;
                if ((binding = (Binding) item).getTarget() != null) {
                    result = binding.getTarget().findItem(name);
                }

                if (result != null) {
                    return result;
                }
            }
        }

        return result;
    }

    public final void setWrapping(boolean wrap) {
        this.wrapping = wrap;
    }

    public final void addItem(MenuItem2 item) {
        this.items.addElement(item);
        item.setParent(this);
    }

    public final void removeItem(MenuItem2 item) {
        if (item == null || !this.items.contains(item)) {
            return;
        } else {
            this.submenu = null;
            this.items.removeElement(item);
            this.selectedIndex = -1;
        }
    }

    public final void setOwner(Behavior owner) {
        this.owner = owner;
    }

    public final Behavior getOwner() {
        return this.owner;
    }

    /**
     * The submenu detaches before this level notifies, so onMenuChanged calls arrive from the
     * innermost submenu out to this one.
     */
    public final void detach() {
        if (this.submenu != null) {
            this.submenu.detach();
        }

        this.submenu = null;
        if (this.listener != null) {
            this.listener.onMenuChanged(this);
        }
    }

    public final void selectFirst(int index) {
        this.submenu = null;
        this.selectedIndex = 0;
        this.notifyChanged();
    }

    /**
     * Publishes the selected item's soft keys. With no selection or no items, an all-null array
     * clears every slot.
     */
    final void publishSoftKeys() {
        Behavior self = this;
        Command[] commands = null;
        if (self.selectedIndex >= 0 && self.items.size() > 0) {
            commands = ((MenuItem2) (self.items.elementAt(self.selectedIndex))).buildSoftKeys(slotCount);
        }

        if (commands == null) {
            commands = new Command[slotCount];
        }

        // A level with an owner always gets a command with id 1 in the middle slot; handleKey
        // treats id 1 as going back through goBack.
        if (self.owner != null && commands[1] == null) {
            commands[1] = new Command(1);
        }

        for (int slot = 0; slot < slotCount; ++slot) {
            // A slot is replaced and reported when exactly one side is null or the labels differ.
            // An equal label keeps the old Command and sends no notification.
            if (Behavior.slots[slot] != null || commands[slot] != null) {
                if (Behavior.slots[slot] == null && commands[slot] != null || Behavior.slots[slot] != null && commands[slot] == null) {
                    Behavior.slots[slot] = commands[slot];
                    if (self.listener != null) {
                        self.listener.onSlotChanged(slot);
                    }
                } else if (!Behavior.slots[slot].getLabel().equals(commands[slot].getLabel())) {
                    Behavior.slots[slot] = commands[slot];
                    if (self.listener != null) {
                        self.listener.onSlotChanged(slot);
                    }
                }
            }
        }

    }

    void notifyChanged() {
        if (this.listener != null) {
            this.listener.onChanged();
        }

        this.publishSoftKeys();
    }

    /**
     * Moves within range. Out of range, it only wraps when wrapping is set: with 4 items, index 3
     * plus 1 gives 4 and wraps to 0, and index 0 minus 1 gives -1 and wraps to 3. Without wrapping
     * it returns without notifying.
     */
    private void moveSelection(int delta) {
        int target;
        if ((target = this.selectedIndex + delta) >= 0 && target < this.items.size()) {
            MenuItem2 item;
            item = (MenuItem2) this.items.elementAt(target);
        }

        if (target >= 0 && target < this.items.size()) {
            this.selectedIndex = target;
        } else {
            if (!this.wrapping) {
                return;
            }

            if (target == -1) {
                this.selectedIndex = this.items.size() - 1;
            }

            if (target == this.items.size()) {
                this.selectedIndex = 0;
            }
        }
        this.notifyChanged();
    }

    /**
     * Navigation always applies to the innermost open submenu, not to this one.
     */
    public final void selectNext() {
        Behavior node = this;
        while (true) {
            if (node.submenu == null) {
                node.moveSelection(1);
                return;
            }
            node = node.submenu;
        }
    }

    public final void selectPrevious() {
        Behavior node = this;
        while (true) {
            if (node.submenu == null) {
                node.moveSelection(-1);
                return;
            }
            node = node.submenu;
        }
    }

    /**
     * Reads the current menu's selection. Returns null when it has no items or no selection.
     */
    public final MenuItem2 getSelectedItem() {
        Behavior node = this;
        while (true) {
            if (node.submenu == null) {
                if (node.items.size() > 0 && node.selectedIndex >= 0) {
                    return (MenuItem2) (node.items.elementAt(node.selectedIndex));
                }
                return null;
            }
            node = node.submenu;
        }
    }

    public final Behavior getCurrentMenu() {
        Behavior node;
        for (node = this; node.submenu != null; node = node.submenu);
        return node;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The listener must be non-null when a submenu is given. The submenu's selection is reset to
     * index 0 and its soft keys are republished. Passing null only refreshes this level.
     */
    public final void setSubmenu(Behavior submenu) {
        this.submenu = submenu;
        if (submenu != null) {
            this.listener.onMenuChanged(submenu);
            submenu.selectFirst(0);
        } else {
            this.notifyChanged();
        }
    }

    /**
     * Recurses to the innermost submenu first. Each level with a submenu then reports that
     * submenu's owner. The innermost submenu with an owner clears the owner's submenu link and
     * reports the owner.
     */
    private void goBack() {
        if (this.submenu != null) {
            this.submenu.goBack();
            if (this.listener != null) {
                this.listener.onMenuChanged(this.submenu.owner);
                return;
            }
        } else if (this.owner != null) {
            this.owner.setSubmenu(null);
            if (this.listener != null) {
                this.listener.onMenuChanged(this.owner);
            }
        }

    }

    /**
     * Id 1 is the back command inserted by publishSoftKeys. Any other command goes to the selected
     * item, so selectedIndex must be in range here.
     */
    public final void handleKey(Command command) {
        if (command == null) {
            return;
        }

        if (command.getId() == 1) {
            this.goBack();
            return;
        }

        ((MenuItem2) (this.items.elementAt(this.selectedIndex))).handleKey(command);
    }

    /**
     * slot must be 0 to 2. An empty slot passes null, which handleKey ignores.
     */
    public final void activateSlot(int slot) {
        this.handleKey(Behavior.slots[slot]);
    }

    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public final String getTitle() {
        return this.title;
    }
}
