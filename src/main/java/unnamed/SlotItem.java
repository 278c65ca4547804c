package unnamed;

/**
 * A menu binding with a position and special value representation (to display to the right)
 */
public final class SlotItem extends Binding
{
    /**
     * position in the slot
     */
    private int position;

    /**
     * string to display to the rigth
     */
    private String value;

    /**
     * position and value are fixed at creation; the menu view draws them next to the caption.
     */
    public SlotItem(final ActionHandler actionHandler, final int id, final String caption, final int position, final String value)
    {
        super(actionHandler, id, caption);
        this.position = position;
        this.value = value;
    }

    public final int getPosition()
    {
        return position;
    }

    public final String getValue()
    {
        return value;
    }
}
