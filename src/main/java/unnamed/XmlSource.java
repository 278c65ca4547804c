package unnamed;

/**
 * Abstraction over where XML documents are loaded from and saved to.
 */
public interface XmlSource {


    /**
     * Opens and parses the document at the given path.
     */
    public XmlNode openDocument(String path);


    public void saveDocument(XmlNode document);


}
