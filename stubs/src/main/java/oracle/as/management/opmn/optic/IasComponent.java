// Stand-in for a process manager component: an ias-component element and its process-type
// elements.
package oracle.as.management.opmn.optic;

import java.util.List;

import org.w3c.dom.Element;

public class IasComponent {

    private Element m_element;

    IasComponent(Element element) {
        m_element = element;
    }

    public String getName() {
        return m_element.getAttribute("id");
    }

    public List getChildren() {
        return OpmnQuery.children(m_element, "process-type", ProcessType::new);
    }
}
