// Stand-in for the process manager's query API on the local instance: the answers come from the
// instance's config/OPMN/opmn/opmn.xml, read with the JDK's DOM.
package oracle.as.management.opmn.optic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpmnQuery {

    private Element m_root;

    private OpmnQuery(Element root) {
        m_root = root;
    }

    public static OpmnQuery getLocalOpmnQuery(String instanceHome)
        throws OpticBadConnectException, OpticBadXMLConfigException {
        File opmn = new File(instanceHome, "config/OPMN/opmn/opmn.xml");
        if (!opmn.isFile()) {
            throw new OpticBadConnectException("No process manager configured at " + opmn, null);
        }
        try {
            return new OpmnQuery(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(opmn).getDocumentElement());
        } catch (Exception e) {
            throw new OpticBadXMLConfigException("Cannot read " + opmn, e);
        }
    }

    /** The local instances; a remote query would also fail with a bad request or response. */
    public IasCluster getIasCluster() throws OpticBadRequestException, OpticBadResponseException {
        return new IasCluster(m_root);
    }

    /** The descendant elements named tag, each made into its query object. */
    static <T> List<T> children(Element parent, String tag, Function<Element,T> make) {
        List<T> children = new ArrayList<T>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            children.add(make.apply((Element) nodes.item(i)));
        }
        return children;
    }
}
