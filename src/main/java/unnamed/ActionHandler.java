package unnamed;

/**
 * Gives menu items their labels and runs their actions.
 */
public interface ActionHandler {
    /**
     * Returns the text shown for the item; onItemAction runs when the item is chosen.
     */
    String getItemLabel(MenuItem2 item);

    void onItemAction(MenuItem2 item);
}
