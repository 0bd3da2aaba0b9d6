// Stand-in for a step of the patch-set update plan: the settings the step gives its plug-in.
package oracle.ias.update.plan;

import java.util.Properties;

public class PlanStep {

    private Properties m_settings;

    public PlanStep(Properties settings) {
        m_settings = settings;
    }

    public String getSetting(String key) {
        return m_settings.getProperty(key);
    }
}
