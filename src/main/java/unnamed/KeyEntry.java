package unnamed;

/**
 * Plain data holder with two text values and an integer range.
 */
final class KeyEntry {

    /**
     * Fields are public and unset until assigned by the user.
     */
    public String value;
    public String name;
    public int start;
    public int end;
}
