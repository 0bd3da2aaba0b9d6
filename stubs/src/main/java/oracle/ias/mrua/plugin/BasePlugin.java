// Stand-in for the upgrade assistant's plug-in base class: the host creates the plug-in with its
// settings, then calls doPrecheck and, on 0, doUpgrade.
package oracle.ias.mrua.plugin;

import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;

public abstract class BasePlugin {

    protected Logger m_logger;
    private String m_pluginType;

    public BasePlugin(String pluginName, String displayName, String pluginType, String logLevel,
                      MRUAProperties env) {
        m_pluginType = pluginType;
        m_logger = ODLLevel.getLogger(pluginName, logLevel);
    }

    public abstract int doPrecheck(MRUAProperties env);

    public abstract int doUpgrade(MRUAProperties env);

    public String getPluginType() {
        return m_pluginType;
    }
}
