package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An element of a parsed XML document: its tag, attributes, text and child elements. Lookups by
 * name go through the "id" attribute of the direct children.
 */
public class XmlNode {
    String tag;
    private String text;
    /**
     * A Hashtable: a null value throws, and a repeated name replaces the old value.
     */
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();

    public final String getTag() {
        return this.tag;
    }

    public final String getText() {
        return this.text;
    }

    final void setText(String text) {
        this.text = text;
    }

    public final boolean isEmpty() {
        // Only children count; text and attributes do not.
        return this.children.isEmpty();
    }

    public final String getAttribute(String name) {
        return (String) this.attributes.get(name);
    }

    public final void setAttribute(String name, String value) {
        this.attributes.put(name, value);
    }

    public final int getIntAttribute(String name, int defaultValue) {
        String value = getAttribute(name);
        // Whitespace around the number is trimmed; anything else that is not a decimal int throws.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public final boolean getBoolAttr(String name, boolean defaultValue) {
        String value = getAttribute(name);
        // Only "true" and "1" are true; anything else, "TRUE" too, is false.
        return value == null ? defaultValue : value.equals("true") || value.equals("1");
    }

    /**
     * The first direct child whose "id" attribute is the given name, or null.
     */
    public final XmlNode findNode(String id) {
        for (int i = 0; i < this.children.size(); i++) {
            XmlNode child = nodeAt(i);
            // Children without an id never match; a null id throws.
            if (id.equals(child.getAttribute("id"))) {
                return child;
            }
        }
        return null;
    }

    /**
     * The direct children with the given tag, in document order.
     */
    public final XmlNode[] getChildren(String tag) {
        Vector found = new Vector();
        for (int i = 0; i < this.children.size(); i++) {
            if (tag.equals(nodeAt(i).tag)) {
                found.addElement(nodeAt(i));
            }
        }
        // Never null: no match gives an empty array.
        XmlNode[] result = new XmlNode[found.size()];
        found.copyInto(result);
        return result;
    }

    public final int nodeCount() {
        return this.children.size();
    }

    public final XmlNode nodeAt(int index) {
        return (XmlNode) this.children.elementAt(index);
    }

    /**
     * Returns -1 when the node is not a direct child.
     */
    public final int indexOf(XmlNode child) {
        return this.children.indexOf(child);
    }

    public void addChild(XmlNode child) {
        this.children.addElement(child);
    }
}
