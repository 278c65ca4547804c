package unnamed;

/**
 * An entry of a Behavior menu: an action id and a label, shown through its ActionHandler, with a
 * select command on its first soft key.
 */
public class MenuItem2 {
    private ActionHandler handler;
    private int id;
    private String label;
    /**
     * The menu holding this item, set when Behavior.addItem adds it.
     */
    Behavior menu;
    /**
     * Id 0 is the only command handleKey reacts to.
     */
    Command defaultCommand = new Command(0);

    public MenuItem2(ActionHandler handler, int id, String label) {
        this.handler = handler;
        this.id = id;
        this.label = label;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getCaption() {
        // The caption shown comes from the handler; getLabel returns the stored text.
        return this.handler.getItemLabel(this);
    }

    public final Behavior getOwner() {
        return this.menu;
    }

    final void setParent(Behavior menu) {
        this.menu = menu;
    }

    /**
     * Sets the label of the select command.
     */
    public final void setCmd(String label) {
        this.defaultCommand.setLabel(label);
    }

    public Command[] buildSoftKeys(int count) {
        Command[] keys = new Command[count];
        // Only slot 0 is filled and the others stay null; count must be at least 1.
        keys[0] = this.defaultCommand;
        return keys;
    }

    /**
     * The select command (id 0) activates the item.
     */
    public void handleKey(Command command) {
        if (command.getId() == 0) {
            link();
        }
    }

    public void link() {
        this.handler.onItemAction(this);
    }

    /**
     * Repaints the menu and republishes the soft keys after the item changed.
     */
    final void refreshSoftKeys() {
        // Does nothing until the item belongs to a menu.
        if (this.menu != null) {
            this.menu.notifyChanged();
        }
    }
}
