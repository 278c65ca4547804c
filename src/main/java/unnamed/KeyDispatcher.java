package unnamed;

/**
 * Routes raw key presses into the current screen or its focused text field.
 *
 * The platform code is mapped first; soft and navigation keys then become commands, soft key
 * slot selections or scrolling on the current Behavior, and any other key is delivered to the
 * focused EditItem's input when that item is enabled.
 */
public final class KeyDispatcher {

    private boolean busy = false;
    private boolean allowExit;
    private Behavior screen;


    public KeyDispatcher(Behavior screen, boolean allowExit){
        this.screen = screen;
        this.allowExit = allowExit;
    }


    /**
     * dispatches a key press. Key -7 finishes the stage when the screen has nothing to peek and
     * exit is allowed, otherwise it selects soft key slot 1.
     */
    public final void dispatch(int key){
        EditItem item;
        Behavior active = null;
        MenuItem2 focused;

        // Raw codes are normalised first so every case below sees mapped values, including
        // Integer.MIN_VALUE for the cancel key.
        key = KeyMapper.mapKeyCode(key);
        active = screen.getCurrentMenu();
        focused = screen.getSelectedItem();

        switch(key){
        case Integer.MIN_VALUE:
            active.handleKey(new Command(1));
            break;
        case -8:
            active.handleKey(new Command(8));
            break;
        case -7:
            // Exit happens only when the screen has nothing to peek and exit is allowed; otherwise
            // -7 acts as soft key slot 1.
            if(!(active.getOwner() == null && allowExit)){
                active.activateSlot(1);
            } else Display2.getInstance().requestStop();
            break;
        case -6:
            active.activateSlot(0);
            break;
        case -5:
            // Select falls back to slot 0 when no third soft key is set.
            if(Behavior.slots[2] == null) active.activateSlot(0);
            else active.activateSlot(2);
            break;
        case -4:
            active.handleKey(new Command(6));
            break;
        case -3:
            active.handleKey(new Command(7));
            break;
        case -2:
            active.selectNext();
            break;
        case -1:
            active.selectPrevious();
            break;
        default:
            // forward any other key to the input editor of a focused text field
            if(focused instanceof EditItem && (item = (EditItem)focused).isEnabled()){
                item.handler.handleKey(key);
                return;
            }
            break;
        }
    }
}
