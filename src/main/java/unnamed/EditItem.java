/*
 * Text-entry item edited in place: while idle a start soft key is offered, and during editing the
 * keys offer cancel, delete and save, while T9Input feeds characters through appendChar and
 * replaceLastChar. Starting keeps a copy of the text so cancel can restore it; save simply leaves
 * editing. Text and mode changes refresh the soft keys through the owning menu when one is set.
 */
package unnamed;

public class EditItem extends Binding implements InputTarget {

    String text = null;
    /**
     * Copy taken when editing starts (id 3); cancel (id 5) puts it back.
     */
    private String savedText = null;
    public T9Input handler = null;
    public boolean editing = false;
    private boolean active = false;
    private int inputMode = 1;
    private int size = 12;
    private Command startSoftKey = new Command(3);
    private Command saveSoftKey = new Command(4);
    private Command cancelSoftKey = new Command(5);
    private Command deleteSoftKey = new Command(8);

    public EditItem(ActionHandler actionHandler, int id, String name) {
        super(actionHandler, id, name);
        this.text = "";
        // The T9 handler receives this item as its InputTarget.
        this.handler = new T9Input(this);
    }

    public final void setText(String newText) {
        this.text = newText;
    }

    public final void appendChar(char ch) {
        this.text = new StringBuffer(this.text).append(ch).toString();
        if (this.menu != null) {
            this.refreshSoftKeys();
        }
    }

    /**
     * Replaces the last character with ch: "ab" with 'c' gives "ac". Empty text is left unchanged
     * and the soft keys are not refreshed.
     */
    public final void replaceLastChar(char ch) {
        if (this.text.length() == 0) {
            return;
        } else {
            StringBuffer buffer;
            (buffer = new StringBuffer(this.text)).deleteCharAt(buffer.length() - 1);
            this.text = buffer.append(ch).toString();
            if (this.menu != null) {
                this.refreshSoftKeys();
            }

        }
    }

    public final String getText() {
        return this.text;
    }

    public final int getInputMode() {
        return this.inputMode;
    }

    public final int getMaxLength() {
        return this.size;
    }

    public final void setSize(int newSize) {
        this.size = newSize;
    }

    public final void setEditing(boolean value) {
        // Only a real change of editing state refreshes the soft keys.
        if (value == this.editing) {
            return;
        } else {
            this.editing = value;
            this.refreshSoftKeys();
        }
    }

    public Command[] buildSoftKeys(int count) {
        // While editing with three or more slots, cancel goes left, delete in the middle and save
        // right; with two slots save takes the left and cancel is not offered.
        Command[] keys = new Command[count];
        if (!this.editing) {
            keys[0] = this.startSoftKey;
        } else {
            if (count > 2) {
                keys[0] = this.cancelSoftKey;
                keys[2] = this.saveSoftKey;
            } else {
                keys[0] = this.saveSoftKey;
            }

            keys[1] = this.deleteSoftKey;
        }

        return keys;
    }

    public final void handleKey(Command command) {
        // The superclass sees every command first, then the switch handles this item's own ids;
        // command must be non-null because getId is called on it.
        super.handleKey(command);
        StringBuffer buffer;
        switch (command.getId()) {
            case 3:
                this.savedText = this.text;
                this.setEditing(true);
                break;
            case 4:
                this.setEditing(false);
                break;
            case 5:
                this.text = this.savedText;
                this.setEditing(false);
                break;
            case 8:
                // Delete acts only while editing and ignores empty text; "abc" becomes "ab".
                if (this.editing) {
                    if (this.text.length() == 0) {
                        break;
                    }

                    (buffer = new StringBuffer(this.text)).deleteCharAt(buffer.length() - 1);
                    this.text = buffer.toString();
                    if (this.menu != null) {
                        this.refreshSoftKeys();
                    }
                }
        }

    }

    public final void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public final boolean isModeLocked() {
        return false;
    }

    public final boolean isEnabled() {
        // True only between start and save or cancel.
        return this.editing;
    }
}
