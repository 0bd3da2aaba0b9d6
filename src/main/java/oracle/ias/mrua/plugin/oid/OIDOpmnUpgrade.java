/*
 * Copies the database connect string from an older OPMN configuration into a newer instance's OPMN
 * configuration for one directory component. upgrade builds both opmn.xml paths and parses the
 * destination first, finding the ias-component whose id matches compName. It then parses the
 * source and finds the component whose id is "OID". getAlias reads the source's "connect" value,
 * setAlias writes it into the destination component's DB_CONNECT_STR variables, and persist writes
 * the changed destination document back over its own file.
 */
package oracle.ias.mrua.plugin.oid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OIDOpmnUpgrade
{
    /**
     * Set once by the constructor; srcOH roots the source opmn.xml path and destIH roots the
     * destination one.
     */
    private String srcOH;
    private String destIH;
    private Logger logger;

    private static final String IAS_COMPONENT = "ias-component";
    private static final String ID = "id";

    public OIDOpmnUpgrade (String srcOH, String destIH, Logger logger)
    {
	this.srcOH = srcOH;
	this.destIH = destIH;
	this.logger = logger;
    }

    public void upgrade (String compName)
	throws MalformedURLException,
	       FileNotFoundException,
	       XMLParseException,
	       SAXException,
	       IOException,
	       Exception
    {
	// On a Unix separator, srcOH "/a" gives "/a/opmn/conf/opmn.xml" and destIH "/b" gives
	// "/b/config/OPMN/opmn/opmn.xml".
	String srcOpmn = srcOH + File.separator + "opmn" + File.separator + "conf" + File.separator + "opmn.xml";
	String dstOpmn = destIH + File.separator + "config" + File.separator + "OPMN" + File.separator + "opmn" + File.separator + "opmn.xml";

	// The destination is parsed and checked before the source, and nothing is written until
	// persist, so any earlier failure leaves the destination file unchanged.
	XMLDocument dstDoc = getDoc (dstOpmn);
	logger.log (ODLLevel.TRACE, "Got 11g Opmn Document");
	Node dstComp = getComponent (dstDoc, compName);
	if (dstComp == null)
	    throw new Exception ("OID component not found in  11g opmn.xml");

	XMLDocument srcDoc = getDoc (srcOpmn);
	logger.log (ODLLevel.TRACE, "Got 10g Opmn Document");
	// The source id is fixed while the destination id comes from the caller; both lookups compare
	// ids without regard to case.
	Node srcComp = getComponent (srcDoc, "OID");
	if (srcComp == null)
	    throw new Exception ("OID component not found in 10g opmn.xml");

	String alias = getAlias (srcComp);
	if (alias == null)
	    throw new Exception ("Error getting alias from source opmn");
	logger.log (ODLLevel.TRACE, "Read Db_Alias from 10g opmn.xml");	

	setAlias (dstComp, alias);
	logger.log (ODLLevel.TRACE, "Set Db_Alias in 11g opmn.xml");

	persist (dstDoc, dstOpmn);
    }

    private void persist (Document doc, String xml_file)
	throws TransformerConfigurationException,
	       TransformerException
    {
	TransformerFactory transformerFactory = TransformerFactory.newInstance ();
	Transformer transformer = transformerFactory.newTransformer();
	// A Transformer made without a stylesheet copies the DOM unchanged to the file, replacing its
	// previous contents.
	transformer.transform (new DOMSource(doc), new StreamResult(xml_file));
    }

    /**
     * Either returns a matching node or throws, covering both a null root and no match.
     */
    private Node getComponent (Node root, String componentName) throws Exception
    {
	Node iasComponent = null;
	if (root != null)
	{
	    logger.log (ODLLevel.TRACE, "Root element is not null");
	    iasComponent = getNode (root, IAS_COMPONENT, ID, componentName);
	}
	if (iasComponent != null)
	    return iasComponent;
	throw new Exception ("OID entry not found in opmn.xml");
    }

    private Node getNode(Node parentNode,
	    String searchNodeName,
	    String searchAttributeName,
	    String searchAttributeValue)
    {
	// A Document is searched from its document element; any other node must be an Element or the
	// cast fails.
	Element pElement = parentNode instanceof Document ? ((Document)parentNode).getDocumentElement () : (Element)parentNode;
	// Matches come from all descendants in document order, and the first element whose attribute
	// matches is returned; under the DOM rules an absent attribute reads as the empty string.
	NodeList nodes = pElement.getElementsByTagName(searchNodeName);
	for(int i = 0; i < nodes.getLength(); i++)
	{
	    Element currentElement = (Element )nodes.item(i);
	    String id = currentElement.getAttribute(searchAttributeName);
	    if (searchAttributeValue.equalsIgnoreCase(id))
	    {
		return currentElement;
	    }
	}
	return null;
    }

    private XMLDocument getDoc (String xmlStr)
        throws MalformedURLException, XMLParseException,
               Exception, SAXException, IOException
    {
	File xml = new File(xmlStr);
        if(! xml.exists())
            throw new Exception("File: " + xmlStr + " does not exist");
        // The existence check gives a readable message before opening; the finally block closes
        // the stream even when parsing throws.
        InputStream in = new FileInputStream(xml);
        DOMParser parser = new DOMParser();
        try
        {
            parser.parse(in);
        }
        finally
        {
            in.close();
        }
        XMLDocument xmlDocument = parser.getDocument();
        if( xmlDocument != null)
            return xmlDocument;
        throw new Exception("Unable to get XMLDocument for " + xmlStr);
    }

    private void setAlias (Node comp, String db_alias)
	throws Exception
    {
	Element cElement = (Element)comp;
	// Only the first environment element among the component's descendants is edited.
	Element env = (Element)cElement.getElementsByTagName("environment").item (0);
	if (env == null)
	    throw new Exception ("OID: 11g opmn <environment> element is null");
	NodeList varList = env.getElementsByTagName ("variable");
	for(int i = 0; i < varList.getLength(); i++)
	{
	    Element var = (Element )varList.item(i);
	    // Every matching variable is updated; when none exists the document is left as it was and
	    // no error is raised.
	    if (var.getAttribute ("id").equalsIgnoreCase ("DB_CONNECT_STR"))
		var.setAttribute ("value", db_alias);
	}
    }

    private String getAlias (Node comp) throws Exception
    {
	Element cElement = (Element)comp;
	// Categories are scanned in document order, and the first "connect" data under either
	// parameter category wins; null is returned when neither holds one.
	NodeList nodes = cElement.getElementsByTagName("category");
	for(int i = 0; i < nodes.getLength(); i++)
	{
	    Element currentElement = (Element )nodes.item(i);
	    String id = currentElement.getAttribute("id");
	    if (id.equalsIgnoreCase ("oidctl-parameters") ||
		id.equalsIgnoreCase ("oidmon-parameters"))
	    {
		NodeList dataList = currentElement.getElementsByTagName("data");
		for(int j = 0; j < dataList.getLength(); j++)
		{
		    Element cur = (Element )dataList.item(j);
		    if (cur.getAttribute ("id").equalsIgnoreCase ("connect"))
		    {
			return cur.getAttribute ("value");
		    }
		}
	    }
	}
	return null;
    }

}
