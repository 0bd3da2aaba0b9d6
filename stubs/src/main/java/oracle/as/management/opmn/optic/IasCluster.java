// Stand-in for the process manager's cluster: its ias-instance elements.
package oracle.as.management.opmn.optic;

import java.util.List;

import org.w3c.dom.Element;

public class IasCluster {

    private Element m_element;

    IasCluster(Element element) {
        m_element = element;
    }

    public List getChildren() {
        return OpmnQuery.children(m_element, "ias-instance", IasInstance::new);
    }
}
