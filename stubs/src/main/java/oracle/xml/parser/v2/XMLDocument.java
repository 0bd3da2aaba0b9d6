// Stand-in for the Oracle XML parser's DOM document: Xerces' DOM document.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

public class XMLDocument extends DocumentImpl {
}
