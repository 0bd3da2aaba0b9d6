// Stand-in for the directory utility library's error.
package oracle.ldap.util;

public class UtilException extends Exception {

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
