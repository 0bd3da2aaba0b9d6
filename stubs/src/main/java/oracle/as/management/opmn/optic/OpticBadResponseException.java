// Stand-in for an error of the process manager's query API.
package oracle.as.management.opmn.optic;

public class OpticBadResponseException extends Exception {

    public OpticBadResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
