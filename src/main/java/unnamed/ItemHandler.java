package unnamed;

/**
 * A generic interface for objects that hold a Menu item.
 */
public interface ItemHandler 
{
	/**
     * Dispatch a command to a Menu item.
     * @param menu The menu where we consider the command
     * @param cmd The command
     */
    void dispatch(Menu menu, Command cmd);

    
    /**
     * Redraws the item after its state has changed.
     */
    void refresh();

    
    /**
     * Returns the child widget that has the given item id.
     */
    Widget findChild(int itemId);

    
    void setSoftKey(int slot, Command cmd);
}
