// Stand-in for the upgrade assistant's main class.
package oracle.ias.mrua;

public class MRUA {

    /** The SERVICE part of a HOST:PORT:SERVICE connect string. */
    public static String getServiceName(String connect) {
        return connect.substring(connect.lastIndexOf(':') + 1);
    }
}
