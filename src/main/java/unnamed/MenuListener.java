package unnamed;

/**
 * Hears what a Behavior changes: the menu shown, a soft-key slot, or its selection.
 */
public interface MenuListener {
    void onMenuChanged(Behavior menu);

    /**
     * The index of the soft-key slot whose command changed.
     */
    void onSlotChanged(int slot);

    /**
     * The selection changed.
     */
    void onChanged();
}
