/*
 * Holds a public Cursor array that construction leaves null.
 */
package unnamed;

final class ItemHolder {
    public Cursor[] items;

    ItemHolder(FrameSet sprite) {
    }
}
