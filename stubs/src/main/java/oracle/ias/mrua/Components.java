// Stand-in for the 10g component registry: there is none here, so no component has an entry.
package oracle.ias.mrua;

public class Components {

    public boolean hasRegistryEntry(String comp) {
        return false;
    }

    public String getVersionFromRegistry(String comp) throws Exception {
        throw new Exception("No 10g registry entry for " + comp);
    }

    public String getStatusFromRegistry(String comp) throws Exception {
        throw new Exception("No 10g registry entry for " + comp);
    }
}
