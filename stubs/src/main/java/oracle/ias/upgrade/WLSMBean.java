// Stand-in for the upgrade assistant's handle on an admin server MBean: exists only for an MBean
// registered on the given connection.
package oracle.ias.upgrade;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import oracle.ias.upgrade.exception.UpgradeException;

public class WLSMBean {

    public WLSMBean(ObjectName name, MBeanServerConnection connection) throws UpgradeException {
        try {
            if (!connection.isRegistered(name)) {
                throw new UpgradeException("MBean not registered: " + name);
            }
        } catch (IOException e) {
            throw new UpgradeException("Cannot reach the admin server: " + e);
        }
    }
}
