// Stand-in for a process manager instance: an ias-instance element and its ias-component
// elements.
package oracle.as.management.opmn.optic;

import java.util.List;

import org.w3c.dom.Element;

public class IasInstance {

    private Element m_element;

    IasInstance(Element element) {
        m_element = element;
    }

    public String getName() {
        return m_element.getAttribute("id");
    }

    public List getChildren() {
        return OpmnQuery.children(m_element, "ias-component", IasComponent::new);
    }
}
