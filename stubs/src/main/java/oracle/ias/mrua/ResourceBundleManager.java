// Stand-in for the upgrade assistant's message bundles: the plug-in strings come from
// oracle/ias/mrua/PluginStrings.properties.
package oracle.ias.mrua;

import java.util.ResourceBundle;

public class ResourceBundleManager {

    public static String getPluginsString(String key) {
        return ResourceBundle.getBundle("oracle.ias.mrua.PluginStrings").getString(key);
    }
}
