package unnamed;

/**
 * Makes the node for each element that XmlParser reads, and finishes it once the element is
 * complete.
 */
public interface XmlSource {


    public XmlNode createNode(String tag);


    public void finishNode(XmlNode node);


}
