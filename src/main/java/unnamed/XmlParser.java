/*
 * Turns a UTF-8 stream into an XmlNode tree with one character of lookahead. read finds the root's
 * '<', readElement reads the attributes and content and calls itself for each child element, and
 * the small helpers move the shared lookahead forward. Both entry points reset the trim and source
 * settings before reading, so one parser reads one document at a time. Each node gets its tag,
 * attributes, text and children before finishNode is called on it, so children are finished before
 * their parent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a UTF-8 XML document into a tree of XmlNode: elements, attributes and text; the
 * declaration, comments and other markup are skipped. With an XmlSource each element is made by
 * createNode(tag), falling back to a plain XmlNode, and finished by finishNode.
 */
public final class XmlParser {
    private Reader in;
    /**
     * The character read but not yet consumed, or -1 at end of stream; each helper leaves it on
     * the first character it did not use.
     */
    private int next;
    private XmlSource source;
    private boolean trim;

    /**
     * Returns the root element, or null when the stream is null or holds none. With trim set,
     * white space around text is dropped.
     */
    public final XmlNode parse(InputStream stream, boolean trim) {
        this.trim = trim;
        this.source = null;
        return read(stream);
    }

    public final XmlNode parseFiltered(InputStream stream, XmlSource source) {
        this.trim = true;
        this.source = source;
        return read(stream);
    }

    private XmlNode read(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            // The finally block closes the stream on every path, including the early return of the
            // root, so text after the root element is never read.
            this.in = new InputStreamReader(stream, "UTF-8");
            this.next = this.in.read();
            while (this.next != -1) {
                if (this.next == '<') {
                    this.next = this.in.read();
                    // '<?' and '<!' open a declaration, comment or doctype, which is skipped up to
                    // its first '>'; any other tag is the root.
                    if (this.next != '?' && this.next != '!') {
                        return readElement();
                    }
                    skipPast('>');
                } else {
                    this.next = this.in.read();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        // Reached when the stream ends before any element, or when reading fails.
        return null;
    }

    /**
     * Reads one element whose '<' has been consumed, up to and including its end tag.
     */
    private XmlNode readElement() throws IOException {
        String tag = readName();
        XmlNode node = this.source != null ? this.source.createNode(tag) : null;
        if (node == null) {
            node = new XmlNode();
        }
        node.tag = tag;
        // Each pass reads one name="value" pair; '/' ends a self-closing tag such as <a x="1"/>,
        // which has no content, and '>' starts the content.
        while (true) {
            skipSpace();
            if (this.next == '/') {
                skipPast('>');
                finish(node);
                return node;
            }
            if (this.next == '>') {
                break;
            }
            if (this.next == -1) {
                throw new IOException("unexpected end in <" + tag + ">");
            }
            String name = readName();
            skipSpace();
            // Consumes the '=' the lookahead stands on; the next non-space character is then taken
            // as the quote, so single and double quotes both work.
            this.next = this.in.read();
            skipSpace();
            int quote = this.next;
            StringBuffer value = new StringBuffer();
            for (this.next = this.in.read(); this.next != quote && this.next != -1; this.next = this.in.read()) {
                value.append((char) this.next);
            }
            // Steps past the closing quote.
            this.next = this.in.read();
            node.setAttribute(name, decode(value.toString()));
        }
        // Text before, between and after children goes into one buffer, so <a>x<b/>y</a> gives a
        // the text xy.
        StringBuffer text = new StringBuffer();
        this.next = this.in.read();
        while (this.next != -1) {
            if (this.next != '<') {
                text.append((char) this.next);
                this.next = this.in.read();
                continue;
            }
            this.next = this.in.read();
            // The end tag's name is not compared with the start tag; any '</' closes this element.
            if (this.next == '/') {
                skipPast('>');
                break;
            }
            if (this.next == '!' || this.next == '?') {
                skipPast('>');
            } else {
                // The '<' is already consumed, as readElement expects.
                node.addChild(readElement());
            }
        }
        // Empty text, or text of only white space when trimming, leaves getText returning null.
        String value = decode(text.toString());
        if (this.trim) {
            value = value.trim();
        }
        if (value.length() > 0) {
            node.setText(value);
        }
        finish(node);
        return node;
    }

    private void finish(XmlNode node) {
        if (this.source != null) {
            this.source.finishNode(node);
        }
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        // A name ends at white space or any control character, '=', '>', '/' or end of stream.
        while (this.next != -1 && this.next > ' ' && this.next != '=' && this.next != '>' && this.next != '/') {
            name.append((char) this.next);
            this.next = this.in.read();
        }
        return name.toString();
    }

    private void skipSpace() throws IOException {
        while (this.next != -1 && this.next <= ' ') {
            this.next = this.in.read();
        }
    }

    /**
     * Leaves the lookahead on the character after end; at end of stream it stays -1.
     */
    private void skipPast(char end) throws IOException {
        while (this.next != -1 && this.next != end) {
            this.next = this.in.read();
        }
        this.next = this.in.read();
    }

    /**
     * Only the five named XML entities are turned back; &amp; goes last so that &amp;lt; ends as
     * the text &lt; and not as <.
     */
    private static String decode(String s) {
        if (s.indexOf('&') == -1) {
            return s;
        }
        s = ArabicText.replaceAll("&lt;", "<", s);
        s = ArabicText.replaceAll("&gt;", ">", s);
        s = ArabicText.replaceAll("&quot;", "\"", s);
        s = ArabicText.replaceAll("&apos;", "'", s);
        return ArabicText.replaceAll("&amp;", "&", s);
    }
}
