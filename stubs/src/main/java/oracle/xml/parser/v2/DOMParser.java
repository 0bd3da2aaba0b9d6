// Stand-in for the Oracle XML parser: Xerces' DOM parser building XMLDocument documents.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser {

    public DOMParser() {
        try {
            setProperty(DOCUMENT_CLASS_NAME, XMLDocument.class.getName());
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
        try {
            parse(new InputSource(in));
        } catch (SAXParseException e) {
            throw new XMLParseException(e);
        }
    }

    public XMLDocument getDocument() {
        return (XMLDocument) super.getDocument();
    }
}
