/*
 * Parses small XML documents from UTF-8 bytes and checks the tree: tags, attribute lookups with
 * defaults, entity decoding, text trimming, lookup by id or tag, and a null stream. The last test
 * builds widgets through ViewFactory and runs LayoutEngine to check absolute and percentage sizes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class XmlParserTest {
    private static InputStream xml(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    @Test
    public void readsTagsAttributesTextAndNesting() throws Exception {
        // The prolog and the comment before <app> are skipped, so the root is app.
        XmlNode root = new XmlParser().parse(xml("<?xml version=\"1.0\"?><!-- c --><app>"
                + "<defs id=\"defs\"><def id=\"n\" value=\"42\" on='1'/><locale id=\"ar\" name=\"a &amp; b\"/>"
                + "<locale id=\"en\"/></defs><msg>  hi  &lt;there&gt; </msg></app>"), true);
        assertEquals("app", root.getTag());
        XmlNode defs = root.findNode("defs");
        assertEquals(42, defs.findNode("n").getIntAttribute("value", 0));
        assertEquals(7, defs.findNode("n").getIntAttribute("missing", 7));
        assertTrue(defs.findNode("n").getBoolAttr("on", false));
        // findNode matches the id attribute here, and &amp; is decoded to &.
        assertEquals("a & b", defs.findNode("ar").getAttribute("name"));
        assertEquals(2, defs.getChildren("locale").length);
        assertEquals("en", defs.getChildren("locale")[1].getAttribute("id"));
        assertNull(defs.findNode("nothing"));
        // nodeAt(1) is msg; leading and trailing spaces are trimmed while the inner double space
        // stays, and &lt; and &gt; become < and >.
        assertEquals("hi  <there>", root.nodeAt(1).getText());
        assertTrue(defs.findNode("n").isEmpty());
    }

    @Test
    public void missingStreamGivesNoDocument() {
        assertNull(new XmlParser().parse(null, true));
    }

    @Test
    public void viewFactoryMakesWidgetsWithSizesAndPercentages() throws Exception {
        // ViewFactory turns view elements into Widget and imageview into ImageItem, while ui stays
        // a plain node.
        XmlNode ui = new XmlParser().parseFiltered(xml("<ui><layout id=\"layout\">"
                + "<view id=\"v\" width=\"100%\" height=\"200\" color=\"#ff0000\" layout=\"horizontal\">"
                + "<view id=\"a\" x=\"10\" width=\"25%\" height=\"50%\"/><imageview id=\"img\" opaque=\"true\"/>"
                + "</view></layout></ui>"), new ViewFactory());
        Widget v = (Widget) ui.findNode("layout").findNode("v");
        assertFalse(ui instanceof Widget);
        assertEquals("v", v.getName());
        assertTrue(v.hasFill);
        assertEquals(0xff0000, v.fillColor);
        assertEquals(1, v.zOrder);
        assertTrue(v.getChild(1) instanceof ImageItem);
        assertTrue(v.getChild(1).dirty);
        Widget a = v.findChildByName("a");
        assertSame(v, a.getParent());
        // Trace: v is 100% of 320 = 320 wide and 200 high; a is 25% of 320 = 80 wide and 50% of
        // v's 200 = 100 high, not of 240, and sits at x 10 inside v.
        new LayoutEngine().layoutNode(v, 320, 240);
        assertEquals(320, v.getWidth());
        assertEquals(200, v.getHeight());
        assertEquals(80, a.getWidth());
        assertEquals(100, a.getHeight());
        assertEquals(10, a.getAbsX());
    }
}
