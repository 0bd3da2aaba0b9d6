// Stand-in for a process manager process type: a process-type element.
package oracle.as.management.opmn.optic;

import org.w3c.dom.Element;

public class ProcessType {

    private Element m_element;

    ProcessType(Element element) {
        m_element = element;
    }

    public String getModuleId() {
        return m_element.getAttribute("module-id");
    }
}
