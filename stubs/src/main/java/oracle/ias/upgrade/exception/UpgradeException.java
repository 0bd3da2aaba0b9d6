// Stand-in for the upgrade assistant's exception.
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception {

    public UpgradeException(String message) {
        super(message);
    }
}
